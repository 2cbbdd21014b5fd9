/*
 * Lists VIP papers page by page and shows a pay sheet for a chosen paper. Paging goes through a
 * RequestManager under code 2305: requestPaperList starts the request 150 ms later, and onStart
 * starts the refresh animation. onSuccess or onError then end the animation, and either swap in a
 * new adapter and advance pageIndex or show the empty page. Tapping a row stores the paper in the
 * secondary ExamState and starts a ChargePaperDetailRequest under code 8192, whose result either
 * binds the pay sheet or shows a toast. onResume reloads from page 1 when the VIP level changes or
 * ExamState.visible was set.
 */
package com.belrefen.tiku.fragment;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.account.model.UserAccount;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.EmptyView;
import com.belrefen.common.framework.TitleButtons;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.RoundCornerTransform;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.VipPaperAdapter;
import com.belrefen.tiku.model.Material;
import com.belrefen.tiku.model.Paper;
import com.belrefen.tiku.paper.ChargePaperDetailRequest;
import com.belrefen.tiku.paper.ChargePaperTask;
import com.belrefen.tiku.request.RequestManager;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.listener.ControlListener;

/**
 * vip 卷子选择
 * 
 */
public final class VipFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener, RequestManager.Listener, ResultCallback, ControlListener {

	/**
	 * Ids wired to onClick in onInit, alongside the pay sheet buttons.
	 */
	private static final int clickableIds[] = { R.id.gen_btn_topleft };

	private ListView listView;

	private VipPaperAdapter paperAdapter;

	private TextView paperNameText, paperTitleText, titleText, priceText;

	private ImageView coverImage;

	private View payDetailView;

	private ChargePaperDetailRequest payTask;
	private ChargePaperTask paperTask;
	private SwipeRefreshLayout refreshLayout;
	private RequestManager requestManager;
	private EmptyView pageHelper;
	private RelativeLayout titleLayout;
	/**
	 * Next page to request, starting at 1. A top refresh or onResume resets it, and each
	 * successful load adds one.
	 */
	private int pageIndex = 1;
	/**
	 * VIP level parsed from the account's secondary category id. onResume compares against it to
	 * detect a change.
	 */
	private int vipLevel;
	private final short detailTaskCode;

	public VipFragment() {
		detailTaskCode = 8192;
	}

	/**
	 * Fills the pay sheet from the detail result. The price comes from the paper stored in
	 * onItemClick. The material's title is used both as that paper's note and as the cover image
	 * to load.
	 */
	private void bindPaper(Material papers) {
		paperTitleText.setText(String.format(getResources().getString(R.string.tk_vip_paper_title), papers.getUrl(),
				papers.getType()));
		priceText.setText("￥" + ExamState.getSecondaryInstance().vipInfo.price);
		paperNameText.setText(papers.getPath());
		if (ExamState.getSecondaryInstance().vipInfo != null)
			ExamState.getSecondaryInstance().vipInfo.note = papers.getTitle();

		// The cover gets rounded corners, and the default cover is shown while loading and when
		// loading fails.
		Glide.with(activity).load(papers.getTitle())
				.transform(new RoundCornerTransform(activity, 20, 3))
				.error(R.drawable.default_paper_cover).placeholder(R.drawable.default_paper_cover).into(coverImage);

	}

	/**
	 * 显示用户名称
	 */
	private void showUserName() {
		titleText.setText(UserAccount.getInstance().getTertiaryCategoryId());
	}

