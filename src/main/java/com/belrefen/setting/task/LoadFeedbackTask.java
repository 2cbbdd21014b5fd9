/*
 * Requests one page of the user's feedback history and turns the JSON reply into FeedbackItem
 * objects. buildParams() signs the request for the list action and adds the page number.
 * onStringReceived() stores the top-level status and message and fills items, which the caller
 * reads together with getStatus() and getRet() once the request has completed.
 */
package com.belrefen.setting.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.setting.feedback.FeedbackItem;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <P>
 * 获取用户反馈列表
 */
public class LoadFeedbackTask extends AsyncRequest {

    private final String action = "fankuiList";
    private int pageNum;
    private int status;
    private String ret;
    public List<FeedbackItem> items;

    public LoadFeedbackTask(ResultCallback callback, short reqType, int pageNum) {
        super(callback, reqType);
        url = ApiUrls.setUrl;
        this.pageNum = pageNum;
    }

    @Override
    protected Map<String, String> buildParams() {
        params = new ArrayMap<>();
        ApiUrls.putSignedParams(params, action);
        // The page number is sent as text, unchanged from the value given to the constructor.
        params.put("page_num", pageNum + "");

        return params;
    }

    @Override
    protected void onStringReceived(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        status = json.optInt("status");
        ret = json.optString("ret");

        JSONArray array = json.optJSONArray("data");
        // A missing or non-array data field yields an empty list, not null.
        int size = array == null ? 0 : array.length();
        items = new ArrayList<>();
        for(int i=0 ; i<size; i++){
            FeedbackItem item = new FeedbackItem();
            JSONObject jsonObject = array.optJSONObject(i);
            item.setContent(jsonObject.optString("content"));
            item.setRet(jsonObject.optString("ret"));
            // The stat field is passed on as a string and parsed by FeedbackItem, so a missing or
            // non-numeric value stops parsing with NumberFormatException.
            item.setStatus(jsonObject.optString("stat"));
            item.setTime(jsonObject.optLong("stime"));
            item.setId(jsonObject.optString("id"));
            items.add(item);
        }
    }

    public String getRet() {
        return ret;
    }

    public int getStatus() {
        return status;
    }

}
