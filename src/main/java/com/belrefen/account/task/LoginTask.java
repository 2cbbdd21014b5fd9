/*
 * Logs in with username, password and device id, using the putGuestParams set for "login", at the
 * members URL. The reply's status and ret are kept, and a UserAccount is built from data only when
 * the status is 100.
 */
package com.belrefen.account.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录；成功时data为用户信息
 */
public class LoginTask extends AsyncRequest {

    private String name;
    private String passwd;
    private String deviceId;
    private int resultCode;
    private String resultInfo;
    private UserAccount user;

    public LoginTask(String name, String passwd, String deviceId, ResultCallback callback, short id) {
        super(callback, id);
        this.name = name;
        this.passwd = passwd;
        this.deviceId = deviceId;
    }

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.putGuestParams(params, "login");
        params.put("username", name);
        params.put("password", passwd);
        params.put("device_id", deviceId);
        return params;
    }

    @Override
    protected void onStringReceived(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        // optInt yields 0 for a missing or non-numeric status, and 0 never counts as success here.
        resultCode = json.optInt("status");
        resultInfo = json.optString("ret");
        JSONObject data = json.optJSONObject("data");
        // getUser stays null on any other status, or when data is not a JSON object, so callers
        // must check it before use.
        if (resultCode == 100 && data != null) {
            user = new UserAccount(data);
        }
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    public UserAccount getUser() {
        return user;
    }
}