	/**
	 * The Handler is bound to the calling thread's looper. The task is started 150 ms later, and
	 * paperTask is only assigned once that delay has passed.
	 */
	private void requestPaperList() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				paperTask = requestManager.startRecordTask(pageIndex, VipFragment.this);
			}
		}, 150L);
	}

	@Override
	public final void onInit() {
		payDetailView = contentView.findViewById(R.id.rl_pay_detail);

		paperNameText = (TextView) contentView.findViewById(R.id.tv_paper_name);
		paperTitleText = (TextView) contentView.findViewById(R.id.tv_title);
		priceText = (TextView) contentView.findViewById(R.id.tv_price);
		coverImage = (ImageView) contentView.findViewById(R.id.img_pic);

		payDetailView.setOnClickListener(this);
		payDetailView.setVisibility(View.GONE);
		contentView.findViewById(R.id.btn_pay).setOnClickListener(this);
		contentView.findViewById(R.id.imgBtn_cancel).setOnClickListener(this);
		contentView.findViewById(R.id.rl_detail_content).setOnClickListener(this);

		pageHelper = new EmptyView();
		pageHelper.initListView(contentView);
		refreshLayout = pageHelper.getRefreshLayout();
		refreshLayout.setDirection(SwipeRefreshLayout.TOP);
		refreshLayout.setOnRefreshListener(this);

		listView = pageHelper.getListView();
		listView.setOnItemClickListener(this);

		for (int i : clickableIds) {
			contentView.findViewById(i).setOnClickListener(this);
		}

		requestManager = new RequestManager();

		titleLayout = (RelativeLayout) contentView.findViewById(R.id.titleLayout);
		titleText = TitleButtons.createArrowButton(activity, titleLayout, "");
		titleText.setOnClickListener(this);

		// parseInt throws NumberFormatException if the id is not a decimal integer.
		vipLevel = Integer.parseInt(UserAccount.getInstance().getSecondaryCategoryId());

		showUserName();
		requestPaperList();
	}

	@Override
	public void onControlEvent(View root, int action) {
		// Only action 1 acts. Any exception, such as a ClassCastException when the view's tag is
		// not a Paper, is swallowed and the event is ignored.
		if (action != 1) {
			return;
		}
		try {
			Paper paper = (Paper) root.getTag();
			if (paper == null) {
				return;
			}

			ExamState.getInstance().paperId = paper.paperId;
			notifyActivity((short) 131);
		} catch (Exception e) {
		}
	}

	@Override
	public void onRefresh(SwipeRefreshLayout view, int direction) {
		// Only a top pull restarts from page 1; other directions request the current pageIndex.
		if (direction == SwipeRefreshLayout.TOP) {
			pageIndex = 1;
		}
		requestPaperList();
	}

	@Override
	public void onStart(short code) {
		switch (code) {
		case 2305:
			refreshLayout.startRefresh(activity);
			break;
		}
	}

	@Override
	public void onError(short code, int errCode, String message) {
		switch (code) {
		case 2305:
			refreshLayout.setRefreshing(false);
			pageHelper.setShown(true);
			showToast(message);
			break;
		}
	}

	@Override
	public void onSuccess(short code) {
		switch (code) {
		case 2305:
			refreshLayout.setRefreshing(false);
			// The adapter is replaced, not appended to, using the task's chargePapers. pageIndex
			// then moves to the next page, for example from 1 to 2.
			paperAdapter = new VipPaperAdapter(paperTask.chargePapers, this);
			listView.setAdapter(paperAdapter);
			pageHelper.setShown(false);
			pageIndex = pageIndex + 1;
			break;
		}
	}

	@Override
	public void onResult(short code) {
		switch (code) {
		case 8192:
			// Result code 100 shows the pay detail sheet. Any other result shows the message from
			// getMessage as a toast.
			int result = payTask.getStatus();
			if (result == 100) {
				payDetailView.setVisibility(View.VISIBLE);
				bindPaper(payTask.getPaperInfo());
			} else {
				showToast(payTask.getMessage());
			}
			// The loader is dismissed in both branches.
			dismissLoading();
			break;
		}
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.tk_fm_vip;
	}

	@Override
	public final void onRelease() {
		CommonUtils.releaseAll(paperTask, payTask);
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public final void onClick(View v) {

		int id = v.getId();

		if (id == R.id.gen_btn_topleft) {
			finishActivity();
		} else if (id == R.id.btn_pay) {// 支付
			// A logged-in user gets action 103 and the sheet closes. Otherwise action 100 is sent
			// and the sheet stays open.
			if (UserAccount.getInstance().isLoggedIn()) { // 支付前进行登陆
				notifyActivity((short) 103);
				payDetailView.setVisibility(View.GONE);
			} else {
				notifyActivity((short) 100);
			}
		} else if (id == R.id.imgBtn_cancel) {// 取消详情页面
			payDetailView.setVisibility(View.GONE);
		} else if (id == R.id.gen_btn_topright) {
			notifyActivity((short) 105);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Paper paper = (Paper) parent.getItemAtPosition(position);
		// 更新当前正在显示的用途详情卷子详情
		ExamState.getSecondaryInstance().vipInfo = paper;
		showLoading2();
		// The previous detail request is released before a new one replaces payTask, so onResult
		// reads the latest tap's request. The paper id is sent as a decimal string.
		CommonUtils.releaseResource(payTask);
		payTask = new ChargePaperDetailRequest(this, (short) 8192, (paper.paperId + ""));
		payTask.start();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The visible flag is consumed: it is reset to false before the reload, so later resumes
		// do not repeat the reload.
		boolean needRefresh = ExamState.getInstance().visible;
		int vipLevelNew = Integer.parseInt(UserAccount.getInstance().getSecondaryCategoryId());
		// A changed level clears the list, updates the title and forces a reload from page 1.
		if (vipLevelNew != vipLevel) {
			paperAdapter = null;
			listView.setAdapter(null);
			vipLevel = vipLevelNew;
			showUserName();
			needRefresh = true;
		}
		if (needRefresh) {
			ExamState.getInstance().visible = false;
			pageIndex = 1;
			requestPaperList();
		}
	}

}
