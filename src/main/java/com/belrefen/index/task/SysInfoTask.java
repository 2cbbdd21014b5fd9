/*
 * Requests one page of system messages and parses the reply into a status, a message and
 * SystemItem rows, read through the getters after the callback. Each task holds a single page
 * number, so another page needs a new task.
 */
package com.belrefen.index.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.index.model.SystemItem;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取系统消息列表(分页)
 */
public class SysInfoTask extends AsyncRequest {

    private int page;
    private int status;
    private String ret;
    private List<SystemItem> infoList;

    public SysInfoTask(ResultCallback callback, short reqType, int page) {
        super(callback, reqType);
        this.page = page;
    }

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.setUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.putSignedParams(params, "sysMessageList");
        // The page number is sent as decimal text under page_num.
        params.put("page_num", page + "");
        return params;
    }

    @Override
    protected void onStringReceived(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        status = json.optInt("status");
        ret = json.optString("ret");
        // The list is built from any data array, whatever the status, and stays null when data is
        // absent. A null list therefore means no array came back, while an empty list means an
        // empty page.
        JSONArray array = json.optJSONArray("data");
        if (array != null) {
            infoList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                infoList.add(SystemItem.fromJson(array.optJSONObject(i)));
            }
        }
    }

    public List<SystemItem> getInfoList() {
        return infoList;
    }

    public int getResultCode() {
        return status;
    }

    public String getResultMessage() {
        return ret;
    }
}
