/*
 * Sends the live-push setting value to the settings endpoint under the signed livePushSet action,
 * then records the status and description from the reply.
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
 * <P>
 * 消息推送设置
 */
public class PushTask extends AsyncRequest {


    private String desc;
    private String status;

    private String value;

    public PushTask(ResultCallback callback, short reqType, String value) {
        super(callback, reqType);
        this.value = value;
    }

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.setUrl;
        Map<String, String> params = new ArrayMap<>();
        // The act key is added by hand, and the same action name is also given to the signing
        // helper.
        params.put("act","livePushSet");
        params.put("setval", value);
        ApiUrls.putSignedParams(params, "livePushSet");
        return params;
    }

    @Override
    protected void onStringReceived(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        // getString throws JSONException when status or desc is missing, unlike the opt calls used
        // by the other tasks.
        status = json.getString("status");
        desc = json.getString("desc");

    }

}
