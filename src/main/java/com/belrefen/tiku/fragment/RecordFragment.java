/*
 * Shows three panels in a ViewFlipper: the favorites list, the wrong-question list and a paged,
 * expandable list of exam records. The segment group switches panels. Exam records are fetched
 * page by page with ExerciseHistoryRequest, and each result comes back through onResult keyed by
 * the request's signal. A tap on a record, or an adapter event through onEvent, leads to
 * openRecord or reviewRecord. Both first fill the shared ExamState through buildExamInfo, then
 * either start a request or set ExamState.pendingAction and notify the activity with signal 5. The
 * child list fragments hand over ready questions through onRecordsReady, which primes ExamState in
 * the same way.
 */
package com.belrefen.tiku.fragment;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.EmptyView;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.ui.ActionDialog;
import com.belrefen.common.ui.SegmentedRadioGroup;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.RecordAdapter;
import com.belrefen.tiku.model.PaperInfo;
import com.belrefen.tiku.model.PracticeList;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.paper.ExerciseHistoryRequest;
import com.belrefen.tiku.paper.ExportPaperRequest;
import com.belrefen.tiku.paper.RepeatExamRequest;
import com.belrefen.tiku.paper.TestReportRequest;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.listener.CalendarListener;

import java.util.List;

/**
 * 考试记录界面
 */
