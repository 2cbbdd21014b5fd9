/*
 * Sends the exam date to the members endpoint under the signed setExamTime action. There is no
 * onStringReceived override, so this task keeps nothing from the reply.
 */
package com.belrefen.index.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

/**
 * 保存考试日期(首页倒计时), date as "yyyy-MM-dd"; the reply is not read, the next home data
 * brings the countdown.
 */
public class CountDownSaveTask extends AsyncRequest {

    private String date;

    public CountDownSaveTask(String date, ResultCallback callback, short reqType) {
        super(callback, reqType);
        this.date = date;
    }

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.putSignedParams(params, "setExamTime");
        // The date string is sent exactly as given; its format is not checked here.
        params.put("exam_date", date);
        return params;
    }
}
