/*
 * Lists test papers for a given year under the current categories. buildParams maps the shared
 * ExamState index to a "type" value and signs the "testPaper" action, and onStringReceived builds
 * one PaperInfo per entry of "data" when the status is 100. Both methods are final, so subclasses
 * cannot change the request or its parsing.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belrefen.account.model.UserAccount;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.PaperInfo;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

public class TestPaperRequest extends AsyncRequest {

    private String action = "testPaper";

    private String year;

    public ArrayList<PaperInfo> papers;

    public TestPaperRequest(ResultCallback mCallback, short id, String year) {
        super(mCallback, id);
        this.year = year;
        url = ApiModules.TIKU_MODULE;
    }

    @Override
    protected final Map<String, String> buildParams() {
        Map<String, String> args = new ArrayMap<>();
        args.put("act", action);
        args.put("year", year);
        // 考试类型
        int index = ExamState.getInstance().index;
        // Index 4 sends type "2", index 3 sends "1", and any other index, such as 0, sends "11".
        if (index == 4) {
            args.put("type", "2");
        } else if (index == 3) {
            args.put("type", "1");
        } else {
            args.put("type", "11");
        }
        args.put("project_id", UserAccount.getInstance().getPrimaryCategoryId());
        args.put("subject_id", UserAccount.getInstance().getSecondaryCategoryId());
        ApiModules.putSignedParams(args, action);
        return args;
    }

    @Override
    protected final void onStringReceived(String _tempStr) throws JSONException {
        // A null body is ignored, leaving papers untouched.
        if (_tempStr != null) {
            JSONObject obj = new JSONObject(_tempStr);
            // getInt throws JSONException if "status" is absent, and getJSONArray does the same
            // for a missing "data" array.
            if (obj.getInt("status") == 100) {
                JSONArray array = obj.getJSONArray("data");
                // An empty "data" array leaves papers null, so callers cannot tell "no papers"
                // from "not loaded" by the list alone.
                if (array.length() > 0) {
                    papers = new ArrayList<PaperInfo>();
                    for (int i = 0; i < array.length(); i++) {
                        PaperInfo paper = new PaperInfo(array.getJSONObject(i));
                        papers.add(paper);
                    }
                }
            }
        }
    }
}
