/*
 * Sends a like for one daily sentence to oneWordUrl with the likeIt action.
 */
package com.belrefen.option.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

/**
 * 喜欢每日一句
 */
public class LikeWordRequest extends JsonApiRequest {
    private Map<String, String> params;

    /**
     * 构造函数
     *
     * @param l        http请求结果回调监听
     * @param paramRc  http请求返回码
     */
    public LikeWordRequest(ResultCallback l, short paramRc, int wordId) {
        super(l, paramRc);
        // The parameters are built once in the constructor, so the word id stays fixed for this
        // request and buildParams returns the same map each time.
        params = new ArrayMap<>();
        params.put("word_id", String.valueOf(wordId));
        ApiUrls.putSessionParams(params, "likeIt");
    }

    @Override
    protected Map<String, String> buildParams() {
        this.url = ApiUrls.oneWordUrl;
        return params;
    }

    @Override
    protected void parseData(String dataString) {

    }
}
