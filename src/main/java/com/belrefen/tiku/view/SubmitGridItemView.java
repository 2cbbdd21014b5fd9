/*
 * Renders one numbered cell of the answer sheet as a read-only OptionButton. The cell is coloured
 * either by answering progress or by result. The mode comes from setShowAnswer and setUndoAsWrong,
 * which must be called before binding.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.widget.OptionButton;
import com.belrefen.util.ui.view.AbsRelativeLayout;

/**
 * @category 交卷时答题卡单个题号view
 */

public class SubmitGridItemView extends AbsRelativeLayout {

	private OptionButton optionButton;
	private boolean showAnswer, undoAsWrong = false;

	public SubmitGridItemView(Context context) {
		super(context);
	}

	public SubmitGridItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SubmitGridItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initViews() {
		optionButton = (OptionButton) findViewById(R.id.tk_item_option);
		optionButton.setReadOnly(true);
	}

	@Override
	protected void release() {
	}

	@Override
	protected void bindData(Object obj) {
		Question q = (Question) obj;
		// Part numbers are zero-based, so a partNum of 0 is shown as 1.
		optionButton.setText((q.getPartNum() + 1) + "");
		// Answer mode shows status 16 with a result of 0 for unanswered questions, unless
		// undoAsWrong is set; otherwise it uses the question's result.
		if (showAnswer) {
			optionButton.setStatus(16);

			int result = 0;
			if (!(undoAsWrong || q.hasContent())) {
				result = 0;
			} else {
				result = q.getResult();
			}
			optionButton.setCheckedStatus(result);
		} else {
			optionButton.setStatus(8);

			// Progress mode uses status 8. An unanswered question gives 1, an answered question
			// that is not hidden gives 2, and an answered hidden question keeps 0.
			int result = 0;
			if (!q.hasContent()) {
				result = 1;
			} else if (!q.isHidden()) {
				result = 2;
			}
			optionButton.setCheckedStatus(result);
		}
	}

	public void setShowAnswer(boolean showAnswer) {
		this.showAnswer = showAnswer;
	}

	/**
	 * This only affects answer mode: when it is set, unanswered questions also take their
	 * getResult value.
	 */
	public void setUndoAsWrong(boolean undoAsWrong) {
		this.undoAsWrong = undoAsWrong;
	}
}
