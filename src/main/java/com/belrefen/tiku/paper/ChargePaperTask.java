/*
 * Requests one page of the user's charged papers for the current project and subject, and parses
 * the reply array into Paper objects in chargePapers.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.tiku.model.Paper;
import com.belrefen.util.net.ResultCallback;

public final class ChargePaperTask extends JsonApiRequest {

    /**
     * Action name passed to the signing helper.
     */
    private String apiAction = "getChargePaper";
    private int pageNum;
    public List<Paper> chargePapers;

    public ChargePaperTask(int page, short tId, ResultCallback cb) {
        super(cb, tId);
        pageNum = page;
        // Points at ApiUrls.apiBase rather than ApiModules.TIKU_MODULE.
        url = ApiUrls.apiBase;
    }

    @Override
    protected final Map<String, String> buildParams() {
        Map<String, String> params11 = new ArrayMap<>();
        params11.put("project_id", UserAccount.getInstance().getPrimaryCategoryId());
        params11.put("subject_id", UserAccount.getInstance().getSecondaryCategoryId());
        // The page number given at construction is sent as text, and "is_finish" is always "1".
        params11.put("page_num", pageNum + "");
        params11.put("is_finish", "1");
        ApiUrls.putSignedParams(params11, apiAction);
        return params11;
    }

    @Override
    protected final void parseData(String rawData) throws JSONException {
        JSONArray array = new JSONArray(rawData);
        // chargePapers stays null for an empty array; a non-object element makes getJSONObject
        // throw and aborts parsing.
        if (null != array && 0 < array.length()) {
            chargePapers = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                chargePapers.add(Paper.fromJson(array.getJSONObject(i)));
            }
        }
    }
}
