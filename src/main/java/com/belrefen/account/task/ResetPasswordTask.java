/*
 * Sends a password reset for a phone number and keeps the server's reply as a status and a
 * message. The caller passes the phone, the SMS code, the new password and the verification token.
 * buildParams supplies the form fields and onStringReceived parses the reply. After that, getCode
 * and getMessage return the results; before any reply they return 0 and null.
 */
package com.belrefen.account.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码：手机号、验证码及其token、新密码
 */
public class ResetPasswordTask extends AsyncRequest {

    private String phone;
    private String code;
    private String newPass;
    private String verifyToken;
    private int status;
    private String message;

    public ResetPasswordTask(Context context, String phone, String code, String newPass, String verifyToken,
                             ResultCallback callback, short id) {
        super(callback, id);
        this.phone = phone;
        this.code = code;
        this.newPass = newPass;
        this.verifyToken = verifyToken;
    }

    @Override
    protected Map<String, String> buildParams() {
        // The endpoint goes into the inherited url field while the parameters are built.
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.putGuestParams(params, "resetPassword");
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", newPass);
        params.put("verify_token", verifyToken);
        return params;
    }

    @Override
    protected void onStringReceived(String result) throws JSONException {
        // A body that is not a JSON object throws here and leaves status and message as they were;
        // a missing status reads as 0 and a missing ret as an empty string.
        JSONObject json = new JSONObject(result);
        status = json.optInt("status");
        message = json.optString("ret");
    }

    public int getCode() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
