/*
 * Posts the user's feedback text together with the device model and the app version name to the
 * settings endpoint under the signed fankui action. It then keeps the status and message from the
 * reply for the caller to read.
 */
package com.belrefen.setting.task;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <P>
 * 发送用户反馈
 */
public class SendFeedbackTask extends AsyncRequest {

    private String content;
    private String phoneModel;
    private String version;//版本号
    private int status;
    private String ret;

    public SendFeedbackTask(Context context, String content, ResultCallback callback, short reqType) {
        super(callback, reqType);
        this.content = content;
        // Model and version are captured when the task is built, so the context is needed only in
        // the constructor.
        this.phoneModel = Build.MODEL;
        this.version = CommonUtils.getVersionName(context);
    }

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.setUrl;
        Map<String, String> params = new ArrayMap<>();
        params.put("content", content);
        params.put("phoneModel", phoneModel);
        params.put("version", version);

        ApiUrls.putSignedParams(params, "fankui");
        return params;
    }


    @Override
    protected void onStringReceived(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        // optInt and optString fall back to defaults instead of throwing, so a reply that lacks
        // these fields still parses.
        status = json.optInt("status");
        ret = json.optString("ret");
    }

    public int getStatus() {
        return status;
    }

    public String getRet() {
        return ret;
    }

}
