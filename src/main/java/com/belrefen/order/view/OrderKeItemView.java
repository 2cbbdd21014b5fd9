/*
 * List-row version of the order view. initViews wires three buttons and the row itself to one
 * click handler, and bindData fills the text, status and picture from an OrderInfo and shows the
 * buttons that fit its status. onClick turns the clicked view into an event code for the listener,
 * and the last bound order is kept for those events.
 */
package com.belrefen.order.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.pay.order.OrderInfo;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.bumptech.glide.Glide;
import com.ixberix.tiku.yhzp.R;

/**
 * 课程订单列表项：待支付的订单可支付(252)、取消(251)；已支付的可呼叫客服(250)；点击条目查看详情(253)
 */
public class OrderKeItemView extends AbsLinearLayout implements View.OnClickListener {
	private ImageView picView;
	private TextView nameView;
	private TextView priceView;
	private TextView statusView;
	private View payButton;
	private View cancelButton;
	private View callButton;
	private OrderInfo order;

	public OrderKeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		picView = (ImageView) findViewById(R.id.pay_ke_iv_pic);
		nameView = (TextView) findViewById(R.id.pay_ke_tv_name);
		priceView = (TextView) findViewById(R.id.pay_ke_tv_price);
		statusView = (TextView) findViewById(R.id.pay_ke_tv_status);
		payButton = findViewById(R.id.pay_ke_btn_pay);
		cancelButton = findViewById(R.id.pay_ke_btn_cancel);
		callButton = findViewById(R.id.pay_ke_btn_call);
		payButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
		// The row itself is a click target too; its id matches none of the button cases, so it
		// falls through to the default detail event.
		setOnClickListener(this);
	}

	public void bindOrder(OrderInfo order, int index) {
		bindData(order, index);
	}

	@Override
	protected void bindData(Object data) {
		if (data instanceof OrderInfo) {
			order = (OrderInfo) data;
			nameView.setText(order.courseName);
			priceView.setText(String.format(getResources().getString(R.string.pay_price), order.payPrice));
			String[] states = getResources().getStringArray(R.array.pay_order_status);
			// As in the detail view, a status outside the array shows empty text.
			statusView.setText(order.orderStatus >= 0 && order.orderStatus < states.length ? states[order.orderStatus] : "");
			// 1 待支付：可支付、取消；2 已支付：可呼叫客服；0 已取消
			payButton.setVisibility(order.orderStatus == 1 ? VISIBLE : GONE);
			cancelButton.setVisibility(order.orderStatus == 1 ? VISIBLE : GONE);
			// A status such as 3, outside 0 to 2, hides all three buttons just as 0 does.
			callButton.setVisibility(order.orderStatus == 2 ? VISIBLE : GONE);
			// The picture is loaded on every bind, so a reused row shows the new order's picture.
			Glide.with(context).load(order.picUrl).into(picView);
		}
	}

	@Override
	protected void release() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_ke_btn_pay:
			listener.onEvent((short) 252, order);
			break;
		case R.id.pay_ke_btn_cancel:
			listener.onEvent((short) 251, order);
			break;
		case R.id.pay_ke_btn_call:
			// Calling support needs no order, so only the code is sent.
			listener.onEvent((short) 250);
			break;
		default:
			listener.onEvent((short) 253, order);
			break;
		}
	}
}
