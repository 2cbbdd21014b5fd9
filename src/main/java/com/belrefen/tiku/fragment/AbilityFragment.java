/*
 * Shows an ability report for the user. On init it starts an AbilityAssessTask under request code
 * 256. When onResult sees that code succeed, it stores the task's report and fills the count, time
 * and rate text, a score line chart, a knowledge pie with two lists, and a recommendation list.
 * Tapping a knowledge row reaches onEvent, which starts a LikeItemTask under code 257; a non-empty
 * result is written into the shared ExamState singleton and the activity is notified to open those
 * questions. Failures of either task end in a toast, and the logout category also notifies the
 * activity with 100.
 */
package com.belrefen.tiku.fragment;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrefen.common.adapter.SimpleListAdapter;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.DefaultUmengStats;
import com.belrefen.common.stat.SensorsTracker;
import com.belrefen.common.ui.AscendingTextView;
import com.belrefen.common.ui.ScrollLessListView;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.RecommendAdapter;
import com.belrefen.tiku.model.AdInfo;
import com.belrefen.tiku.model.ExerciseReport;
import com.belrefen.tiku.paper.AbilityAssessTask;
import com.belrefen.tiku.paper.LikeItemTask;
import com.belrefen.tiku.widget.PieChartView;
import com.belrefen.tiku.widget.PolylineChartView;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.listener.CalendarListener;

import java.util.ArrayList;
import java.util.List;

