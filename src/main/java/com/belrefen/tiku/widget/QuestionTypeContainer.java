/*
 * Shows a horizontally scrolling strip of question-type tiles, one QuestionTypeView per
 * QuestionType, each tinted with a color looked up by its type number. setTypes rebuilds the whole
 * strip and writes each item's color into the item before the tile reads it. It also gives every
 * tile its own click listener. Clicks update the shared selectedType and notify the registered
 * OnItemChangeListener only when the type actually changes.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.belrefen.common.stat.CommonUtils;
import com.belrefen.tiku.model.QuestionType;

import java.util.List;

public class QuestionTypeContainer extends HorizontalScrollView {
	protected Context context;
	/**
	 * Maps a type number to a color int. Key 0 holds the value given to any type without its own
	 * entry.
	 */
	private SparseIntArray colorMap;
	private LinearLayout typeLayout;
	/**
	 * Type of the last clicked tile, starting at 0. setSelectedType only overwrites this value and
	 * changes no tile view.
	 */
	private int selectedType = 0;
	private OnItemChangeListener itemChangeListener;

	private class TypeClickListener implements OnClickListener {

		private QuestionType item;

		public TypeClickListener(QuestionType item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// Clicking the tile whose type is already selected does nothing, so the listener fires
			// only on a change. A type set through setSelectedType counts as selected here too.
			if (selectedType != item.getType()) {
				selectedType = item.getType();
				if (itemChangeListener != null) {
					itemChangeListener.onItemChanged(
							QuestionTypeContainer.this, item);
				}
			}
		}

	}

	public QuestionTypeContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public QuestionTypeContainer(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		colorMap = new SparseIntArray();
		colorMap.put(1, 0xff5db4df);
		colorMap.put(2, 0xffd4b684);
		colorMap.put(3, 0xffe47768);
		colorMap.put(4, 0xffb6b1e7);
		colorMap.put(5, 0xfffead60);
		colorMap.put(6, 0xff84d4bf);
		colorMap.put(7, 0xffffd41f);

		// fallback color for unknown types
		colorMap.put(0, 0xff000000);
		
		typeLayout = new LinearLayout(this.context);
		typeLayout.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		typeLayout.setLayoutParams(lp);
		typeLayout.setBackgroundColor(0XFFF2F2F2);
		setBackgroundColor(0xffffffff);
		addView(typeLayout);
	}

	/**
	 * Returns the map itself, so edits made through it change the colors given out by later
	 * setTypes calls.
	 */
	public SparseIntArray getColorMap() {
		return colorMap;
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		itemChangeListener = listener;
	}

	public void setSelectedType(int type) {
		selectedType = type;
	}

	/**
	 * set Types
	 */
	public void setTypes(List<QuestionType> types) {
		// Removes every earlier tile and separator, so each call fully replaces the strip. A null
		// or empty list leaves the strip empty.
		typeLayout.removeAllViews();
		Point p = CommonUtils.getScreenSize(context);
		// Tile width fits four and a half tiles across the screen after three 2 dp gaps. Example:
		// a 1080 px screen where 2 dp is 6 px gives (1080 - 18) / 4.5 = 236 px.
		int width = (int) ((p.x - CommonUtils.dp2px(context, 2) * 3) / 4.5);
		if (types != null && types.size() > 0) {
			int size = types.size();
			int type = 0;

			for (int i = 0; i < size; i++) {
				QuestionType item = types.get(i);

				type = item.getType();
				// Type numbers missing from the map get the key-0 entry.
				int color = colorMap.get(type, colorMap.get(0));
				QuestionTypeView qt = new QuestionTypeView(context);
				// The color is stored in the model item itself, before setType reads it back for
				// the tile.
				item.setColor(color);
				qt.setType(item);
				qt.setOnClickListener(new TypeClickListener(item));

				// A 2 dp separator goes before every tile except the first, and one more follows
				// the last, so n tiles get n separators.
				if (i > 0) {
					View v = new View(context);
					v.setBackgroundColor(0xFFF2F2F2);

					FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
							CommonUtils.dp2px(context, 2),
							FrameLayout.LayoutParams.MATCH_PARENT);
					typeLayout.addView(v, flp);
				}

				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						width, FrameLayout.LayoutParams.MATCH_PARENT);
				typeLayout.addView(qt, lp);
			}
			View v = new View(context);
			v.setBackgroundColor(0xFFF2F2F2);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
					CommonUtils.dp2px(context, 2),
					LayoutParams.MATCH_PARENT);
			typeLayout.addView(v, flp);
		}
	}

	public interface OnItemChangeListener {
		void onItemChanged(QuestionTypeContainer v, QuestionType item);
	}
}
