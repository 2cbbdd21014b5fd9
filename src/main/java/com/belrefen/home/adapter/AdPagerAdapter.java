/*
 * Supplies ad banner pages for a ViewPager from a list of links, inflating one ADItemView per page
 * and wiring each to a shared listener.
 */
package com.belrefen.home.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.belrefen.home.model.HomeData.HomeLink;
import com.belrefen.home.view.ADItemView;
import com.belrefen.util.ui.listener.CalendarListener;
import com.ixberix.tiku.yhzp.R;

import java.util.List;

/**
 * 轮播广告
 */
public class AdPagerAdapter extends BasePagerAdapter {
	private List<HomeLink> items;
	private CalendarListener eventListener;

	public AdPagerAdapter(List<HomeLink> imgs) {
		items = imgs;
	}

	@Override public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override public Object instantiateItem(ViewGroup container, int position) {
		ADItemView adItemView = (ADItemView) View.inflate(container.getContext(),
				R.layout.home_item_ad, null);
		// The listener is read when a page is inflated, so setEventListener must be called before
		// pages are created.
		adItemView.setUIEventListener(eventListener);
		// Maps the large virtual positions from BasePagerAdapter back onto real items: with 5
		// links, position 12 shows item 2.
		position = position % items.size();
		adItemView.bindData(items.get(position), position);
		container.addView(adItemView);
		return adItemView;
	}

	@Override public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so identity is the match test.
		return view == object;
	}

	public void setEventListener(CalendarListener eventListener) {
		this.eventListener = eventListener;
	}
}
