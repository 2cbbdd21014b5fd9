/*
 * Shows the questions held in ExamState before they are submitted. They appear either as one grid
 * in question order or as a list grouped by question type, and a segmented control flips between
 * the two views. Tapping a question, or an onEvent with 129, sets ExamState state to 129 and
 * closes the screen. The submit button checks login and which questions are answered, may ask for
 * confirmation, and then starts a chapter or report request through RequestManager depending on
 * ExamState.index. The request callbacks show loading and report errors; on success they copy the
 * task's item lists into ExamState, set ExamState.pendingAction, notify the host and finish.
 */
package com.belrefen.tiku.fragment;

import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.ConfirmDialog;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.ui.ScrollLessGridView;
import com.belrefen.common.ui.SegmentedRadioGroup;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.SubmitGridAdapter;
import com.belrefen.tiku.adapter.SubmitListAdapter;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.paper.SubmitOneByOneTask;
import com.belrefen.tiku.paper.SubmitPaperTask;
import com.belrefen.tiku.request.RequestManager;
import com.belrefen.util.ui.listener.CalendarListener;

import java.util.ArrayList;
import java.util.List;

public class AnswerPreviewFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
		RequestManager.Listener , CalendarListener {

	private SegmentedRadioGroup segmentGroup;
	private ViewFlipper viewFlipper;

	private ScrollLessGridView submitGrid;
	private SubmitGridAdapter submitAdapter;
	private ListView submitList;
	private SubmitListAdapter listAdapter;

	private List<Question> questions;
	/**
	 * Questions keyed by their getType value; groupQuestions builds it and onRelease clears it.
	 */
	private ArrayMap<Integer, List<Question>> groupedQuestions;

	private RequestManager presenter;
	/**
	 * startSubmit sets this when ExamState.index is 0, and onSuccess case 4 reads its
	 * submittedItems and pendingItems.
	 */
	private SubmitOneByOneTask submitTask;
    /**
     * startSubmit sets this for any nonzero index, and onSuccess case 8 reads its item lists.
     */
    private SubmitPaperTask retryTask;

	/**
	 * Buckets questions by type and keeps their original order inside each bucket, then attaches
	 * the grouped list adapter. For example, types [1, 2, 1] give 1 -> [q0, q2] and 2 -> [q1].
	 * submitList must already be bound, which is why onInit calls this last.
	 */
	private void groupQuestions() {
		groupedQuestions = new ArrayMap<Integer, List<Question>>();

		List<Question> qs;
		Question q;
		for (int i = 0, size = questions.size(); i < size; i++) {
			q = questions.get(i);
			if (groupedQuestions.containsKey(q.getType())) {
				qs = groupedQuestions.get(q.getType());
			} else {
				qs = new ArrayList<Question>();
				groupedQuestions.put(q.getType(), qs);
			}
			qs.add(q);
		}

		listAdapter = new SubmitListAdapter(activity, groupedQuestions, this);
		submitList.setAdapter(listAdapter);
	}

	private void showLoginPrompt() {
		showToast( getString( R.string.tk_need_login ) );
		// Code 100 is the same notification that onError sends for a logout error.
		notifyActivity( (short) 100 );
	}

	private void startSubmit() {

		ExamState es = ExamState.getInstance();
		// Index 0 selects the chapter task, and CategoryFragment.onInit resets index to 0. Any
		// other index submits a report with the recorded usedTime.
		if ( 0 == es.index ) {
			submitTask = presenter.startChapterTask( this );
		} else {
			retryTask = presenter.startReportTask( "1", es.usedTime, this );
		}
	}

	private void jumpToPreview() {
		// The state value stays in the shared ExamState after this activity finishes.
		ExamState.getInstance().state = 129;
		finishActivity();
	}

	@Override
	public void onInit() {
		final RelativeLayout titleRL = (RelativeLayout) contentView.findViewById(R.id.rl_answer_preview_title);
		// From API 19 the title bar grows by the status bar height and is padded down by the same
		// amount. Its content therefore keeps its normal height below the status bar.
		if (Build.VERSION.SDK_INT >= 19) { // 4.4   //设置沉浸
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleRL.getLayoutParams();
			lp.height = (int)getResources().getDimension(R.dimen.gen_height_titlebar) + getStatusBarHeight();
			titleRL.setLayoutParams(lp);
			titleRL.setPadding(0, getStatusBarHeight(), 0, 0);
		}
		// With no questions in ExamState there is nothing to show, so the screen closes before any
		// view or the presenter is set up.
		if (null == ( questions = ExamState.getInstance().questions ) ) {
			finishActivity();
			return;
		}

		presenter = new RequestManager();

		viewFlipper = (ViewFlipper) contentView
				.findViewById(R.id.tk_view_flipper);
		segmentGroup = (SegmentedRadioGroup) contentView
				.findViewById(R.id.tk_segment_group);

		submitGrid = (ScrollLessGridView) contentView
				.findViewById(R.id.tk_submit_grid);
		submitGrid.setOnItemClickListener(this);
		contentView.findViewById(R.id.sv).setOverScrollMode(View.OVER_SCROLL_NEVER);

		View topView = contentView.findViewById(R.id.top_view);
		topView.setFocusable(true);
		topView.setFocusableInTouchMode(true);
		topView.requestFocus();

		contentView.findViewById(R.id.gen_btn_topright).setOnClickListener(
				this);

		// 此模式下不提交答案
		if ( 78 == ExamState.getInstance().action ) {
			// AnswerSheetFragment.startAnalysis sets action 78. In that case the button is removed
			// and never gets this fragment as its listener.
			contentView.findViewById(R.id.tk_submit_btn).setVisibility(
					View.GONE);
		} else {
			contentView.findViewById(R.id.tk_submit_btn).setOnClickListener(
					this);
		}
		submitList = (ListView) contentView.findViewById(R.id.tk_submit_list);
		submitList.setOverScrollMode(View.OVER_SCROLL_NEVER);

		segmentGroup.setOnCheckedChangeListener(this);
		viewFlipper.setDisplayedChild(0);
		submitAdapter = new SubmitGridAdapter(questions);
		submitGrid.setAdapter(submitAdapter);

		groupQuestions();
	}

	@Override
	public void onStart(short cmd) {
		switch (cmd) {
		// Only commands 4 and 8, the ones onSuccess handles, show the loading view.
		case 4:
		case 8:
			showLoading2();
			break;
		}
	}

	@Override
	public void onError(short cmd, int errType, String msg) {
		switch (cmd) {
		case 4:
		case 8:
			dismissLoading();
			// 8192 is treated as a logged-out session and sends code 100, as showLoginPrompt does.
			// 4096 shows the message the request returned, and any other type falls back to a
			// generic network error.
			if ( 8192 == errType ) {
				showToast( R.string.gen_logout );
				notifyActivity( (short) 100 );
			} else if ( 4096 == errType ) {
				showToast(msg);
			} else {
				showToast( R.string.gen_network_error );
			}
			break;
		}
	}

	@Override
	public void onEvent(short cmd, Object... arg) {
		switch (cmd) {
		case 129:
			jumpToPreview();
			break;
		}
	}

	@Override
	public void onSuccess(short cmd) {
		// In both cases 6 is notified before 5, and the activity finishes last.
		switch (cmd) {
		case 4:
			dismissLoading();
			// 答案已提交
			ExamState.getInstance().dirty = false;

			// 呈现练习结果
			notifyActivity((short) 6);

			// The task's submittedItems and pendingItems become ExamState.wrongQuestions and
			// favorites. AnswerSheetFragment reads these as the full list and the wrong list.
			ExamState.getInstance().wrongQuestions = submitTask.submittedItems;
			ExamState.getInstance().favorites = submitTask.pendingItems;

			ExamState.pendingAction = 102;
			notifyActivity((short) 5);

			finishActivity();
			break;
		case 8:
			dismissLoading();

			// / 呈现练习结果
			notifyActivity((short) 6);
			int type ;
			// A nonzero totalScore (set by the mock list for its paper) takes priority over index
			// when choosing the result type; it is used once.
			if ( 0 == ExamState.getInstance().totalScore ) {
				type = ExamState.getInstance().index;
			} else {
				type = ExamState.getInstance().totalScore;
				ExamState.getInstance().totalScore = 0;
			}
			
			// Example: totalScore 0 and index 3 give type 3, so only pendingAction 5 is set and
			// retryTask's lists are not copied. Index 7 would copy them and set 102.
			if ( 3 == type || 4 == type || 6 == type || 20 == type ) {
				ExamState.pendingAction = 5;
				notifyActivity( (short) 5 );
			}else {
				ExamState.getInstance().wrongQuestions = retryTask.submittedItems;
				ExamState.getInstance().favorites = retryTask.pendingItems;
				ExamState.pendingAction = 102;
				notifyActivity( (short) 5 );
			}
			finishActivity();
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_answer_preview;
	}

	@Override
	public void onRelease() {
		questions = null;
		groupedQuestions = null;

		// Both tasks are passed whether or not a submit was started.
		CommonUtils.releaseAll(submitTask, retryTask);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other checked id leaves the flipper on its current child; onInit shows child 0
		// first.
		if (checkedId == R.id.tk_radio_serial) {
			viewFlipper.setDisplayedChild(0);
		} else if (checkedId == R.id.tk_radio_type) {
			viewFlipper.setDisplayedChild(1);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topright) {
			finishActivity();
		} else if (id == R.id.tk_submit_btn) {
			if ( !UserAccount.getInstance().isLoggedIn() ) {
				showLoginPrompt();
			} else {
				// In chapter mode (index 0), an answered question counts toward submit only when
				// it is type 5 or not hidden; in other modes every answered question counts.
				// nothing stays true only when no question is unanswered and none counts, as with
				// an empty list.
				boolean submit = false;
				boolean nothing = true;
				// / 是否有题未做
				boolean undo = false;
				int undoSize = 0, currType = ExamState.getInstance().index;
				for ( Question q : questions ) {
					if ( q.hasUserAnswer() ) {
						if ( 0 == currType ) {
							if ( q.getType() == 5 ) {
								submit = true;
								nothing = false;
							} else if ( !q.isHidden() ) {
								nothing = false;
								submit = true;
							}
						} else {
							nothing = false;
							submit = true;
						}
					} else {
						undoSize++;
						nothing = false;
						undo = true;
					}
				}

				// Example: 10 questions in a nonzero index, 3 of them answered, give submit and
				// undo true with undoSize 7. The dialog then shows tk_un_done_info with "7"; in
				// chapter mode it shows tk_un_done instead.
				if ( nothing ) {
					showToast( getString( R.string.tk_history_submit ) );
				} else if ( !submit ) {
					showToast( getString( R.string.tk_nothing_to_submit ) );
				} else if ( undo ) {
					// 有题未做
					String msg ;
					if ( 0 == ExamState.getInstance().index ) {
						msg = getString( R.string.tk_un_done );
					} else if ( questions.size() == undoSize ) {
						// / 所有题目均未作答
						msg = getString( R.string.tk_done_all );
					}else {
						msg = getString( R.string.tk_un_done_info, "" + undoSize );
					}

					// Confirming submits anyway, while cancelling only finishes this activity.
					new ConfirmDialog( ).setMessage( msg )
							.setCancelText( getString( R.string.tk_goto_do_question ) )
							.setCallback( new ConfirmDialog.ConfirmListener( ) {

						@Override
						public void onConfirm( long id , Object ... arg ) {
							startSubmit( );
						}

						@Override
						public void onCancel( ) {
							finishActivity( );
						}
					} ).showDialog( getFragmentManager( ) );
				} else {
					// Every question is answered and at least one counts, so the submit starts
					// without a dialog.
					startSubmit( );
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped grid position becomes ExamState.selectedIndex before the screen closes with
		// state 129.
		ExamState.getInstance().selectedIndex = position;
		jumpToPreview();
	}

}
