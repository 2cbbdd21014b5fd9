/*
 * Opens order screens in a fragment host. start and startWithIntent put the key in the "KEY"
 * extra. loadContent maps keys 3, 5, 7 and 8 to a new order list, pay web, order detail or coupon
 * fragment, and returns null for other keys.
 */
package com.ixberix.tiku.yhzp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belrefen.common.framework.AbsFragmentActivity;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.option.signin.MyCouponFragment;
import com.belrefen.order.ui.OrderDetailFragment;
import com.belrefen.order.ui.OrderListFragment;
import com.belrefen.order.ui.PayWebFragment;

/**
 * 支付详细
 * 
 */
public class OrderActivity extends AbsFragmentActivity {


	public static final void start(Activity activity, short key) {
		startWithIntent(activity, new Intent(), key);
	}


	/**
	 * The Context is cast to Activity, so callers must pass an Activity. The given intent keeps
	 * its other extras and gets its class and key set here.
	 */
	public static final void startWithIntent(Context c, Intent intent,
			short key) {
		Activity activity = (Activity) c;
		intent.putExtra("KEY", key);
		intent.setClass(activity, OrderActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected Fragment loadContent(short key) {
		BaseFragment fragment = null;
		switch (key) {
		case 3:
			fragment = new OrderListFragment();
			break;
		case 5:// 支付web页
			fragment = new PayWebFragment();
			break;
		case 7:
			fragment = new OrderDetailFragment();
			break;
		case 8:
			fragment = new MyCouponFragment();
			break;
		default:
			break;
		}
		return fragment;
	}

}
