/*
 * Shows a pull-to-refresh list of past lives loaded by HistoryLiveController, which reports back
 * through the LiveListView methods. Loading starts in onInit and runs again on each pull from the
 * top. Tapping a row, which arrives as event 384, opens its replay through TbsVideo, but only for
 * a live that has ended and has a non-empty back URL.
 */
package com.belrefen.glive.model;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.EmptyView;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.glive.adapter.ItemSpacingDecoration;
import com.belrefen.glive.adapter.PastLiveAdapter;
import com.belrefen.glive.presenter.HistoryLiveController;
import com.belrefen.glive.presenter.LiveListView;
import com.belrefen.util.ui.listener.CalendarListener;
import com.ixberix.tiku.yhzp.R;
import com.tencent.smtt.sdk.TbsVideo;

import java.util.List;

public class GlivePastFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, LiveListView, CalendarListener {

    private PastLiveAdapter pastAdapter;
    private HistoryLiveController pastPresenter;
    private EmptyView stateLayout;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return cn.udesk.R.layout.gen_empty_recycler;
    }

    @Override
    public void onInit() {
        super.onInit();
        stateLayout = new EmptyView();
        stateLayout.initRecyclerView(contentView);

        refreshLayout = stateLayout.getRefreshLayout();
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setDirection(SwipeRefreshLayout.TOP);

        RecyclerView recyclerView = stateLayout.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new ItemSpacingDecoration());

        // Starts empty; showLiveList supplies the rows.
        pastAdapter = new PastLiveAdapter(this, null, R.layout.glive_item_past_list);

        recyclerView.setAdapter(pastAdapter);

        pastPresenter = new HistoryLiveController();
        // The view must be set before loadHistory so that the results come back here.
        pastPresenter.setView(this);
        pastPresenter.loadHistory();
    }

    @Override
    public void onRefresh(SwipeRefreshLayout refreshLayout, int direction) {
        if (pastPresenter != null) {
            pastPresenter.loadHistory();
        }
    }

    @Override
    public void showError(String msg) {
        showToast(msg);

    }

    @Override
    public void showLiveList(List<LiveInfo> data) {
        if (pastAdapter != null) {
            // Only replaces the rows; the retry layer shown by showRetry is left as it is.
            pastAdapter.setItems(data);
        }
    }

    @Override
    public void showEmpty() {
        pastAdapter.clear();
    }

    @Override
    public void showLoading() {
        if (refreshLayout != null)
            refreshLayout.startRefresh(getActivity());
    }

    @Override
    public void hideLoading() {
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }

    @Override
    public void showRetry() {
        // Shows EmptyView's retry layer.
        stateLayout.setShown(true);
    }

    @Override
    public void showNetworkError() {

    }

    @Override
    public void onEvent(short code, Object... params) {
        switch (code) {
            case 384:
                // params[0] is the tapped LiveInfo.
                if (params != null && params.length > 0) {
                    LiveInfo info = (LiveInfo) params[0];
                    long current = System.currentTimeMillis() / 1000;
                    // Times are compared in seconds: with now at 1000 and an end of 900, a
                    // non-empty back URL opens; a live that has not ended, or one with an empty
                    // URL, does nothing.
                    if (info.getEndTimestamp() < current && !CommonUtils.isNullOrEmpty(info.getBackUrl())) {
                        TbsVideo.openVideo(getActivity(), info.getBackUrl());
                    }
                }
                break;
        }
    }
}
