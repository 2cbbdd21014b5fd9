/*
 * Draws one CatalogNode row in a chapter list. Leaf rows get connector views above and below plus
 * a spacer; group rows get a rounded background and a divider chosen from the list position and
 * the node's index. The public position and isLast fields are read during bindData, so the list
 * must set them before binding. A click sends event 0x82 with the bound node to the listener, and
 * updateBackgroundForIndex re-styles the row when its state changes later.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.CatalogNode;
import com.belrefen.util.ui.view.AbsLinearLayout;

/**
 * 
 * 章节列表中Item项的自定义View
 * 
 * 
 */
public class ChapterItemView extends AbsLinearLayout implements
		View.OnClickListener {

	private CatalogNode chapter;
	private LinearLayout spaceLayout;
	private TextView titleText; // 标题
	private TextView topicNumText; // 题目数量
	/**
	 * Written by the list before each bind and read only in bindData.
	 */
	public int position;
	public boolean isLast;
	private View topView;
	private View buttonView;
	private View chapterLine;

	public ChapterItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		spaceLayout = (LinearLayout) findViewById(R.id.tk_space);
		titleText = (TextView) findViewById(R.id.tk_chapter_title);
		topicNumText = (TextView) findViewById(R.id.tk_topic_num_text);
		topView = findViewById(R.id.rb_top);
		buttonView = findViewById(R.id.rb_button);
		chapterLine = findViewById(R.id.item_chapter_line);

		View iv_bg = findViewById(R.id.iv_can_do);
		// The marker circle is built in code as an oval filled with the app main color.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(getResources().getColor(R.color.app_main_color));
		iv_bg.setBackgroundDrawable(drawable);

	}

	@Override
	protected void bindData(Object data) {
		chapter = (CatalogNode) data;
		titleText.setText(chapter.getName());
		String levelNum = "";
		// Worked example: level 3 with total 10 shows "3/10"; level 0 shows just "10".
		if (chapter.getLevel() > 0) {
			levelNum = chapter.getLevel() + "/";
		}
		levelNum += chapter.getTotal() + "";
		topicNumText.setText(levelNum);

		if (chapter.isLeaf()) {
			titleText.setTextSize(15f);
			// Connectors are shown first, then hidden for first and last rows, so a recycled
			// view does not keep views hidden by an earlier bind.
			topView.setVisibility(View.VISIBLE);
			buttonView.setVisibility(View.VISIBLE);
			// This check uses this class's own position field, so rows 0 and 1 hide the lower
			// connector. The top-connector check below reads the superclass position instead.
			if (position <= 1) {
				buttonView.setVisibility(View.INVISIBLE);
			}
			spaceLayout.setVisibility(View.VISIBLE);
			if (super.position == 0) {
				topView.setVisibility(View.INVISIBLE);
			}

			if (isLast) {
				buttonView.setVisibility(View.INVISIBLE);
			}

			// The last leaf takes the bottom-rounded background; every other leaf takes the middle
			// one.
			if (isLast) {
				this.setBackgroundResource(R.drawable.sel_pick_item_last_bg);
			} else {
				this.setBackgroundResource(R.drawable.sel_pick_item_middle_bg);
			}

		} else {
			spaceLayout.setVisibility(View.GONE);
			chapterLine.setVisibility(View.VISIBLE);
			// For non-leaf nodes, index 1 means a single-item group; otherwise the list position equal
			// to index-1 marks the last row, which drops its divider line.
			if (chapter.index == 1) {
				this.setBackgroundResource(R.drawable.sel_pick_item_one_bg);
			} else {
				// Example with index 4: position 3 gets the last background and no divider,
				// position 0 gets the first background, and others get the middle one. An index of
				// 0 or less never picks the last style.
				if (chapter.index > 1) {
					if (super.position == (chapter.index - 1)) {
						this.setBackgroundResource(R.drawable.sel_pick_item_last_bg);
						chapterLine.setVisibility(View.GONE);
					} else {
						if (super.position == 0) {
							this.setBackgroundResource(R.drawable.sel_pick_item_first_bg);
						} else {
							this.setBackgroundResource(R.drawable.sel_pick_item_middle_bg);
						}
					}
				} else {
					if (super.position == 0) {
						this.setBackgroundResource(R.drawable.sel_pick_item_first_bg);
					} else {
						this.setBackgroundResource(R.drawable.sel_pick_item_middle_bg);
					}
				}
			}

		}
	}

	/**
	 * Acts only when cur equals index-1; for index 3, that means cur 2. Active restores the middle
	 * look and divider, and inactive returns to the one-item or last style without the divider. It
	 * reads the bound node, so bindData must already have run.
	 */
	public void updateBackgroundForIndex(boolean isActive, int cur) {
		if (cur == chapter.index - 1) {
			if (isActive) {
				this.setBackgroundResource(R.drawable.sel_pick_item_middle_bg);
				chapterLine.setVisibility(View.VISIBLE);
			} else {
				if (chapter.index == 1) {
					this.setBackgroundResource(R.drawable.sel_pick_item_one_bg);
				} else {
					this.setBackgroundResource(R.drawable.sel_pick_item_last_bg);
				}
				chapterLine.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void release() {
	}

	@Override
	public void onClick(View v) {
		// Nothing is sent while no listener is set.
		if (listener != null) {
			listener.onEvent((short) 0x82, chapter);
		}
	}

}
