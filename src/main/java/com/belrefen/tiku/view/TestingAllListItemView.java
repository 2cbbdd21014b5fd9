/*
 * Renders one chapter row: when the Chapter2 has sub-chapters it shows the title, a star bar sized
 * from the rank, a count line and a grid with one dot per sub-chapter; otherwise it swaps to an
 * empty layout with the chapter name and a fixed message. initViews must have run before bindData,
 * which writes into the views it looks up. A tap on a dot goes to the inherited listener as event
 * 521 with this chapter and the dot's number.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.common.ui.ScrollLessGridView;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.TestingGridAdapter;
import com.belrefen.tiku.model.Chapter2;
import com.belrefen.util.ui.view.AbsLinearLayout;

import java.util.List;

public class TestingAllListItemView extends AbsLinearLayout implements
		AdapterView.OnItemClickListener {

	private TextView titleView;
	private TextView emptyTitleView;
	private TextView numView;
	private LinearLayout emptyLayout;
	private ScrollLessGridView dotGrid;
	private LinearLayout bgLayout;
	/** 章节数据 */
	private Chapter2 data;
	private TextView emptyTextView;
	private StarProgressBar starBar;
	private ImageView emptyImage;

	public TestingAllListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		bgLayout = (LinearLayout) findViewById(R.id.testing_all_list_bg_ll);
		dotGrid = (ScrollLessGridView) findViewById(R.id.testing_all_list_dot_ll);
		titleView = (TextView) findViewById(R.id.testing_all_list_titile);
		numView = (TextView) findViewById(R.id.testing_all_list_num);
		starBar = (StarProgressBar) findViewById(R.id.testing_all_list_rb);

		emptyTitleView = (TextView) findViewById(R.id.testing_all_list_empty_titile);

		emptyLayout = (LinearLayout) findViewById(R.id.testing_all_list_empty_ll);
		emptyImage = (ImageView) findViewById(R.id.testing_all_list_empty_img);
		emptyTextView = (TextView) findViewById(R.id.testing_all_list_empty_tv);
	}

	@Override
	protected void bindData(Object data) {
		// Any other type throws ClassCastException, and a null value fails on the next line.
		this.data = (Chapter2) data;
		List<Chapter2> list = this.data.getSonChapters();
		// A null sub-chapter list counts as zero, so it takes the empty branch just like an empty
		// list.
		int socket = list == null ? 0 : list.size();
		if (socket > 0) {
			bgLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			titleView.setText(this.data.getName());
			starBar.setNumStars(Integer.valueOf(this.data.getRank()));
			// Star spacing is 2 dp converted to pixels, e.g. density 3 gives 6 px.
			starBar.setStatPadding((int) (2 * AppConfig.density));
			starBar.setDrawId(R.drawable.rating_img);
			// The format string receives the sub-chapter count, e.g. a chapter with 5 children
			// inserts 5.
			String strNum = String.format(getContext().getResources()
					.getString(R.string.tk_testing_examination_num), socket);
			numView.setText(strNum);
			// A fresh adapter is built on every bind, so a recycled row shows only the current
			// chapter's sub-chapters.
			TestingGridAdapter adapter = new TestingGridAdapter(list);
			dotGrid.setAdapter(adapter);
			dotGrid.setOnItemClickListener(this);
		} else {
			bgLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			emptyLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tk_testing_all_list_empty_bg));
			emptyImage.setImageDrawable(getResources().getDrawable(
					R.drawable.tk_testing_all_list_empty_img));
			emptyTitleView.setText(this.data.getName());
			emptyTextView.setText(getResources().getString(
					R.string.tk_testing_all_list_empty_tv));
		}
	}

	@Override
	protected void release() {
	}

	/**
	 * position is the index of the tapped sub-chapter in the list given to the adapter.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (listener != null) {
			// Position is sent 1-based so it matches the number shown on the dot
			// (TestingGridItemView shows position + 1).
			listener.onEvent((short) 521, this.data, position + 1);
		}
	}
}
