/*
 * Sends a cancel request for one order to the pay endpoint, with the order id and the session
 * parameters for the cancelOrder action. parseData reads nothing from the reply, so this task sets
 * no result fields.
 */
package com.belrefen.order.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.pay.order.OrderInfo;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

/**
 * 描述:订单取消
 */
public class CancelOrderTask extends JsonApiRequest {

	private Map<String, String> params = new ArrayMap<String, String>();

	public CancelOrderTask(ResultCallback callback, OrderInfo payInfo, short action) {
		super(callback, action);
		// payInfo must be non-null when the task is built, because its orderId is read right away.
		params.put("orderid", payInfo.orderId);
		ApiUrls.putSessionParams(params, "cancelOrder");
	}

	@Override
	protected Map<String, String> buildParams() {
		url = ApiUrls.payUrl;
		return params;
	}

	@Override
	protected void parseData(String content) {
		
	}

}
