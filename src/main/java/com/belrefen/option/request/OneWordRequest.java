/*
 * Fetches the daily sentence for the primary category from oneWordUrl with the getOneWord action
 * and wraps the response object in a OneWord.
 */
package com.belrefen.option.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.option.model.OneWord;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一句话勉励
 */
public class OneWordRequest extends JsonApiRequest {

    private OneWord oneWord;

    /**
     * 构造函数
     *
     * @param l        http请求结果回调监听
     * @param paramRc  http请求返回码
     */
    public OneWordRequest(ResultCallback l, short paramRc) {
        super(l, paramRc);
    }

    @Override
    protected Map<String, String> buildParams() {
        this.url = ApiUrls.oneWordUrl;

        Map<String, String> p = new ArrayMap<>();
        p.put("project_id", UserAccount.getInstance().getPrimaryCategoryId() + "");
        ApiUrls.putSessionParams(p, "getOneWord");

        return p;
    }

    @Override
    protected void parseData(String dataString) throws JSONException {
        // A null or empty body leaves oneWord unchanged, so getOneWord returns null until a
        // sentence has been parsed.
        if (!CommonUtils.isNullOrEmpty(dataString)) {
            JSONObject jo = new JSONObject(dataString);
            // The whole data object is the sentence. A missing field becomes 0 or an empty string
            // inside OneWord rather than an error.
            oneWord = new OneWord(jo);
        }
    }

    /**
     * 获取每日一句话
     */
    public OneWord getOneWord() {
        return oneWord;
    }
}
