/*
 * Lists system messages page by page, with pull-to-refresh in both directions. loadInfoList starts
 * a SysInfoTask with command 1024 for the current page. onResult then fills or extends the list
 * and advances page on success. Tapping a message marks it read locally, lowers the home unread
 * count and reports the read with LetterTask. It then opens either a web page or the detail screen
 * through IndexHolder.
 */
package com.belrefen.index.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.belrefen.common.framework.EmptyView;
import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.ui.SwipeRefreshLayout.OnRefreshListener;
import com.belrefen.home.adapter.HomeDataHolder;
import com.belrefen.home.model.HomeData;
import com.belrefen.index.adapter.SystemInfoAdapter;
import com.belrefen.index.model.SystemItem;
import com.belrefen.index.request.LetterTask;
import com.belrefen.index.task.SysInfoTask;
import com.belrefen.util.IndexHolder;
import com.belrefen.util.net.ResultCallback;
import com.ixberix.tiku.yhzp.IndexActivity;
import com.ixberix.tiku.yhzp.R;
import com.ixberix.tiku.yhzp.WebViewActivity;

import java.util.List;

public class SysInfoFragment extends TitleBarFragment implements
        OnItemClickListener, OnRefreshListener, ResultCallback
{

    private SysInfoTask loadTask;

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Next page to request. 1 means the list is rebuilt from scratch, and the value advances only
     * when a 1024 result reports code 100.
     */
    private int page = 1;
    private SystemInfoAdapter infoAdapter;
    private EmptyView stateView;

    private void loadInfoList()
    {

        // Each call replaces loadTask, and onResult reads the list from whichever task the field
        // holds at that moment.
        loadTask = new SysInfoTask(this, (short) 1024, page);
        loadTask.start();
    }

    @Override
    public void onInit()
    {

        setTitle(R.string.sys_info);
        createBackButton();
        stateView = new EmptyView();
        stateView.initListView(titleBar);
        stateView.setText(R.string.sys_empty);
        refreshLayout = stateView.getRefreshLayout();
        refreshLayout.setDirection(SwipeRefreshLayout.BOTH);
        refreshLayout.setOnRefreshListener(this);
        listView = stateView.getListView();
        listView.setOnItemClickListener(this);

        // The loading indicator shown here is cleared by the first onResult.
        showLoading2();
        loadInfoList();

    }

    @Override
    public void onRefresh(SwipeRefreshLayout layout, int direction)
    {
        // Direction 1 is a pull-down refresh, which restarts from page 1; any other direction loads
        // the next page.
        if (direction == SwipeRefreshLayout.TOP)
        {
            page = 1;
            loadInfoList();
        }
        else
        {
            loadInfoList();
        }
    }

    @Override
    public void onResult(short command)
    {
        // Both indicators are cleared for any command; only command 1024 touches the list.
        dismissLoading();
        refreshLayout.setRefreshing(false);
        if (command == 1024)
        {
            List<SystemItem> itemList = loadTask.getInfoList();
            // Page 1 replaces the adapter with a fresh one or shows the empty view. Later pages
            // append to the existing adapter, and an empty later page changes nothing.
            if (page == 1)
            {
                if (itemList != null && itemList.size() > 0)
                {
                    stateView.setShown(false);
                    infoAdapter = new SystemInfoAdapter(itemList);
                    listView.setAdapter(infoAdapter);
                }
                else
                {
                    stateView.setShown(true);
                }
            }
            else
            {
                if (itemList != null && itemList.size() > 0)
                {
                    infoAdapter.appendItems(itemList);
                }

            }
            // Code 100 counts as success and moves page on even when the page was empty. Any other
            // code shows the task's result message and keeps page, so the same page is requested
            // next time.
            if (loadTask.getResultCode() != 100)
            {
                showToast(loadTask.getResultMessage());
            }
            else
            {
                page++;
            }
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.system_fm_info;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case cn.udesk.R.id.gen_btn_topleft:
                finishActivity();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {

        SystemItem item = (SystemItem) infoAdapter.getItem(position);
        if (item != null)
        {
            // Only the first tap on an unread item changes local state; the home unread count
            // drops by one and never below zero.
            if (!item.isRead())
            {
                item.setRead(true);
                infoAdapter.notifyDataSetChanged();
                HomeData homeData = HomeDataHolder.getInstance()
                        .getHomeData(activity);
                if (homeData != null && homeData.getSystemMessageNum() > 0)
                {
                    homeData.setSystemMessageNum(homeData.getSystemMessageNum() - 1);
                }
            }

            // update the item msg status
            new LetterTask(this, (short) 2048, item.getId()).start();
            // The read report with command 2048 above is sent on every tap, even for items already
            // read. Type 2 items open their url in a web view titled with the item title. Every
            // other type goes to the detail screen through IndexHolder.selectedSystemItem, which
            // SysDetailFragment reads.
            if (item != null && item.getType() == 2) // http url
            {
                WebViewActivity.startWebViewWithTitle(item.getUrl(), item.getTitle(),
                        activity);

            }
            else
            {
                IndexHolder.selectedSystemItem = item;
                IndexActivity.start(activity, (short) 5);
            }

        }

    }

}
