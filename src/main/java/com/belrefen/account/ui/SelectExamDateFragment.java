/*
 * Lets the user pick an exam date and, when no current subject is set, one or more subjects, then
 * submits them. onInit fills the subject grid from the shared or cached list and starts an
 * ExamPeriodRequest with id 7; onResult fills the date list from it. A single onItemClick serves
 * both views, telling them apart by the item's type. It keeps selectedTime and selectedSubjects in
 * step with the items' selected flags, and the start button sends both before closing the screen.
 */
package com.belrefen.account.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.belrefen.account.request.ExamPeriodRequest;
import com.belrefen.account.request.SubmitSubjectsRequest;
import com.belrefen.account.model.ExamPeriod;
import com.belrefen.account.model.Subject;
import com.belrefen.account.model.UserAccount;
import com.belrefen.common.adapter.SimpleListAdapter;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.DateFormatUtil;
import com.belrefen.index.request.CountDownSaveTask;
import com.belrefen.util.AppState;
import com.belrefen.util.cache.HomeDataFactory;
import com.belrefen.util.net.ResultCallback;
import com.ixberix.tiku.yhzp.R;

import java.util.ArrayList;
import java.util.List;

public class SelectExamDateFragment extends BaseFragment
		implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback {

	private ExamPeriodRequest examDateTask;
	private List<ExamPeriod>  examPeriods;
	private SimpleListAdapter dateAdapter;
	private SimpleListAdapter subjectAdapter;
	/**
	 * Zero until periods load; the countdown date is saved only when this is positive.
	 */
	private long              selectedTime;
	private List<Subject>     selectedSubjects;

	@Override
	public void onInit() {
		super.onInit();
		View v = contentView.findViewById(R.id.ac_tv_start_learn);
		v.setOnClickListener(this);
		// White rounded background with a radius of 20 scaled by screen density. setBackground
		// exists from API 16; older releases take setBackgroundDrawable.
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.WHITE);
		gd.setCornerRadius(20f * AppConfig.density);
		if (Build.VERSION.SDK_INT >= 16) {
			v.setBackground(gd);
		} else {
			v.setBackgroundDrawable(gd);
		}

		ListView lv = (ListView) contentView.findViewById(R.id.ac_lv_select_exam_date);
		lv.setOnItemClickListener(this);

		dateAdapter = new SimpleListAdapter<ExamPeriod>(null, R.layout.ac_item_exam_date);
		lv.setAdapter(dateAdapter);

		// Falls back to the cached subject list when the global list is null or empty; the cached
		// list may be empty too.
		List<Subject> accounts = AppConfig.accounts;
		if(accounts == null || accounts.size() == 0){
			accounts = HomeDataFactory.loadSubjects(activity);
		}
		// Flags are cleared in place, so selections left on the shared Subject objects from an
		// earlier visit do not show.
		for(int i = 0; i < accounts.size();i++){
			accounts.get(i).setSelected(false);
		}
		GridView gv = (GridView) contentView.findViewById(R.id.ac_gv_select_exam_subjects);
		selectedSubjects = new ArrayList<>();
		// With no current subject, the first one, if any, is preselected so the user starts with a
		// valid choice; otherwise the subject picker is hidden entirely.
		if(CommonUtils.isNullOrEmpty(UserAccount.getInstance().doSubject)){
			if(accounts.size() > 0){
				accounts.get(0).setSelected(true);
				selectedSubjects.add(accounts.get(0));
			}
		}else{
			contentView.findViewById(R.id.ac_tv_hint_choose_subject).setVisibility(View.GONE);
			gv.setVisibility(View.GONE);
		}
		gv.setOnItemClickListener(this);
		subjectAdapter = new SimpleListAdapter<>(accounts, R.layout.ac_item_exam_date);
		gv.setAdapter(subjectAdapter);

		showLoading2();
		// The loading indicator stays up until the result for code 7 arrives.
		examDateTask = new ExamPeriodRequest(this, (short) 7);
		examDateTask.start();

	}

	@Override
	public boolean interceptBack() {
		return false;
	}

	@Override
	public void onResult(short taskId) {
		switch (JsonApiRequest.getCode(taskId)) {
		case 7:
			dismissLoading();
			if (null != examDateTask) {
				switch (JsonApiRequest.getCategory(taskId)) {
				// Category 0 takes the loaded periods and defaults the chosen date to the first
				// period's start, without marking that period as selected. Any other category
				// shows the request's message.
				case 0:
					examPeriods = examDateTask.getExamPeriods();
					if (examPeriods != null) {
						selectedTime = examPeriods.get(0).getStartTime();
						dateAdapter.setItems(examPeriods);
					}
					break;

				default:
					showToast(examDateTask.message);
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_selector_time;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_tv_start_learn:
			// A subject is required only when the user has no current one.
			if(selectedSubjects.size() < 1 && CommonUtils.isNullOrEmpty(UserAccount.getInstance().doSubject)){
				showToast(R.string.ac_hint_choose_subject);
				return;
			}
			// Ids are joined with commas, with no trailing comma: ids 3 and 5 give "3,5".
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < selectedSubjects.size();i++){
				if((i + 1) == selectedSubjects.size()){
					sb.append(selectedSubjects.get(i).getSubjectId());
				}else
					sb.append(selectedSubjects.get(i).getSubjectId()+",");

			}
			// The subject request is sent only for a non-empty id list. The date is sent only once
			// one is chosen, formatted as yyyy-MM-dd.
			if(!CommonUtils.isNullOrEmpty(sb.toString()))
				new SubmitSubjectsRequest(this,(short)0, sb.toString()).start();
			if(selectedTime > 0){
				String time = DateFormatUtil.formatWithPattern(selectedTime,"yyyy-MM-dd");
				new CountDownSaveTask(time,this, (short)0).start();
			}
			AppState.getInstance().recordTime(3,false);
			CommonUtils.releaseResource(examDateTask);
			// The screen closes at once, without waiting for either reply.
			finishActivity();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		Object tag = parent.getItemAtPosition(position);
		if (null == tag)
			return;
		if(tag instanceof Subject){
			Subject subject = (Subject) tag;
			subject.setSelected(!subject.isSelected());
			subjectAdapter.notifyDataSetChanged();
			// Tapping a subject flips its flag. Selecting adds it unless an entry with the same id
			// is already listed; deselecting removes the object when its id is found.
			boolean isIn = false;
			if(subject.isSelected()) {//是否已选
				for (int i = 0; i < selectedSubjects.size(); i++) {
					if (subject.getSubjectId() == selectedSubjects.get(i).getSubjectId()) {
						//list有该item了 跳过本次
						isIn = true;
					}
				}
				if(!isIn)
					selectedSubjects.add(subject);
			}else{
				for (int i = 0; i < selectedSubjects.size(); i++) {
					if (subject.getSubjectId() == selectedSubjects.get(i).getSubjectId()) {
						isIn = true;
					}
				}
				if(isIn)
					selectedSubjects.remove(subject);
			}
		}else if (tag instanceof ExamPeriod) {
			if(examPeriods == null || examPeriods.size() <= 0)
				return;
			ExamPeriod ep = (ExamPeriod) tag;
			// Marks every period whose start time equals the tapped one and clears the rest, then
			// resets the items so the list redraws.
			for(int i = 0; i < examPeriods.size();i++){
				ExamPeriod period = examPeriods.get(i);
				if(ep.getStartTime() == period.getStartTime()) {
					period.setSelected(true);
					selectedTime = period.getStartTime();
				}else
					period.setSelected(false);
			}
			dateAdapter.setItems(examPeriods);
		}
	}

}
