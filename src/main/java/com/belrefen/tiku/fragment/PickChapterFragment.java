/*
 * Picks a chapter and starts a practice session. onInit starts a first-category request (code 11);
 * handleChapterResult takes the first category as selectedChapter, updates the title and calls
 * loadCategories, whose CategoryTask (code 1) feeds handleCategoryResult to build the expandable
 * list. Tapping a group with no children, or a child, calls startExam, whose items request ends in
 * onSuccess storing questions in ExamState and notifying the activity with 103 after 300 ms. The
 * delete button confirms, runs EmptyOneByOneRequest (code 2) and reloads on success. State is
 * shared through the ExamState singleton, which onRelease resets and onResume compares against the
 * local selection.
 */
package com.belrefen.tiku.fragment;

import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.ConfirmDialog;
import com.belrefen.common.framework.EmptyView;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.db.UserPreferences;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ChapterExpandableAdapter;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.CatalogNode;
import com.belrefen.tiku.model.Chapter;
import com.belrefen.tiku.paper.CategoryTask;
import com.belrefen.tiku.paper.EmptyOneByOneRequest;
import com.belrefen.tiku.paper.FirstCateRequest;
import com.belrefen.tiku.paper.OneByOneItemsRequest;
import com.belrefen.tiku.request.RequestManager;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.listener.CalendarListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节选择
 * 
 */
