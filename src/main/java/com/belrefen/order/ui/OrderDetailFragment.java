/*
 * Shows one order's detail and lets the user pay for it or cancel it. onInit loads the detail for
 * OrderPayManager's pendingOrder through OrderDetailTask. The reply reaches onResult under code 11
 * and becomes the order field that the pay and cancel actions use. Cancel goes through a
 * ConfirmDialog whose confirm starts CancelOrderTask with code 12. A successful cancel marks the
 * view and records time for slot 1 in AppState.
 */
package com.belrefen.order.ui;

import android.view.View;

import com.belrefen.common.framework.ConfirmDialog;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.order.adapter.OrderPayManager;
import com.belrefen.order.request.CancelOrderTask;
import com.belrefen.order.request.OrderDetailTask;
import com.belrefen.order.view.OrderDetailView;
import com.belrefen.pay.order.OrderInfo;
import com.belrefen.util.AppState;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.listener.CalendarListener;
import com.ixberix.tiku.yhzp.R;

public class OrderDetailFragment extends TitleBarFragment implements
		ConfirmDialog.ConfirmListener, ResultCallback, CalendarListener {

	private OrderInfo order;

	private OrderDetailView detailView;

	private OrderDetailTask detailRequest;
	private CancelOrderTask cancelRequest;

	@Override
	protected int getLayoutId() {
		return R.layout.order_fm_detail;
	}

	@Override
	public void onInit() {
		// 去掉系统默认滚动阴影
		titleBar.findViewById(R.id.order_fm_detail_sl).setOverScrollMode(
				View.OVER_SCROLL_NEVER);
		UmengStats.logSimpleEvent(activity, "OrderDetails");
		setTitle(R.string.pay_order_detail);
		createBackButton();
		detailView = (OrderDetailView) titleBar.findViewById(R.id.order_item);
		detailView.setUIEventListener(this);
		OrderInfo pendingOrder = OrderPayManager.getInstance().pendingOrder;
		showLoading2();
		// Code 11 is how onResult recognises this reply; the loading indicator shown just above is
		// dismissed on every reply.
		detailRequest = new OrderDetailTask(this, (short) 11,
				pendingOrder, true);
		detailRequest.start();
	}

	@Override
	public void onConfirm(long timeStamp, Object... data) {// 已确定弹出框，调用取消订单任务
		// Cancels the loaded order field rather than the order carried as the dialog's data.
		cancelRequest = new CancelOrderTask(this, order,
				(short) 12);
		cancelRequest.start();
	}

	@Override
	public void onEvent(short type, Object... message) {
		// Until a detail reply has set an order with an orderId, pay and cancel taps are ignored.
		if (order == null || CommonUtils.isNullOrEmpty(order.orderId)) {
			return;
		}
		switch (type) {
		case 16:
			// 支付
			OrderPayManager.startPay(order, activity, true);

			break;
		case 17:
			// 取消订单提示框
			UmengStats.logSimpleEvent(activity, "CancelOrder");
			OrderInfo orderInfo = (OrderInfo) message[0];
			// message[0] becomes the dialog's data, but onConfirm cancels the loaded order
			// instead.
			ConfirmDialog dialog = new ConfirmDialog(getResources().getString(
					R.string.order_is_cancel),
					cn.udesk.R.layout.fm_confirm_dialog_call, orderInfo);
			dialog.setConfirmText("确定");
			dialog.setCallback(this).showDialog(getChildFragmentManager());

			break;
		}
	}

	@Override
	public void onResult(short what) {
		short code = JsonApiRequest.getCode(what);
		short err = JsonApiRequest.getCategory(what);
		dismissLoading();
		switch (code) {
		case 11:
			// 订单详情
			if (detailRequest != null) {
				switch (err) {
				case 0:
					// The loaded order replaces the field that onEvent and onConfirm act on.
					order = detailRequest.getPayInfo();
					detailView.showOrder(order, 0);
					break;
				case 16384:
					showToast(R.string.no_net_exception);
					break;

				default:
					showToast(detailRequest.message);
					break;
				}
				// Cleared after the first reply, so any later code-11 result finds null and is
				// skipped.
				detailRequest = null;
			}
			break;
		case 12:
			// 取消订单
			if (cancelRequest != null) {
				switch (err) {
				case 0:
					// 取消成功
					detailView.markCancelled();
					// Slot 1 is the same slot that OrderListFragment checks with isIntervalElapsed
					// before it reloads course orders.
					AppState.getInstance().recordTime(1, false);

					break;

				default:
					// 取消不成功
					showToast(cancelRequest.message);
					break;
				}
			}
			break;

		}

	}

	@Override
	public void onRelease() {
		// Releases both tasks; detailRequest is already null once its reply has arrived.
		CommonUtils.releaseAll(detailRequest, cancelRequest);
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case cn.udesk.R.id.gen_btn_topleft:
			finishActivity();
			break;
		}
	}

}
