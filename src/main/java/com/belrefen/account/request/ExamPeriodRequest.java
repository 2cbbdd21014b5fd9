/*
 * Asks the members URL for the exam periods of the account's primary category and turns the
 * returned JSON array into ExamPeriod objects, which getExamPeriods returns.
 */
package com.belrefen.account.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.ExamPeriod;
import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取可选的考试时间段；data为[{start_time, end_time}]（秒）
 */
public class ExamPeriodRequest extends JsonApiRequest {

    private List<ExamPeriod> examPeriods;

    public ExamPeriodRequest(ResultCallback callback, short id) {
        super(callback, id);
    }

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.putSessionParams(params, "getExamTime");
        // project_id is read from the UserAccount singleton at the moment the parameters are
        // built.
        params.put("project_id", UserAccount.getInstance().getPrimaryCategoryId());
        return params;
    }

    @Override
    protected void parseData(String dataString) throws JSONException {
        // Text that is not a JSON array throws JSONException out of parseData.
        JSONArray array = new JSONArray(dataString);
        // An empty list stays null, as the screen reads the first period of a non-null list.
        if (array.length() > 0) {
            examPeriods = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // An element that is not a JSON object reaches ExamPeriod as null, because
                // optJSONObject returns null for it.
                examPeriods.add(new ExamPeriod(array.optJSONObject(i)));
            }
        }
    }

    public List<ExamPeriod> getExamPeriods() {
        return examPeriods;
    }
}
