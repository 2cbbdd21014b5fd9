/*
 * Finds its child views once in initViews. bindData then fills them from an OrderInfo and keeps
 * that order for the buttons, showing pay and cancel only for status 1, and their clicks report
 * the kept order to the listener. After a successful cancel, markCancelled sets the status to 0
 * and binds again.
 */
package com.belrefen.order.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.pay.order.OrderInfo;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.yhzp.R;

/**
 * 订单详情：待支付的订单可支付(16)或取消(17)
 */
public class OrderDetailView extends AbsLinearLayout implements View.OnClickListener {
	private TextView nameView;
	private TextView orderIdView;
	private TextView timeView;
	private TextView priceView;
	private TextView statusView;
	private View payButton;
	private View cancelButton;
	private OrderInfo order;

	public OrderDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		nameView = (TextView) findViewById(R.id.od_tv_course_name);
		orderIdView = (TextView) findViewById(R.id.od_tv_order_id);
		timeView = (TextView) findViewById(R.id.od_tv_order_time);
		priceView = (TextView) findViewById(R.id.od_tv_pay_price);
		statusView = (TextView) findViewById(R.id.od_tv_status);
		payButton = findViewById(R.id.od_btn_pay);
		cancelButton = findViewById(R.id.od_btn_cancel);
		payButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	public void showOrder(OrderInfo order, int index) {
		bindData(order, index);
	}

	/**
	 * 取消成功后显示为已取消
	 */
	public void markCancelled() {
		// This changes the OrderInfo object itself, so anything else holding the same object also
		// sees status 0; order is null until an order has been bound.
		order.orderStatus = 0;
		bindData(order);
	}

	@Override
	protected void bindData(Object data) {
		if (data instanceof OrderInfo) {
			order = (OrderInfo) data;
			nameView.setText(order.courseName);
			orderIdView.setText(order.orderId);
			timeView.setText(order.orderTime);
			priceView.setText(String.format(getResources().getString(R.string.pay_price), order.payPrice));
			String[] states = getResources().getStringArray(R.array.pay_order_status);
			// A status outside the array, such as -1 or a value equal to the array length, gives
			// empty text instead of an index error.
			statusView.setText(order.orderStatus >= 0 && order.orderStatus < states.length ? states[order.orderStatus] : "");
			// Both buttons depend on status 1, so pay and cancel always appear together.
			payButton.setVisibility(order.orderStatus == 1 ? VISIBLE : GONE);
			cancelButton.setVisibility(order.orderStatus == 1 ? VISIBLE : GONE);
		}
	}

	@Override
	protected void release() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.od_btn_pay) {
			listener.onEvent((short) 16, order);
		} else {
			listener.onEvent((short) 17, order);
		}
	}
}
