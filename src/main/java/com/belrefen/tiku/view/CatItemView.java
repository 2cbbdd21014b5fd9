/*
 * Fills one catalog row from a Chapter: its title, exam rate, question count and a study-progress
 * block. The row's selected state is set only when a title was given through setTitleTv. bindData
 * writes into the child views that initViews looks up, so those lookups must be done first.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.Chapter;
import com.belrefen.util.ui.view.AbsLinearLayout;

public class CatItemView extends AbsLinearLayout {

	public CatItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Taking the selected state from this layout rather than the whole view lets the item's own
	 * background stay unchanged.
	 */
	private LinearLayout itemLayout;
	private TextView titleText; // 标题
	private TextView percentText; // 正确率
	private RelativeLayout rateLayout; // 学习进度布局
	private ProgressBar studyProgress; // 学习进度条
	private TextView studyPercentText; // 学习进度数字
	private TextView chapterNumText; // 章题量

	private String title; // 标题

	@Override
	protected void initViews() {
		itemLayout = (LinearLayout) findViewById(R.id.ll);
		titleText = (TextView) findViewById(R.id.tk_cat_title);
		percentText = (TextView) findViewById(R.id.tk_percent_text);
		rateLayout = (RelativeLayout) findViewById(R.id.tk_rate_layout);
		studyProgress = (ProgressBar) findViewById(R.id.tk_study_percent_progress);
		studyPercentText = (TextView) findViewById(R.id.tk_study_percent_text);
		chapterNumText = (TextView) findViewById(R.id.tk_chapter_num_text);

	}

	@Override
	protected void bindData(Object data) {
		Chapter chapter = (Chapter) data;

		// With no title set, the selected flag is left untouched, so a reused row keeps whatever
		// state an earlier bind gave it.
		if (title != null) {
			if (title.equals(chapter.getTitle())) {
				itemLayout.setSelected(true);
			} else {
				itemLayout.setSelected(false);
			}
		}

		titleText.setText(chapter.getTitle());
		// For example, an exam rate of 75 and a count of 30 display as "75%" and "30题".
		percentText.setText(chapter.getExamRate() + "%");
		chapterNumText.setText(chapter.getNum() + "题");

		int doneRate = chapter.getAlreadyDoRate();
		// The progress block shows only when something has been done, and stays hidden when
		// ExamState mode is 11 even then.
		if (doneRate > 0) {
			if (ExamState.getInstance().mode == 11) {
				rateLayout.setVisibility(View.INVISIBLE);
			} else {
				rateLayout.setVisibility(View.VISIBLE);
			}
			// The bar and number are updated even when mode 11 keeps the block hidden.
			studyProgress.setProgress(doneRate);
			studyPercentText.setText(doneRate + "%");
		} else {
			rateLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void release() {
	}

	/**
	 * This only stores the title; the highlight changes at the next bindData.
	 */
	public void setTitleTv(String tv) {
		title = tv;
	}

}
