/*
 * Asks the server to text a verification code to a phone number and keeps the reply's status, text
 * and token. buildParams sends the phone and the type, the type written as a decimal string.
 * onStringReceived fills the three results, which the getters return afterwards.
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
 * 发送短信验证码；type 1 注册/绑定手机，2 找回密码。成功时返回验证码token，随后续请求一起提交
 */
public class SendCodeTask extends AsyncRequest {

    private String phone;
    private int type;
    private int resultCode;
    private String resultInfo;
    private String token;

    public SendCodeTask(String phone, int type, ResultCallback callback, short id) {
        super(callback, id);
        this.phone = phone;
        this.type = type;
    }

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.putGuestParams(params, "sendCode");
        params.put("phone", phone);
        params.put("type", String.valueOf(type));
        return params;
    }

    @Override
    protected void onStringReceived(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        // optInt gives 0 when status is missing or not a number.
        resultCode = json.optInt("status");
        resultInfo = json.optString("ret");
        // token stays null when the reply has no data object, and becomes an empty string when
        // data has no token key.
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            token = data.optString("token");
        }
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    public String getToken() {
        return token;
    }
}
