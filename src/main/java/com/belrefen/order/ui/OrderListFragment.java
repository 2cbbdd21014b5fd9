/*
 * Lists the user's orders in two tabs inside a ViewFlipper: child 0 shows paper orders in an
 * expandable list and child 1 shows course orders in a plain list. Each tab pages with its own
 * counter, orderPage or kePage; a pull from the top resets it to 1 and each non-empty reply
 * advances it. Replies come back through onResult and are told apart by request code: 3842 for
 * papers, 3840 for courses and 3841 for a cancel. Row events arrive as onEvent for course orders
 * and onControlEvent for papers, and they lead to payment, cancel or hotline dialogs, order
 * screens, or paper tasks run through RequestManager. The course tab loads lazily and reloads when
 * AppState's slot 1 interval has elapsed.
 */
package com.belrefen.order.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.ConfirmDialog;
import com.belrefen.common.framework.EmptyView;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.framework.TitleButtons;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.common.ui.SegmentedRadioGroup;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.order.adapter.KeOrderAdapter;
import com.belrefen.order.adapter.OrderExpandAdapter;
import com.belrefen.order.adapter.OrderPayManager;
import com.belrefen.order.model.PaperInfo;
import com.belrefen.order.request.CancelOrderTask;
import com.belrefen.order.request.CompleteOrderTask;
import com.belrefen.order.request.OrderListTask;
import com.belrefen.pay.order.OrderInfo;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.paper.CreatePaperTask;
import com.belrefen.tiku.paper.ExportPaperRequest;
import com.belrefen.tiku.paper.RepeatExamRequest;
import com.belrefen.tiku.request.RequestManager;
import com.belrefen.util.AppState;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.listener.CalendarListener;
import com.belrefen.util.ui.listener.ControlListener;
import com.ixberix.tiku.yhzp.AccountActivity;
import com.ixberix.tiku.yhzp.OrderActivity;
import com.ixberix.tiku.yhzp.R;
import com.ixberix.tiku.yhzp.TikuActivity;

import java.util.List;

