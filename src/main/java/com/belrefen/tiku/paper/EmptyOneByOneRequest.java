/*
 * Asks the question-bank module to clear the one-by-one practice data for one chapter id and
 * practice type, then records the returned status code and message.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;

import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmptyOneByOneRequest extends AsyncRequest {
    private int icid;
    private String type;

    /**
     * Both are set from the reply; a missing status reads as 0 and a missing ret as an empty
     * string.
     */
    public int status;
    public String message;

    public EmptyOneByOneRequest(ResultCallback callback, short msgId, int icid, String type) {
        super(callback, msgId);
        this.icid = icid;
        this.type = type;
        url = ApiModules.TIKU_MODULE;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("icid", "" + icid);
        params.put("type", type);
        ApiModules.putSignedParams(params, "emptyOnebyOneData");
        return params;
    }

    @Override
    protected void onStringReceived(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        status = json.optInt("status");
        message = json.optString("ret");
    }
}
