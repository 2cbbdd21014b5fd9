/*
 * Requests the ability assessment for the current user's primary and secondary category and turns
 * the JSON reply into an ExerciseReport plus an optional list of ads. buildParams sets the
 * endpoint and signs the parameters. parseData then fills the public report and ads fields, which
 * the caller reads after the result arrives.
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
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.tiku.model.AdInfo;
import com.belrefen.tiku.model.ExerciseReport;
import com.belrefen.util.net.ResultCallback;

public class AbilityAssessTask extends JsonApiRequest {

    public AbilityAssessTask(ResultCallback cb, short taskId) {
        super(cb, taskId);
    }

    @Override
    protected Map<String, String> buildParams() {
        // The URL is set here rather than in the constructor, so it is only in place once
        // buildParams has run.
        url = ApiModules.TIKU_MODULE;
        Map<String, String> params11 = new ArrayMap<>();
        params11.put("project_id", UserAccount.getInstance().getPrimaryCategoryId());
        params11.put("subject_id", UserAccount.getInstance().getSecondaryCategoryId());
        ApiModules.putSignedParams(params11, "abilityAssess");
        return params11;
    }

    public List<AdInfo> ads;
    public ExerciseReport report;

    @Override
    protected void parseData(String rawData) throws JSONException {
        JSONObject obj = new JSONObject(rawData);
        if (null != obj) {
            report = new ExerciseReport();
            report.setFinished(obj.optInt("isrecommend") == 1);
            // Report fields are filled from keys with different names; for example the recommended
            // course id goes into total and "item_total" goes into correctCount.
            report.setTotal(obj.optInt("recommend_course_id"));
            report.setName(obj.optString("recommend_course_name"));
            report.setTitle(obj.optString("report_time"));
            report.setCorrectCount(obj.optInt("item_total"));
            report.setRemark(obj.optString("study_suggest"));
            report.setType(obj.optString("assess_suggest"));
            // A missing score defaults to -1 instead of optDouble's NaN.
            report.setScore((float) obj.optDouble("score", -1));
            report.setRate(obj.optInt("accuracy"));

            // Each trend entry must be a JSON object; otherwise getJSONObject throws
            // JSONException, which aborts the whole parse.
            JSONArray tend = obj.optJSONArray("trend_analysis");
            if (null != tend && 0 < tend.length()) {
                int L = tend.length();
                ExerciseReport.PaperItem item;
                for (int i = 0; i < L; i++) {
                    item = new ExerciseReport.PaperItem(tend.getJSONObject(i));
                    report.addItem(item);
                }
            }

            JSONObject loss = obj.optJSONObject("wrong_knowledge_point");
            if (null != loss) {
                JSONArray top5 = loss.optJSONArray("top5");
                // The fixed catch-all entry built from "other_rate" is added before any top5
                // entries, and only when "wrong_knowledge_point" is present.
                ExerciseReport.KnowledgeRate rate = new ExerciseReport.KnowledgeRate();
                rate.setTitle("其他");
                rate.setRate((float) loss.optDouble("other_rate"));
                report.addKnowledgeRate(rate);
                if (null != top5 && 0 < top5.length()) {
                    int K = top5.length();
                    for (int j = 0; j < K; j++) {
                        rate = ExerciseReport.KnowledgeRate.fromJson(top5.optJSONObject(j));
                        report.addKnowledgeRate(rate);
                    }
                }
            }

            // ads stays null when the array is missing or empty, so readers must check it before
            // use.
            JSONArray advertArray = obj.optJSONArray("ads");
            if (null != advertArray && 0 < advertArray.length()) {
                ads = new ArrayList<>();
                JSONObject advertL;
                for (int i = 0; i < advertArray.length(); i++) {
                    advertL = advertArray.getJSONObject(i);
                    ads.add(new AdInfo(advertL));
                }
            }
        }
    }
}
