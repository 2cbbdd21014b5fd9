/*
 * Sends the old and new passwords, with the putSignedParams set for "changePassword", to the
 * members URL. The reply's status and ret are kept for getResultCode and getResultMessage.
 */
package com.belrefen.account.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码：旧密码与新密码
 */
public class ChangePasswordRequest extends AsyncRequest {

    private String oldPass;
    private String newPass;
    private int resultCode;
    private String resultMessage;

    public ChangePasswordRequest(String oldPass, String newPass, ResultCallback callback, short id) {
        super(callback, id);
        this.oldPass = oldPass;
        this.newPass = newPass;
    }

    @Override
    protected Map<String, String> buildParams() {
        // The request URL is chosen here, while the parameters are built.
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.putSignedParams(params, "changePassword");
        params.put("old_password", oldPass);
        params.put("new_password", newPass);
        return params;
    }

    @Override
    protected void onStringReceived(String result) throws JSONException {
        // A reply that is not a JSON object throws to the caller; a missing status reads as 0 and
        // a missing ret as the empty string.
        JSONObject json = new JSONObject(result);
        resultCode = json.optInt("status");
        resultMessage = json.optString("ret");
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
