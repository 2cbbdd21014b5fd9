/*
 * Sends a new nickname, with the putSignedParams set for "updateNickname", and exposes the reply
 * through public fields.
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
 * 修改昵称；userName为服务器保存的新昵称
 */
public class NameUpdateTask extends AsyncRequest {

    public int resultCode;
    public String resultInfo;
    /**
     * Starts as the requested nickname and is replaced by the server's value only after a
     * successful reply, so after a failure it still holds the requested name.
     */
    public String userName;

    public NameUpdateTask(String nickname, ResultCallback callback, short id) {
        super(callback, id);
        this.userName = nickname;
    }

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.putSignedParams(params, "updateNickname");
        params.put("nickname", userName);
        return params;
    }

    @Override
    protected void onStringReceived(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        resultCode = json.optInt("status");
        resultInfo = json.optString("ret");
        JSONObject data = json.optJSONObject("data");
        if (resultCode == 100 && data != null) {
            // When data has no nickname key, optString falls back to the requested name.
            userName = data.optString("nickname", userName);
        }
    }
}
