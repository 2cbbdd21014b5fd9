/*
 * A horizontal strip of equal-width text tabs, one of which is selected. showTabs rebuilds every
 * child from a string array and binds each tab's click listener to its position. The chosen index
 * is kept in selectedIndex and mirrored in each child's selected state, which switches its
 * background and text colour. A click goes through setSelectionIndex and then notifies the
 * listener, while calling setSelectionIndex directly notifies no one.
 */
package com.belrefen.common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 横向排布的tab标签列表
 */
public class TabBar extends LinearLayout {

	/**
	 * tab item选择事件
	 */
	public interface OnTabCheckedChangeListener {
		/**
		 * 选中
		 * @param tab
		 *            事件来源标签{@link TabBar}
		 * @param checkedIndex
		 *            选中项的索引
		 */
		public void onTabChecked(TabBar tab, int checkedIndex);
	}

	/**
	 * 上下文对象
	 */
	protected Context context;

	/**
	 * 普通背景色
	 */
	private int normalBackgroundColor = 0xffededed;
	/**
	 * 选中背景色
	 */
	private int selectedBackgroundColor = Color.WHITE;

	/**
	 * 普通文本颜色
	 */
	private int normalTextColor = 0xff989898;

	/**
	 * 选中文本色
	 */
	private int selectedTextColor = 0xff9a9a9a;

	/**
	 * 当前选择项索引
	 */
	private int selectedIndex;

	/**
	 * 标签item选择事件
	 */
	private OnTabCheckedChangeListener listener;

	public TabBar(Context context) {
		super(context);
		init(context);
	}

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TabBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 初始化
	 * @param context
	 */
	private void init(Context context) {
		this.context = context;
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * 添加一个tabItem
	 * @param text
	 * @param tabIndex
	 * @param selectedIndex
	 */
	private void addTab(String text, int tabIndex, int selectedIndex) {
		// The selected flag set below is what picks the selected or normal colours built into
		// ItemView.
		ItemView tab = new ItemView(context);
		tab.setText(text);
		tab.setOnClickListener(new TabClickListener(tabIndex));
		tab.setSelected(selectedIndex == tabIndex);
		// A width of 0 with weight 1 splits the width equally, and -1 fills the parent's height;
		// three tabs in a 300px bar get 100px each.
		LayoutParams params = new LayoutParams(0, -1);
		params.weight = 1;
		this.addView(tab, params);
	}

	/**
	 * 水平内边距，当前不做任何处理
	 * @param padding
	 */
	public void setHorizontalPadding(int padding) {
	}

	/**
	 * 添加标签
	 * @param ids
	 *            标签文本
	 * @param displayIndex
	 *            默认选中索引
	 */
	public void showTabs(String[] ids, int displayIndex) {
		// A null or empty array returns early and leaves the current tabs in place.
		if (ids == null || ids.length <= 0) {
			return;
		}
		// 如果索引超出范围则重置为0
		if (displayIndex < 0 || displayIndex >= ids.length) {
			// For example, three labels with index 5 select the first tab.
			displayIndex = 0;
		}
		this.removeAllViews();
		// The index is stored without calling the listener.
		selectedIndex = displayIndex;
		for (int i = 0; i < ids.length; ++i) {
			addTab(ids[i], i, displayIndex);
		}
	}
	
	/**
	 * 设置标签
	 * @param ids
	 */
	public void setTabs(String[] ids) {
		showTabs(ids, 0);
	}

	class ItemView extends TextView {

		@SuppressWarnings("deprecation")
		public ItemView(Context context) {
			super(context);
			this.setGravity(Gravity.CENTER);
			// The selected state is added before the empty state set, because the empty set
			// matches every state; in the other order selected tabs would never show their colour.
			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(new int[] { android.R.attr.state_selected },
					new ColorDrawable(selectedBackgroundColor));
			drawable.addState(new int[] {},
					new ColorDrawable(normalBackgroundColor));
			this.setBackgroundDrawable(drawable);
			int[][] states = new int[][] { new int[] { android.R.attr.state_selected }, new int[] {} };
			int[] colors = new int[] { selectedTextColor, normalTextColor };
			ColorStateList csl = new ColorStateList(states, colors);
			this.setTextColor(csl);
		}
	}

	// 当前选中的标签索引
	public int getCurrentDisplayIndex() {
		return selectedIndex;
	}

	/**
	 * 设置标签事件
	 * @param listener
	 */
	public void setOnTabCheckedChangeListener(OnTabCheckedChangeListener listener) {
		this.listener = listener;
	}

	class TabClickListener implements View.OnClickListener {

		private int tabIndex;

		/**
		 * @param index
		 *            事件归属标签索引
		 */
		public TabClickListener(int index) {
			this.tabIndex = index;
		}

		@Override
		public void onClick(View v) {
			// Clicking the tab that is already selected does nothing and fires no event.
			if (selectedIndex != tabIndex) {
				setSelectionIndex(tabIndex);
				if (listener != null) {
					listener.onTabChecked(TabBar.this, tabIndex);
				}
			}
		}
	}

	/**
	 * <p>
	 * 设置选中项
	 * </p>
	 * <p>
	 * 不会触发 {@link OnTabCheckedChangeListener}
	 * </p>
	 * 
	 * @param index
	 */
	public void setSelectionIndex(int index) {
		// Every child must be an ItemView for the cast below. An index with no matching tab stores
		// the value but leaves every tab unselected.
		if (selectedIndex != index) {
			selectedIndex = index;
			final int count = this.getChildCount();
			for (int i = 0; i < count; ++i) {
				ItemView view = (ItemView) getChildAt(i);
				view.setSelected(i == index);
			}
		}
	}

}
