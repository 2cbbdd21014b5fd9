/*
 * Base for pagers whose reported page count can be enlarged so that subclasses wrap positions.
 */
package com.belrefen.home.adapter;

import android.support.v4.view.PagerAdapter;

public abstract class BasePagerAdapter extends PagerAdapter {

	private boolean looping;

	public abstract int getItemCount();

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	@Override public final int getCount() {
		int count = getItemCount();
		// With looping false, any non-empty list reports Integer.MAX_VALUE; with looping true, the
		// real count.
		if (!looping) {
			if (count == 0) {
				count = 0;
			} else {
				count = Integer.MAX_VALUE;
			}
		}
		return count;
	}

}
