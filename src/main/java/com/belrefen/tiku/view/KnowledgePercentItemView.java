/*
 * Extends the knowledge row by putting the rate in front of the title, and can replace the
 * position-based tag colour with a uniform fill.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

/**
 * @category 知识点薄弱项（带百分比）
 */

public class KnowledgePercentItemView extends KnowledgeItemView {

	private boolean plainStyle;

	public KnowledgePercentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void bindData(Object obj) {
		super.bindData(obj);
		if (item != null) {
			// This runs after the parent's bindData, so this text replaces the parent's. A rate of
			// 35 and title T become "35%" on the first line and T on the second.
			titleView.setText(item.getRate() + "%\n" + item.getTitle());

			if (plainStyle) {
				GradientDrawable dra = new GradientDrawable();
				dra.setShape(GradientDrawable.OVAL);
				if (position % COLORS.length == 0) {
					dra.setStroke(3, COLORS[3]);
				}
				dra.setColor(COLORS[0]);
				dra.setCornerRadius(4);
				tagView.setBackgroundDrawable(dra);
			}
		}
	}

}
