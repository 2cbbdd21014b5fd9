/*
 * Pages through a chapter and its child chapters, the given chapter first, each shown by a
 * TestingDetailsItemView that also knows the total page count.
 */
package com.belrefen.tiku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belrefen.common.adapter.BasePagerAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Chapter2;
import com.belrefen.tiku.view.TestingDetailsItemView;
import com.belrefen.util.ui.listener.CalendarListener;

import java.util.ArrayList;
import java.util.List;

public class TestingDetailsPagerAdapter extends BasePagerAdapter {
	private List<Chapter2> items;
	private CalendarListener listener;

	public TestingDetailsPagerAdapter(Chapter2 item,
			CalendarListener listener) {
		this.listener = listener;
		// The given item must not be null; with 3 son chapters the pager has 4 pages, position 0
		// being the item itself.
		items = new ArrayList<Chapter2>();
		items.add(item);
		if (null != item.getSonChapters()) {
			items.addAll(item.getSonChapters());
		}
	}

	@Override
	protected View createPageView(Context ctx, View old, int position) {
		if (null == old) {
			// Reuses the old page view when one is passed; a new one is inflated with no parent.
			old = LayoutInflater.from(ctx).inflate(
					R.layout.tk_item_vp_exam_point_details, null);
		}
		TestingDetailsItemView view = (TestingDetailsItemView) old;
		// Listener and total are reset on each bind because a reused view may come from another
		// position.
		view.setUIEventListener(listener);
		view.setTotalCount(items.size());
		view.bindData(items.get(position), position);
		return old;
	}

	@Override
	public int getCount() {
		return null == items ? 0 : items.size();
	}

	@Override
	public void onPageSelected(int position) {

	}

}
