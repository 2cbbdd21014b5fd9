/*
 * Sends the new city, with the putSignedParams set for "updateCity", to the members URL and keeps
 * only the reply's ret text.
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
 * 修改所在城市（省份）
 */
public class CityUpdateTask extends AsyncRequest {

    private String city;
    private String message;

    public CityUpdateTask(String city, ResultCallback callback, short id) {
        super(callback, id);
        this.city = city;
    }

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.putSignedParams(params, "updateCity");
        params.put("city", city);
        return params;
    }

    @Override
    protected void onStringReceived(String result) throws JSONException {
        // The status field is not read, so getMessage is the only outcome kept; it is "" when ret
        // is missing.
        message = new JSONObject(result).optString("ret");
    }

    public String getMessage() {
        return message;
    }
}
