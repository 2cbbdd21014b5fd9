/*
 * Shows the result report of a finished paper. onInit builds the screen and fires one
 * TestReportRequest, and onResult fills in score, time, section statistics, a paged question grid
 * with dot indicators and recommended items from the returned fields. Buttons hand work to the
 * host activity by setting ExamState fields and sending a notifyActivity code. The analysis
 * buttons publish a question list, a recommended item publishes its AdInfo, and the share button
 * takes a screenshot and publishes share data. onRelease resets the share fields and the action
 * afterwards.
 */
package com.belrefen.tiku.fragment;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.FileUtils;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.common.ui.ScrollLessListView;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.QuestionPagerAdapter;
import com.belrefen.tiku.adapter.RecommendAdapter;
import com.belrefen.tiku.adapter.ReportAdapter;
import com.belrefen.tiku.cache.ScreenUtil;
import com.belrefen.tiku.model.AdInfo;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.paper.TestReportRequest;
import com.belrefen.tiku.widget.ObservableScrollView;
import com.belrefen.util.net.ResultCallback;

import java.io.File;
import java.util.List;

public class ReportFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener,
		ResultCallback {

	private ImageView					backBtn;
	private ViewPager					viewPager;
	private TextView					scoreText, scoreTopText, paperTitleText,
			paperTitleTopText, avgText, beatText, rankText, timeText,
			timeLabel, hintText;
	private TestReportRequest			reportTask;
	private ScrollLessListView			statsListView;
	private ReportAdapter				statsAdapter;
	private TextView					analysisAllBtn, analysisWrongBtn,
			shareBtn;
	private List<Question>				allQuestions;
	private List<Question>				wrongQuestions;
	private LinearLayout				indexLayout;
	/**
	 * Number of indicator dots; set in addPageIndicators and read by onPageSelected to recolor
	 * them.
	 */
	private int							pageCount;
	/**
	 * Code given to the report request; onResult drops callbacks that carry any other code.
	 */
	private short						requestCode	= 1;
	private String						shareUrl;
	private String						shareContent;
	private ObservableScrollView		scrollView;
	private LinearLayout				titleNumLayout;
	/**
	 * Height of the screenshot area, captured after the first layout and passed as the capture
	 * height.
	 */
	private int							screenshotHeight;

	@TargetApi(16)
	@Override
	public void onInit() {
		// On KitKat and later the title bar is made taller by the status bar height and padded by
		// the same amount, so its content sits below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			RelativeLayout rl = (RelativeLayout) contentView
					.findViewById(R.id.titleLayout);
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
			rlp.height = (int) getResources().getDimension(
					com.belrefen.common.R.dimen.gen_height_titlebar)
					+ getStatusBarHeight();
			rl.setLayoutParams(rlp);
			rl.setPadding(0, getStatusBarHeight(), 0, 0);
		}
		UmengStats.logSimpleEvent(activity, "tkReport");
		showLoading2();
		// The request is built from the current pdid and paperLogId. The paperLogId is reset only
		// after it has been passed here.
		reportTask = new TestReportRequest(this, requestCode,
				ExamState.getInstance().pdid,
				ExamState.getInstance().paperLogId);
		reportTask.start();
		// 将试卷记录id置为0
		ExamState.getInstance().paperLogId = 0;
		backBtn = (ImageView) contentView.findViewById(R.id.gen_btn_topleft);
		backBtn.setOnClickListener(this);
		titleNumLayout = (LinearLayout) contentView
				.findViewById(R.id.tk_report_title_num_ll);
		scrollView = (ObservableScrollView) contentView.findViewById(R.id.sv);
		scrollView.setTargetView(titleNumLayout);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		scrollView.setVerticalScrollBarEnabled(false);
		scoreText = (TextView) contentView.findViewById(R.id.tk_report_score_text);
		scoreTopText = (TextView) contentView.findViewById(R.id.tk_report_score_text_top);
		paperTitleTopText = (TextView) contentView.findViewById(R.id.tk_report_paper_tltle_top);
		paperTitleText = (TextView) contentView.findViewById(R.id.tk_report_paper_tltle);
		avgText = (TextView) contentView.findViewById(R.id.tk_report_avg_text);
		beatText = (TextView) contentView.findViewById(R.id.tk_report_beat_text);
		rankText = (TextView) contentView.findViewById(R.id.tk_report_rank_text);
		timeText = (TextView) contentView.findViewById(R.id.tk_report_tv_doquestion_time);
		timeLabel = (TextView) contentView.findViewById(R.id.tv_time);
		hintText = (TextView) contentView.findViewById(R.id.tk_report_hint_text);
		GradientDrawable gd = new GradientDrawable();
		// Rounded hint background: black at low alpha with a 10dp radius scaled by density.
		gd.setColor(0x11000000);
		gd.setCornerRadius(10 * AppConfig.density);
		hintText.setBackgroundDrawable(gd);
		// 解析全部或错题按钮
		analysisAllBtn = (TextView) contentView
				.findViewById(R.id.tk_report_analysis_all);
		analysisAllBtn.setOnClickListener(this);
		analysisWrongBtn = (TextView) contentView
				.findViewById(R.id.tk_report_analysis_wrong);
		analysisWrongBtn.setOnClickListener(this);

		statsListView = (ScrollLessListView) contentView
				.findViewById(R.id.tk_report_stats_list);
		statsAdapter = new ReportAdapter(activity);
		statsListView.setAdapter(statsAdapter);

		indexLayout = (LinearLayout) contentView.findViewById(R.id.indexLayout);
		viewPager = (ViewPager) contentView.findViewById(R.id.viewPager);
		viewPager.addOnPageChangeListener(this);
		viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

		shareBtn = (TextView) contentView.findViewById(R.id.tk_report_share_paper_btn);
		shareBtn.setOnClickListener(this);
		// Share button background: app main color, 18dp corners and a white border one density
		// unit wide.
		GradientDrawable gdGreen = new GradientDrawable();
		gdGreen.setCornerRadius(18 * AppConfig.density);
		gdGreen.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
		gdGreen.setStroke((int) (AppConfig.density), Color.WHITE);
		gdGreen.setColor(getResources().getColor(R.color.app_main_color));
		shareBtn.setBackgroundDrawable(gdGreen);

		final RelativeLayout rl_screenshot = (RelativeLayout) contentView
				.findViewById(R.id.tk_report_screenshot_rl);
		// Reads the height once after layout and then unregisters itself, so later layouts do not
		// change it; until the first layout the value stays 0.
		rl_screenshot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				screenshotHeight = rl_screenshot.getHeight();
				ViewTreeObserver obs = rl_screenshot.getViewTreeObserver();
				obs.removeGlobalOnLayoutListener(this);
			}
		});
	}

	@Override
	public void onResult(short res) {
		if (res != requestCode) {
			return;
		}
		dismissLoading();
		// Status 100 is the success case; any other status only shows the request's message.
		if (reportTask.status == 100) {
			shareUrl = reportTask.shareUrl;
			shareContent = reportTask.shareName;
			int costTimes = reportTask.costTimes;
			String timeH = "00";
			String timeM = "00";
			String timeS = "00";
			// costTimes is split into hours, minutes and seconds, each zero-padded to two digits.
			// For example, 3725 gives h 1, m 62 wrapped to 2 and s 5, shown as 01:02:05, and 45
			// gives 00:00:45. Zero or negative input stays 00:00:00.
			if (costTimes > 0) {
				long s = 0;
				if (costTimes > 59) {
					s = costTimes % 60;
				} else {
					s = costTimes;
				}
				long m = costTimes / 60;
				if (m > 59) {
					m = m % 60;
				}
				// Hours are not wrapped, so more than 99 hours prints three digits.
				long h = costTimes / 3600;
				if (h <= 0) {
					h = 0;
				}
				timeH = (h < 10) ? ("0" + h) : ("" + h);
				timeM = (m < 10) ? ("0" + m) : ("" + m);
				timeS = (s < 10) ? ("0" + s) : ("" + s);
			}
			// 分享按钮
			if (CommonUtils.isNullOrEmpty(shareUrl)) {
				shareBtn.setVisibility(View.GONE);
			} else {
				shareBtn.setVisibility(View.VISIBLE);
			}
			// Paper type 20 shows the hint and leaves the three statistics texts unset.
			if (reportTask.paperType == 20) {
				hintText.setVisibility(View.VISIBLE);
			} else {
				hintText.setVisibility(View.GONE);
				avgText.setText(reportTask.averageScore);
				beatText.setText(reportTask.difficultyLevel + "%");
				rankText.setText("" + reportTask.questionCount);
			}
			scoreText.setText(reportTask.score);
			scoreTopText.setText(reportTask.score);
			paperTitleTopText.setText(reportTask.title);
			paperTitleText.setText(reportTask.title);
			timeText.setText(new StringBuilder(timeH).append(":").append(timeM).append(":").append(timeS));
			// The dot count comes from reportTask.items, the same list the pager is given below.
			addPageIndicators();
			if (reportTask.sectionSummaries != null && reportTask.sectionSummaries.size() > 0) {
				statsAdapter.addReports(reportTask.sectionSummaries);
			}
			wrongQuestions = reportTask.errorItems;
			// With no wrong questions the wrong-analysis button is disabled, so that list is not
			// opened.
			if (wrongQuestions == null || wrongQuestions.size() == 0) {
				analysisWrongBtn.setEnabled(false);
			}
			allQuestions = reportTask.items;
			viewPager.setAdapter(new QuestionPagerAdapter(allQuestions, this));
			// When the report carries ads they fill the recommend list, whose taps go to
			// onItemClick; otherwise the empty placeholder is shown.
			if (reportTask != null && reportTask.ads != null) {
				RecommendAdapter recAdapter = new RecommendAdapter();
				recAdapter.setItems(reportTask.ads);
				ScrollLessListView rlv = (ScrollLessListView) contentView
						.findViewById(R.id.tk_report_recommend_lv);
				rlv.setAdapter(recAdapter);
				rlv.setSelector(R.color.transparent);
				rlv.setOnItemClickListener(this);
			} else {
				View v = contentView.findViewById(R.id.tk_report_empty_recommend);
				v.setVisibility(View.VISIBLE);
			}
		} else {
			showToast(reportTask.message);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_report;
	}

	@Override
	public void onRelease() {
		ExamState.getInstance().shareUrl = "";
		ExamState.getInstance().shareTitle = "";
		ExamState.getInstance().shareText = "";
		ExamState.getInstance().shareImage = "";
		CommonUtils.releaseResource(reportTask);
		// Action -1 replaces the value 78 that openQuestionList may have set.
		ExamState.getInstance().action = -1;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topleft) {
			finishActivity();
		} else if (id == R.id.tk_report_analysis_all) {
			openQuestionList(allQuestions, 0);
		} else if (id == R.id.tk_report_analysis_wrong) {
			openQuestionList(wrongQuestions, 0);
		} else if (id == R.id.tk_report_share_paper_btn) {
			// 滚动至顶部
			scrollView.scrollTo(0, 0);
			//在截取图片之前,隐藏左上角返回按钮
			backBtn.setVisibility(View.GONE);
			// The capture height comes from the layout listener in onInit. Sharing proceeds only
			// when the capture reports success, and the Boolean is unboxed in that check.
			Boolean isShotSuccessful = ScreenUtil.takeScreenshot(
					getActivity(), screenshotHeight);
			//在截取图片之后,显示左上角返回按钮
			backBtn.setVisibility(View.VISIBLE);
			if (isShotSuccessful) shareReport();
		}
	}

	/**
	 * Publishes a question list for the activity to open. Each question is numbered by its
	 * position starting at 0, then state, list, action and the static pendingAction are set before
	 * notifying with code 5. A null list does nothing. The index becomes selectedIndex, and both
	 * callers pass 0.
	 */
	private void openQuestionList(List<Question> questions, int index) {
		if (questions != null) {
			ExamState.getInstance().selectedIndex = index;
			ExamState.getInstance().state = 130;
			int len = questions.size();
			// 为每道题设置序列号
			for (int i = 0; i < len; i++) {
				Question q = questions.get(i);
				q.setPartNum(i);
			}
			ExamState.getInstance().questions = questions;
			ExamState.getInstance().action = 78;
			ExamState.pendingAction = 103;
			notifyActivity((short) 0x05);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Colors the selected page's dot blue and all others gray; this relies on indexLayout
		// holding pageCount dots in page order.
		for (int i = 0; i < pageCount; i++) {
			if (i == arg0) {
				indexLayout.getChildAt(i).setBackgroundResource(R.drawable.dot_btn_bg_blue);
			} else {
				indexLayout.getChildAt(i).setBackgroundResource(R.drawable.dot_btn_bg_gray);
			}
		}
	}

	/**
	 * 添加页面指示器
	 */
	private void addPageIndicators() {
		int width = CommonUtils.dp2px(getActivity(), 6);
		int height = CommonUtils.dp2px(getActivity(), 6);
		// 计算页数
		if (reportTask.items.size() % 20 == 0) {
			pageCount = reportTask.items.size() / 20;
		} else {
			pageCount = reportTask.items.size() / 20 + 1;
		}
		for (int i = 0; i < pageCount; i++) {
			View dot = new View(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, height);
			// These margins are raw pixels, while the dot size is 6dp converted to pixels.
			params.leftMargin = 6;
			params.rightMargin = 6;
			// The first dot starts blue to match page 0.
			if (i == 0) {
				dot.setBackgroundResource(R.drawable.dot_btn_bg_blue);
			} else {
				dot.setBackgroundResource(R.drawable.dot_btn_bg_gray);
			}
			indexLayout.addView(dot, params);
		}
	}

	/**
	 * Share data is passed through ExamState fields, with the screenshot path stored in shareImage.
	 * onRelease clears these fields.
	 */
	private void shareReport() {
		// Nothing is shared without a share url. The image path is fixed as report.png in the img
		// cache directory, and code 141 then hands the share to the activity.
		if (!CommonUtils.isNullOrEmpty(shareUrl)) {
			ExamState.getInstance().shareUrl = shareUrl;
			ExamState.getInstance().shareTitle = getString(R.string.tk_share_title);
			ExamState.getInstance().shareText = shareContent;
			// 截图路径
			File cropShotImg = new File(FileUtils.getAnyCacheDir(getActivity(),
					"img"), "report.png");
			ExamState.getInstance().shareImage = cropShotImg.getAbsolutePath();
			notifyActivity((short) 141);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = parent.getItemAtPosition(position);
		// Only AdInfo items are handled. The item is stored as examDetail, then ad type 3 notifies
		// with 135 and every other type with 134.
		if (item != null && item instanceof AdInfo) {
			AdInfo info = (AdInfo) item;
			ExamState.getInstance().examDetail = info;
			switch (info.getAdType()) {
			case 3:
				notifyActivity((short) 135);
				break;
			default:
				notifyActivity((short) 134);
				break;
			}
		}
	}

}
