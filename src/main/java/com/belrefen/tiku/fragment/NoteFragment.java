/*
 * Shows the notes attached to the current exam question as a list that loads page by page, with
 * pull to refresh at the top and pull for more at the bottom. onInit sets up the empty view, the
 * list and a text button in the title bar, then loads page 1, or closes the screen when ExamState
 * has no current question. onResult fills or extends the adapter and moves pageIndex on. It also
 * sets the button to add or edit, depending on whether the first note is finished, and keeps that
 * note in the static editingNote. onResume reads the static pendingNote: it either retitles
 * editingNote or inserts the pending note at the top, and then clears it.
 */
package com.belrefen.tiku.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.common.framework.EmptyView;
import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.NoteListAdapter;
import com.belrefen.tiku.model.ProgressState;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.paper.NoteListRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.List;

public class NoteFragment extends TitleBarFragment implements SwipeRefreshLayout.OnRefreshListener, ResultCallback {

	/** 待同步便签 */
	public static ProgressState pendingNote;
	/** 编辑便签 */
	public static ProgressState editingNote;

	private EmptyView emptyView;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;

	private TextView actionText;

	private NoteListAdapter adapter;
	private NoteListRequest listRequest;

	private Question question;
	/**
	 * Next page to request. It starts at 1, grows only after a page comes back with items, and
	 * goes back to 1 on a top pull.
	 */
	private int pageIndex = 1;

	/** 显示添加便签界面<br> */
	private View.OnClickListener addClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ExamState.pendingAction = 201;
			notifyActivity((short) 5);
		}
	};

	@Override
	public void onInit() {
		setTitle(R.string.tk_note_title);
		createBackButton();
		// Created with no text; onResult and onResume set it to add or edit.
		actionText = (TextView) createTextButton("");
		actionText.setOnClickListener(addClickListener);

		emptyView = new EmptyView();
		emptyView.initListView(titleBar);
		refreshLayout = emptyView.getRefreshLayout();
		// BOTH lets a bottom pull load the next page. onResult narrows this to TOP once a page is
		// empty or fails.
		refreshLayout.setDirection(SwipeRefreshLayout.BOTH);
		refreshLayout.setOnRefreshListener(this);
		listView = emptyView.getListView();

		// Starts with no items; onResult supplies them.
		adapter = new NoteListAdapter(null, null);
		listView.setAdapter(adapter);

		question = ExamState.getInstance().currentQuestion;
		// Without a current question there is no id to request notes for.
		if (question == null) {
			finishActivity();
		} else {
			loadList();
		}
	}

	private void loadList() {
		// Only a first-page load starts the refresh indicator here.
		if (pageIndex == 1) {
			refreshLayout.startRefresh(activity);
		}
		// For type-5 questions the note belongs to the sub-question chosen by getSubIndex(); an
		// out-of-range level falls back to id 0.
		int id = 0;
		if (question.getType() == 5) {
			int level = question.getSubIndex();
			if (level >= 0 && level < question.getSubQuestions().size()) {
				id = question.getSubQuestions().get(level).getId();
			}
		} else {
			id = question.getId();
		}
		// Any request still running is released before it is replaced, so onResult always reads
		// the latest request.
		CommonUtils.releaseResource(listRequest);
		// Result code 100 is the one onResult handles.
		listRequest = new NoteListRequest(this, (short) 100, 0, id, false, pageIndex);
		listRequest.start();
	}

	@Override
	public void onRefresh(SwipeRefreshLayout layout, int direction) {
		// A top pull restarts from page 1. A bottom pull keeps pageIndex, which already points at
		// the next page.
		if (direction == SwipeRefreshLayout.TOP) {
			pageIndex = 1;
			loadList();
		} else {
			loadList();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResult(short rsCode) {
		switch (rsCode) {
		case 100:
			refreshLayout.setRefreshing(false);
			// 100 means the request succeeded; any other status falls to the error branch.
			if (listRequest.status == 100) {
				List<ProgressState> list = listRequest.notes;
				if (pageIndex == 1) {
					if (list == null || list.size() == 0) {
						String s = getString(R.string.tk_note_add_first);
						emptyView.setVisibility(View.VISIBLE).setButtonText(s).setOnClickListener(addClickListener).setShown(true);
					} else {
						emptyView.setShown(false);
						adapter.setItems(list);
						// 设置编辑权限
						ProgressState note = list.get(0);
						// Example: page 1 returns [A finished, B]. The button reads edit,
						// editingNote becomes A, and pageIndex becomes 2.
						if (note.isFinished()) {
							actionText.setText(R.string.tk_note_edit);
							editingNote = note;
						} else {
							editingNote = null;
							actionText.setText(R.string.tk_note_add);
						}
						// Re-enables bottom paging in case an earlier empty page narrowed it to
						// TOP.
						refreshLayout.setDirection(SwipeRefreshLayout.BOTH);
						pageIndex++;
					}
				} else {
					if (list != null && list.size() != 0) {
						adapter.appendItems(list);
						pageIndex++;
					} else {
						// An empty later page means there are no more pages, so only a top pull
						// stays available.
						refreshLayout.setDirection(SwipeRefreshLayout.TOP);
						showToast(listRequest.message);
					}
				}
			} else {
				// After a failure only a top refresh is allowed; the empty view asks for a first
				// note only when page 1 failed.
				refreshLayout.setDirection(SwipeRefreshLayout.TOP);
				if (pageIndex == 1) {
					actionText.setText(R.string.tk_note_add);
					String s = getString(R.string.tk_note_add_first);
					emptyView.setVisibility(View.VISIBLE).setButtonText(s).setOnClickListener(addClickListener).setShown(true);
				} else {
					showToast(listRequest.message);
				}
			}

			// Cleared so that onRelease does not release a request that has already completed.
			listRequest = null;
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_note;
	}

	@Override
	public void onRelease() {
		// The static field would otherwise outlive this screen.
		editingNote = null;
		CommonUtils.releaseResource(listRequest);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gen_btn_topleft) {
			finishActivity();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pendingNote != null) {
			// A note that already exists only gets its new title; otherwise the pending note
			// becomes the edited note, shown first.
			if (editingNote != null) {
				editingNote.setTitle(pendingNote.getTitle());
				adapter.notifyDataSetChanged();
			} else {
				editingNote = pendingNote;
				adapter.insert(0, pendingNote);
				emptyView.setShown(false);
				actionText.setText(R.string.tk_note_edit);
			}

			pendingNote = null;
		}
	}

}
