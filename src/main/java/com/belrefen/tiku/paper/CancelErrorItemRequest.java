/*
 * Sends a signed "cancelErrorItem" call for one question, scoped to the account's current primary
 * and secondary category ids, and stores the outcome in public fields. buildParams supplies the
 * request parameters, and onStringReceived fills success and message from the reply, so both
 * fields are only meaningful once a response has been parsed.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

public class CancelErrorItemRequest extends AsyncRequest {

    private Question item;

    public boolean success;
    public String message;

    public CancelErrorItemRequest(ResultCallback callback, short callbackId, Question item) {
        super(callback, callbackId);
        this.item = item;
        url = ApiUrls.apiBase;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> args = new ArrayMap<>();
        args.put("project_id", UserAccount.getInstance().getPrimaryCategoryId());
        args.put("subject_id", UserAccount.getInstance().getSecondaryCategoryId());
        args.put("item_id", "" + item.getId());
        ApiUrls.putSignedParams(args, "cancelErrorItem");
        return args;
    }

    @Override
    protected void onStringReceived(String body) throws JSONException {
        JSONObject root = new JSONObject(body);
        // Any other status, including a missing one that optInt reads as 0, leaves success false.
        success = root.optInt("status") == 3666;
        message = root.optString("ret");
    }

}
