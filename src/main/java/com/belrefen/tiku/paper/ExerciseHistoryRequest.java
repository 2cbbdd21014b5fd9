/*
 * Loads one page of the user's practice history for the current categories. buildParams sends the
 * page number together with the account's category ids. onStringReceived turns each entry of the
 * data array into a PracticeList through parsePaper, including any history records attached to
 * that entry.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.UserAccount;
import com.belrefen.tiku.model.PracticeList;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseHistoryRequest extends AsyncRequest {
    /**
     * Set only when the reply status is 100. It is then an empty list if data is missing or empty,
     * and it stays null on any other status.
     */
    public List<PracticeList> papers;
    /**
     * Set from ret only when the status is not 100; on success it is left untouched.
     */
    public String message;
    public int pageNum;

    public ExerciseHistoryRequest(ResultCallback callback, short msgId, int pageNum) {
        super(callback, msgId);
        this.pageNum = pageNum;
        url = ApiModules.TIKU_MODULE;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("project_id", UserAccount.getInstance().getPrimaryCategoryId());
        params.put("subject_id", UserAccount.getInstance().getSecondaryCategoryId());

        params.put("page_num", "" + pageNum);
        ApiModules.putSignedParams(params, "exerciesHistoryList");

        return params;
    }

    @Override
    protected void onStringReceived(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        int status = json.optInt("status");
        // Status 100 is the only success value; for example, status 0 or a missing status key
        // fills message instead of papers.
        if (100 == status) {
            papers = new ArrayList<>();
            JSONArray array = json.optJSONArray("data");
            if (array != null && array.length() > 0) {
                JSONObject one;
                int length = array.length();
                PracticeList list;
                for (int i = 0; i < length; i++) {
                    one = array.getJSONObject(i);
                    list = parsePaper(one);
                    papers.add(list);
                }
            }
        } else {
            message = json.optString("ret");
        }
    }

    /**
     * The id comes from "pdid", the name from "title", the time from "sub_time" and the paper
     * status from "status"; the other setters take the keys they are named after.
     */
    private PracticeList parsePaper(JSONObject one) {
        PracticeList pl = new PracticeList();
        pl.setId(one.optInt("pdid"));
        // The list status is always reset to 0, independent of the paper status read below.
        pl.setStatus(0);
        pl.setProjectId(one.optInt("project_id"));
        pl.setPaperStatus(one.optInt("status"));
        pl.setSubjectId(one.optInt("subject_id"));
        pl.setTime(one.optLong("sub_time"));
        pl.setName(one.optString("title"));
        pl.setType(one.optInt("type"));
        // History records are added in array order; an entry without history_paper_list gets no
        // logs.
        JSONArray logs = one.optJSONArray("history_paper_list");
        if (logs != null && logs.length() > 0) {
            int pl_size = logs.length();
            for (int i = 0; i < pl_size; i++) {
                pl.addLog(PracticeList.PaperLog.fromJson(logs.optJSONObject(i)));
            }
        }
        return pl;
    }

}
