/*
 * Runs the question-answering page. onInit reads the paper type, the question list and the mode
 * from the shared ExamState singleton and starts a preload through RequestManager. When the
 * preload reports event 16, a QuestionAdapter is built on the custom ViewPager, and page changes
 * keep currentIndex, currentQuestion and the header in step. Clicks and adapter events either
 * start requests (favourite, remove wrong item, submit) or set ExamState.pendingAction and hand
 * off to the activity through notifyActivity. Request outcomes return through onStart, onSuccess,
 * onError and onResult, keyed by short event codes. For some paper types in mode 132 a countdown
 * runs, and its expiry marks the exam dirty and forces the leave-or-submit dialog.
 */
package com.belrefen.tiku.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.ConfirmDialog;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.DefaultUmengStats;
import com.belrefen.common.stat.SensorsTracker;
import com.belrefen.common.stat.StudyRecord;
import com.belrefen.common.ui.TimerTextView;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.QuestionAdapter;
import com.belrefen.tiku.cache.QuestionCache;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.paper.CancelErrorItemRequest;
import com.belrefen.tiku.paper.FavoriteExamRequest;
import com.belrefen.tiku.paper.ItemPreloadThread;
import com.belrefen.tiku.paper.OneByOneItemsRequest;
import com.belrefen.tiku.request.RequestManager;
import com.belrefen.tiku.widget.CustomViewPager;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.listener.CalendarListener;
import com.belrefen.util.ui.listener.ControlListener;

import java.util.List;

/**
 * 答题页
 */
