/*
 * Holds one order as public mutable fields, filled from a JSON object by one of two parse methods.
 * parseDetailedOrder sets the shared order fields plus the price strings and billing fields.
 * parseCourseOrder sets only the shared fields and subjectId. Any field the chosen method skips
 * keeps its previous value. Both methods use org.json opt getters, so a missing key gives an empty
 * string, 0 for ints and NaN for payPrice rather than an exception.
 */
package com.belrefen.pay.order;

import org.json.JSONObject;

/**
 * <ul>
 * <li>Description: 订单信息类</li>
 * </ul>
 */
public final class OrderInfo {
	
	/**
	 * 订单编号
	 */
	public String orderId;
	/**
	 * 订单对应的课程名称
	 */
	public String courseName;
	/**
	 * 订单总价格
	 */
	public double payPrice;
	/**
	 * 订单状态
	 */
	public int orderStatus;
	/**
	 * 课程图标
	 */
	public String picUrl;
	/**
	 * 订单类型
	 */
	public int payType;
	/**
	 * 资源编号
	 */
	public String rid;
	
	/** 总价 */
	public String price;

	/** 商品总额 */
	public String consumeTotal;

	public String editPrice;
	/** 下单时间 */
	public String orderTime;
	/** 发票抬头 */
	public String billTitle;
	/** 收件人 */
	public String billName;
	/** 纳税人识别号 */
	public String billCode;
	/** 收件人手机 */
	public String billPhone;
	/** 收件人地址 */
	public String billAddress;
	
	/**
	 * Neither parse method sets these three, so they stay 0 on a new instance.
	 */
	public int extraCount = 0;
	public int extraFlag = 0;
	public int extraStatus = 0;

	
	public final void parseDetailedOrder(JSONObject data) {
		courseName = data.optString("courseName");
		payPrice = data.optDouble("payprice");
		orderStatus = data.optInt("orderstatus");
		picUrl = data.optString("picUrl");
		orderId = data.optString("orderid");
		payType = data.optInt("paytype");
		rid = data.optString("rid");
		price = data.optString("price");
		consumeTotal = data.optString("consume_total");
		editPrice = data.optString("edit_price");
		payPrice = data.optDouble("payprice");
		orderTime = data.optString("orderTime");
		billTitle = data.optString("bill_title");
		billName = data.optString("bill_name");
		billCode = data.optString("bill_code");
		billPhone = data.optString("bill_phone");
		billAddress = data.optString("bill_address");
	}

	
	public final void parseCourseOrder(JSONObject data) {
		courseName = data.optString("courseName");
		payPrice = data.optDouble("payprice");
		orderStatus = data.optInt("orderstatus");
		picUrl = data.optString("picUrl");
		orderId = data.optString("orderid");
		payType = data.optInt("paytype");
		rid = data.optString("rid");

		subjectId = data.optInt("subjectId");
	}
	
	public int subjectId ;
}
