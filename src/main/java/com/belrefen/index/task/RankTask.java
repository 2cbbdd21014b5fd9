/*
 * Asks for the rank list of the user's current subject. The reply is parsed into a status code, a
 * message and RankData rows, which the caller reads through the getters once its callback fires.
 * Before a reply is parsed the getters return 0 and null.
 */
package com.belrefen.index.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.index.model.RankData;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜: rankType 100 ranks by study time, 200 by answer count.
 */
public class RankTask extends AsyncRequest {

    private int rankType;
    private int status;
    private String ret;
    private List<RankData> rankList;

    public RankTask(ResultCallback callback, short reqType, int rankType) {
        super(callback, reqType);
        this.rankType = rankType;
    }

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.doTimeUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.putSignedParams(params, "getRankList");
        params.put("rank_type", rankType + "");
        // The subject is read from the account's secondary category when the params are built, not
        // when the task is created.
        params.put("subject_id", UserAccount.getInstance().getSecondaryCategoryId());
        return params;
    }

    @Override
    protected void onStringReceived(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        status = json.optInt("status");
        ret = json.optString("ret");
        // The list is built whenever data is an array, whatever the status; if data is missing or
        // not an array, rankList stays null.
        JSONArray array = json.optJSONArray("data");
        if (array != null) {
            rankList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // An element that is not an object adds a null row.
                rankList.add(RankData.fromJson(array.optJSONObject(i)));
            }
        }
    }

    public List<RankData> getRankList() {
        return rankList;
    }

    public int getResultCode() {
        return status;
    }

    public String getResultMessage() {
        return ret;
    }
}
