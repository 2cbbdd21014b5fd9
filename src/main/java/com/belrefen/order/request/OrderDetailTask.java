/*
 * Loads the details of one order. With the flag true, it parses the reply into a new OrderInfo and
 * leaves the caller's object as it was. With the flag false, it updates only payPrice on the
 * caller's object. In both cases getPayInfo returns the object that was filled.
 */
package com.belrefen.order.request;

import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.pay.order.OrderInfo;
import com.belrefen.util.net.ResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:支付宝订单信息
 */
public class OrderDetailTask extends JsonApiRequest {

    private final String action = "orderDetail";

    private Map<String, String> params;
    private OrderInfo payInfo;

    private boolean createPayInfo = false;

    public OrderDetailTask(ResultCallback callback, short requestCode, OrderInfo order, boolean arg) {
        super(callback, requestCode);
        createPayInfo = arg;
        if (arg) {
            payInfo = new OrderInfo();
        } else {
            payInfo = order;
        }

        params = new HashMap<String, String>();
        // The passed order is read for its id in both modes, so it must be non-null even when a
        // new OrderInfo is created.
        params.put("order_id", order.orderId);
        ApiUrls.putSessionParams(params, action);
    }

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.orderUrl;
        return params;
    }

    @Override
    protected void parseData(String content) throws JSONException {
        if (CommonUtils.isNullOrEmpty(content)) {
            return;
        }

        JSONObject json = new JSONObject(content);
        JSONObject result = json.optJSONObject("listReturn");
        if (createPayInfo) {
            payInfo.parseDetailedOrder(result);
        } else {
            // The key is lowercase payprice here, while CompleteOrderTask reads payPrice.
            payInfo.payPrice = result.optDouble("payprice");
        }
    }

    public OrderInfo getPayInfo() {
        return payInfo;
    }

}
