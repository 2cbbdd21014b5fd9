/*
 * Shows a paged list of the user's saved questions of one kind, filtered by question type chosen
 * in a QuestionTypeContainer. The first successful list result only picks the first reported type,
 * colors it and reloads with it. Later results fill the type bar and the list, page by page.
 * Tapping a question fetches its details with ItemDetailRequest and hands them to the
 * RecordItemListener host. Without that host, the fragment sets up ExamState itself, but only for
 * the wrong list. Each result short is split by JsonApiRequest into a code, which tells which
 * request it is, and a category, which tells the outcome.
 */
package com.belrefen.tiku.fragment;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.EmptyView;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.RecordItemAdapter;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.model.QuestionType;
import com.belrefen.tiku.paper.ItemDetailRequest;
import com.belrefen.tiku.paper.UserItemsRequest;
import com.belrefen.tiku.widget.QuestionTypeContainer;
import com.belrefen.util.net.ResultCallback;

import java.util.List;

public class RecordListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener, QuestionTypeContainer.OnItemChangeListener, ResultCallback {

	private ListView listView;
	private EmptyView stateHelper;
	private SwipeRefreshLayout refreshLayout;

	private QuestionTypeContainer typeContainer;

	private TextView typeText;
	private View identifyView;

	private QuestionType currentType;
	private RecordItemAdapter adapter;

	private ItemDetailRequest questionTask;
	private UserItemsRequest typeTask; // 试题类型
	/**
	 * The host that receives ready questions and logout notices. It is separate from the inherited
	 * listener, which is only a fallback in onResult.
	 */
	private RecordItemListener listener2;

	// 3：收藏，2：错题
	private int requestType;
	private int page = 1;

	/**
	 * False until the first list result has been handled. It decides whether a result picks a
	 * default type or fills the list.
	 */
	private boolean loaded;

	/**
	 * The system recreates the fragment with this constructor; the list type comes back from the
	 * arguments in onInit.
	 */
	public RecordListFragment() {
	}

	/**
	 * The type is also stored in the arguments so onInit can restore it when the system uses the
	 * empty constructor.
	 */
	public RecordListFragment(int requestType) {
		this.requestType = requestType;
		Bundle args = new Bundle();
		args.putInt("requestType", requestType);
		setArguments(args);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tk_record_item;
	}

	@Override
	public void onInit() {
		// Reads the type from the arguments, so both constructors end up with the same
		// requestType.
		requestType = getArguments().getInt("requestType");
		typeContainer = (QuestionTypeContainer) contentView.findViewById(R.id.tk_record_qt_container);
		typeContainer.setOnItemChangeListener(this);

		typeText = (TextView) contentView.findViewById(R.id.tk_question_type_text);
		identifyView = contentView.findViewById(R.id.tk_record_identify);

		stateHelper = new EmptyView();
		stateHelper.initListView(contentView);

		refreshLayout = stateHelper.getRefreshLayout();
		refreshLayout.setDirection(SwipeRefreshLayout.BOTH);
		refreshLayout.setOnRefreshListener(this);

		listView = stateHelper.getListView();
		listView.setOnItemClickListener(this);

		adapter = new RecordItemAdapter();
		listView.setAdapter(adapter);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// The first load runs with currentType null and loaded false.
		reload();
	}

	private void loadPage(boolean isNum) {
		// Only a first-page load starts the spinner explicitly.
		if (page == 1) {
			refreshLayout.startRefresh(activity);
		}
		// The previous request is released and cancelled before a new one takes the field.
		CommonUtils.releaseAll(typeTask);
		if (typeTask != null) {
			typeTask.cancel();
		}
		// isNum is true when reload starts page 1 and false for bottom paging.
		typeTask = new UserItemsRequest(this, (short) 1, requestType, page, currentType, isNum);
		typeTask.start();
	}

	@Override
	public void onRefresh(SwipeRefreshLayout layout, int direction) {
		if (direction == SwipeRefreshLayout.TOP) {
			reload();
		} else if (direction == SwipeRefreshLayout.BOTTOM) {
			loadPage(false);
		}
	}

	public void setListener(RecordItemListener listener2) {
		this.listener2 = listener2;
	}

