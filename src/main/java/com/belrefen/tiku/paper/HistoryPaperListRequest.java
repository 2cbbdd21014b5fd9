/*
 * Requests one page of the user's past papers for the current primary and secondary categories,
 * filtered by a type value sent as "etype". The base JsonApiRequest hands parseData a string that
 * must hold a JSON array, and each element becomes a Statistics object in the public papers list.
 * papers is only built when the array has elements.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.tiku.model.Statistics;
import com.belrefen.util.net.ResultCallback;

public class HistoryPaperListRequest extends JsonApiRequest {

    private int type;
    private int pageNum;

    public List<Statistics> papers;

    public HistoryPaperListRequest(ResultCallback callback, short id, int type, int pageNum) {
        super(callback, id);
        this.type = type;
        this.pageNum = pageNum;
        url = ApiUrls.apiBase;
    }

    /**
     * Copies the paper fields with opt getters, so missing keys become 0 or an empty string
     * instead of throwing; the "title" key is stored as the name and "sub_time" as the time.
     */
    private Statistics parseHistoryPaper(JSONObject jsonPaper) {
        Statistics paper = new Statistics();
        paper.setPdid(jsonPaper.optInt("pdid"));
        paper.setStatus(jsonPaper.optInt("status"));
        paper.setName(jsonPaper.optString("title"));
        paper.setProjectId(jsonPaper.optInt("project_id"));
        paper.setSubjectId(jsonPaper.optInt("subject_id"));
        paper.setType(jsonPaper.optInt("type"));
        paper.setTime(jsonPaper.optInt("sub_time"));
        return paper;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> args = new ArrayMap<>();
        args.put("project_id", UserAccount.getInstance().getPrimaryCategoryId());
        args.put("subject_id", UserAccount.getInstance().getSecondaryCategoryId());
        args.put("page_num", "" + pageNum);
        // The constructor's type argument goes out under the key "etype", next to the page number
        // passed as given.
        args.put("etype", "" + type);
        ApiUrls.putSignedParams(args, "getHistoryPaperList");
        return args;
    }

    @Override
    protected void parseData(String jdata) throws JSONException {
        // An empty array leaves papers null rather than an empty list, so callers must check for
        // null before iterating.
        JSONArray jsonPapers = new JSONArray(jdata);
        if (jsonPapers != null && jsonPapers.length() > 0) {
            int len = jsonPapers.length();
            papers = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                papers.add(parseHistoryPaper(jsonPapers.optJSONObject(i)));
            }
        }
    }

}
