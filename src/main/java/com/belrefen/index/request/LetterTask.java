/*
 * Sends one signed readSysMessage request naming a message id; the task keeps no result fields of
 * its own.
 */
package com.belrefen.index.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

/**
 * 标记系统消息(站内信)已读; the reply is not read.
 */
public class LetterTask extends AsyncRequest {

    private int sysId;

    public LetterTask(ResultCallback callback, short reqType, int sysId) {
        super(callback, reqType);
        this.sysId = sysId;
    }

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.setUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.putSignedParams(params, "readSysMessage");
        // The int id is sent as decimal text, so 42 becomes "42".
        params.put("sys_id", sysId + "");
        return params;
    }
}
