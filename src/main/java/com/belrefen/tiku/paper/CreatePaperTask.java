/*
 * Creates a paper with the given id and parses the returned questions through BasePaperTask
 * without restoring earlier user answers. Its parameters are built and signed once in the
 * constructor, so "etype" takes ExamState.index as it stands at construction, and buildParams
 * returns that same map on each call.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;

import java.util.Map;

import com.belrefen.account.model.UserAccount;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.util.net.ResultCallback;

public final class CreatePaperTask extends BasePaperTask {
    private Map<String, String> params11 = new ArrayMap<>();
    private String apiAction = "createPaper";

    public CreatePaperTask(ResultCallback cb, short taskId, String id) {
        super(cb, taskId);
        params11.put("subject_id", UserAccount.getInstance().getSecondaryCategoryId());
        params11.put("project_id", UserAccount.getInstance().getPrimaryCategoryId());
        params11.put("paper_id", id);
        params11.put("etype", ExamState.getInstance().index + "");
        ApiModules.putSignedParams(params11, apiAction);
        url = ApiModules.TIKU_MODULE;
        disableUserAnswer();
    }

    @Override
    protected final Map<String, String> buildParams() {
        return params11;
    }
}
