/*
 * A horizontally scrolling row of text tabs held in one inner LinearLayout. setTabs and
 * setMockTabs rebuild the row, and addTab styles each tab from the current colors, text size,
 * padding and style flag, so those setters only affect tabs added later. A click selects the tab,
 * updates currentItem, scrolls the tab toward the center and notifies OnTabChangeListener.
 * setCurrentItem alone changes the selection without scrolling or notifying.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.common.stat.AppConfig;
import com.belrefen.tiku.R;

public class TabScroller extends HorizontalScrollView {

	private int currentItem;
	protected Context context;
	private int colorDefault;
	private int colorSelected;

	/**
	 * Tab padding and margins stay 0, since no method here assigns them.
	 */
	private int paddingH;
	private int paddingV;
	private int marginH;
	private int marginV;
	private int textSize = 16;
	private int tabBackgroundRes;

	private LinearLayout tabContainer;

	private OnTabChangeListener tabChangeListener;

	/**
	 * When true, addTab uses the fixed mock tab look instead of the color, padding and margin
	 * fields.
	 */
	private Boolean mockStyle = false;
	public TabScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public TabScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TabScroller(Context context) {
		this(context, null);
	}

	/**
	 * Returns the scroll offset that puts the middle of the tab at position under the middle of
	 * this view. positionOffset moves that point by half the widths of this tab and the next.
	 * Example: a tab at left 300 with width 100 in a 720 px view at offset 0 gives 300 + 50 - 360
	 * = -10, which HorizontalScrollView.scrollTo clamps to 0.
	 */
	private int computeScrollX(int position, float positionOffset) {
		View selectedChild = tabContainer.getChildAt(position);
		View nextChild = (position + 1) < getChildCount() ? tabContainer
				.getChildAt(position + 1) : null;
		int selectedWidth = selectedChild != null ? selectedChild.getWidth()
				: 0;
		int nextWidth = nextChild != null ? nextChild.getWidth() : 0;

		return selectedChild.getLeft()
				+ (int) ((selectedWidth + nextWidth) * positionOffset * 0.5f)
				+ selectedChild.getWidth() / 2 - getWidth() / 2;
	}

	private void initView(Context context) {
		this.context = context;

		tabContainer = new LinearLayout(this.context);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(tabContainer, lp);
		// Fill viewport stretches the tab row to at least the width of this view, even when the
		// tabs are narrower.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setScrollX(0);

	}

	class TabClickListener implements OnClickListener {

		private int position;

		public TabClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
				// The clicked view is selected at once. Clicking the current tab stops here, with
				// no scrolling and no callback.
				v.setSelected(true);
				if (currentItem != position) {
				setCurrentItem(position);
				TabScroller.this.scrollTo(
						computeScrollX(position, 0f),
						0);
				if (tabChangeListener != null) {
					tabChangeListener.onTabChanged(TabScroller.this, position);
				}
			}
		}
	}

	private void addTab(String text, int pos) {
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

		// State lists are matched in order and the empty set matches any state, so it must stay
		// last. Pressed or selected tabs use colorSelected, and all others use colorDefault.
		int colors[] = { colorSelected, colorSelected, colorDefault };
		int states[][] = { { android.R.attr.state_pressed },
				{ android.R.attr.state_selected }, {} };

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (mockStyle) {
			tv.setBackgroundResource(R.drawable.sel_mocklist_tabscroller_tab_bg);
			// Mock tabs use dp values scaled by AppConfig density: 8 dp bottom padding, 33 dp side
			// margins and 17 dp top and bottom margins, with white text.
			tv.setPadding(0, 0, 0, (int)(8 * AppConfig.density));
			tv.setTextColor(getResources().getColor(R.color.white));
			lp.leftMargin = lp.rightMargin = (int)(33 * AppConfig.density);
			lp.topMargin = lp.bottomMargin = (int)(17 * AppConfig.density);
		} else {
			tv.setTextColor(new ColorStateList(states, colors));
			tv.setPadding(paddingH, paddingV, paddingH, paddingV);
			lp.leftMargin = lp.rightMargin = marginH;
			lp.topMargin = lp.bottomMargin = marginV;
			// With the default value of 0, setBackgroundResource(0) removes any background.
			if (tabBackgroundRes >= 0) {
				tv.setBackgroundResource(tabBackgroundRes);
			}
		}

		// A newly built row always starts with its first tab shown as selected.
		if (pos == 0) {
			tv.setSelected(true);
		}

		tv.setText(text);
		tv.setOnClickListener(new TabClickListener(pos));
		tabContainer.addView(tv, lp);
	}

	/**
	 * set mock title tabs
	 */
	public void setMockTabs(String[] titles, Boolean mockLines) {
		mockStyle = mockLines;
		tabContainer.removeAllViews();
		if (titles != null && titles.length > 0) {
			for (int i = 0, len = titles.length; i < len; i++) {
				addTab(titles[i], i);
			}
		}
	}
	
	public int getCurrentItem() {
		return currentItem;
	}

	public void setColorDefault(int colorDefault) {
		this.colorDefault = colorDefault;
	}

	public void setColorSelected(int colorSelected) {
		this.colorSelected = colorSelected;
	}

	/**
	 * Selects only the child at currentItem and clears all the others. An index outside the row
	 * leaves no tab selected.
	 */
	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
		int count = tabContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = tabContainer.getChildAt(i);
			v.setSelected(currentItem == i);
		}
	}

	public void setOnTabChangeListener(OnTabChangeListener l) {
		tabChangeListener = l;
	}

	public void setTabs(String[] titles) {
		tabContainer.removeAllViews();
		if (titles != null && titles.length > 0) {
			for (int i = 0, len = titles.length; i < len; i++) {
				addTab(titles[i], i);
			}
		}
	}

	public void setTextSize(int sizeDp) {
		textSize = sizeDp;
	}

	public interface OnTabChangeListener {
		void onTabChanged(TabScroller v, int pos);
	}
}