public class AbilityFragment extends TitleBarFragment implements AdapterView.OnItemClickListener, ResultCallback,
		CalendarListener {

	/**
	 * Report from the last successful assessment. It stays null until onResult copies it from
	 * abilityTask, and refreshAbility reads it without a null check.
	 */
	private ExerciseReport abilityData;
	private AbilityAssessTask abilityTask;
	private LikeItemTask recommendTask;

	private AscendingTextView countText;
	private AscendingTextView timeText;
	private AscendingTextView ratioText;
	private PolylineChartView lineChart;
	private PieChartView pieChart;
	private LinearLayout pieEmptyView;
	private View pieLayout;
	private ScrollLessListView knowledgeList;
	private ScrollLessListView pieListView;

	/**
	 * Must run after onInit has bound the views, and only once abilityData is set. Every animated
	 * view here gets a 1000 ms duration.
	 */
	private void refreshAbility() {
		
		// The time line shows the number of report items, and the count line shows the number of
		// correct answers.
		timeText.setDuration(1000).setFormatResId(R.string.tk_ablity_time).setHighlightRange(5, 6, 0xFFffca00).setNumber(abilityData.getItems().size());
		countText.setDuration(1000).setFormatResId(R.string.tk_ablity_count).setHighlightRange(4, 0, 0xFFffca00).setNumber(abilityData.getCorrectCount());
		ratioText.setDuration(1000).setNumber(abilityData.getRate());

		final long[] dates = abilityData.getItemModifyDates();
		final float[] scores = abilityData.getItemScores();
		lineChart.setVisibility(View.VISIBLE);
		lineChart.setDuration(1000).setLineColor(Color.WHITE).setDataWithDates(scores, dates);
		if (!abilityData.getKnowledgeRates().isEmpty()) {
			pieEmptyView.setVisibility(View.GONE);
			pieLayout.setVisibility(View.VISIBLE);
			pieChart.setDuration(1000).setDatas(abilityData.getKnowledgeRateValues());
			List colorRate = abilityData.getKnowledgeRates();
			// The pie legend list gets the rates rotated left by one, so rates [A, B, C] show as
			// [B, C, A]. The copy is built before remove(0) below, which is why the first entry
			// can still be appended last.
			List colorRateBackup = new ArrayList<>();
			for (int i = 1; i < colorRate.size(); i++) {
				colorRateBackup.add(colorRate.get(i));
			}
			colorRateBackup.add(colorRate.get(0));
			pieListView.setAdapter(new SimpleListAdapter(colorRateBackup, R.layout.tk_item_knowledge_percent));

			// The clickable knowledge list drops the first rate, so [A, B, C] lists only [B, C].
			// Its adapter reports row events to this fragment through setListener.
			colorRate.remove(0);
			SimpleListAdapter adapter = new SimpleListAdapter<>(colorRate, R.layout.tk_item_knowledge);
			adapter.setListener(this);
			knowledgeList.setAdapter(adapter);
		} else {
			pieLayout.setVisibility(View.GONE);
			pieEmptyView.setVisibility(View.VISIBLE);
		}

		// Recommendations come from the ads on the assessment task. With no ads, only the empty_tv
		// hint is made visible and no list adapter is set.
		if (abilityTask != null && abilityTask.ads != null) {
			RecommendAdapter recommendAdapter = new RecommendAdapter();
			recommendAdapter.appendItems(abilityTask.ads);
			ScrollLessListView recommendListView = (ScrollLessListView) titleBar.findViewById(R.id.tk_recommend);
			recommendListView.setAdapter(recommendAdapter);
			recommendListView.setOnItemClickListener(this);

			titleBar.findViewById(R.id.tk_tv_recommend).setVisibility(View.VISIBLE);
		} else {
			titleBar.findViewById(R.id.empty_tv).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_abilitys;
	}

	@Override
	public void onInit() {
		// The framework title bar is hidden. On KitKat and later the layout's own header gets a
		// top margin equal to the status bar height so it sits below the status bar.
		titleLayout.setVisibility(View.GONE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			RelativeLayout titleBarLayout = (RelativeLayout) titleBar.findViewById(R.id.tk_fm_ability_rl);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBarLayout.getLayoutParams();
			layoutParams.topMargin = getStatusBarHeight();
			titleBarLayout.setLayoutParams(layoutParams);
		}

		countText = (AscendingTextView) titleBar.findViewById(R.id.tk_ablity_count_text);
		timeText = (AscendingTextView) titleBar.findViewById(R.id.tk_ablity_time_text);
		ratioText = (AscendingTextView) titleBar.findViewById(R.id.tk_ablity_ratio_text);
		lineChart = (PolylineChartView) titleBar.findViewById(R.id.tk_ablity_line_chart);
		pieChart = (PieChartView) titleBar.findViewById(R.id.tk_ablity_pie_chart);
		pieEmptyView = (LinearLayout) titleBar.findViewById(R.id.tk_abilitys_pie_empty);
		pieLayout = titleBar.findViewById(R.id.tk_ll_pie_chart);
		knowledgeList = (ScrollLessListView) titleBar.findViewById(R.id.tk_knowledge_listview);
		pieListView = (ScrollLessListView) titleBar.findViewById(R.id.tk_lv_pie_chart);
		titleBar.findViewById(R.id.sv).setOverScrollMode(View.OVER_SCROLL_NEVER);

		// The loading indicator stays until onResult handles code 256, which dismisses it whatever
		// the category.
		showLoading2();
		abilityTask = new AbilityAssessTask(this, (short) 256);
		abilityTask.start();

		titleBar.findViewById(R.id.gen_btn_topleft).setOnClickListener(this);
		titleBar.findViewById(R.id.tk_analyze_weak_points).setOnClickListener(this);
	}

	@Override
	public boolean interceptBack() {
		// Clearing examDetail drops any ad picked in onItemClick. Returning true lets onClick
		// finish the activity for the back button.
		ExamState.getInstance().examDetail = null;
		return true;
	}

	@Override
	public void onResult(short code) {
		// getCode picks which task answered: 256 is the assessment and 257 the recommendation.
		// getCategory gives the outcome: 0 success, 4096 the task's own message, 8192 logout, and
		// anything else a network error toast.
		switch (JsonApiRequest.getCode(code)) {
		case 256:
			dismissLoading();
			switch (JsonApiRequest.getCategory(code)) {
			case 0:
				abilityData = abilityTask.report;
				// A success that carries no report leaves the screen as onInit set it up.
				if (null != abilityData) {
					refreshAbility();
				}
				break;
			case 4096:
				showToast(abilityTask.message);
				break;
			case 8192:
				showToast(R.string.gen_logout);
				notifyActivity((short) 100);
				break;
			default:
				showToast(R.string.gen_network_error);
				break;
			}
			break;
		case 257:
			dismissLoading();
			switch (JsonApiRequest.getCategory(code)) {
			case 0:
				// A null or empty item list does nothing beyond hiding the loader.
				if (recommendTask.items != null && recommendTask.items.size() > 0) {
					// The current ExamState is backed up before state, index, questions and
					// pendingAction are overwritten for the recommended set. The index is reset to
					// -1.
					ExamState.getInstance().backupInstance();
					ExamState.getInstance().state = 133;
					ExamState.getInstance().index = -1;
					ExamState.getInstance().questions = recommendTask.items;
					ExamState.pendingAction = 103;
					notifyActivity((short) 5);
				}
				break;
			case 4096:
				showToast(recommendTask.message);
				break;
			case 8192:
				showToast(R.string.gen_logout);
				notifyActivity((short) 100);
				break;
			default:
				showToast(R.string.gen_network_error);
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRelease() {
		CommonUtils.releaseResource(abilityTask);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topleft) {
			if (interceptBack()) {
				finishActivity();
			}
		} else if (id == R.id.tk_analyze_weak_points) {
			// A consult click is tracked with two analytics services before the activity is
			// notified with 107.
			SensorsTracker.trackConsultClick(activity, 3);
			DefaultUmengStats.logTypedEvent(activity, "zixun_udesk", "chief_report_udesk");
			notifyActivity((short) 107);
		}
	}

	@Override
	public void onEvent(short action, Object... args) {
		if (action == 1) {
			// Action 1 must carry an ExerciseReport.KnowledgeRate as its first argument, or the
			// cast throws. Its id selects the items the LikeItemTask fetches.
			ExerciseReport.KnowledgeRate knowledgeRate = (ExerciseReport.KnowledgeRate) args[0];
			showLoading2();
			recommendTask = new LikeItemTask(this, (short) 257, 0, knowledgeRate.getId());
			recommendTask.start();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		// Rows that are null or are not AdInfo are ignored.
		if (null == obj || !(obj instanceof AdInfo)) {
			return;
		}
		AdInfo adInfo = (AdInfo) obj;
		ExamState.getInstance().examDetail = adInfo;
		// Ad type 3 is sent as action 135 and every other type as 134. In both cases examDetail
		// already holds the chosen ad.
		int adType = adInfo.getAdType();
		switch (adType) {
		case 3:
			notifyActivity((short) 135);
			break;
		default:
			notifyActivity((short) 134);
		}
	}

}