	public void reload() {
		page = 1;
		loadPage(true);
	}

	@Override
	public void onItemChanged(QuestionTypeContainer container, QuestionType type) {
		currentType = type;
		// The chosen type tints the indicator, and the list restarts at page 1.
		identifyView.setBackgroundColor(currentType.getColor());
		typeText.setText(type.getName());
		reload();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Question item = (Question) adapter.getItem(position);
		showLoading2();
		questionTask = new ItemDetailRequest(this, (short) 2, item.getId());
		// The result arrives in onResult with code 2.
		questionTask.start();

	}

	@Override
	public void onResult(short h) {
		short cat = JsonApiRequest.getCategory(h);
		switch (JsonApiRequest.getCode(h)) {
			case 1:
				// A null typeTask means this result was already handled.
				if (typeTask != null) {
					switch (cat) {
						case 0:
							// 如果没有加载标题
							if (!loaded) {
								loaded = true;
								if (typeTask.itemTypeNums != null && typeTask.itemTypeNums.size() > 0) {
									currentType = typeTask.itemTypeNums.get(0);
									SparseIntArray colors = typeContainer.getColorMap();
									if (colors != null) {
										// The color is looked up in the container's map by the
										// type's numeric id.
										currentType.setColor(colors.get(currentType.getType()));
									}
									identifyView.setBackgroundColor(currentType.getColor());
									typeText.setText(currentType.getName());
									reload();
									return;
								} else {
									// When no types exist at all, the type bar is hidden and the
									// empty state is shown.
									typeContainer.setVisibility(View.GONE);
									stateHelper.setShown(true);
									refreshLayout.setRefreshing(false);
									return;
								}
							} else {
								refreshLayout.setRefreshing(false);
								if (typeTask.itemTypeNums != null) {
									typeContainer.setVisibility(View.VISIBLE);
									typeContainer.setTypes(typeTask.itemTypeNums);
									typeContainer
											.setSelectedType(currentType == null ? 1 : currentType.getType());
								}

								// The page only advances when items arrive. Null items on page 1
								// clear the list and show the empty state; on a later page they
								// leave the list as it is.
								if (typeTask.items != null) {
									if (page == 1) {
										adapter.setItems(typeTask.items);
										stateHelper.setShown(false);
									} else {
										adapter.appendItems(typeTask.items);
									}
									page++;
								} else if (page == 1) {
									if (typeTask.itemTypeNums == null) {
										typeContainer.setVisibility(View.GONE);
									}
									adapter.clear();
									stateHelper.setShown(true);
								}
							}
							break;
						case 4096:
							showToast(typeTask.message);
							break;
						case 8192:
							// This category logs the user out and asks the host to reload.
							UserAccount.getInstance().logout2(activity);
							showToast(R.string.gen_logout);
							if (listener2 != null) {
								listener2.onReload2();
							}
							break;
						case 16384:
							showToast(R.string.gen_network_error);
							break;
					}
					// Every path that does not return early stops the spinner and clears typeTask.
					refreshLayout.setRefreshing(false);
					typeTask = null;
				}
				break;
			case 2:
				dismissLoading();
				// Status 100 is the success case; any other status shows the request's message.
				if (questionTask.status == 100) {
					List<Question> items = questionTask.items;
					if (items != null && items.size() > 0) {
						if (listener2 != null) {
							listener2.onRecordsReady(items, requestType == 2);
						} else if (listener != null) {
							if (requestType == 2) {
								ExamState.getInstance().index = 0;
								ExamState.getInstance().selectedIndex = 0;
								ExamState.getInstance().action = 78;
								ExamState.getInstance().state = 130;
								ExamState.getInstance().questions = items;

								ExamState.pendingAction = 103;
								DoQuestionFragment.showRemoveWrong = true;
								notifyActivity((short) 5);
							}

						}
					}
				} else {
					showToast(questionTask.message);
				}
				questionTask = null;
				break;
		}
	}

	/**
	 * Implemented by RecordFragment, which registers itself through setListener.
	 */
	interface RecordItemListener {
		void onRecordsReady(List<Question> items, boolean wrong);

		void onReload2();
	}

}
