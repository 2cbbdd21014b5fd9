/*
 * One class covers both article requests. The reqType given at construction decides whether value
 * goes out as topic_id for zixunDetail or as page_num for zixunList, and which of topicDetail or
 * topicList the reply fills. Both use guest parameters rather than signed ones.
 */
package com.belrefen.index.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.index.model.ZixunItem;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯: with id 801 it loads one article (value = its id), with any other id a page of the list
 * (value = page number).
 */
public class ZixunTask extends AsyncRequest {

    private boolean detail;
    private int value;
    private int status;
    private String ret;
    private List<ZixunItem> topicList;
    private ZixunItem topicDetail;

    public ZixunTask(ResultCallback callback, short reqType, int value) {
        super(callback, reqType);
        // Only reqType 801 picks detail. For example, new ZixunTask(cb, (short) 801, 12) asks for
        // article 12, while any other reqType with value 12 asks for page 12.
        this.detail = reqType == 801;
        this.value = value;
    }

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.otherUrl;
        Map<String, String> params = new ArrayMap<>();
        if (detail) {
            ApiUrls.putGuestParams(params, "zixunDetail");
            params.put("topic_id", value + "");
        } else {
            ApiUrls.putGuestParams(params, "zixunList");
            params.put("page_num", value + "");
        }
        return params;
    }

    @Override
    protected void onStringReceived(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        status = json.optInt("status");
        ret = json.optString("ret");
        // Unlike RankTask and SysInfoTask, a status other than 100 leaves both results null, so
        // callers check getResultCode before reading them.
        if (status != 100) {
            return;
        }
        if (detail) {
            // A missing or non-object data gives a null detail even when the status is 100.
            topicDetail = ZixunItem.fromJson(json.optJSONObject("data"));
        } else {
            JSONArray array = json.optJSONArray("data");
            // For a list reply with status 100 the list is always created, and it is empty when
            // data is missing; getTopicList is null only in detail mode or after a failed or
            // unparsed reply.
            topicList = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                topicList.add(ZixunItem.fromJson(array.optJSONObject(i)));
            }
        }
    }

    public List<ZixunItem> getTopicList() {
        return topicList;
    }

    public ZixunItem getTopicDetail() {
        return topicDetail;
    }

    public int getResultCode() {
        return status;
    }

    public String getResultMessage() {
        return ret;
    }
}
