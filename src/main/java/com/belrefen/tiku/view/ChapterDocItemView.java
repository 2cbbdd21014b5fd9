/*
 * Displays a CatalogNode's name as a single line of text in a document list row.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.CatalogNode;
import com.belrefen.util.ui.view.AbsLinearLayout;

public class ChapterDocItemView extends AbsLinearLayout {

	public ChapterDocItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private TextView titleText;

	@Override
	protected void initViews() {
		titleText = (TextView) findViewById(R.id.tk_doc_title);
	}

	@Override
	protected void bindData(Object data) {
		CatalogNode ch = (CatalogNode) data;
		titleText.setText(ch.getName());
	}

	@Override
	protected void release() {
	}

}
