/*
 * Shows a list of Chapter2 items as rows, each with a numbered badge and the item's name, using
 * the row layout and bind hook of BaseListAdapter.
 */
package com.belrefen.tiku.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Chapter2;

import java.util.List;

/**
 * 考点题目适配器
 */
public class ExamPointAdapter extends BaseListAdapter<Chapter2> {

	public ExamPointAdapter(List<Chapter2> items) {
		super(items);
	}

	@Override
	protected int getLayoutId(int type) {
		return R.layout.tk_item_testing_detail_listview;
	}

	@Override
	protected void bindView(View v, int position) {
		TextView mNum = (TextView) v
				.findViewById(R.id.testting_detail_item_lv_num);
		TextView mText = (TextView) v
				.findViewById(R.id.testting_detail_item_lv_title);
		GradientDrawable d = new GradientDrawable();
		// Only the corner radius is scaled by AppConfig.density (15 times density); the stroke
		// width of 2 and the padding below are raw pixels, so they do not scale with screen
		// density.
		d.setCornerRadius(15 * AppConfig.density);
		d.setStroke(2, v.getResources().getColor(R.color.app_main_color_press));
		mNum.setBackgroundDrawable(d);
		mNum.setPadding(30, 3, 30, 6);
		// Labels are 1-based, so position 0 shows "考点1" and position 4 shows "考点5".
		mNum.setText("考点" + (position + 1));
		mText.setText(items.get(position).getName());
	}
}
