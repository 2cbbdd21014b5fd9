/*
 * Fetches the detail of one charged paper and turns the "data" object of the reply into a
 * Material. The constructor fixes the paper id, buildParams signs the "getChargePaperDetail"
 * action into the inherited params map, and onStringReceived fills status, message and paperInfo
 * for the getters to read afterwards.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.tiku.model.Material;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

public class ChargePaperDetailRequest extends AsyncRequest {
    private final String action = "getChargePaperDetail";
    private String paperId;
    private int status;
    private String message;

    /**
     * Lazily creates an empty Material, so callers get a non-null object even before a reply
     * arrives or after a failed parse.
     */
    public Material getPaperInfo() {
        if (paperInfo == null) {
            paperInfo = new Material();
        }

        return paperInfo;
    }

    private Material paperInfo;

    public ChargePaperDetailRequest(ResultCallback callback, short id, String paperId) {
        super(callback, id);
        url = ApiUrls.apiBase;
        this.paperId = paperId;
    }

    @Override
    protected Map<String, String> buildParams() {
        // Assigns the inherited params field rather than a local map, and signing happens before
        // paper_id is added.
        params = new ArrayMap<>();

        ApiUrls.putSignedParams(params, action);
        params.put("paper_id", paperId);
        return params;
    }

    @Override
    protected void onStringReceived(String json) throws JSONException {
        super.onStringReceived(json);
        // A fresh Material replaces any earlier one on each reply, so a partial parse never mixes
        // values from two responses.
        paperInfo = new Material();
        JSONObject jb = new JSONObject(json);
        status = jb.optInt("status");
        message = jb.optString("ret");
        JSONObject msteObj = jb.optJSONObject("data");
        // getInt and getString throw JSONException when a key is missing, unlike status and ret,
        // which fall back to 0 and an empty string.
        int num = msteObj.getInt("num");
        paperInfo.setType(num);
        String img = msteObj.getString("img");
        paperInfo.setTitle(img);
        String title = msteObj.getString("title");
        paperInfo.setUrl(title);
        String charge = msteObj.getString("name");
        paperInfo.setPath(charge);
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
}
