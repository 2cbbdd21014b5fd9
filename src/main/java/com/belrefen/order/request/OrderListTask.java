/*
 * Fetches one page of the user's orders and turns each entry of listReturn into an OrderInfo
 * through parseCourseOrder. payInfos stays null when the reply is empty or has no listReturn
 * array. It becomes an empty list when the array is empty, so callers can tell the two cases
 * apart.
 */
package com.belrefen.order.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.pay.order.OrderInfo;
import com.belrefen.util.net.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:订单列表
 */
public class OrderListTask extends JsonApiRequest {

    private Map<String, String> params = new ArrayMap<String, String>();

    private List<OrderInfo> payInfos;

    public OrderListTask(ResultCallback callback, int pageNum, short action) {
        super(callback, action);
        // The page number is fixed in the constructor, so one task covers exactly one page, and
        // each further page needs a new task.
        params.put("page_num", String.valueOf(pageNum));
        ApiUrls.putSessionParams(params, "myOrder");
    }

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.payUrl;

        return params;
    }

    @Override
    protected void parseData(String content) throws JSONException {
        if (CommonUtils.isNullOrEmpty(content)) {
            return;
        }

        JSONObject json = new JSONObject(content);
        JSONArray array = json.optJSONArray("listReturn");
        if (array != null) {
            payInfos = new ArrayList<OrderInfo>();
            for (int i = 0; i < array.length(); ++i) {
                // getJSONObject throws on an element that is not an object. That stops parsing and
                // leaves payInfos holding only the orders parsed so far.
                JSONObject elem = array.getJSONObject(i);
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.parseCourseOrder(elem);
                payInfos.add(orderInfo);
            }
        }
    }

    public List<OrderInfo> getPayInfos() {
        return payInfos;
    }

}
