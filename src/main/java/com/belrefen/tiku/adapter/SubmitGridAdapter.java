/*
 * Shows questions as grid cells through SubmitGridItemView, passing two display flags to each cell
 * when it is bound.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.view.SubmitGridItemView;

import java.util.List;

public class SubmitGridAdapter extends BaseListAdapter<Question> {

	private boolean showAnswer;
	private boolean undoAsWrong = false;

	public SubmitGridAdapter(List<Question> items) {
		super(items);
	}

	@Override
	protected int getLayoutId(int type) {
		return R.layout.tk_item_submit_grid;
	}

	@Override
	protected void bindView(View v, int position) {
		SubmitGridItemView item = (SubmitGridItemView) v;
		// Flags are applied on every bind, so changing them affects cells bound afterwards;
		// showAnswer and undoAsWrong both default to false.
		item.setShowAnswer(showAnswer);
		item.setUndoAsWrong(undoAsWrong);
		item.bindData(items.get(position), position);

	}

	public void setShowAnswer(boolean showAnswer) {
		this.showAnswer = showAnswer;
	}

	public void setUndoAsWrong(boolean undoAsWrong) {
		this.undoAsWrong = undoAsWrong;
	}

}
