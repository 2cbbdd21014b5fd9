/*
 * Handles JSON responses for asynchronous requests whose callback id keeps a caller code in the
 * low 12 bits, while result flags are ORed into the higher bits once the response is handled. The
 * response's status field is mapped through the doRequest table to a flag. Only flag 0 hands the
 * data field to parseData. Subclasses can rename the JSON fields through doSimpleRequest and
 * change the table through doRequest.
 */
package com.belrefen.common.framework;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

/**
 * 基于AsyncRequest的实现类 <br>
 */
public abstract class JsonApiRequest extends AsyncRequest {

    // 共享状态码
    public int status;
    public String message;

    public JsonApiRequest(ResultCallback callback, short callbackId) {
        super(callback, callbackId);

        // Codes above 4095 would overlap the flag bits ORed in later.
        if (callbackId > 0xfff) {
            throw new IllegalArgumentException("The code cannot be greater than 4095");
        }
    }

    /**
     * 获取编码
     *
     * @param callbackId 类型+编码
     * @return 类型代码
     */
    public static final short getCode(short callbackId) {
        // For example, 8197 & 0xfff gives code 5.
        return (short) (callbackId & 0xfff);
    }

    /**
     * 获取类型
     *
     * @param callbackId 类型+编码
     * @return 类别
     */
    public static final short getCategory(short callbackId) {
        // The mask 0x7000 covers the flags 4096, 8192 and 16384, so 8197 gives category 8192.
        return (short) (callbackId & 0x7000);
    }

    protected abstract void parseData(String dataString) throws JSONException;

    @Override
    protected final void onBytesReceived(byte[] bytes) {

    }

    private short resultCode = 0;

    /**
     * Example: callbackId 5 with status 104 maps to 8192, so callbackId becomes 5 | 8192 = 8197.
     * Text that cannot be parsed ORs in 16384 instead.
     */
    @Override
    protected final void onStringReceived(String string) throws JSONException {
        if (!TextUtils.isEmpty(string)) {
        } else {
            resultCode = 16384;
        }
        JSONObject obj = null;
        try {
            obj = new JSONObject(string);
        } catch (JSONException e) {
            resultCode = 16384;
        }
        Map<String, String> field = doSimpleRequest();
        if (obj != null) {
            status = obj.optInt(field.get("status"));
            message = obj.optString(field.get("ret"));
            // A status that is not in the table, including a missing field that optInt reads as 0,
            // falls back to 4096.
            resultCode = (short) doRequest().get(status, 4096);
            if (resultCode == 0) {
                parseData(obj.optString(field.get("data")));
            }
        } else {
            resultCode = 16384;
        }
        this.callbackId |= resultCode;
    }

    @Override
    protected void onError(Exception e) {
        // A failed connection or unreadable data is reported as a network failure, not as success.
        this.callbackId |= 16384;
    }

    /**
     * JSON字段名映射
     */
    protected Map<String, String> doSimpleRequest() {
        // Keys are the fixed roles that onStringReceived looks up; values are the JSON field names
        // actually read.
        Map<String, String> field = new ArrayMap<>();
        field.put("ret", "ret");
        field.put("status", "status");
        field.put("data", "data");
        return field;
    }

    /**
     * 构造响应码对应端内错误码
     *
     * @return SparseIntArray(responseCode,applicationErrorCode) 例如 key=100,value=0
     */
    protected SparseIntArray doRequest() {
        SparseIntArray intArray = new SparseIntArray();
        // Status codes mapped to 0 count as success and lead to parseData.
        intArray.put(100, 0);
        intArray.put(200, 0);
        intArray.put(2100, 0);
        intArray.put(2200, 0);
        intArray.put(2300, 0);
        intArray.put(3500, 0);
        intArray.put(104, 8192);
        intArray.put(105, 8192);
        intArray.put(999, 8192);
        return intArray;
    }
}
