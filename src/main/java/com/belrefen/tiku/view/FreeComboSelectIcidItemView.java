/*
 * Renders one selectable chapter row: bindData copies a Chapter's title, number and selected flag
 * into the text and check views. A tap anywhere on the row flips that flag on the bound Chapter
 * object itself and mirrors it on the check icon, so whoever holds the Chapter list reads the
 * choice straight from the models, with no callback involved.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Chapter;
import com.belrefen.util.ui.view.AbsLinearLayout;

/**
 * @category 选择章节项
 */

public class FreeComboSelectIcidItemView extends AbsLinearLayout implements View.OnClickListener {

	private Chapter item;

	private TextView titleView, countView;
	private ImageView checkView;

	public FreeComboSelectIcidItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.tk_item_text);
		countView = (TextView) findViewById(R.id.tk_item_count);
		checkView = (ImageView) findViewById(R.id.tk_item_img);

		// The whole row is the click target, not only the check icon.
		setOnClickListener(this);
	}

	@Override
	protected void release() {

	}

	@Override
	protected void bindData(Object obj) {
		item = (Chapter) obj;
		titleView.setText(item.getTitle());
		countView.setText(item.getNum() + "");
		checkView.setSelected(item.isSelected());
	}

	@Override
	public void onClick(View v) {
		// The new state is taken from the model rather than from the icon, so the Chapter and the
		// icon always end up agreeing.
		boolean b = !item.isSelected();
		item.setSelected(b);
		checkView.setSelected(b);
	}

}
