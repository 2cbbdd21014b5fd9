/*
 * Shows the definition text of one Question.KnowledgePoint in a single TextView.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.common.stat.CommonUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.ui.view.AbsLinearLayout;

/**
 * @category 知识点列表项
 */

public class TagItemView extends AbsLinearLayout {

	private TextView textView;

	public TagItemView(Context context) {
		super(context);
	}

	public TagItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initViews() {
		textView = (TextView) findViewById(R.id.tk_tag_content);
	}

	@Override
	protected void release() {
	}

	@Override
	protected void bindData(Object obj) {
		Question.KnowledgePoint kp = (Question.KnowledgePoint) obj;
		// When CommonUtils.isNullOrEmpty reports the definition as null or empty, the text is
		// cleared explicitly, so a reused row does not keep the previous point's definition.
		if (!CommonUtils.isNullOrEmpty(kp.getDefinition())) {
			textView.setText(kp.getDefinition());
		} else {
			textView.setText("");
		}
	}
}
