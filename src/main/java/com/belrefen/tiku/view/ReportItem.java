/*
 * Shows one row of a report table from a string map, through bindItem rather than bindData, whose
 * body is empty. The keys type, count, score, total and rank feed the five columns, and only the
 * first row shows a top divider line.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.util.ui.view.AbsLinearLayout;

import java.util.Map;

public class ReportItem extends AbsLinearLayout {

	private TextView typeView, countView, scoreView, totalView, rankView;
	private View topLine;

	public ReportItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReportItem(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		topLine = findViewById(R.id.tk_report_item_topline);
		typeView = (TextView) findViewById(R.id.tk_report_item_type);
		countView = (TextView) findViewById(R.id.tk_report_item_count);
		scoreView = (TextView) findViewById(R.id.tk_report_item_score);
		totalView = (TextView) findViewById(R.id.tk_report_item_total);
		rankView = (TextView) findViewById(R.id.tk_report_item_rank);
	}

	@Override
	protected void release() {

	}

	@Override
	protected void bindData(Object obj) {

	}

	public void bindItem(Map<String, String> m, int position) {
		// The child lookups are done on first use, while the inherited initialized flag is still
		// false, so the fields below are set by the time they are used. Setting the flag keeps
		// later calls from repeating the lookups.
		if (!initialized) {
			initViews();
			initialized = true;
		}

		// Only position 0 gets the top line, so the table has a single line above its first row.
		topLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

		typeView.setText(m.get("type"));
		countView.setText(m.get("count"));
		scoreView.setText(m.get("score"));
		totalView.setText(m.get("total"));
		rankView.setText(m.get("rank"));
	}

}
