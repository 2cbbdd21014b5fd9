/*
 * Shows one question-type section of the answer sheet: a type title and a grid of question cells
 * backed by SubmitGridAdapter. Tapping a cell writes that question's part number into the shared
 * ExamState singleton and then fires event 129. The event carries no payload, so the listener must
 * read the chosen question from ExamState, which is why the write comes first.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrefen.common.ui.ScrollLessGridView;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.SubmitGridAdapter;
import com.belrefen.tiku.cache.QuestionCache;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.ui.view.AbsLinearLayout;

import java.util.List;

/**
 * @category 答题卡列表项
 */

public class SubmitListItemView extends AbsLinearLayout implements
		AdapterView.OnItemClickListener {

	private TextView titleView;
	private ScrollLessGridView gridView;
	private List<Question> items;

	public SubmitListItemView(Context context) {
		super(context);
	}

	public SubmitListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SubmitListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.tk_question_type_text);
		gridView = (ScrollLessGridView) findViewById(R.id.tk_item_grid);
		gridView.setOnItemClickListener(this);
	}

	@Override
	protected void release() {

	}

	@Override
	protected void bindData(Object obj) {

	}

	public void bindItems(List<Question> items, int type) {
		// Data comes in through bindItems, not bindData. The children are looked up on the first
		// call, and the inherited initialized flag stops that from repeating. A new adapter is
		// built on every call.
		if (!initialized) {
			initViews();
			initialized = true;
		}
		this.items = items;
		titleView.setText(QuestionCache.getQuestionTypeName(type));
		SubmitGridAdapter adapter = new SubmitGridAdapter(this.items);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long itemId) {
		// The grid position indexes the list passed to the most recent bindItems call.
		Question q = items.get(position);
		ExamState.getInstance().selectedIndex = q.getPartNum();
		if (listener != null) {
			listener.onEvent((short) 129);
		}
	}

}