public class OrderListFragment extends BaseFragment implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, ConfirmDialog.ConfirmListener,
		SwipeRefreshLayout.OnRefreshListener, ResultCallback, CalendarListener, ControlListener {

	private ViewFlipper viewFlipper;
	private EmptyView tikuPage;
	private EmptyView keHelper;

	private ExpandableListView expandList;
	private View headerView;
	private ListView keList;

	private SwipeRefreshLayout refreshLayout, keRefreshLayout;

	private OrderExpandAdapter groupAdapter;
	private KeOrderAdapter keAdapter;

	/**
	 * The order picked from a row or dialog; it is kept between starting a cancel and its reply,
	 * and cleared after use.
	 */
	private OrderInfo selectedOrder;

	private RequestManager netHelper;

	private CreatePaperTask taskOne;
	private ExportPaperRequest taskTwo;
	private RepeatExamRequest taskThree;

	/**
	 * The next page to request for each tab; a value of 1 means the next reply replaces the list.
	 */
	private int orderPage;
	private int kePage;

	private List<com.belrefen.order.model.CompletedOrder> orderGroups;

	private long callTime;

	private CompleteOrderTask orderRequest;
	private CancelOrderTask cancelRequest;
	private OrderListTask keRequest;

	/**
	 * Set from ExamState's paperId in onInit.
	 */
	public int selectedIndex = -1;

	@Override
	protected int getLayoutId() {
		return R.layout.pay_fm_myorder;
	}

	@Override
	public void onInit() {
		int version = Build.VERSION.SDK_INT;
		// From API 19 on, the title_gen view is resized to the status bar height.
		if (version >= 19) {
			View v1 = contentView.findViewById(R.id.title_gen);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					getStatusBarHeight());
			v1.setLayoutParams(params);
		}
		RelativeLayout titleBar = (RelativeLayout) contentView
				.findViewById(cn.udesk.R.id.titleLayout);
		// 返回按钮
		View imgButton = TitleButtons.createIconButton(activity,
				titleBar, cn.udesk.R.drawable.back);
		imgButton.setOnClickListener(this);
		// 咨询按钮
		View button = TitleButtons.createTextButton(activity, titleBar,
				R.string.option_zixun);
		button.setOnClickListener(this);

		viewFlipper = (ViewFlipper) contentView
				.findViewById(R.id.pay_container);
		SegmentedRadioGroup group = (SegmentedRadioGroup) contentView
				.findViewById(R.id.pay_rb_group);
		group.setOnCheckedChangeListener(this);

		tikuPage = new EmptyView();
		tikuPage.initExpandableListView(contentView
				.findViewById(R.id.pay_tiku));

		expandList = tikuPage.getExpandableListView();

		refreshLayout = tikuPage.getRefreshLayout();
		refreshLayout.setDirection(SwipeRefreshLayout.BOTH);
		refreshLayout.setOnRefreshListener(this);

		keHelper = new EmptyView();
		keHelper.initListView(contentView.findViewById(R.id.pay_ke));

		keList = keHelper.getListView();
		keList.setSelector(cn.udesk.R.color.transparent);

		keList.setDivider(null);
		headerView = new View(activity);
		// A blank header 15 density-scaled pixels tall above the course list; for example, 30 px
		// at density 2.
		AbsListView.LayoutParams p = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (15 * AppConfig.density));
		headerView.setLayoutParams(p);
		keList.addHeaderView(headerView);
		keHelper.setText(R.string.order_empty);

		keRefreshLayout = keHelper.getRefreshLayout();
		keRefreshLayout.setDirection(SwipeRefreshLayout.BOTH);
		keRefreshLayout.setOnRefreshListener(this);
		keAdapter = new KeOrderAdapter(this);
		keList.setAdapter(keAdapter);
		selectedIndex = ExamState.getInstance().paperId;

		orderPage = 1;

		groupAdapter = new OrderExpandAdapter(activity, this);
		expandList.setAdapter(groupAdapter);
		// Only the paper tab loads here; the course tab waits for its first selection in
		// onCheckedChanged.
		loadOrders();

		kePage = 1;
	}

	private void loadKeOrders() {
		keRefreshLayout.startRefresh(activity);
		// Any earlier course-list request is released before the field is replaced with the
		// request for the new page.
		CommonUtils.releaseAll(keRequest);
		keRequest = new OrderListTask(this, kePage, (short) 3840);
		keRequest.start();
	}

	private void loadOrders() {
		refreshLayout.startRefresh(activity);
		// Code 3842 routes the reply to the paper-order branch of onResult.
		orderRequest = new CompleteOrderTask(this, (short) 3842,
				orderPage);
		orderRequest.start();

	}

	@Override
	public void onConfirm(long timeStamp, Object... data) {
		// data[0] is the order from the cancel dialog, null from the hotline dialog. The order is
		// kept in selectedOrder so onResult can mark it.
		if (data[0] != null) {
			// 取消订单
			selectedOrder = (OrderInfo) data[0];
			if (selectedOrder != null) {
				showLoading2();
				cancelRequest = new CancelOrderTask(this, selectedOrder,
						(short) 3841);
				cancelRequest.start();
			}

		} else {
			// 拨打电话
			startActivity(new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:400-000-0000")));

		}
	}

	@Override
	public void onControlEvent(View view, int what) {
		// Only rows whose view tag is a PaperInfo are handled. Action 2 opens the paper by its
		// pdid, while actions 1, 4 and 8 start paper tasks whose progress RequestCallback reports.
		Object tag = view.getTag();
		if (tag == null) {
			return;
		}
		if (tag instanceof PaperInfo) {
			PaperInfo paperInfo = (PaperInfo) tag;
			switch (what) {
			case 2:
				ExamState.getInstance().pdid = paperInfo.getPdid();
				TikuActivity.start(activity, (short) 7);
				break;
			case 1:
				// The RequestManager is created on first need and reused for later paper actions.
				if (netHelper == null) {
					netHelper = new RequestManager();
				}
				taskOne = netHelper.startQuestionTask(6, paperInfo.getPaperId(),
						new RequestCallback());
				break;
			case 4:
				if (netHelper == null) {
					netHelper = new RequestManager();
				}
				taskThree = netHelper.startPaperTask(6,
						paperInfo.getPdid(), new RequestCallback());
				break;
			case 8:
				if (netHelper == null) {
					netHelper = new RequestManager();
				}
				taskTwo = netHelper.startCollectTask(6,
						paperInfo.getPdid(), 0, new RequestCallback());
				break;
			}
		}

	}

	@Override
	public void onRelease() {
		// Releases the paper-order request and the three paper tasks.
		CommonUtils.releaseAll(orderRequest, taskTwo, taskOne, taskThree);
	}

	@Override
	public void onEvent(short type, Object... message) {
		OrderInfo order;
		switch (type) {
		case 252:
			// 支付
			selectedOrder = (OrderInfo) message[0];
			// startPay stores the order as pendingOrder as well. selectedOrder is cleared because
			// no reply is awaited here.
			if (selectedOrder != null) {
				OrderPayManager.getInstance().pendingOrder = selectedOrder;
				OrderPayManager.startPay(selectedOrder, activity, true);
				selectedOrder = null;
			}
			break;
		case 251:
			// 取消订单提示框
			order = (OrderInfo) message[0];
			// The order travels as the dialog's data and comes back as data[0] in onConfirm, which
			// starts the cancel.
			ConfirmDialog dialog = new ConfirmDialog(
					getString(R.string.order_is_cancel),
					cn.udesk.R.layout.fm_confirm_dialog_call, order);
			dialog.setConfirmText("确定");
			dialog.setCallback(this).showDialog(getChildFragmentManager());

			break;
		case 253:
			selectedOrder = (OrderInfo) message[0];
			// pendingOrder is set before OrderActivity opens with code 7, for a screen that reads
			// it the way OrderDetailFragment.onInit does.
			if (selectedOrder != null) {
				OrderPayManager.getInstance().pendingOrder = selectedOrder;
				OrderActivity.start(activity, (short) 7);
				selectedOrder = null;
			}
			break;
		case 250:
			// 咨询/呼叫客服
			dialog = new ConfirmDialog(getString(R.string.ac_hotline_tips, "400-000-0000"),
					cn.udesk.R.layout.fm_confirm_dialog_call);
			dialog.setConfirmText("呼叫");
			// The current time is kept in callTime and given to the dialog as its timestamp.
			callTime = System.currentTimeMillis();
			dialog.setTimestamp(callTime);
			dialog.setCallback(this).showDialog(getChildFragmentManager());
			break;
		}
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		switch (id) {
		case R.id.pay_rb_tk:
			viewFlipper.setDisplayedChild(0);
			break;
		case R.id.pay_rb_ke:
			if (keAdapter != null) {
				// Loads when slot 1's interval has elapsed or the list is still empty, then
				// records time for slot 1; otherwise it only switches the tab.
				if (AppState.getInstance().isIntervalElapsed(1)
						|| keAdapter.getCount() == 0) {
					// 首次拉去数据
					loadKeOrders();
					AppState.getInstance().recordTime(1, true);
				}
				viewFlipper.setDisplayedChild(1);
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case cn.udesk.R.id.gen_btn_topleft:
			finishActivity();
			break;
		case cn.udesk.R.id.gen_btn_topright:
			// 咨询按钮点击响应
			UmengStats.logSimpleEvent(activity, "Zixun");
			com.xiaoneng.a.ConsultChat.open(activity);
			break;
		}
	}

	@Override
	public void onRefresh(SwipeRefreshLayout swipeRefreshLayout, int direction) {
		// Each layout refreshes its own tab. A top pull restarts at page 1 and replaces the list;
		// a bottom pull asks for the next page and appends to it.
		if (swipeRefreshLayout == refreshLayout) {
			if (direction == SwipeRefreshLayout.TOP) {
				orderPage = 1;
			}
			loadOrders();
		} else if (swipeRefreshLayout == keRefreshLayout) {
			if (direction == SwipeRefreshLayout.TOP) {
				kePage = 1;
			}
			loadKeOrders();
		}
	}

	@Override
	public void onResult(short what) {
		short code = JsonApiRequest.getCode(what);
		short err = JsonApiRequest.getCategory(what);
		switch (code) {
		case 3841:
			// 取消订单
			UmengStats.logSimpleEvent(activity, "CancelOrder");
			dismissLoading();
			if (cancelRequest != null) {
				// On success the order held in selectedOrder gets status 0 and the course list is
				// redrawn; otherwise the task's message is shown.
				if (err == 0 && selectedOrder != null) {
					selectedOrder.orderStatus = 0;
					keAdapter.notifyDataSetChanged();
				} else {
					showToast(cancelRequest.message);
				}
				// Both are cleared whether or not the cancel succeeded, so a second reply with
				// this code is ignored.
				selectedOrder = null;
				cancelRequest = null;
			}
			break;
		case 3840:
			keRefreshLayout.setRefreshing(false);
			if (keRequest != null) {
				switch (err) {
				case 0:
					List<OrderInfo> payInfos = keRequest.getPayInfos();
					// An empty page shows the empty view only on page 1; on later pages it ends
					// the list and the existing rows stay.
					if (payInfos == null || payInfos.size() <= 0) {
						// null数据
						if (kePage == 1) {
							keHelper.setShown(true);
						}
					} else {
						// 获取数据
						if (kePage == 1) {
							// For example, with kePage at 1 the old rows are cleared, the reply is
							// appended and kePage becomes 2, so the next bottom pull requests page
							// 2.
							keAdapter.clear();
						}
						keAdapter.appendItems(payInfos);
						kePage++;
						keHelper.setShown(false);
					}
					break;
				case 8192:
					// 无效token
					UserAccount.getInstance().logout2(activity);
					showToast(keRequest.message);
					AccountActivity.start(activity, (short) 1);

					break;

				default:
					// 失败
					if (kePage == 1) {
						keHelper.setShown(true);
					}
					showToast(keRequest.message);
					break;
				}
			}
			break;
		case 3842:
			// 试卷订单列表
			refreshLayout.setRefreshing(false);
			switch (err) {
			case 0:
				if (orderRequest != null) {
					orderGroups = orderRequest.completeOrders;
					// The empty view is hidden first and shown again only when page 1 comes back
					// empty; an empty later page just shows the task's message.
					tikuPage.setShown(false);
					if (orderGroups == null || orderGroups.size() <= 0) {
						// 空
						if (orderPage == 1) {
							tikuPage.setShown(true);
						}
						showToast(orderRequest.message);
					} else {
						if (orderPage == 1) {
							groupAdapter.clear();
						}
						groupAdapter.addGroups(orderGroups);
						orderPage++;
					}

					if (selectedIndex > 0) {
					}

				}
				break;
			case 8192:
				// 无效token
				UserAccount.getInstance().logout2(activity);
			default:
				// 失败
				View.OnClickListener onClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TikuActivity.start(activity, (short) 5);
					}
				};
				// On failure the empty view is shown with a button that opens TikuActivity with
				// code 5.
				tikuPage.setButton(getString(R.string.od_buy_page),
						onClickListener);
				tikuPage.setShown(true);
				showToast(orderRequest.message);
				break;
			}
			break;
		
		default:
			break;
		}

	}

	/**
	 * Reports on the paper tasks started in onControlEvent. For request types 256, 512 and 1024 it
	 * shows the loading indicator on start, hides it with a toast on error, and on success hides
	 * it and opens TikuActivity with code 103; other types are ignored.
	 */
	class RequestCallback implements RequestManager.Listener {

		@Override
		public void onError(short requestType, int err, String message) {
			switch (requestType) {
			case 256:
			case 512:
			case 1024:
				dismissLoading();
				showToast(message);
				break;
			}
		}

		@Override
		public void onStart(short requestType) {
			switch (requestType) {
			case 256:
			case 512:
			case 1024:
				showLoading2();
				break;
			}
		}

		@Override
		public void onSuccess(short requestType) {
			switch (requestType) {
			case 256:
			case 512:
			case 1024:
				dismissLoading();
				TikuActivity.start(activity, (short) 103);
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// ExamState.ready works as a one-shot flag: it is cleared here and triggers a reload of
		// the paper list from page 1.
		if (ExamState.getInstance().ready) {
			ExamState.getInstance().ready = false;
			orderPage = 1;
			loadOrders();
		}

		// The course list reloads from page 1 only if its tab is showing and slot 1's interval has
		// elapsed.
		boolean k = viewFlipper.getDisplayedChild() == 1
				&& AppState.getInstance().isIntervalElapsed(1);
		if (k) {
			kePage = 1;
			loadKeOrders();
		}

	}

}
