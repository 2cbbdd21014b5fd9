/*
 * Builds a signed wxTemplate request whose only extra parameter is the extInfo text. The request
 * goes to ApiUrls.otherUrl, and the callback is tied to reqType.
 */
package com.belrefen.index.net;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

/**
 * 微信订阅消息: hands the extInfo WeChat returned (template_id, openid, ...) to the server, which
 * sends the template message; the reply is not read.
 */
public class WxTemplateTask extends AsyncRequest {

    private String extInfo;

    public WxTemplateTask(ResultCallback callback, String extInfo, short reqType) {
        super(callback, reqType);
        this.extInfo = extInfo;
    }

    @Override
    protected Map<String, String> buildParams() {
        // url is assigned inside buildParams, so the endpoint is chosen each time the params are
        // built.
        url = ApiUrls.otherUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.putSignedParams(params, "wxTemplate");
        // extInfo is passed on unchanged; the task neither checks nor parses it.
        params.put("ext_info", extInfo);
        return params;
    }
}
