/*
 * Shows one row per group of questions, keyed by an Integer, with every row view forwarding UI
 * events to the same CalendarListener. A null map gives an empty list.
 */
package com.belrefen.tiku.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.view.SubmitListItemView;
import com.belrefen.util.ui.listener.CalendarListener;

import java.util.List;

public class SubmitListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private ArrayMap<Integer, List<Question>> groups;
	private CalendarListener listener;
	
	public SubmitListAdapter(Context ctx, ArrayMap<Integer, List<Question>> groups, CalendarListener listener) {
		inflater = LayoutInflater.from(ctx);
		this.groups = groups;
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return null == groups ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		// Position maps to the key at that index in the ArrayMap, whose index order follows
		// ascending key hash, which for Integer keys is ascending value.
		return null == groups ? null : groups.get(groups.keyAt(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.tk_item_submit_list, parent, false);
		}
		
		SubmitListItemView item = (SubmitListItemView) convertView;
		item.setUIEventListener(listener);
		// No null check is needed here since getCount returns 0 when groups is null, so no rows
		// are requested.
		int key = groups.keyAt(position);
		// Both the group's list and its key are handed to the row.
		item.bindItems(groups.get(key), key);
		
		return convertView;
	}

}
