/*
 * Draws one knowledge-point row. It has an oval tag tinted from a six-entry palette according to
 * list position, the point's title, and an optional action button. A click on that button hands
 * the bound KnowledgeRate to the listener as event 1.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.ExerciseReport;
import com.belrefen.util.ui.view.AbsLinearLayout;

/**
 * @category 知识点薄弱项列表
 */

public class KnowledgeItemView extends AbsLinearLayout implements View.OnClickListener {

	protected static final int[] COLORS = new int[] { 0xFFFFFFFF, 0xFFFFE98F,
			0xFFFFD949, 0xFFFFCB00, 0xFFFEB900, 0xFFFEB000 };

	protected ExerciseReport.KnowledgeRate item;

	protected TextView titleView;
	protected View tagView;
	private Button actionButton;

	public KnowledgeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		tagView = findViewById(R.id.tk_item_tag);
		titleView = (TextView) findViewById(R.id.tk_knowledge_title_text);
		actionButton = (Button) findViewById(R.id.tk_knowledge_btn);
		// The button may be absent from the layout, so the click hookup is skipped when it is not
		// found.
		if (actionButton != null) {
			actionButton.setOnClickListener(this);
		}
	}

	@Override
	protected void release() {

	}

	@Override
	protected void bindData(Object obj) {
		item = (ExerciseReport.KnowledgeRate) obj;
		GradientDrawable dra = new GradientDrawable();
		dra.setShape(GradientDrawable.OVAL);
		// The palette cycles with position: position 7 gives 7 % 6 = 1 and fills with COLORS[1].
		// Positions 0, 6 and 12 give index 0 and also get a 3-pixel outline in COLORS[3].
		if (position % COLORS.length == 0) {
			dra.setStroke(3, COLORS[3]);
		}
		dra.setColor(COLORS[position % COLORS.length]);
		dra.setCornerRadius(4);
		tagView.setBackgroundDrawable(dra);
		titleView.setText(item.getTitle());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tk_knowledge_btn && listener != null) {
			listener.onEvent((short) 1, item);
		}
	}

}
