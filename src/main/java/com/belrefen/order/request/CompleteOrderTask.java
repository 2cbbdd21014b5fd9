/*
 * Fetches one page of completed paper orders and turns the reply into CompletedOrder objects.
 * buildParams assembles the page, category and signed parameters when the request is sent.
 * onStringReceived reads the status and then either fills completeOrders through parseOrder or
 * keeps the server's message. Callers read status, message and completeOrders after the callback
 * fires.
 */
package com.belrefen.order.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.order.model.CompletedOrder;
import com.belrefen.order.model.PaperInfo;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已完成订单
 */
public class CompleteOrderTask extends AsyncRequest {

    private int pageNum;

    public int status;
    public String message;
    public List<CompletedOrder> completeOrders;

    public CompleteOrderTask(ResultCallback callback, short action, int pageNum) {
        super(callback, action);
        this.pageNum = pageNum;
        url = ApiUrls.payUrl;
    }

    /**
     * Missing fields fall back to the opt getters' defaults: an empty title and order id, 0 for
     * the course, and NaN for the price, which is optDouble's default.
     */
    private CompletedOrder parseOrder(JSONObject json) {
        CompletedOrder order = new CompletedOrder();

        order.setTitle(json.optString("paper_title"));
        order.setCourseId(json.optInt("courseId"));
        order.setOrderId(json.optString("orderId"));
        order.setPayPrice(json.optDouble("payPrice"));
        JSONArray papers = json.optJSONArray("paper_mj");

        if (papers != null && papers.length() > 0) {
            JSONObject tmpObj;
            int len = papers.length();

            for (int i = 0; i < len; ++i) {
                tmpObj = papers.optJSONObject(i);
                // A paper_mj entry that is not an object is skipped, and the rest of the order is
                // still parsed.
                if (tmpObj == null) {
                    continue;
                }

                PaperInfo paper = new PaperInfo();
                paper.setPaperId(tmpObj.optInt("paper_id"));
                paper.setTitle(tmpObj.optString("title"));
                // -1 marks a paper whose status field is absent, so it can be told apart from a
                // real 0.
                paper.setStatus(tmpObj.optInt("status", -1));
                paper.setPdid(tmpObj.optInt("pdid"));
                paper.setType(tmpObj.optInt("type"));
                order.addPaper(paper);
            }
        }

        return order;
    }

    @Override
    protected Map<String, String> buildParams() {
        // Built when the request is sent, so the category ids are the account's values at that
        // moment, not when the task was created.
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("page_num", "" + pageNum);
        params.put("type", "paper");
        params.put("project_id", UserAccount.getInstance().getPrimaryCategoryId());
        params.put("subject_id", UserAccount.getInstance().getSecondaryCategoryId());
        // Uses putSignedParams, where the other order tasks use putSessionParams.
        ApiUrls.putSignedParams(params, "accessCompleteOrder");
        return params;
    }

    @Override
    protected void onStringReceived(String rawBody) throws JSONException {
        JSONObject json = new JSONObject(rawBody);
        status = json.optInt("status");

        // Only status 100 fills a list. In that case completeOrders is non-null even when
        // listComplete is empty or missing. Any other status leaves completeOrders untouched and
        // stores the ret text in message.
        if (status == 100) {
            completeOrders = new ArrayList<CompletedOrder>();
            // getJSONObject throws when data is absent, unlike the opt calls around it, so a
            // status-100 reply without data fails to parse.
            JSONObject data = json.getJSONObject("data");

            JSONArray orders = data.optJSONArray("listComplete");
            if (orders != null && orders.length() > 0) {
                int len = orders.length();

                for (int i = 0; i < len; ++i) {
                    // This throws on an element that is not an object, whereas parseOrder skips a
                    // bad paper entry.
                    JSONObject elem = orders.getJSONObject(i);
                    completeOrders.add(parseOrder(elem));
                }
            }
        } else {
            message = json.optString("ret");
        }
    }
}
