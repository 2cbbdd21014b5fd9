/*
 * Loads the first-level chapter list with a FirstCateRequest and shows it in a pull-to-refresh
 * list. A tap stores the chosen Chapter in ExamState.currentChapter and finishes. Loaded
 * categories and their adapter are kept in fields, so a rebuilt view reuses them instead of
 * requesting again. Leaving through back, the title bar or release drops any running request and
 * resets ExamState.mode to 0.
 */
package com.belrefen.tiku.fragment;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.EmptyView;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.CategoryAdapter;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.Chapter;
import com.belrefen.tiku.paper.FirstCateRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.List;

/**
 * 知识点选择界面
 * 
 */
public class CategoryFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, ResultCallback {

	private EmptyView listHelper;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;

	private List<Chapter> categories;
	private CategoryAdapter categoryAdapter;

	private FirstCateRequest loadTask;

	/**
	 * Shows the refresh indicator only while attached to an activity, then starts a fresh request.
	 * The old task is released before it is replaced.
	 */
	private void loadCategories() {
		// The indicator needs an activity, but the request starts either way.
		if (activity != null) {
			refreshLayout.startRefresh(activity);
		}
		CommonUtils.releaseResource(loadTask);
		loadTask = new FirstCateRequest(this, (short) 1);
		loadTask.start();
	}

	@Override
	public void onInit() {

		contentView.findViewById(R.id.gen_empty_data_container).setOverScrollMode(View.OVER_SCROLL_NEVER);
		UmengStats.logSimpleEvent(activity, "tkCategory");

		final RelativeLayout titleRL = (RelativeLayout) contentView.findViewById(R.id.titleLayout);

		if (Build.VERSION.SDK_INT >= 19) { // 4.4   //设置沉浸
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleRL.getLayoutParams();
			lp.height = (int)getResources().getDimension(R.dimen.gen_height_titlebar) + getStatusBarHeight();
			titleRL.setLayoutParams(lp);
			titleRL.setPadding(0, getStatusBarHeight(), 0, 0);
		}
		titleRL.setOnClickListener(this);

		listHelper = new EmptyView();
		listHelper.initListView(contentView);
		refreshLayout = listHelper.getRefreshLayout();
		refreshLayout.setDirection(SwipeRefreshLayout.TOP);
		refreshLayout.setOnRefreshListener(this);
		listView = listHelper.getListView();
		listView.setOnItemClickListener(this);
		// 防止出现分割线
		listView.setDivider(null);
		// 点击时不显示选中背景
		listView.setSelector(R.color.transparent);

		// 数据加载及加载完成后呈现部分
		if (null == categories) {
			// There are three cases: with nothing loaded yet, data is requested; with data kept
			// but no adapter, one is built; with both kept, the old adapter is reattached to the
			// new list.
			loadCategories();
		} else if (null == categoryAdapter) {
			categoryAdapter = new CategoryAdapter(categories, ExamState
					.getInstance().subject);
			listView.setAdapter(categoryAdapter);
		} else {
			listView.setAdapter(categoryAdapter);
		}
		// startSubmit in AnswerPreviewFragment treats index 0 as a chapter submission. The index
		// is reset here on every init.
		ExamState.getInstance().index = 0;
	}

	@Override
	public void onRefresh(SwipeRefreshLayout layout, int direction) {
		loadCategories();
	}

	@Override
	public boolean interceptBack() {
		// 返回中断
		CommonUtils.releaseResource(loadTask);
		// mode is reset before deferring to the base class, so it is 0 even if the base refuses
		// the back press.
		ExamState.getInstance().mode = 0;
		return super.interceptBack();
	}

	@Override
	public void onResult(short cmdId) {

		// JsonApiRequest splits cmdId into a result code and a category. Only code 1 is handled,
		// and category 0 means the list arrived.
		final short cmd = JsonApiRequest.getCategory(cmdId);
		switch (JsonApiRequest.getCode(cmdId)) {
		case 1:
			// The indicator stops for every code 1 result, even one that arrives after loadTask
			// was cleared.
			refreshLayout.setRefreshing(false);
			// Clearing loadTask after handling means a later result for the same request skips all
			// of this without touching the list.
			if (null != loadTask) {
				switch (cmd) {
				case 0:
					categories = loadTask.categories;
					categoryAdapter = new CategoryAdapter(categories,
							ExamState.getInstance().subject);
					listView.setAdapter(categoryAdapter);
					break;
				case 4096:
					showToast(loadTask.message);
					break;
				case 8192:
					showToast(R.string.gen_logout);
					// On logout the cached data is dropped, so the next onInit requests the list
					// again.
					categories = null;
					categoryAdapter = null;
					listView.setAdapter(null);
					notifyActivity((short) 100);
					break;
				default:
					showToast(R.string.gen_network_error);
				}
				loadTask = null;
			}
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_cat;
	}

	@Override
	public void onRelease() {
		CommonUtils.releaseResource(loadTask);
		ExamState.getInstance().mode = 0;
	}

	@Override
	public void onClick(View view) {
		// The title bar acts as a back button and closes the screen only when interceptBack
		// returns true.
		if (view.getId() == R.id.titleLayout && interceptBack()) {
			finishActivity();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped item is stored as currentChapter before the activity finishes.
		ExamState.getInstance().currentChapter = (Chapter) parent
				.getItemAtPosition(position);
		//知识点点击
		UmengStats.logSimpleEvent(activity, "tkChooseCategory");
		finishActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
