/*
 * Sends phone, code and verify_token, with the putSignedParams set for "bindMobile", to the
 * members URL, and keeps the reply's status and ret. Nothing is checked before sending, so the
 * server's status is the only verdict.
 */
package com.belrefen.account.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为当前账号绑定手机号
 */
public class BindMobileTask extends AsyncRequest {

    private String phone;
    private String code;
    private String verifyToken;
    private int resultCode;
    private String message;

    public BindMobileTask(String phone, String code, String verifyToken, ResultCallback callback, short id) {
        super(callback, id);
        this.phone = phone;
        this.code = code;
        this.verifyToken = verifyToken;
    }

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.putSignedParams(params, "bindMobile");
        params.put("phone", phone);
        params.put("code", code);
        params.put("verify_token", verifyToken);
        return params;
    }

    @Override
    protected void onStringReceived(String result) throws JSONException {
        // Status becomes resultCode and ret becomes message; missing fields read as 0 and "", and
        // text that is not a JSON object throws.
        JSONObject json = new JSONObject(result);
        resultCode = json.optInt("status");
        message = json.optString("ret");
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }
}
