/*
 * Sends the comma-separated subject ids, with the putSignedParams set for "setDoSubject", to the
 * members URL. It overrides no reply handling of its own.
 */
package com.belrefen.account.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

/**
 * 提交用户所学的学科，学科ID以逗号分隔
 */
public class SubmitSubjectsRequest extends AsyncRequest {

    private String subjectIds;

    public SubmitSubjectsRequest(ResultCallback callback, short id, String subjectIds) {
        super(callback, id);
        this.subjectIds = subjectIds;
    }

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.putSignedParams(params, "setDoSubject");
        // The ids string is sent exactly as given; nothing is split or checked here.
        params.put("subject_ids", subjectIds);
        return params;
    }
}
