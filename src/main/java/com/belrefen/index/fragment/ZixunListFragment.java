/*
 * Lists news topics page by page, with pull-to-refresh in both directions, and opens the detail
 * screen for a tapped topic. loadTopics cancels any running request and starts a ZixunTask with
 * command 291 for the current page. onResult rebuilds the list for page 1 or appends to it for
 * later pages. page advances only when a successful result brings items.
 */
package com.belrefen.index.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.belrefen.common.framework.EmptyView;
import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.ui.SwipeRefreshLayout.OnRefreshListener;
import com.belrefen.index.adapter.ZixunAdapter;
import com.belrefen.index.model.ZixunItem;
import com.belrefen.index.task.ZixunTask;
import com.belrefen.util.IndexHolder;
import com.belrefen.util.net.ResultCallback;
import com.ixberix.tiku.yhzp.IndexActivity;
import com.ixberix.tiku.yhzp.R;

import java.util.ArrayList;
import java.util.List;

public class ZixunListFragment extends TitleBarFragment implements
        OnItemClickListener, OnRefreshListener, ResultCallback
{
    private EmptyView stateView;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private ZixunAdapter zixunAdapter;
    private ZixunTask loadTask;
    /**
     * Backs only the empty adapter made in onInit; each page-1 result gets its own new adapter.
     */
    private List<ZixunItem> topics = new ArrayList<>();
    private int page = 1;

    private void loadTopics()
    {
        // The previous task is cancelled before loadTask is replaced, because onResult reads its
        // data from loadTask.
        if (loadTask != null)
        {
            loadTask.cancel();
        }
        // The spinner is started from code only for page 1 and only when a pull has not already
        // started it, as on the first load from onInit.
        if (page == 1 && !refreshLayout.isRefreshing())
        {
            refreshLayout.startRefresh(activity);
        }
        loadTask = new ZixunTask(this, (short) 291, page);
        loadTask.start();
    }

    @Override
    public void onInit()
    {
        setTitle(R.string.exam_collection);
        createBackButton();
        stateView = new EmptyView();
        stateView.initListView(titleBar);
        refreshLayout = stateView.getRefreshLayout();
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setDirection(SwipeRefreshLayout.BOTH);
        listView = stateView.getListView();
        zixunAdapter = new ZixunAdapter(topics);
        listView.setOnItemClickListener(this);
        listView.setAdapter(zixunAdapter);

        loadTopics();
    }

    @Override
    public void onRefresh(SwipeRefreshLayout layout, int direction)
    {
        if (direction == SwipeRefreshLayout.TOP)
        {
            // Direction 1 is a pull-down refresh and restarts from page 1. Any other direction
            // loads the next page.
            page = 1;
        }
        loadTopics();
    }

    @Override
    public void onResult(short command)
    {
        refreshLayout.setRefreshing(false);
        if (command == 291)
        {
            // Code 100 is success; any other code shows the result message and leaves the list and
            // page as they are.
            if (loadTask.getResultCode() == 100)
            {
                List<ZixunItem> zixunItems = loadTask.getTopicList();
                if (page == 1)
                {
                    // An empty first page shows the empty view and keeps page at 1.
                    if (zixunItems == null || zixunItems.size() == 0)
                    {
                        stateView.setShown(true);
                    }
                    else
                    {
                        zixunAdapter = new ZixunAdapter(zixunItems);
                        listView.setAdapter(zixunAdapter);
                        stateView.setShown(false);
                        page++;
                    }
                }
                else
                {
                    // An empty later page leaves page unchanged, so the next pull-up requests the
                    // same page again.
                    if (zixunItems != null && zixunItems.size() > 0)
                    {
                        zixunAdapter.appendItems(zixunItems);
                        page++;
                    }
                }
            }
            else
            {
                showToast(loadTask.getResultMessage());
            }
        }

    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.home_fm_zixun;
    }

    @Override
    public void onRelease()
    {
        // Only the current task is released; earlier tasks were cancelled in loadTopics.
        CommonUtils.releaseResource(loadTask);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case cn.udesk.R.id.gen_btn_topleft:
                finishActivity();
                break;
            case cn.udesk.R.id.gen_btn_topright:
                com.xiaoneng.a.ConsultChat.open(activity);
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        // The tapped topic is handed over through IndexHolder.selectedTopic, which
        // ZixunDetailFragment reads in onInit, before IndexActivity starts with 3.
        IndexHolder.selectedTopic = (ZixunItem) zixunAdapter.getItem(position);
        IndexActivity.start(activity, (short) 3);
    }

}
