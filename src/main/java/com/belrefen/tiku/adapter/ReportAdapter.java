/*
 * Lists report rows, each a map of string values, with a header row built from string resources at
 * index 0 followed by rows appended through addReports. Each row view must be a ReportItem, which
 * binds the map itself.
 */
package com.belrefen.tiku.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrefen.tiku.R;
import com.belrefen.tiku.view.ReportItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, String>> mReports;
	private Context context;

	public ReportAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mReports = new ArrayList<Map<String, String>>();
		initReportItems();
	}

	/**
	 * The header uses the keys type, count, score, total and rank, and is added once here, so it
	 * always stays first.
	 */
	private void initReportItems() {
		Resources ress = context.getResources();
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("type", ress.getString(R.string.tk_report_item_type));
		map.put("count", ress.getString(R.string.tk_report_item_count));
		map.put("score", ress.getString(R.string.tk_report_item_score));
		map.put("total", ress.getString(R.string.tk_report_item_total));
		map.put("rank", ress.getString(R.string.tk_report_item_rank));

		mReports.add(map);

	}

	public void addReports(List<Map<String, String>> reports) {
		// Null or empty input is ignored and does not trigger a refresh.
		if ((null == reports) || (reports.size() == 0))
			return;

		mReports.addAll(reports);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mReports.size();
	}

	@Override
	public Object getItem(int position) {
		return mReports.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.tk_item_report, parent, false);
		}

		// The root of tk_item_report must be a ReportItem or the cast below fails; position 0 is
		// the header row.
		Map<String, String> report = mReports.get(position);
		((ReportItem) convertView).bindItem(report, position);

		return convertView;
	}

}
