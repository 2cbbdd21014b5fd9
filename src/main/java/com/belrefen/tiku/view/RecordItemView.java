/*
 * Shows one history question's content as text in a single TextView.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.ui.view.AbsLinearLayout;

/**
 * @category 试题历史
 */
public class RecordItemView extends AbsLinearLayout {

	private TextView textView;

	public RecordItemView(Context context) {
		super(context);
	}

	public RecordItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		textView = (TextView) findViewById(R.id.tk_record_item_text);
	}

	@Override
	protected void release() {
	}

	@Override
	protected void bindData(Object obj) {
		// The bound object must be a Question; any other type throws ClassCastException at this
		// cast.
		Question q = (Question) obj;
		// Literal "&nbsp;" entities are removed from the content rather than turned into spaces.
		textView.setText(q.getContent().replace("&nbsp;", ""));
	}

}
