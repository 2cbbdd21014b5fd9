/*
 * Shows a pull-to-refresh list of combo papers in pages of 20, with pageIndex tracking the next
 * page to fetch. onResult replaces the items on page 1, appends them on later pages, and moves
 * pageIndex forward only after a non-empty page. Row events from ComboAdapter either fetch a
 * paper's details, open a paper through ExamState and pending action 5, or re-enroll a paper. A
 * details or enrollment success sets ExamState.index to 20 and dispatches the returned questions.
 * The enroll path sets ExamState.ready, so onResume reloads from page 1 on return.
 */
package com.belrefen.tiku.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.common.framework.EmptyView;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ComboAdapter;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.Statistics;
import com.belrefen.tiku.paper.ExportPaperRequest;
import com.belrefen.tiku.paper.HistoryPaperListRequest;
import com.belrefen.tiku.paper.RepeatExamRequest;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.listener.CalendarListener;

public class FreeComboPaperFragment extends TitleBarFragment implements SwipeRefreshLayout.OnRefreshListener, ResultCallback, CalendarListener {

    /**
     * Request codes; onResult extracts them with JsonApiRequest.getCode and the status with
     * getCategory.
     */
    private final static short EVT_GET_PAPER_LIST = 100;
    private final static short EVT_GET_PAPER_DETAIL = 101;
    private final static short EVT_ENROLL_XJ_ITEM = 103;
    private EmptyView listLayout;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private ComboAdapter comboAdapter;
    private TextView freeBtn;
    private HistoryPaperListRequest listTask;
    private ExportPaperRequest detailTask;
    private RepeatExamRequest enrollTask;
    /**
     * 1-based page to request next.
     */
    private int pageIndex = 1;

    /**
     * Shared error mapping: 4096 shows the server message, 8192 shows logout and sends code 100,
     * anything else shows a network error.
     */
    private void handleError(String msg, int error) {
        switch (error) {
            case 4096:
                showToast(msg);
                break;
            case 8192:
                showToast(R.string.gen_logout);
                notifyActivity((short) 100);
                break;
            default:
                showToast(R.string.gen_network_error);
                break;
        }
    }

    /**
     * Shows the refresh indicator and requests 20 items for the current pageIndex.
     */
    private void loadList() {
        refreshLayout.startRefresh(activity);
        listTask = new HistoryPaperListRequest(this, EVT_GET_PAPER_LIST, 20, pageIndex);
        listTask.start();
    }

    @Override
    public void onInit() {
        setTitle(com.belrefen.tiku.R.string.tk_free_combo_paper);
        createBackButton();
        UmengStats.logSimpleEvent(activity, "tkFree");
        listLayout = new EmptyView();
        listLayout.initListView(titleBar);
        refreshLayout = listLayout.getRefreshLayout();
        refreshLayout.setOnRefreshListener(this);
        listView = listLayout.getListView();
        comboAdapter = new ComboAdapter();
        comboAdapter.setUIEventListener(this);
        listView.setAdapter(comboAdapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        freeBtn = (TextView) titleBar.findViewById(com.belrefen.tiku.R.id.tk_free_combo_paper_btn);
        freeBtn.setOnClickListener(this);
        freeBtn.setBackgroundResource(com.belrefen.tiku.R.drawable.gen_maincolor_radius_20);
        loadList();
    }

    @Override
    public void onRefresh(SwipeRefreshLayout v, int direction) {
        // 下拉刷新时从第一页开始
        if (direction == SwipeRefreshLayout.TOP)
            pageIndex = 1;
        loadList();
    }

    @Override
    public void onEvent(short evt, Object... args) {
        // Only one Statistics argument is accepted; anything else is ignored.
        if (args == null || args.length != 1 || !(args[0] instanceof Statistics))
            return;
        Statistics s = (Statistics) args[0];
        switch (evt) {
            case 1:
                showLoading2();
                detailTask = new ExportPaperRequest(this, EVT_GET_PAPER_DETAIL, s.getPdid(), 0);
                detailTask.start();
                break;
            case 2:
                ExamState.getInstance().index = 2;
                ExamState.getInstance().pdid = s.getPdid();
                ExamState.getInstance().title = s.getName();
                ExamState.pendingAction = 5;
                notifyActivity((short) 5);
                break;
            case 3:
                showLoading2();
                enrollTask = new RepeatExamRequest(this, EVT_ENROLL_XJ_ITEM, s.getPdid());
                enrollTask.start();
                // Set as soon as the request starts, so onResume reloads the list even if the user
                // returns quickly.
                ExamState.getInstance().ready = true;
                break;
            default:
                break;
        }
    }

    /**
     * Example: page 1 with 20 papers replaces the items, hides the empty view, sets pageIndex to 2
     * and enables both refresh directions. An empty page allows only top refresh and keeps
     * pageIndex. Status 4096 on page 1 clears the list and shows the empty view.
     */
    @Override
    public void onResult(short evt) {
        short msg = JsonApiRequest.getCategory(evt);
        switch (JsonApiRequest.getCode(evt)) {
            case EVT_GET_PAPER_LIST:
                refreshLayout.setRefreshing(false);
                switch (msg) {
                    case 0:
                        if (listTask.papers == null || listTask.papers.size() <= 0) {
                            refreshLayout.setDirection(SwipeRefreshLayout.TOP);
                            break;
                        }
                        if (pageIndex == 1) {
                            listLayout.setShown(false);
                            comboAdapter.setItems(listTask.papers);
                        } else {
                            comboAdapter.appendItems(listTask.papers);
                        }
                        pageIndex++;
                        refreshLayout.setDirection(SwipeRefreshLayout.BOTH);
                        break;
                    case 4096:
                        if (pageIndex == 1) {
                            comboAdapter.clear();
                            listLayout.setContent(R.drawable.empty, "未创建智能组卷");
                            listLayout.setShown(true);
                        }
                        showToast(listTask.message);
                        break;
                    default:
                        handleError(listTask.message, msg);
                        break;
                }
                break;
            case EVT_GET_PAPER_DETAIL:
                dismissLoading();
                switch (msg) {
                    case 0:
                        // Details and enrollment both mark the exam as type 20 before handing the
                        // papers to ExamState.
                        ExamState.getInstance().index = 20;
                        ExamState.getInstance().dispatchQuestions(detailTask.papers, this);
                        break;
                    default:
                        handleError(detailTask.message, msg);
                        break;
                }
                break;
            case EVT_ENROLL_XJ_ITEM:
                dismissLoading();
                switch (msg) {
                    case 0:
                        ExamState.getInstance().index = 20;
                        ExamState.getInstance().dispatchQuestions(enrollTask.papers, this);
                        break;
                    default:
                        handleError(enrollTask.message, msg);
                        break;
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tk_fm_free_combo_paper;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.belrefen.tiku.R.id.tk_free_combo_paper_btn) {
            ExamState.pendingAction = 152;
            notifyActivity((short) 5);
        } else if (id == R.id.gen_btn_topleft) {
            finishActivity();
        }
    }

	/**
	 * The ready flag is one-shot: it is cleared before reloading from page 1.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(ExamState.getInstance().ready){
			ExamState.getInstance().ready = false;
			pageIndex = 1;
			loadList();
		}
	}
}
