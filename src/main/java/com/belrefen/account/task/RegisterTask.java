/*
 * Registers with phone, code, nickname, password and verify token, using the putGuestParams set
 * for "register", at the members URL. The reply is then parsed the way LoginTask parses its own,
 * and the results are read through the getters.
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
 * 手机号注册；成功时data为新用户的登录信息
 */
public class RegisterTask extends AsyncRequest {

    private String phone;
    private String code;
    private String nickname;
    private String passwd;
    private String verifyToken;
    private int resultCode;
    private String resultInfo;
    private UserAccount user;

    public RegisterTask(String phone, String code, String nickname, String passwd, String verifyToken,
                        ResultCallback callback, short id) {
        super(callback, id);
        this.phone = phone;
        this.code = code;
        this.nickname = nickname;
        this.passwd = passwd;
        this.verifyToken = verifyToken;
    }

    @Override
    protected Map<String, String> buildParams() {
        // Each value is put under its own key as given; nothing is validated before sending.
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.putGuestParams(params, "register");
        params.put("phone", phone);
        params.put("code", code);
        params.put("nickname", nickname);
        params.put("password", passwd);
        params.put("verify_token", verifyToken);
        return params;
    }

    @Override
    protected void onStringReceived(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        // A missing status reads as 0 and a missing ret as the empty string.
        resultCode = json.optInt("status");
        resultInfo = json.optString("ret");
        JSONObject data = json.optJSONObject("data");
        // The new UserAccount is built only for status 100 with a data object; otherwise getUser
        // returns null.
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
