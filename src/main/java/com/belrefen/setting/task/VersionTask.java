/*
 * Fetches a phone number from the other-services endpoint with the signed getPhone action, and
 * keeps a built-in default unless the server reports status 100.
 */
package com.belrefen.setting.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取400电话
 */
public class VersionTask extends AsyncRequest {

    private int status ;
    private String ret;
    /**
     * Returned by getPhone() until a reply with status 100 replaces it.
     */
    private String phone = "400-000-0000";

    public VersionTask(ResultCallback callback, short reqType) {
        super(callback, reqType);
    }

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.otherUrl;
        Map<String, String> params = new ArrayMap<>();
        params.put("act", "getPhone");
        ApiUrls.putSignedParams(params, "getPhone");
        return params;
    }

    @Override
    protected void onStringReceived(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        status = json.optInt("status");
        ret = json.optString("ret");

        // Any other status, or a failed request, leaves the number already held.
        if(status == 100){
            phone = json.optString("data");
        }

    }

    public String getPhone() {
        return phone;
    }

}
