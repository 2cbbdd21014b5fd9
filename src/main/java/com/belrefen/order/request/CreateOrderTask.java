package com.belrefen.order.request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.pay.order.OrderInfo;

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
		payInfo.orderId = orderId;
		payInfo.rid = result.optString("rid");
	}

	protected CreateOrderTask() {
		super(null, (short) 0);
	}
}
