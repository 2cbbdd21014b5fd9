/*
 * Sends an export request for one paper, identified by its paper id and paper-list id, to the
 * question-bank module, with both ids sent as decimal strings. Reply handling is inherited from
 * BasePaperTask.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;

import com.belrefen.util.net.ResultCallback;

import java.util.Map;

public class ExportPaperRequest extends BasePaperTask {

    private final int paperListId;
    private int paperId;

    public ExportPaperRequest(ResultCallback callback, short msgId, int paperId, int paperListId) {
        super(callback, msgId);
        this.paperId = paperId;
        this.paperListId = paperListId;
        url = ApiModules.TIKU_MODULE;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("pdid", "" + paperId);
        params.put("pdlid", "" + paperListId);
        ApiModules.putSignedParams(params, "exportPaper");
        return params;
    }
}