public class RecordFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener,
		RecordListFragment.RecordItemListener, ResultCallback, CalendarListener {

	/**
	 * Child 0 is favorites, child 1 is wrong questions and child 2 is exam records, matching the
	 * indices used in onCheckedChanged and onResume.
	 */
	private ViewFlipper flipper;
	private ExpandableListView expandableList;
	private EmptyView stateHelper;
	private SwipeRefreshLayout refreshLayout;
	private SegmentedRadioGroup segmentGroup;
	protected RelativeLayout titleBar;

	private RecordAdapter adapter;
	/**
	 * Stays null until a first non-empty page arrives, and onCheckedChanged uses that null to
	 * decide whether to load. Page 1 replaces it and later pages are appended to it.
	 */
	private List<PracticeList> records;

	private RecordListFragment favorFragment, wrongFragment;

	/**
	 * Each request field keeps the latest request of its kind so onResult can read its output;
	 * onRelease releases all four.
	 */
	private ExerciseHistoryRequest loadTask;
	private ExportPaperRequest startTask;
	private RepeatExamRequest reviewTask;
	private TestReportRequest openTask;

	/**
	 * Next page to fetch. It is reset to 1 by a top refresh and by onResume, and it only advances
	 * after a non-empty page.
	 */
	private int pageIndex = 1;

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_record;
	}

	@Override
	public void onInit() {
		titleBar = (RelativeLayout) contentView.findViewById(R.id.rl_record_title);
		// On KitKat and later the title bar grows by the status bar height and pads its top by the
		// same amount. For example, a 48px bar with a 24px status bar becomes 72px tall with 24px
		// top padding.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
			lp.height = (int) getResources().getDimension(com.belrefen.common.R.dimen.gen_height_titlebar) + getStatusBarHeight();
			titleBar.setLayoutParams(lp);
			titleBar.setPadding(0, getStatusBarHeight(), 0, 0);
		}

		segmentGroup = (SegmentedRadioGroup) contentView
				.findViewById(R.id.tk_segment_group);
		segmentGroup.setOnCheckedChangeListener(this);

		flipper = (ViewFlipper) contentView.findViewById(R.id.tk_record_flipper);

		stateHelper = new EmptyView();
		stateHelper.initExpandableListView(contentView
				.findViewById(R.id.tk_exam_layout));

		refreshLayout = stateHelper.getRefreshLayout();
		refreshLayout.setOnRefreshListener(this);

		expandableList = stateHelper.getExpandableListView();

		// The numbers are the requestType values sent to UserItemsRequest; 2 also marks the wrong
		// list in onRecordsReady.
		favorFragment = new RecordListFragment(3); // 收藏
		favorFragment.setListener(this);
		wrongFragment = new RecordListFragment(2); // 错题
		wrongFragment.setListener(this);

		getChildFragmentManager().beginTransaction()
				.add(R.id.tk_exam_favor_frame, favorFragment)
				.add(R.id.tk_exam_wrong_frame, wrongFragment).commit();

		contentView.findViewById(R.id.gen_btn_topleft).setOnClickListener(this);

		// Opens on the exam-record panel without fetching here; onResume does the first load.
		flipper.setDisplayedChild(2);
	}

	@Override
	public void onRefresh(SwipeRefreshLayout refreshLayout, int direction) {
		// Refresh events from any other layout, such as a child list's, are ignored.
		if (refreshLayout != this.refreshLayout) {
			return;
		}

		// A top pull restarts at page 1; a bottom pull fetches pageIndex, which already points to
		// the next page.
		if (direction == SwipeRefreshLayout.TOP) {
			pageIndex = 1;
			loadRecords();
		} else {
			loadRecords();
		}
	}

	private void loadRecords() {
		refreshLayout.startRefresh(activity);
		// The result arrives in onResult as signal 2.
		loadTask = new ExerciseHistoryRequest(this,
				(short) 2, pageIndex);
		loadTask.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Only the exam-record list reacts here. Records with getPaperStatus() == 1 offer report and
		// redo; every other record offers only continue, which also goes through reviewRecord.
		if (parent == expandableList) {
			final PracticeList rl;
			rl = records.get(position);
			boolean canReplay = false;
			if (rl.getPaperStatus() == 1) {
				canReplay = true;
			}

			String[] items;

			if (canReplay) {
				items = new String[]{getString(R.string.tk_report),
						getString(R.string.tk_redo)};
			} else {
				items = new String[]{getString(R.string.tk_continue)};
			}

			// A final copy is needed so the anonymous listener can read it.
			final boolean fcanReplay = canReplay;
			new ActionDialog.ActionSheetBuilder(activity, getChildFragmentManager()) //
					.setCancelable(true) //
					.setCancelable(true) //
					.setCancelText(getString(R.string.gen_cancel)) //
					.setItems(items) //
					.setListener(new ActionDialog.ActionSheetListener() {

						@Override
						public void onItemClick(ActionDialog menu, int index) {
							if (fcanReplay) {
								// With two items, index 0 is the report and index 1 is redo.
								if (index == 0) {
									openRecord(rl);
								} else if (index == 1) {
									reviewRecord(rl);
								}
							} else {
								reviewRecord(rl);
							}
						}

						@Override
						public void onDismiss(ActionDialog sheet,
											  boolean isCancel) {
						}
					}) //
					.show();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		if (checkId == R.id.tk_radio_favor) { // 收藏
			flipper.setDisplayedChild(0);
		} else if (checkId == R.id.tk_radio_wrong) {// 错题
			flipper.setDisplayedChild(1);
		} else { // 考试记录
			// Loads only when no page has succeeded yet. An earlier empty result leaves records
			// null, so coming back here retries the load.
			if (records == null) {
				loadRecords();
			}

			flipper.setDisplayedChild(2);
		}
	}

	@Override
	public void onRecordsReady(List<Question> items, boolean wrong) {
		// The flag is true only when the questions came from the wrong-question list.
		DoQuestionFragment.showRemoveWrong = wrong;
		// Restarts the shared exam position at the first question and installs the list, using the
		// same values RecordListFragment writes for its wrong list.
		ExamState.getInstance().index = 0;
		ExamState.getInstance().selectedIndex = 0;
		ExamState.getInstance().action = 78;
		ExamState.getInstance().state = 130;
		ExamState.getInstance().questions = items;

		// pendingAction is set before the notify so it is in place when the activity receives
		// signal 5.
		ExamState.pendingAction = 103;
		notifyActivity((short) 5);
	}

	/**
	 * Signal 5 is passed straight to the activity. Any other signal must carry the PracticeList in
	 * args[0], and optionally a log index in args[1]. The index is checked against the log count
	 * so an out-of-range value leaves paperLogId unchanged.
	 */
	@Override
	public void onEvent(short sig, Object... args) {
		if (sig == 5) {
			notifyActivity((short) 5);
			return;
		}

		final PracticeList rl = (PracticeList) args[0];
		if (args.length >= 2) {
			// Example: with three logs, an idx of 3 fails the check and paperLogId keeps its old
			// value.
			int idx = (Integer) args[1];
			if (idx < rl.getLogs().size()) {
				ExamState.getInstance().paperLogId = rl.getLogs().get(idx)
						.getLogId();
			}
		}
		// Any other signal only updates paperLogId and does nothing more.
		switch (sig) {
			case 101:// 查看报告(open)
				openRecord(rl);
				break;
			case 100:
			case 102:// 复练、继续
				reviewRecord(rl);
				break;
		}
	}

	/**
	 * buildExamInfo must run first, because it writes ExamState index from the record. That value
	 * decides between fetching a report (index 1) and letting the activity handle pendingAction 5.
	 */
	private void openRecord(final PracticeList rl) {
		PaperInfo info = buildExamInfo(rl);
		// This index is the record's getType(), written by buildExamInfo just above.
		int action = ExamState.getInstance().index;
		if (action == 1) {
			showLoading2();
			int type = 0;
			// The report type is always 0 here; the result returns as signal 16.
			openTask = new TestReportRequest(this, (short) 16, info.pdid, type);
			openTask.start();
		} else {
			ExamState.pendingAction = 5;
			notifyActivity((short) 5);
		}
	}

	/**
	 * isExam comes from getPaperStatus(). A value of 0 exports the paper with its status as type
	 * (signal 8); anything else repeats the exam (signal 4). Both results end in
	 * dispatchQuestions.
	 */
	private void reviewRecord(final PracticeList rl) {
		PaperInfo info = buildExamInfo(rl);
		// Example: a record with paperStatus 0 is exported with its getStatus() as the type.
		if (info.isExam == 0) {
			showLoading2();
			startTask = new ExportPaperRequest(this, (short) 8, info.pdid, info.type);
			startTask.start();
		} else {
			showLoading2();
			reviewTask = new RepeatExamRequest(this, (short) 4, info.pdid);
			reviewTask.start();
		}
	}

	/**
	 * Side effect: it overwrites paperInfo, index, pdid and pageTitle on the shared
	 * ExamState, so callers read those values only after this returns.
	 */
	private PaperInfo buildExamInfo(PracticeList rl) {
		// Maps the record to paper info: name to title, id to pdid, status to type and paperStatus
		// to isExam.
		PaperInfo info = new PaperInfo();
		info.title = rl.getName();
		info.pdid = rl.getId();
		info.type = rl.getStatus();
		info.isExam = rl.getPaperStatus();

		ExamState.getInstance().paperInfo = info;
		ExamState.getInstance().index = rl.getType();
		ExamState.getInstance().pdid = rl.getId();
		ExamState.getInstance().pageTitle = info.title;
		return info;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gen_btn_topleft) {
			finishActivity();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the visible panel is refreshed. The exam-record panel restarts from page 1, so
		// older appended pages are replaced.
		int idx = flipper.getDisplayedChild();
		if (idx == 2) { // 考试记录
			pageIndex = 1;
			loadRecords();
		} else if (idx == 1) { // 错题
			wrongFragment.reload();
		} else if (idx == 0) { // 收藏
			favorFragment.reload();
		}
	}

	/**
	 * Releases all four requests so late results are not delivered after its host ends.
	 */
	@Override
	public void onRelease() {
		CommonUtils.releaseAll(loadTask, startTask, reviewTask, openTask);

		ExamState.getInstance().finished = false;
	}

	@Override
	public void onReload2() {
		// Called by a child list after it logs the user out; it forwards signal 100 to the
		// activity.
		notifyActivity((short) 100);
	}

	@Override
	public void onResult(short signal) {
		switch (signal) {
			case 2:
				// The spinner stops whatever the outcome.
				refreshLayout.setRefreshing(false);
				// loadTask is cleared once handled, so a second signal 2 for the same request is
				// ignored.
				if (loadTask != null) {
					// An empty message means the request succeeded.
					if (TextUtils.isEmpty(loadTask.message)) {
						if (loadTask.papers != null && loadTask.papers.size() > 0) {
							// The first page builds a new adapter over the returned list. Later
							// pages append to records and only notify the adapter.
							if (pageIndex == 1) {
								records = loadTask.papers;
								adapter = new RecordAdapter(records);
								adapter.setUIEventListener(this);
								expandableList.setAdapter(adapter);
								stateHelper.setShown(false);
							} else {
								records.addAll(loadTask.papers);
								adapter.notifyDataSetChanged();
							}

							// After a non-empty page both pull directions work. An empty page or
							// an error limits pulls to TOP, so bottom loading stops until a top
							// refresh.
							refreshLayout.setEnabled(true);
							refreshLayout.setDirection(SwipeRefreshLayout.BOTH);
							// Example: once page 1 succeeds, pageIndex becomes 2 for the next
							// bottom pull.
							pageIndex++;
						} else {
							// 数据不可用，无需再重复加载
							showToast(getString(R.string.tk_no_more_data));
							refreshLayout.setDirection(SwipeRefreshLayout.TOP);
						}
					} else {
						// The empty state appears only when the first page fails; a failed later
						// page keeps the rows already shown.
						if (pageIndex == 1) {
							stateHelper.setShown(true);
						}

						showToast(loadTask.message);
						refreshLayout.setDirection(SwipeRefreshLayout.TOP);
					}
					loadTask = null;
				}
				break;
			case 16:
				dismissLoading();
				// The report's lists are stored on ExamState before pendingAction 102 and signal 5
				// are sent.
				ExamState.getInstance().wrongQuestions = openTask.items;
				ExamState.getInstance().favorites = openTask.errorItems;

				ExamState.pendingAction = 102;
				notifyActivity((short) 5);
				break;
			case 4: {
				dismissLoading();
				// Questions from the repeat request go to ExamState with this fragment passed
				// along.
				ExamState.getInstance().dispatchQuestions(reviewTask.papers, this);
			}
			break;
			case 8:
				dismissLoading();
				ExamState.getInstance().dispatchQuestions(startTask.papers, this);
				// 开始答题
				break;
			default:
				break;
		}
	}
}
