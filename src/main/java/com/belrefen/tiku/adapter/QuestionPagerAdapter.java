/*
 * Splits a report's question list into pages of 20 and shows each page as a grid of answer cells,
 * with answers shown and unanswered questions marked as wrong. Tapping a cell writes the whole
 * list and the chosen index into the primary ExamState and asks the host fragment to open the exam
 * page.
 */
package com.belrefen.tiku.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.fragment.ReportFragment;
import com.belrefen.tiku.model.Question;

import java.util.ArrayList;
import java.util.List;

public class QuestionPagerAdapter extends PagerAdapter implements
		AdapterView.OnItemClickListener {

	private final List<Question> items;
	private ReportFragment host;
	private LayoutInflater inflater;

	public QuestionPagerAdapter(List<Question> items, ReportFragment host) {
		this.items = items;
		this.host = host;

		this.inflater = LayoutInflater.from(host.getActivity());
	}

	private void openQuestion(List<Question> questions, int selected) {
		// Fields are set before notifyActivity so the receiving screen reads the new questions and
		// index.
		ExamState.getInstance().selectedIndex = selected;
		ExamState.getInstance().state = 130;
		ExamState.getInstance().questions = questions;
		ExamState.getInstance().action = 78;
		ExamState.pendingAction = 103;
		host.notifyActivity((short) 5);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {

		int step = 20;

		// Ceiling division: 45 questions give 2 full pages plus 1 partial, so 3 pages; 40 give
		// exactly 2; an empty list gives 0.
		return items.size() % step == 0 ? items.size() / step : items.size()
				/ step + 1;

	}

	List<Question> pageItems;

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.report_pager_gridview, container,
				false);
		GridView gv = (GridView) view.findViewById(R.id.tk_report_grid);

		int rowOfpage = 20;

		// Replaced on each call, so it holds only the most recently created page.
		pageItems = new ArrayList<Question>();

		for (int i = 0; i < rowOfpage; i++) {
			// Guards the last page: on page 2 of 45 questions, indexes 40 to 44 are taken and 45
			// to 59 are skipped.
			if (position * rowOfpage + i < items.size()) {
				Question item = items.get(position * rowOfpage + i);
				pageItems.add(item);
			}

		}
		SubmitGridAdapter adapter = new SubmitGridAdapter(pageItems);
		gv.setAdapter(adapter);

		adapter.setShowAnswer(true);
		adapter.setUndoAsWrong(true);

		gv.setAdapter(adapter);

		gv.setOnItemClickListener(this);

		gv.setSelector(R.color.transparent);
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = parent.getItemAtPosition(position);

		if (null != item && item instanceof Question) {
			Question cur = (Question) item;
			// The index comes from the question's getPartNum() rather than the grid position,
			// which restarts at 0 on every page, and the full list is passed so the exam page can
			// move across all pages.
			openQuestion(items, cur.getPartNum());
		}
	}

}
