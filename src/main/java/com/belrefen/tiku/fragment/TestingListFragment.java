/*
 * Lists knowledge points with pull-to-refresh, starting from the list in ExamState.points. It
 * loads the list with ChapterListRequest id 162 when that list is null, on refresh, and on resume
 * after ExamState.submitted was set. Row taps and adapter events store the chosen point in
 * ExamState.currentPoint and send event 181 to the listener. onResult stops the refresh spinner,
 * drops results once loadRequest has been cleared, and clears it after handling one.
 */
package com.belrefen.tiku.fragment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.adapter.SimpleListAdapter;
import com.belrefen.common.framework.EmptyView;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.Chapter2;
import com.belrefen.tiku.paper.ChapterListRequest;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.listener.CalendarListener;

import java.util.List;

public class TestingListFragment extends TitleBarFragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, ResultCallback, CalendarListener {

    private View headerView;

    private EmptyView listHelper;
    private SwipeRefreshLayout refreshLayout;

    private ListView listView;
    /**
     * Starts as the shared ExamState.points list; later loads replace the adapter's items through
     * setItems.
     */
    private List<Chapter2> dataList;


    private SimpleListAdapter adapter;
    private ChapterListRequest loadRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.gen_empty_listview;
    }


    @Override
    public void onInit() {
        super.onInit();
        dataList = ExamState.getInstance().points;
        createBackButton();
        setTitle(getResources().getString(R.string.tk_testing_all_list_title));
        UmengStats.logSimpleEvent(activity, "allPoint");

        listHelper = new EmptyView();
        listHelper.initListView(titleBar);

        refreshLayout = listHelper.getRefreshLayout();
        refreshLayout.setDirection(SwipeRefreshLayout.TOP);
        refreshLayout.setOnRefreshListener(this);

        listView = listHelper.getListView();
        listView.setBackgroundResource(R.color.bg_color);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setSelector(R.color.transparent);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        //添加header
        headerView = new View(activity);
        // A blank 10 dp header adds top spacing; it also shifts row positions by one, which
        // onItemClick handles by asking the parent for the item.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (AppConfig.density * 10));
        headerView.setLayoutParams(lp);
        listView.addHeaderView(headerView);

        adapter = new SimpleListAdapter<Chapter2>(dataList, R.layout.tk_fm_item_testing_all_list);
        adapter.setListener(this);
        // Only a null list triggers the first load; an empty list is shown as it is.
        if (dataList == null) {
            loadRequest = new ChapterListRequest(this, (short) 162);
            loadRequest.start();
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void onRefresh(SwipeRefreshLayout layout, int direction) {
        refreshLayout.startRefresh(activity);
        loadRequest = new ChapterListRequest(this, (short) 162);
        loadRequest.start();
    }

    @Override
    public void onEvent(short eventId, Object... params) {
        switch (eventId) {
            // Event 521 carries the point and, as an Integer, the page it should open on;
            // TestingDetailFragment reads both from ExamState.
            case 521:
                if (listener != null) {
                    ExamState.getInstance().currentPoint = (Chapter2) params[0];
                    ExamState.getInstance().answeredCount = (Integer) params[1];
                    listener.onEvent((short) 181);
                }
                break;
        }
    }

    @Override
    public void onResult(short eventId) {
        // getCode is the request id and getCategory the outcome.
        short result = JsonApiRequest.getCode(eventId);
        short apiRet  = JsonApiRequest.getCategory(eventId);
        switch (result) {
            case 162:
                refreshLayout.setRefreshing(false);
                // A null loadRequest means a result was already handled, so this one is dropped.
                if (loadRequest == null) return;
                switch (apiRet) {
                    case 0:
                        List<Chapter2> dataset = loadRequest.getChapters();
                        // An empty or null result clears the list and shows the empty view.
                        if (dataset == null || dataset.size() <= 0) {
                            adapter.clear();
                            listHelper.setShown(true);
                        } else {
                            adapter.setItems(dataset);
                        }
                        break;
                    case 8192:
                        // Outcome 8192 logs the account out, sets submitted so the list reloads on
                        // the next resume, and notifies the host with 100.
                        UserAccount.getInstance().logout2(activity);
                        ExamState.getInstance().submitted = true;
                        notifyActivity((short) 100);
                        break;
                    default:
                        // Other failures show the empty view only if nothing is listed yet, then
                        // show the request's message.
                        if (adapter == null || adapter.getCount() < 1) {
                            listHelper.setShown(true);
                        }
                        showToast(loadRequest.message);
                        break;
                }

                // Cleared so that a later result for this request is dropped.
                loadRequest = null;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.gen_btn_topleft) {
            finishActivity();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        // The header row and any non-Chapter2 item are ignored, as are points without
        // sub-chapters.
        if (obj == null || !(obj instanceof Chapter2)) {
            return;
        }
        Chapter2 item = (Chapter2) obj;
        List<Chapter2> list = item.getSonChapters();
        if (list == null || list.size() < 1) {
            return;
        }

        // answeredCount is left as it is here, unlike event 521.
        ExamState.getInstance().currentPoint = item;
        if (listener != null) {
            listener.onEvent((short) 181);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads once after submitted was set, for example by TestingDetailFragment after an
        // answer or by a logout result, then clears the flag.
        if (ExamState.getInstance().submitted) {
            ExamState.getInstance().submitted = false;
            loadRequest = new ChapterListRequest(this, (short) 162);
            loadRequest.start();
        }
    }
}
