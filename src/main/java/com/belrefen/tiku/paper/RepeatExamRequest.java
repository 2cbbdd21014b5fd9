/*
 * Asks the tiku module to redo a finished exam identified by its pdid, signing the request with
 * the "repeatExam" action. Response handling comes from BasePaperTask, with disableUserAnswer
 * called on it at construction.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;

import java.util.Map;

import com.belrefen.util.net.ResultCallback;

public class RepeatExamRequest  extends BasePaperTask {

    private int pdId;

    public RepeatExamRequest(ResultCallback callback, short id,int pdId) {
        super(callback, id);
        this.pdId = pdId;
        url = ApiModules.TIKU_MODULE;
        disableUserAnswer();
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> args = new ArrayMap<>();
        args.put("pdid", "" + pdId);
        ApiModules.putSignedParams(args, "repeatExam");
        return args;
    }

}
