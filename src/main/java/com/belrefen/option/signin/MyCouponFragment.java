/*
 * Lists the user's coupons under three radio tabs: unused, used and expired. One CouponListRequest
 * returns all three lists, and onResult caches them. Switching tabs only redisplays a cached list,
 * while pull-to-refresh issues a new request. onResult splits the result into a request code and a
 * category and acts only on this fragment's code.
 */
package com.belrefen.option.signin;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.adapter.SimpleListAdapter;
import com.belrefen.common.framework.EmptyView;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.option.model.Coupon;
import com.belrefen.option.request.CouponListRequest;
import com.belrefen.util.net.ResultCallback;
import com.ixberix.tiku.yhzp.AccountActivity;
import com.ixberix.tiku.yhzp.R;

import java.util.List;

/**
 * 我的优惠券
 */
public class MyCouponFragment extends TitleBarFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener, ResultCallback {

	private SwipeRefreshLayout refreshLayout;
	private EmptyView emptyView;
	private RadioGroup filterGroup;
	private SimpleListAdapter adapter;
	private CouponListRequest couponLoader;
	
	/**
	 * Set before the first request and on each tab change. onResult reads it to pick which list to
	 * show when data arrives.
	 */
	private int filterType;		// 过滤类型：1--未使用; 2--已使用; 3--已过期
	/**
	 * Final with a constant value, so it is a compile-time constant usable as the case label in
	 * onResult, and it is passed to each request.
	 */
	private final short requestCode = 105;
	
	/**
	 * Null until the first successful result; showCoupons treats null like an empty list.
	 */
	List<Coupon> outdatedCoupons;
	List<Coupon> usedCoupons;
	List<Coupon> unusedCoupons;

	@Override
	public void onInit() {
		super.onInit();
		createBackButton();
		setTitle(R.string.od_my_coupon);
		filterGroup = (RadioGroup) titleBar.findViewById(R.id.option_mycoupon_view_group);
		filterGroup.setOnCheckedChangeListener(this);
		emptyView = new EmptyView();
		emptyView.initListView(titleBar);
		emptyView.setText(R.string.od_empty_coupon);
		refreshLayout = emptyView.getRefreshLayout();
		refreshLayout.setDirection(SwipeRefreshLayout.TOP);
		refreshLayout.setOnRefreshListener(this);
		ListView listView = emptyView.getListView();
		adapter = new SimpleListAdapter<Coupon>(null, R.layout.listview_item_coupon);
		listView.setDivider(null);
		listView.setAdapter(adapter);
		listView.setVerticalScrollBarEnabled(false);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	
		filterType = 1;
		// Must come after refreshLayout and adapter are assigned, because requestData uses both.
		requestData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.option_fm_mycoupon;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The top-left button finishes the activity; the top-right one opens a chat screen and
		// logs a statistics event.
		case cn.udesk.R.id.gen_btn_topleft:
			finishActivity();
			break;
		case cn.udesk.R.id.gen_btn_topright:
			com.xiaoneng.a.ConsultChat.open(activity);
			UmengStats.logSimpleEvent(activity, "Zixun");
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(SwipeRefreshLayout refreshLayout, int direction) {
		requestData();
		
	}

	@Override
	public void onResult(short resultCode) {
		short code = JsonApiRequest.getCode(resultCode);
		short category = JsonApiRequest.getCategory(resultCode);

		switch (code) {
		case requestCode:
			
			// Refreshing stops for every category, including errors.
			refreshLayout.setRefreshing(false);
			// No loader means no data to read, so the result is dropped.
			if(null == couponLoader){
				break;
			}
			switch (category) {
			// Category 8192 is handled as a failed login: the account is logged out and the
			// account screen opens.
			case 8192:
				// authentication failed: log out and ask for login
				UserAccount.getInstance().logout2(activity);
				AccountActivity.start(activity, (short) 1);
				break;
			case 0:
				// The one response holds all three lists: each is stored for its tab, and the
				// list of the filter active when it arrives is shown.
				// 有效的优惠券列表
				unusedCoupons = couponLoader.getValidCoupons();
				// 已使用的优惠券列表
				usedCoupons = couponLoader.getUsedCoupons();
				// 无效的优惠券
				outdatedCoupons = couponLoader.getInvalidCoupons();
				if(1 == filterType){
					showCoupons(unusedCoupons);
				}else if(2 == filterType){
					showCoupons(usedCoupons);
				}else{
					showCoupons(outdatedCoupons);
				}
				break;

			// Any other category shows the loader's message and the empty view, leaving the cached
			// lists unchanged.
			default:
				showToast(couponLoader.message);
				emptyView.setShown(true);
				break;
			}
			break;
			
		default:
			break;
		}		
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		// Tab changes never request data. Before the first result the lists are null, so the empty
		// view shows.
		switch (id) {
		case R.id.option_mycoupon_unuse:
			// 未使用
			filterType = 1;
			showCoupons(unusedCoupons);
			break;
			
		case R.id.option_mycoupon_use:
			// 已使用
			filterType = 2;
			showCoupons(usedCoupons);
			break;
			
		case R.id.option_mycoupon_outdate:
			// 已过期
			filterType = 3;
			showCoupons(outdatedCoupons);
			break;
		default:
			break;
		}
		
	}
	
	private void showCoupons(List<Coupon> couponsList){
		// An empty list is replaced by null in the adapter and shows the empty view, so the list
		// view and the empty view never both show.
		if(null != couponsList && couponsList.size() > 0){
			adapter.setItems(couponsList);
			emptyView.setShown(false);
		}else{
			adapter.setItems(null);
			emptyView.setShown(true);
		}
	}

	private void requestData() {
		refreshLayout.startRefresh(activity);
		// Old rows are cleared while loading. The new loader replaces the old one, and onResult
		// reads its data.
		adapter.clear();
		couponLoader = new CouponListRequest(this, requestCode);
		couponLoader.start();
	}

}
