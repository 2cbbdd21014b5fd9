/*
 * Holds the one shared OrderPayManager and opens payment for an order. startPay builds a signed
 * payment URL from the order's rid and the current account, stores the order in pendingOrder and
 * passes the URL to OrderActivity. Other screens read and write pendingOrder directly, so it holds
 * whichever order was set last. createOrder installs a listener and starts a CreateOrderTask with
 * this manager as its callback; onResult reports to that listener, which calls startPay once the
 * reply carries an orderId.
 */
package com.belrefen.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.order.request.CreateOrderTask;
import com.belrefen.pay.order.OrderInfo;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.listener.ControlListener;
import com.ixberix.tiku.yhzp.OrderActivity;

import java.util.Random;

/**
 * 订单支付管理
 * */

public class OrderPayManager implements ResultCallback {

	private static OrderPayManager instance;

	private OrderPayManager() {
	}

	/**
	 * Creates the instance lazily inside a lock on the class, so concurrent first calls still get
	 * one object.
	 */
	public static final OrderPayManager getInstance() {
		synchronized (OrderPayManager.class) {
			if (instance == null) {
				instance = new OrderPayManager();
			}
		}
		return instance;
	}

	private CreateOrderTask detailRequest;
	private ControlListener eventListener;

	public OrderInfo pendingOrder;

	/**
	 * A null order returns before anything is built or stored. The URL is the video host, then a
	 * path chosen by useAppShopping that ends in the order's rid, then a query with the session,
	 * student id, act and a token made from those same values.
	 */
	public static void startPay(OrderInfo order, Context activity,
			boolean useAppShopping) {

		if (order == null) {
			return;
		}

		String pagerUrl = ApiUrls.getVideoHost();
		if (useAppShopping) {
			pagerUrl += "m.php/AppShopping/app_pay/rid/" + order.rid + "?";
		} else {
			pagerUrl += "m.php/Shopping/index/rid/" + order.rid + "?";
		}

		String act = "index";
		String token = ApiUrls.generateToken(UserAccount.getInstance()
				.getStudentId() + "", UserAccount.getInstance().getSessionId(),
				act);
		// The trailing _rnd is a new random number from 0 to 999999 on each call, so repeated
		// launches for one order rarely produce the same URL.
		StringBuffer url = new StringBuffer(pagerUrl)

		.append("session_id=" + UserAccount.getInstance().getSessionId())
				.append("&")

				.append("source=89").append("&")
				.append("tag=1")
				.append("&")

				.append("student_id=" + UserAccount.getInstance().getStudentId())
				.append("&")

				.append("act=" + act).append("&").append("token=" + token)
				.append("&").append("is_ykt=1").append("&")

				.append("_rnd=" + new Random().nextInt(1000000));

		// Stored before the launch, so the order is already in place for whatever reads
		// pendingOrder on the opened screen.
		getInstance().pendingOrder = order;
		Intent intent = new Intent();
		intent.putExtra("url", url.toString());
		OrderActivity.startWithIntent(activity, intent, (short) 5);

	}

	/**
	 * Creates the order of a paid paper through CreateOrderTask; once the server has made it (171),
	 * its payment opens as startPay opens it.
	 */
	public static void createOrder(String title, String paperId, final Context activity) {
		final OrderPayManager manager = getInstance();
		manager.pendingOrder = new OrderInfo();
		manager.pendingOrder.courseName = title;
		manager.eventListener = new ControlListener() {
			@Override
			public void onControlEvent(View v, int what) {
				if (what == 171) {
					startPay(manager.pendingOrder, activity, true);
				}
			}
		};
		manager.detailRequest = new CreateOrderTask(manager, (short) 2595, manager.pendingOrder, paperId);
		manager.detailRequest.start();
	}

	@Override
	public void onResult(short what) {
		short code = JsonApiRequest.getCode(what);
		short err = JsonApiRequest.getCategory(what);

		switch (code) {
		case 2595:

			// 170 is sent on every reply with this code, and the listener from createOrder ignores
			// it. 171, which triggers startPay, follows only when err is 0 and pendingOrder has
			// gained a non-empty orderId.
			eventListener.onControlEvent(null, 170);
			if (detailRequest != null) {
				if (err == 0 && pendingOrder != null
						&& !CommonUtils.isNullOrEmpty(pendingOrder.orderId)) {
					eventListener.onControlEvent(null, 171);
				}
			}
			break;
		default:
			break;
		}
	}
}