public class DoQuestionFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener, RequestManager.Listener,
		CustomViewPager.OnEdgeTouchListener, ResultCallback, CalendarListener, ControlListener {

	/**
	 * Event codes shared with the request callbacks; onStart, onError and onSuccess switch on the
	 * first four, while the remove-wrong code comes back through onResult.
	 */
	private final static short kEvtQueryWrongItems = 2;
	private final static short kEvtConfirmWrongItem = 4;
	private final static short kEvtSubmitExamReport = 8;
	private final static short kEvtAddToFavorite = 1;
	private final static short kEvtRemoveWrongItem = 17;
	/**
	 * 为 true 时显示“移除错题”按钮，读取后复位
	 */
	public static boolean showRemoveWrong = false;
	/**
	 * Kept after starting so the callbacks can read which favourite state was requested and the
	 * returned status.
	 */
	private FavoriteExamRequest favorTask;
	private OneByOneItemsRequest queryTask;

	private TextView answerSheetBtn;

	private CheckBox favorCheck;

	/**
	 * Preload thread returned by startWrongTask; onRelease cancels it if it has not finished.
	 */
	private ItemPreloadThread loadTask;
	private CustomViewPager questionPager;

	/**
	 * Same list object as ExamState.questions, so removing an item here also changes the list
	 * ExamState holds.
	 */
	private List<Question> questionList;
	/**
	 * Zero-based pager position; the header shows it plus one.
	 */
	private int currentIndex;
	private Question currentQuestion;

	private int paperType;
	/**
	 * Copied from ExamState.state in onInit; onResume replaces it whenever ExamState.state is
	 * positive. The values 129, 130 and 132 select behaviour throughout the page.
	 */
	public short mode;
	private TextView serialText;
	private TextView typeText;
	private TextView doneTipsText;

	private TimerTextView countDownView;
	private RequestManager questionLoader;
	private QuestionAdapter adapter;

	private TextView examTitleView;
	/**
	 * Start of the current study-time interval; set in onResume and again after each save in
	 * onPause.
	 */
	private long lastTickMillis;
	private CancelErrorItemRequest removeTask;

	/**
	 * Set by countdown expiry; it changes the dialog texts, makes the dialog non-cancelable,
	 * counts as having an answer and sends end type "1".
	 */
	private boolean timeUp = false;

	/**
	 * 开始倒计时（限时模块使用）
	 */
	private void startCountDown(int duration) {
		// The view is looked up and given its duration only once, so later resumes just restart
		// the existing timer and ignore any new duration.
		if (countDownView == null) {
			countDownView = (TimerTextView) contentView
					.findViewById(R.id.tk_count_down);
			countDownView.setTimeListener(this);
			countDownView.setVisibility(View.VISIBLE);
			countDownView.setTime(duration);
		}
		countDownView.start();
	}

	/**
	 * Gates both starting the countdown in onResume and pausing it in onPause, so the two stay
	 * symmetric.
	 */
	private boolean isInTimedPaper() {
		return mode == 132
				&& (paperType == 3
						|| paperType == 4
						|| paperType == 6
						|| paperType == 20 || paperType == 21);
	}

	/**
	 * Consumes selectedIndex once by resetting it to -1; the jump is made without animation and
	 * only when the index is inside the list, so index 5 with 3 questions is dropped silently.
	 */
	private void restorePosition() {
		if (ExamState.getInstance().selectedIndex >= 0) {
			int index = ExamState.getInstance().selectedIndex;
			ExamState.getInstance().selectedIndex = -1;
			if (questionList != null && questionList.size() > index) {
				questionPager.setCurrentItem(index, false);
			}
		}
	}

	/**
	 * 查看答案模式下展示题目
	 */
	private void showQuestions() {
		answerSheetBtn.setVisibility(View.VISIBLE);
		int index = ExamState.getInstance().selectedIndex;

		// 重置选中位置
		ExamState.getInstance().selectedIndex = -1;
		// Out-of-range or unset positions fall back to the first question, for example -1 becomes
		// 0.
		if (index < 0 || index >= questionList.size()) {
			index = 0;
		}

		// The fourth argument is true here, while refreshQuestions passes mode != 132 in the same
		// slot.
		adapter = new QuestionAdapter(activity, questionList, this, true, false);
		questionPager.setAdapter(adapter);
		questionPager.setCurrentItem(index);
		currentQuestion = questionList.get(index);
		updateQuestionInfo();
	}

	private void promptLogin() {
		showToast(getString(R.string.tk_need_login));
		// Code 100 is the same signal sent on logout errors.
		notifyActivity((short) 100);
	}

	/**
	 * Returns true when leaving needs no confirmation. When a paper is open and ExamState is
	 * dirty, it returns false and leaves the outcome to the dialog: confirm submits the answers,
	 * cancel finishes the activity.
	 */
	private boolean confirmLeave() {
		boolean leave = true;
		if (paperType != -1 && ExamState.getInstance().dirty) {
			leave = false;
			ConfirmDialog dialog = new ConfirmDialog(null,
					R.layout.fm_confirm_dialog_call);

			String text = timeUp ? getString(R.string.tk_submit_time_up_alert) : getString(R.string.tk_submit_page_alert);
			String yesText = timeUp ? getString(R.string.tk_back_out) : getString(R.string.tk_unsave);
			String noText = timeUp ? getString(R.string.tk_submit_page) : getString(R.string.tk_save);
			// After time is up, the dialog cannot be dismissed, so the user must either leave or
			// submit.
			if (timeUp) {
				dialog.setCancelable(false);
			}
			
			dialog.setMessage(text)
					.setCancelText(yesText)
					.setConfirmText(noText)
					.setCallback(new ConfirmDialog.ConfirmListener() {

						@Override
						public void onConfirm(long tag, Object... params) {
							submitAnswers();
						}

						@Override
						public void onCancel() {
							finishActivity();
						}

					}).showDialog(getChildFragmentManager());
		}
		return leave;
	}

	/**
	 * Checks login first, then requires at least one answered question unless time is up. Paper
	 * type 0 submits through startChapterTask without showing loading here. Other types show
	 * loading and send the countdown's elapsed time (0 without a countdown) and end type "1" on
	 * time-up, otherwise "2".
	 */
	private void submitAnswers() {
		// 登录验证
		if (!UserAccount.getInstance().isLoggedIn()) {
			promptLogin();
			return;
		}

		// 没有做题
		boolean hasAnswer = timeUp;
		if (!hasAnswer) {
			for (Question question : questionList) {
				if (question.hasUserAnswer()) {
					hasAnswer = true;
					break;
				}
			}
		}
		if (!hasAnswer) {
			showToast(getString(R.string.tk_nothing_to_submit));
			return;
		}
		// 提交答案
		if (paperType == 0) {
			questionLoader.startChapterTask(this);
		} else {
			showLoading2();
			int speedTime = countDownView != null ? countDownView
					.getSpeedTime() : 0;
			String endType = timeUp ? "1" : "2"; //// time up
			questionLoader.startReportTask(endType, speedTime, this);
		}
	}

	/**
	 * Does nothing when the fragment is not visible. Otherwise it rebuilds the adapter and always
	 * returns to the first question, which is also what happens after a wrong item is removed.
	 */
	private void refreshQuestions() {
		if (isVisible()) {
			boolean blind = mode != 132;
			adapter = new QuestionAdapter(activity, questionList, this, blind,
					false);
			questionPager.setAdapter(adapter);
			if (questionList != null && questionList.size() > 0) {
				currentIndex = 0;
				questionPager.setCurrentItem(currentIndex);
				currentQuestion = questionList.get(currentIndex);
				updateQuestionInfo();
			}
			// 初始化引导状态
			{
				// The first-use guide overlay is requested only for paper type 0.
				if (paperType == 0 && QuestionFloatFragment.isFirstDoQuestion(activity)) {
					QuestionFloatFragment.floatType = 1;
					notifyActivity((short) 106);
				}

			}

		}
	}

	/**
	 * Publishes the current question to ExamState and fills the header. The concatenation
	 * evaluates currentIndex + 1 as a number first, so index 0 of 10 shows "1 / 10".
	 */
	private void updateQuestionInfo() {
		if (currentQuestion != null) {

			ExamState.getInstance().currentQuestion = currentQuestion;
			String tv = currentIndex + 1 + " / " + questionList.size();
			serialText.setText(tv);
			typeText.setText(QuestionCache.getQuestionTypeName(currentQuestion
					.getType()));
			// The favourite state is stored in the question's favorite flag; onSuccess keeps it in
			// sync after a favourite request.
			favorCheck.setChecked(currentQuestion.isFavorite());
			favorCheck.setText(getString(currentQuestion.isFavorite() ? R.string.tk_favored
					: R.string.tk_favor));
		}
	}

	private void pauseCountDown() {
		// Pausing only a running timer avoids pausing it twice across repeated onPause calls.
		if (countDownView != null && !countDownView.isPaused()) {
			countDownView.pause();
		}
	}

	@Override
	public void onInit() {
		// 标题栏延伸到状态栏下方
		if (19 <= Build.VERSION.SDK_INT) { 
            // On API 19 and later the title bar grows by the status-bar height and is padded by
            // the same amount, so its contents sit below the status bar.
            RelativeLayout titleLayout = (RelativeLayout) contentView     
                    .findViewById(R.id.titleLayout);
            android.widget.LinearLayout.LayoutParams llp = (android.widget.LinearLayout.LayoutParams) titleLayout  
                    .getLayoutParams();  
            llp.height = (int) (getResources().getDimension(com.belrefen.common.R.dimen.gen_height_titlebar))+getStatusBarHeight(); 
            titleLayout.setLayoutParams(llp);  
            titleLayout.setPadding(0, getStatusBarHeight(), 0, 0); 
        }  
		
		questionLoader = new RequestManager();
		paperType = ExamState.getInstance().index;
		questionList = ExamState.getInstance().questions;
		mode = ExamState.getInstance().state;
		// Resetting state means onResume only adopts a mode that another screen sets later.
		ExamState.getInstance().state = -1;

		//// answer sheet - 答题卡
		answerSheetBtn = (TextView) contentView.findViewById(R.id.tk_answer_sheet);
		answerSheetBtn.setOnClickListener(this);
		// The answer sheet is hidden when no paper is open (type -1) or in mode 130.
		answerSheetBtn.setVisibility(paperType == -1 || mode == 130 ? View.GONE : View.VISIBLE);
		
		//// 收藏
		favorCheck = (CheckBox) contentView.findViewById(R.id.tk_favor);
		favorCheck.setOnClickListener(this);
		//移除错题
		TextView  removeWrong= (TextView) contentView.findViewById(R.id.tk_remove_wrong);
		// showRemoveWrong is a one-shot flag: it is read here and cleared right after.
		removeWrong.setVisibility(showRemoveWrong?View.VISIBLE:View.GONE);
		removeWrong.setOnClickListener(this);
		showRemoveWrong = false;
		//// question serial
		serialText = (TextView) contentView
				.findViewById(R.id.tk_qustion_serial_text);
		//// question type
		typeText = (TextView) contentView
				.findViewById(R.id.tk_question_type_text);
		//// question done tips
		doneTipsText = (TextView) contentView
				.findViewById(R.id.tk_isdone_tips_text);
		//// pager
		questionPager = (CustomViewPager) contentView
				.findViewById(R.id.tk_question_viewpager);
		questionPager.setOnEdgeTouchListener(this);
		questionPager.addOnPageChangeListener(this);
		//// click
		for (int id : clickIds) {
			contentView.findViewById(id).setOnClickListener(this);
		}
		//// 模拟卷
		if (paperType == 3
				|| paperType == 4) {
			// The title is shown once and cleared in ExamState so later pages do not reuse it; the
			// rounded background uses 10 scaled by screen density.
			String title = ExamState.getInstance().title;
			if (!CommonUtils.isNullOrEmpty(title)) {
				ExamState.getInstance().title = "";
				examTitleView = (TextView) contentView
						.findViewById(R.id.tk_exam_title);
				GradientDrawable gd = new GradientDrawable();
				gd.setColor(0xFFF1F8FF);
				gd.setCornerRadius(10 * AppConfig.density);
				examTitleView.setBackgroundDrawable(gd);
				examTitleView.setVisibility(View.VISIBLE);
				examTitleView.setText(title);
			}

		}

		// An empty or missing list closes the page at once; otherwise the preload ends in
		// onSuccess with event 16.
		if (questionList == null || questionList.size() <= 0) {
			finishActivity();
		} else {
			showLoading2();
			loadTask = questionLoader.startWrongTask(activity, questionList, this);
		}
	}

	/**
	 * Cancels pending work and clears the dirty flag. When no paper is open, ExamState restores
	 * its saved instance; otherwise only the action is reset.
	 */
	@Override
	public void onRelease() {
		CommonUtils.releaseAll(favorTask, queryTask); 
		if (loadTask != null && !loadTask.isFinished()) {
			loadTask.cancel();
		}
		ExamState.getInstance().dirty = false;
		if (paperType == -1)
			ExamState.getInstance().restoreInstance();
		else
			ExamState.getInstance().action = -1;

		ExamState.getInstance().staticDartApId = "";
		questionList = null;

	}

	/**
	 * Views whose clicks onClick handles; onInit wires each of them.
	 */
	private static final int[] clickIds = { R.id.gen_btn_topleft,
		R.id.tk_submit_err };

	@Override
	public void onControlEvent(final View v, int code) {
		// Code 1 is countdown expiry. Setting dirty before interceptBack makes confirmLeave show
		// the non-cancelable time-up dialog.
		if (v.getId() == R.id.tk_count_down) {
			switch (code) {
			case 1:
				// 倒计时结束
				ExamState.getInstance().dirty = true;
				timeUp = true;
				interceptBack();
				break;
			}
		}
	}

	@Override
	public void onEdgeTouch(CustomViewPager pager, int scrollState) {
		// The last-item hint appears only with a paper open, outside modes 129 and 130, and on
		// scroll state 2.
		if (paperType != -1 && pager == questionPager && mode != 130
				&& mode != 129 && scrollState == 2) {
			showToast(getString(R.string.tk_last_item_tips));
		}
	}

	@Override
	public void onStart(short evt) {
		// Loading is shown only for these three events; preload and removal show it at the call
		// site.
		switch (evt) {
		case kEvtAddToFavorite:
		case kEvtSubmitExamReport:
		case kEvtConfirmWrongItem:
			showLoading2();
			break;
		}
	}

	/**
	 * Each error maps 8192 to a logout toast plus activity code 100, 4096 to the server message,
	 * and anything else to a network error. A failed favourite re-enables the box and restores the
	 * opposite of the requested state. A failed query also closes the page.
	 */
	@Override
	public void onError(short evt, int error, String msg) {
		switch (evt) {
		case kEvtAddToFavorite:
			dismissLoading();
			favorCheck.setEnabled(true);
			favorCheck.setChecked(!favorTask.favorite);
			if (error == 8192) {
				showToast(R.string.gen_logout);
				notifyActivity((short) 100);
			} else if (error == 4096) {
				showToast(msg);
			} else {
				showToast(R.string.gen_network_error);
			}
			break;
		case kEvtConfirmWrongItem:
			dismissLoading();
			if (error == 8192) {
				showToast(R.string.gen_logout);
				notifyActivity((short) 100);
			} else if (error == 4096) {
				showToast(msg);
			} else {
				showToast(R.string.gen_network_error);
			}
			break;
		case kEvtSubmitExamReport:
			dismissLoading();
			if (error == 8192) {
				showToast(R.string.gen_logout);
				notifyActivity((short) 100);
			} else if (error == 4096) {
				showToast(msg);
			} else {
				showToast(R.string.gen_network_error);
			}
			break;
		case kEvtQueryWrongItems:
			dismissLoading();
			if (error == 8192) {
				showToast(R.string.gen_logout);
				notifyActivity((short) 100);
			} else if (error == 4096) {
				showToast(msg);
			} else {
				showToast(R.string.gen_network_error);
			}
			finishActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onEvent(short evt, Object... args) {
		switch (evt) {
		case 1:
			// 下一题
			if (questionPager.getCurrentItem() < questionList.size()) {
				questionPager.setCurrentItem((questionPager.getCurrentItem()+1));
			}
			break;
		case 2:
			// 引导
			QuestionFloatFragment.floatType = currentQuestion.isCorrect() ? 2 : 4;
			notifyActivity((short) 106);
			break;
		case 4:
			ExamState.pendingAction = 200;
			notifyActivity((short) 5);
			break;
		case 8:
			// The tag id falls back to 0 when no argument is given.
			int id = args != null && args.length > 0 ? ((Integer) args[0])
					.intValue() : 0;
			TagDisplayFragment.showTag(this, id);
			break;
		case 32:
			Question.QuestionVideo kind = (Question.QuestionVideo)args[0];
			ExamState.getInstance().reportKind = kind;
			notifyActivity((short) 139);
			break;
		case 100:	
			notifyActivity((short) 100);
			break;
		case 107:
			// 咨询
			SensorsTracker.trackConsultClick(activity, 2);
			DefaultUmengStats.logTypedEvent(activity, "zixun_udesk",
					"zuoti_result_udesk");
			notifyActivity((short) 107);
			break;
		case 140:
			notifyActivity((short) 140);
			break;
		case 142:
			// Forwarded to the listener only when two arguments are present, after queuing pending
			// action 162.
			if (args.length > 1) {
				ExamState.pendingAction = 162;
				if (listener != null) {
					listener.onEvent(
							(short) 142,
							args[0], args[1]);
				}
			}
			break;

		}
	}

	/**
	 * On a favourite result only status 100 counts as success; any other status still shows the
	 * network-error toast. The question's own flag is updated so updateQuestionInfo stays
	 * consistent. A query result replaces the list in ExamState and starts another preload, which
	 * later reports 16. A submit or confirm clears dirty so closing skips the confirmation.
	 */
	@Override
	public void onSuccess(short evt) {
		switch (evt) {
		case kEvtAddToFavorite:
			dismissLoading();
			favorCheck.setEnabled(true);
			int strId = R.string.gen_network_error;
			if (favorTask.status == 100) {
				if (favorTask.favorite) {
					strId = R.string.tk_favor_succ;
					currentQuestion.setFavorite(true);
					favorCheck.setText(getString(R.string.tk_favored));
				} else {
					strId = R.string.tk_unfavor_succ;
					currentQuestion.setFavorite(false);
					favorCheck.setText(getString(R.string.tk_favor));
				}
			}
			showToast(getString(strId));
			break;
		case kEvtQueryWrongItems:
			questionList = queryTask.items;
			ExamState.getInstance().questions = questionList;
			queryTask = null;
			loadTask = questionLoader.startWrongTask(activity, questionList,
					this);
			break;
		case kEvtConfirmWrongItem:
			dismissLoading();
			ExamState.getInstance().dirty = false;
			finishActivity();
			break;
		case kEvtSubmitExamReport:
			dismissLoading();
			ExamState.getInstance().dirty = false;
			// On time up the elapsed time is stored in usedTime and pending action 5 is queued
			// before the page closes.
			if (timeUp) {
				int time = 0;
				if (countDownView != null) {
					time = countDownView.getSpeedTime();
					ExamState.getInstance().usedTime = time;
				}
				// Set only when timeUp, so the answer-sheet flow is queued before finishActivity
				// closes the page.
				ExamState.pendingAction = 5;
				notifyActivity((short) 5);
			}
			finishActivity();
			break;
		case 16:
			// 题目加载完成
			dismissLoading();
			// Mode 130 opens at ExamState.selectedIndex; other modes start from the first
			// question.
			if (mode == 130) {
				showQuestions();
			} else {
				refreshQuestions();
			}
			break;
		}
	}

	@Override
	public boolean interceptBack() {
		return confirmLeave();
	}

	/**
	 * On a successful removal the current question leaves the list and ExamState.finished is set.
	 * Removing the last question detaches the adapter and closes the page; otherwise the pager is
	 * rebuilt at index 0. removeTask is cleared either way.
	 */
	@Override
	public void onResult(short evt) {
		switch (evt) {
		case kEvtRemoveWrongItem:
			dismissLoading();
			if (removeTask != null) {
				if (removeTask.success) {
					questionList.remove(currentIndex);
					ExamState.getInstance().finished = true;
					if (questionList.size() == 0) {
						showToast(R.string.tk_remove_wrong_success);
						questionPager.setAdapter(null);
						finishActivity();
					} else {
						refreshQuestions();
					}
				} else {
					showToast(removeTask.message);
				}
				removeTask = null;
			}
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_do_question;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topleft) {
			if (confirmLeave()) {
				finishActivity();
			}

		} else if (id == R.id.tk_submit_err) {
			boolean isLogin = UserAccount.getInstance().isLoggedIn();
			if (currentQuestion != null && isLogin == true) {
				ExamState.pendingAction = 104;
				notifyActivity((short) 5);
			} else if (isLogin == false) {
				promptLogin();
			}
		} else if (id == R.id.tk_answer_sheet) {
			int time = 0;
			if (countDownView != null) {
				time = countDownView.getSpeedTime();
				ExamState.getInstance().usedTime = time;
			}
			ExamState.pendingAction = 101;
			notifyActivity((short) 5);
		} else if (id == R.id.tk_favor) {
			boolean isLogin = UserAccount.getInstance().isLoggedIn();

			// 加入收藏
			if (currentQuestion != null && isLogin == true) {
				// The box stays disabled until onSuccess or onError, and the request asks for the
				// inverse of the question's current flag.
				favorCheck.setEnabled(false);
				favorTask = questionLoader.startPracticeTask(
						currentQuestion.getId(), !currentQuestion.isFavorite(),
						this);
			} else if (isLogin == false) {
				// The click has already toggled the box, so it is unchecked again for a user who
				// is not logged in.
				favorCheck.setChecked(false);
				promptLogin();
			}
		}
		else if (id == R.id.tk_remove_wrong) {
			// Ignored before any question is shown; otherwise the result arrives in onResult with
			// kEvtRemoveWrongItem.
			if(currentQuestion==null)
				return;
			showLoading2();
			removeTask = new CancelErrorItemRequest(this,kEvtRemoveWrongItem,currentQuestion);
			removeTask.start();
			
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The list check guards the early calls that can happen before the questions are loaded.
		currentIndex = position;
		if (questionList != null && questionList.size() > 0) {
			currentQuestion = questionList.get(position);
			updateQuestionInfo();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (isInTimedPaper()) {
			pauseCountDown();
		}
		// An interval is saved only when it is longer than 2 seconds. For example, a 1.5 s visit
		// saves nothing, and onResume then starts a new interval anyway.
		if (System.currentTimeMillis() - lastTickMillis > 2 * 1000) {
			StudyRecord.saveStats(activity, UserAccount.getInstance()
					.getStudentId(), 1, lastTickMillis);
			lastTickMillis = System.currentTimeMillis();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A positive state set by another screen while paused becomes the new mode, and mode 129
		// then jumps to the chosen question.
		if (ExamState.getInstance().state > 0) {
			mode = ExamState.getInstance().state;
		}

		if (mode == 129) {
			restorePosition();
		}

		// Timed papers create the countdown lazily with duration; other papers only resume an
		// existing countdown.
		if (isInTimedPaper()) {
			startCountDown(ExamState.getInstance().duration);
		} else if (countDownView != null) {
			countDownView.start();
		}

		lastTickMillis = System.currentTimeMillis();
	}

}
