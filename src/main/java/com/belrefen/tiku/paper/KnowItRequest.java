/*
 * Marks a chapter as known or not known for the current categories, posting a session-scoped
 * "studentKnowIt" call to the chapter point URL. Parameters are built once in the constructor, and
 * buildParams only sets the url and returns them. After the reply, status holds the server code
 * and getKnowIt echoes the value that was sent.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

public class KnowItRequest extends AsyncRequest {

    /**
     * Filled and session-signed once in the constructor, so every call to buildParams returns the
     * same map.
     */
    private Map<String, String> params15 = new ArrayMap<>();
    private int status;
    private String message;
    private int knowIt;

    public KnowItRequest(ResultCallback callback, short callbackId, int chapterId, int knowIt) {
        super(callback, callbackId);
        params15.put("project_id", "" + UserAccount.getInstance().getPrimaryCategoryId());
        params15.put("subject_id", "" + UserAccount.getInstance().getSecondaryCategoryId());
        params15.put("chapter_id", "" + chapterId);
        params15.put("know_it", "" + knowIt);
        ApiUrls.putSessionParams(params15, "studentKnowIt");
        this.knowIt = knowIt;
    }

    @Override
    protected Map<String, String> buildParams() {
        // The target URL is set here instead of in the constructor, so it is in place just before
        // the parameters are used.
        url = ApiUrls.chapterPointUrl;
        return params15;
    }

    @Override
    protected void onStringReceived(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        // getInt and getString throw JSONException if "status" or "ret" is absent, so a reply
        // without them fails the parse.
        status = obj.getInt("status");
        message = obj.getString("ret");
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns the flag this request sent, letting a callback tell which choice the reply belongs
     * to.
     */
    public int getKnowIt() {
        return knowIt;
    }
}