public class PickChapterFragment extends BaseFragment implements View.OnClickListener,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
		ConfirmDialog.ConfirmListener, SwipeRefreshLayout.OnRefreshListener, RequestManager.Listener, ResultCallback,
		CalendarListener {
	private EmptyView emptyView;
	private SwipeRefreshLayout refreshLayout;

	private ExpandableListView chapterList;
	private ChapterExpandableAdapter chapterAdapter;

	/**
	 * Set only in handleCategoryResult; the click handlers index into it by group position.
	 */
	private List<CatalogNode> catalogs;

	private CategoryTask categoryTask;
	private EmptyOneByOneRequest deleteTask;

	private FirstCateRequest firstCateRequest;
	private List<Chapter> chapters;
	/**
	 * "classic" when ExamState.mode is 11, otherwise "normal". It is set in loadCategories and
	 * passed to the delete-record request.
	 */
	private String mode;
	/** 当前选中的类型 */
	private Chapter selectedChapter;
	/** 用户刷题的标题(即时间等) */
	private TextView titleText;
	/** title group */
	private RelativeLayout pickTitleLayout;

	private RequestManager requestManager;

	/**
	 * Returned by RequestManager in startExam and read once in onSuccess, then cleared.
	 */
	private OneByOneItemsRequest itemsRequest;

	@Override
	public void onInit() {
		UmengStats.logSimpleEvent(activity, "tkPickChapter");
		// Code 11 is routed to handleChapterResult.
		firstCateRequest = new FirstCateRequest(this, (short) 11);
		firstCateRequest.start();

		emptyView = new EmptyView();

		emptyView.initExpandableListView(contentView.findViewById(R.id.tk_exam_layout));
		refreshLayout = emptyView.getRefreshLayout();
		// TOP only: this list has no paging.
		refreshLayout.setDirection(SwipeRefreshLayout.TOP);
		refreshLayout.setOnRefreshListener(this);

		chapterList = emptyView.getExpandableListView();
		chapterList.setOnGroupClickListener(this);
		chapterList.setOnChildClickListener(this);
		chapterList.setSelector(R.color.transparent);
		chapterList.setDivider(null);

		chapterList.setOverScrollMode(ExpandableListView.OVER_SCROLL_NEVER);
		chapterList.setVerticalScrollBarEnabled(false);

		TextView placeholder = new TextView(activity);
		// A footer 10 dp tall, scaled by density: for example, a density of 2 gives 20 px.
		placeholder.setLayoutParams(new AbsListView.LayoutParams(-1, (int) (10 * AppConfig.density)));

		titleText = (TextView) contentView.findViewById(R.id.pick_title);
		pickTitleLayout = (RelativeLayout) contentView.findViewById(R.id.pick_title_rl);
		contentView.findViewById(R.id.tk_del_record_btn).setOnClickListener(this);

		// Added before any adapter exists; the adapter is attached only in handleCategoryResult.
		chapterList.addFooterView(placeholder);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_pick_chapter;
	}

	@Override
	public void onRelease() {
		// 清除状态
		ExamState.getInstance().reset();
		CommonUtils.releaseAll(deleteTask, categoryTask);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tk_del_record_btn) {
			ConfirmDialog d = new ConfirmDialog(getString(R.string.tk_chapter_del_record), R.layout.fm_confirm_dialog_call);
			d.setConfirmText(getString(R.string.gen_ok));
			d.setCallback(this).showDialog(getChildFragmentManager());
		} else if (id == R.id.gen_btn_topright && listener != null) {
			// Forwards the tap to the listener as event 107.
			listener.onEvent((short) 107);
		}
	}

	@Override
	public void onConfirm(long id, Object... param) {
		if (selectedChapter == null) {
			return;
		}
		// The loading indicator stays up until the code 2 result in onResult dismisses it.
		showLoading2();
		// selectedChapter is only set after the first-category load succeeds, so confirming before
		// then does nothing.
		deleteTask = new EmptyOneByOneRequest(this, (short) 2, selectedChapter.getId(), mode);
		deleteTask.start();
	}

	@Override
	public void onCancel() {

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		CatalogNode n = catalogs.get(groupPosition);
		// The size check guards a child list shorter than the tapped position; returning false
		// leaves the click to the list.
		if (n.getChildren() != null && n.getChildren().size() > childPosition) {
			CatalogNode sn = n.getChildren().get(childPosition);
			if (sn != null) {
				startExam(sn);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		CatalogNode n = catalogs.get(groupPosition);
		List<CatalogNode> subs = n.getChildren();
		// A group with no children starts the exam and consumes the click. Groups with children
		// return false, so the list expands them.
		if (subs == null || subs.size() == 0) {
			startExam(n);
			return true;
		}
		return false;
	}

	@Override
	public void onResult(short rsCode) {
		// rsCode packs two values: the code picks the request and the category carries its
		// outcome.
		int category = JsonApiRequest.getCategory(rsCode);
		int code = JsonApiRequest.getCode(rsCode);
		switch (code) {
		case 11:
			handleChapterResult(category);
			break;
		case 1:
			handleCategoryResult(category);
			break;
		// Code 2 here is the delete request; success reloads the catalog so cleared records show.
		case 2:
			dismissLoading();
			if (deleteTask.status == 100) {
				loadCategories();
			} else {
				showToast(deleteTask.message);
			}
			break;
		}
	}

	@Override
	public void onSuccess(short requestCode) {
		// Request code 2 here belongs to the items request from RequestManager, not to the delete
		// request that uses code 2 in onResult.
		switch (requestCode) {
		case 2:
			dismissLoading();
			ExamState.getInstance().questions = itemsRequest.items;
			itemsRequest = null;
			// The Handler is created on the calling thread's looper and sends the 103 notification
			// 300 ms later.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					notifyActivity((short) 103);
				}
			}, 300);
			break;
		}
	}

	@Override
	public void onError(short requestCode, int errorCode, String message) {
		switch (requestCode) {
		case 2:
			dismissLoading();
			// 8192 shows the logout message and notifies the activity with 100; 4096 shows the
			// server's message; any other code shows the network error.
			if (errorCode == 8192) {
				showToast(R.string.gen_logout);
				notifyActivity((short) 100);
			} else if (errorCode == 4096) {
				showToast(message);
			} else {
				showToast(R.string.gen_network_error);
			}
			break;
		}
	}

	@Override
	public void onEvent(short t, final Object... arg) {
		switch (t) {
		case 130:
			// Sent by the adapter's UI event listener, which is attached only when the server
			// returned catalog nodes. It sets the chapter without loading questions.
			CatalogNode chapter = (CatalogNode) arg[0];
			ExamState.getInstance().chapter = chapter;
			notifyActivity((short) 103);
			break;
		}
	}

	private void loadCategories() {
		// The activity null check skips the load once the fragment has no activity.
		if (activity != null) {
			refreshLayout.startRefresh(activity);
			CommonUtils.releaseResource(categoryTask);
			mode = "normal";
			// mode is recomputed on every load, so the delete request uses the mode that was
			// current at the last load.
			if (ExamState.getInstance().mode == 11) {
				mode = "classic";
			}
			if (selectedChapter != null) {
				categoryTask = new CategoryTask(this, (short) 1, selectedChapter.getId());
				categoryTask.start();
			} else {
				// With no selected chapter there is nothing to load, so the indicator is stopped
				// at once.
				refreshLayout.setRefreshing(false);
			}
		}
	}

	/**
	 * 开始做题
	 * 
	 * @param node
	 */
	private void startExam(CatalogNode node) {
		// Each exam starts from the first question. The RequestManager is created lazily and then
		// reused.
		ExamState.getInstance().index = 0;
		ExamState.getInstance().chapter = node;
		if (requestManager == null) {
			requestManager = new RequestManager();
		}
		itemsRequest = requestManager.startExamTask(node, this);
	}

	/**
	 * onResult中category回调
	 * 
	 * @param category
	 */
	private void handleChapterResult(int category) {
		// The request is cleared at the end of this method, so any repeated result is ignored.
		if (firstCateRequest == null) {
			return;
		}
		switch (category) {
		case 4096:
			showToast(firstCateRequest.message);
			break;
		case 0:
			chapters = firstCateRequest.categories;
			if (chapters != null && chapters.size() > 0) {
				// The first category becomes both the local selection and ExamState.currentChapter,
				// so onResume can detect a later change.
				selectedChapter = ExamState.getInstance().currentChapter = chapters.get(0);
				ExamState.getInstance().chapterTitle = selectedChapter.getTitle();
				// Event 108 fires only while the "firstopen" preference is still false, and the
				// preference is set to true first.
				if (isAdded() && !UserPreferences.getShareFirstOpen(activity, "firstopen", false)) {
					UserPreferences.setShareFirstOpen(activity, "firstopen", true);
					if (listener != null) {
						ExamState.getInstance().chapterTitle = selectedChapter.getTitle();
						listener.onEvent((short) 108);
					}
				}
			}
			// Runs even when no categories came back; selectedChapter then stays null, and
			// loadCategories just stops the indicator.
			updateTitle();
			loadCategories();
			break;
		case 8192:

			showToast(R.string.gen_logout);

			chapters = null;
			notifyActivity((short) 100);

			break;
		default:
			showToast(R.string.gen_network_error);
			break;
		}
		firstCateRequest = null;
	}

	/**
	 * onResult中category回调
	 * 
	 * @param code
	 */
	private void handleCategoryResult(int code) {
		// The indicator is stopped before any branch, including the early return.
		refreshLayout.setRefreshing(false);
		if (categoryTask == null) {
			return;
		}
		switch (code) {
		case 4096:
			showToast(categoryTask.message);
			break;
		case 0:
			catalogs = categoryTask.categories;
			if (catalogs == null || catalogs.size() == 0) {
				// An empty catalog for a selected chapter becomes a single childless node built
				// from the chapter, so tapping it starts the exam through onGroupClick. No UI
				// event listener is attached in this branch.
				if (selectedChapter != null) {
					catalogs = new ArrayList<CatalogNode>();
					CatalogNode cn = new CatalogNode();
					cn.setId(selectedChapter.getId());
					cn.setName(selectedChapter.getTitle());
					cn.setTotal(selectedChapter.getNum());
					cn.setLevel(selectedChapter.getAlreadyDoRate());
					catalogs.add(cn);

					emptyView.setShown(false);
					pickTitleLayout.setVisibility(View.VISIBLE);
					chapterAdapter = new ChapterExpandableAdapter(activity, catalogs);
					chapterList.setAdapter(chapterAdapter);
				} else {
					// A null adapter clears the list before the empty view is shown.
					chapterAdapter = null;
					pickTitleLayout.setVisibility(View.GONE);
					chapterList.setAdapter(chapterAdapter);

					emptyView.setShown(true);
				}
			} else {
				emptyView.setShown(false);
				pickTitleLayout.setVisibility(View.VISIBLE);
				chapterAdapter = new ChapterExpandableAdapter(activity, catalogs);
				chapterAdapter.setUIEventListener(this);
				chapterList.setAdapter(chapterAdapter);
			}

			break;
		case 8192:
			showToast(R.string.gen_logout);
			notifyActivity((short) 100);
			break;
		default:
			showToast(R.string.gen_network_error);
			break;
		}
	}

	/**
	 * 更改标题日期
	 */
	private void updateTitle() {
		// Does nothing until the title view and a selection both exist. Otherwise it sends event
		// 137 with the chapter and copies the title into ExamState.subject.
		if (titleText != null && selectedChapter != null) {
			String s = selectedChapter.getTitle();
			titleText.setText(s);

			if (listener != null) {
				listener.onEvent((short) 137, selectedChapter);
			}
			ExamState.getInstance().subject = s;
		}
	}

	@Override
	public void onRefresh(SwipeRefreshLayout layout, int direction) {
		if (layout == refreshLayout) {
			loadCategories();
		}
	}

	@Override
	public void onStart(short requestCode) {
		switch (requestCode) {
		case 2:
			// The loading indicator shown here is dismissed in onSuccess or onError for the same
			// code.
			showLoading2();
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// If another screen changed ExamState.currentChapter, that selection is adopted and
		// everything is reloaded. Otherwise the cached questions are dropped, and the list is
		// reloaded only when ExamState.ready is set.
		if (ExamState.getInstance().currentChapter != null && selectedChapter != null) {
			if (selectedChapter.getId() != ExamState.getInstance().currentChapter.getId()) {
				selectedChapter = ExamState.getInstance().currentChapter;
				ExamState.getInstance().chapterTitle = selectedChapter.getTitle();
				loadCategories();
				updateTitle();
			} else {
				ExamState.getInstance().questions = null;
				if (ExamState.getInstance().ready) {
					loadCategories();
					updateTitle();
				}
			}
		} else {
			ExamState.getInstance().questions = null;
			if (ExamState.getInstance().ready) {
				loadCategories();
				updateTitle();
			}
		}
	}

}
