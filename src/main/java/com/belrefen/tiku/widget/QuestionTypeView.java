/*
 * Inflates the question-type tile layout into this view and shows a QuestionType's name, its count
 * and a divider in the item's color. The color must already be set on the item when setType is
 * called, as QuestionTypeContainer does.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.QuestionType;

public class QuestionTypeView extends LinearLayout {
	protected Context context;
	private TextView nameText;
	private TextView numText;
	private View divider;

	public QuestionTypeView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		LayoutInflater.from(this.context).inflate(
				R.layout.tk_view_question_type, this);
		nameText = (TextView) this.findViewById(R.id.tk_qt_name_text);
		numText = (TextView) this.findViewById(R.id.tk_qt_num_text);

		divider = this.findViewById(R.id.tk_qt_divide_view);
	}
	
	/**
	 * set one question type
	 */
	public void setType(QuestionType item){
		nameText.setText(item.getName());
		// The count is made into text by concatenation, because an int passed to setText would be
		// read as a string resource id.
		numText.setText(item.getCount()+"");
		divider.setBackgroundColor(item.getColor()); 
	}
}
