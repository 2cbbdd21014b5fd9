/*
 * Sends one of two session calls, chosen by type, with the user's secondary category as
 * subject_id, and reads back the had_commect_app integer.
 */
package com.belrefen.home.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.account.model.UserAccount;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentCheckTask extends JsonApiRequest {

    public CommentCheckTask(int type, ResultCallback callback, short id) {
        super(callback, id);
        // params2 already exists here because field initializers run before the constructor body,
        // even though it is declared later. All parameters are fixed at construction, and
        // buildParams only returns them.
        params2.put("subject_id",
                "" + UserAccount.getInstance().getSecondaryCategoryId());
        // type 1 selects checkHadCommentApp; every other value selects studentLikeApp.
        if (type == 1)
            ApiUrls.putSessionParams(params2, "checkHadCommentApp");
        else ApiUrls.putSessionParams(params2, "studentLikeApp");
        disableDelay();
    }

    private Map<String, String> params2 = new ArrayMap<>();

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.otherUrl;
        return params2;
    }

    private int hadCommentApp;

    @Override
    protected void parseData(String jsonStr) throws JSONException {
        // An empty reply leaves hadCommentApp at 0, the same value a missing key gives.
        if (CommonUtils.isNullOrEmpty(jsonStr))
            return;
        JSONObject obj = new JSONObject(jsonStr);
        hadCommentApp = obj.optInt("had_commect_app");

    }

    public int getHadCommentApp() {
        return hadCommentApp;
    }

}
