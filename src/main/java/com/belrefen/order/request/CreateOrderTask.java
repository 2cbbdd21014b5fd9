/*
 * Asks the server to create an order for one paper. The returned order id and rid are written into
 * the OrderInfo the caller passed in, which is shared by reference, and the id is also kept in
 * orderId.
 */
package com.belrefen.order.request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.pay.order.OrderInfo;
import com.belrefen.util.net.ResultCallback;

/**
 * 描述:订单生成
 */
public class CreateOrderTask extends JsonApiRequest {
	private Map<String, String> params;
	public String orderId;
	private OrderInfo payInfo;

	@Override
	protected Map<String, String> buildParams() {
		url = ApiUrls.payUrl;

		return params;
	}

	@Override
	protected void parseData(String content) throws JSONException {
		JSONObject result = new JSONObject(content);
		orderId = result.optString("order_id");
		// Changes the caller's OrderInfo in place, so the caller sees orderId and rid without
		// reading this task.
		payInfo.orderId = orderId;
		payInfo.rid = result.optString("rid");
	}

	public CreateOrderTask(ResultCallback callback, short code, OrderInfo order, String paperId) {
		super(callback, code);
		payInfo = order;
		params = new HashMap<String, String>();
		params.put("paper_id", paperId);
		ApiUrls.putSessionParams(params, "createOrder");
	}
}
