/*
 * Shows two paged note lists in a ViewFlipper, switched by a segmented control: request id 18
 * fills child 0 and id 19 fills child 1. Each list has its own EmptyView, refresh layout, adapter,
 * request and next-page counter. loadNotes starts a page, and onResult either replaces the list or
 * appends to it, allowing pulls at both ends only after a non-empty page. Tapping a note starts an
 * ItemDetailRequest with id 20, whose questions are stored in ExamState before the activity is
 * notified, and only the second list's adapter gets this fragment as its listener.
 */
package com.belrefen.tiku.fragment;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.EmptyView;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.ui.SegmentedRadioGroup;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.NoteListAdapter;
import com.belrefen.tiku.model.ProgressState;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.paper.ItemDetailRequest;
import com.belrefen.tiku.paper.NoteListRequest;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.listener.CalendarListener;

import java.util.List;

public class NoteListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
        SwipeRefreshLayout.OnRefreshListener, ResultCallback, CalendarListener {

    /**
     * Next page to request for each list: it starts at 1, a top refresh resets it to 1, and each
     * non-empty page advances it, so after pages 1 and 2 load it is 3.
     */
    private int myNoteNextPage = 1;
    private int collectNoteNextPage = 1;
    /**
     * Views that onInit gives this fragment as their click listener.
     */
    private static final int[] clickableIds = new int[]{R.id.gen_btn_topleft};
    private SegmentedRadioGroup segmentGroup;

    private ViewFlipper noteFlipper;

    private EmptyView myNotePage;
    private SwipeRefreshLayout myNoteRefresh;
    private ListView myNoteList;

    private EmptyView collectNotePage;
    private SwipeRefreshLayout collectNoteRefresh;
    private ListView collectNoteList;

    private NoteListAdapter myNoteAdapter;
    private NoteListRequest myNoteTask;

    private NoteListAdapter collectNoteAdapter;
    private NoteListRequest collectNoteTask;

    private ItemDetailRequest noteDetailTask;

    @Override
    protected int getLayoutId() {
        return R.layout.tk_fm_my_note;
    }

    @Override
    public void onInit() {

        RelativeLayout notelist_title = (RelativeLayout) contentView
                .findViewById(R.id.rl_mynote_title);
        // From KitKat the title bar grows by the status bar height and is padded down by it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams tlp = (LinearLayout.LayoutParams) notelist_title
                    .getLayoutParams();
            tlp.height = (int) getResources().getDimension(R.dimen.gen_height_titlebar)
                    + getStatusBarHeight();
            notelist_title.setLayoutParams(tlp);
            notelist_title.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        segmentGroup = (SegmentedRadioGroup) contentView.findViewById(R.id.tk_segment_group);
        segmentGroup.setOnCheckedChangeListener(this);

        noteFlipper = (ViewFlipper) contentView.findViewById(R.id.tk_note_flipper);

        myNotePage = new EmptyView();
        myNotePage.initListView(contentView.findViewById(R.id.tk_my_note_container));
        myNoteRefresh = myNotePage.getRefreshLayout();
        myNoteRefresh.setOnRefreshListener(this);

        myNoteList = myNotePage.getListView();
        myNoteList.setOnItemClickListener(this);
        myNoteList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        myNotePage.setText(R.string.tk_note_empty);

        collectNotePage = new EmptyView();
        collectNotePage.initListView(contentView.findViewById(R.id.tk_collect_note_container));
        collectNoteRefresh = collectNotePage.getRefreshLayout();
        collectNoteRefresh.setOnRefreshListener(this);

        collectNoteList = collectNotePage.getListView();
        collectNoteList.setOnItemClickListener(this);
        collectNoteList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        collectNotePage.setText(R.string.tk_note_empty);

        for (int id : clickableIds) {
            contentView.findViewById(id).setOnClickListener(this);
        }

        // The first list loads page 1 at start; the second list loads when its segment is checked.
        loadNotes((short) 18, true);
    }

    @Override
    public void onRefresh(SwipeRefreshLayout layout, int direction) {

        // A top pull restarts the pulled list at page 1; any other direction loads its next page.
        boolean isTopRefresh = direction == SwipeRefreshLayout.TOP;
        if (layout == myNoteRefresh) {
            loadNotes((short) 18, isTopRefresh);
        } else if (layout == collectNoteRefresh) {
            loadNotes((short) 19, isTopRefresh);
        }
    }

    @Override
    public void onEvent(short sid, Object... args) {
        int pos;
        switch (sid) {
            // Event 4660 carries an Integer position in the second list; an empty adapter or an
            // out-of-range position is ignored.
            case 4660:
                if (collectNoteAdapter == null
                        || collectNoteAdapter.getCount() <= 0) {
                    return;
                }

                pos = (Integer) args[0];
                if (pos < 0 || pos >= collectNoteAdapter.getCount()) {
                    return;
                }
                collectNoteAdapter.removeAt(pos);
                break;
        }
    }

    @Override
    public void onResult(short flag) {
        switch (flag) {
            case 18:
                myNoteRefresh.setRefreshing(false);
                // Status 100 with items: page 1 replaces the adapter and later pages append, then
                // the counter moves on. Status 100 with no items shows the empty state on page 1
                // or the message on later pages, and setting direction TOP stops further bottom
                // pulls.
                if (myNoteTask.status == 100) {
                    List<ProgressState> items = myNoteTask.notes;
                    if (items != null && items.size() > 0) {
                        if (myNoteNextPage == 1) {
                            myNotePage.setShown(false);
                            myNoteAdapter = new NoteListAdapter(items, null);
                            myNoteList.setAdapter(myNoteAdapter);
                        } else {
                            myNoteAdapter.appendItems(items);
                        }
                        myNoteNextPage++;
                        myNoteRefresh.setDirection(SwipeRefreshLayout.BOTH);
                    } else {
                        if (myNoteNextPage == 1) {
                            myNotePage.setShown(true);
                        } else {
                            showToast(myNoteTask.message);
                        }
                        myNoteRefresh.setDirection(SwipeRefreshLayout.TOP);
                    }
                } else {
                    // A failed request shows the empty state only on page 1, but it always shows
                    // the message.
                    if (myNoteNextPage == 1) {
                        myNotePage.setShown(true);
                    }
                    showToast(myNoteTask.message);
                    myNoteRefresh.setDirection(SwipeRefreshLayout.TOP);
                }
                // The request is nulled after handling, so releaseResource in loadNotes and
                // onRelease gets null once the request is done.
                myNoteTask = null;
                break;
            case 19:
                collectNoteRefresh.setRefreshing(false);
                if (collectNoteTask.status == 100) {
                    List<ProgressState> items = collectNoteTask.notes;
                    if (items != null && !items.isEmpty()) {
                        if (collectNoteNextPage == 1) {
                            collectNotePage.setShown(false);
                            // Unlike the first list, this adapter gets the fragment as its
                            // listener.
                            collectNoteAdapter = new NoteListAdapter(items, this);
                            collectNoteList.setAdapter(collectNoteAdapter);
                        } else {
                            collectNoteAdapter.appendItems(items);
                        }
                        collectNoteNextPage++;
                        collectNoteRefresh.setDirection(SwipeRefreshLayout.BOTH);
                    } else {
                        if (collectNoteNextPage == 1) {
                            collectNotePage.setShown(true);
                        } else {
                            showToast(collectNoteTask.message);
                        }
                        collectNoteRefresh.setDirection(SwipeRefreshLayout.TOP);
                    }
                } else {
                    if (collectNoteNextPage == 1) {
                        collectNotePage.setShown(true);
                        // On page 1 a failure also detaches this list's adapter, so old rows do
                        // not stay behind the empty state.
                        collectNoteList.setAdapter(null);
                    }
                    showToast(collectNoteTask.message);
                    collectNoteRefresh.setDirection(SwipeRefreshLayout.TOP);
                }
                collectNoteTask = null;
                break;
            case 20:
                dismissLoading();
                // On success with questions, they go into ExamState with action 78 and
                // pendingAction 103 before the activity is notified with 5; an empty result shows
                // tk_note_no_question instead.
                if (noteDetailTask.status == 100) {
                    List<Question> detailList = noteDetailTask.items;
                    if (detailList != null && detailList.size() > 0) {
                        ExamState.getInstance().questions = detailList;
                        ExamState.getInstance().action = 78;
                        ExamState.pendingAction = 103;
                        notifyActivity((short) 5);
                    } else {
                        showToast(R.string.tk_note_no_question);
                    }
                } else {
                    showToast(noteDetailTask.message);
                }
                noteDetailTask = null;
                break;
        }
    }

    /**
     * Type 18 or 19 selects the list, and any other type does nothing.
     */
    private void loadNotes(short type, boolean isTopRefresh) {

        if (type == 18) {

            if (isTopRefresh) {
                myNoteNextPage = 1;
            }

            // The indicator is started only for page 1, and only if a pull has not already shown
            // it.
            if (myNoteNextPage == 1 && !myNoteRefresh.isRefreshing()) {
                myNoteRefresh.startRefresh(activity);
            }

            // An unfinished request for the same list is released before the new one replaces it.
            CommonUtils.releaseResource(myNoteTask);
            // The two lists differ only in the boolean argument, true here and false for the
            // second list, and in the page they send.
            myNoteTask = new NoteListRequest(this, (short) 18, 1, 0, true,
                    myNoteNextPage);
            myNoteTask.start();
        } else if (type == 19) {

            if (isTopRefresh) {
                collectNoteNextPage = 1;
            }

            if (collectNoteNextPage == 1 && !collectNoteRefresh.isRefreshing()) {
                collectNoteRefresh.startRefresh(activity);
            }

            CommonUtils.releaseResource(collectNoteTask);
            collectNoteTask = new NoteListRequest(this, (short) 19, 1, 0, false,
                    collectNoteNextPage);
            collectNoteTask.start();
        }
    }

    @Override
    public void onRelease() {
        // Releases whichever requests are still set; onResult nulls each request once it finishes.
        CommonUtils.releaseAll(myNoteTask, collectNoteTask, noteDetailTask);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each segment change reloads that list from page 1 before flipping to it.
        if (checkedId == R.id.tk_radio_my_note) {
            loadNotes((short) 18, true);
            noteFlipper.setDisplayedChild(0);
        } else if (checkedId == R.id.tk_radio_collect_note) {
            loadNotes((short) 19, true);
            noteFlipper.setDisplayedChild(1);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.gen_btn_topleft) {
            finishActivity();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped note's getCount() value becomes the argument of the detail request, and
        // onResult case 20 closes the loading dialog opened here.
        ProgressState note = (ProgressState) parent.getItemAtPosition(position);
        showLoading2();
        noteDetailTask = new ItemDetailRequest(NoteListFragment.this, (short) 20,
                note.getCount());
        noteDetailTask.start();
    }

}
