/*
 * Shows the lives for one selected date beneath a week-calendar pager. LiveListController loads
 * the list and calls back through the LiveListView methods. Date picks from the calendar arrive as
 * event 377, which rewrites the header and reloads for that date. Row taps arrive as events 384
 * and 385; they either open the detail screen or toggle a booking. When logged out, the booking
 * goes into LiveRecordStore; when logged in, it is sent through SubscribeLiveRequest, whose result
 * comes back in onResult. pendingPosition and pendingLive carry the tapped row between onEvent and
 * onResult.
 */
package com.belrefen.glive.model;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.EmptyView;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.glive.adapter.CalendarPagerAdapter;
import com.belrefen.glive.adapter.ItemSpacingDecoration;
import com.belrefen.glive.adapter.LiveAdapter;
import com.belrefen.glive.db.LiveRecordStore;
import com.belrefen.glive.presenter.LiveListController;
import com.belrefen.glive.presenter.LiveListView;
import com.belrefen.glive.request.SubscribeLiveRequest;
import com.belrefen.util.AppState;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.listener.CalendarListener;
import com.ixberix.tiku.yhzp.AccountActivity;
import com.ixberix.tiku.yhzp.GliveDetailsActivity;
import com.ixberix.tiku.yhzp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GliveAllFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, LiveListView, ResultCallback, CalendarListener {

    private LiveAdapter liveAdapter;
    private LiveListController presenter;

    private SubscribeLiveRequest bookTask;

    private EmptyView stateLayout;

    private TextView dateText;
    /**
     * Unit strings for year, month and day from R.array.gen_year_month_day, used for the header
     * text in onInit and for event 377.
     */
    private String[] dateUnits;

    private SwipeRefreshLayout refreshLayout;
    /**
     * Row position whose subscribe request is in flight, or -1 when there is none; it is paired
     * with pendingLive and cleared in onResult.
     */
    private int pendingPosition = -1;
    private LiveInfo pendingLive;
    private LiveRecordStore recordStore;

    @Override
    protected int getLayoutId() {
        return R.layout.glive_fm_all;
    }

    @Override
    public void onInit() {
        super.onInit();
        stateLayout = new EmptyView();
        stateLayout.initRecyclerView(contentView);
        stateLayout.setText(R.string.glive_empty);

        refreshLayout = stateLayout.getRefreshLayout();
        refreshLayout.setDirection(SwipeRefreshLayout.TOP);
        refreshLayout.setOnRefreshListener(this);

        dateText = (TextView) contentView.findViewById(R.id.glive_tv_selected_date);

        RecyclerView recyclerView = stateLayout.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new ItemSpacingDecoration());

        // Starts empty; rows arrive through showLiveList.
        liveAdapter = new LiveAdapter(this, null, R.layout.glive_item_list);

        recyclerView.setAdapter(liveAdapter);

        presenter = new LiveListController();
        // The view must be attached before any load so that the results reach this fragment.
        presenter.setView(this);

        ViewPager vpCalendar = (ViewPager) contentView.findViewById(R.id.glive_vp_calendar1);
        // Passes this fragment as the CalendarListener, so date picks from the calendar arrive in
        // onEvent.
        CalendarPagerAdapter adapter = new CalendarPagerAdapter(getActivity(), this, vpCalendar);
        vpCalendar.setAdapter(adapter);

        // 初始化今天日期格式化
        Date date = new Date();
        // Uses the same yyyyMMdd form as the date string built in onEvent and the dates that
        // LiveRecordStore parses.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String todayDate = format.format(date);

        dateUnits = getResources().getStringArray(R.array.gen_year_month_day);
        StringBuffer sb = new StringBuffer();
        sb.append("y").append(dateUnits[0]);
        sb.append("M").append(dateUnits[1]);
        sb.append("d").append(dateUnits[2]);
        // Each pattern letter is followed by its unit string, so the header shows the year, month
        // and day, each with its unit.
        SimpleDateFormat todayFmt = new SimpleDateFormat(sb.toString());
        dateText.setText(todayFmt.format(date));

        recordStore = new LiveRecordStore(getActivity());
        // Records are loaded before the store is handed to the adapter, so the adapter receives a
        // filled store.
        recordStore.loadRecords();
        liveAdapter.setOrderCache(recordStore);

        // 记录开始刷新时间
        AppState.getInstance().recordTime(4, true);
        // 加载所选日期的直播列表
        presenter.setDate(todayDate);
        // The date is set first, so this first load is for today.
        presenter.loadLiveList();
    }

    @Override
    public void onRefresh(SwipeRefreshLayout refreshLayout, int direction) {
        if (presenter != null) {
            presenter.loadLiveList();
        }
    }

    @Override
    public void showError(String msg) {
        showToast(msg);
    }

    @Override
    public void showLiveList(List<LiveInfo> data) {
        if (liveAdapter != null) {
            liveAdapter.setItems(data);
        }
        // Hides the empty or retry layer once data arrives; showRetry shows it again.
        stateLayout.setShown(false);
    }

    @Override
    public void showEmpty() {
        if (liveAdapter != null) {
            liveAdapter.clear();
        }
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
        stateLayout.setShown(true);
    }

    @Override
    public void showNetworkError() {
        if (liveAdapter != null) {
            liveAdapter.notifyDataSetChanged();
        }
        UserAccount.getInstance().logout2(activity);
        AccountActivity.start(activity, (short) 1);
    }

    @Override
    public void onResult(short requestType) {
        // The request type packs a code and a category. Code 128 is the type this fragment gives
        // SubscribeLiveRequest, and category 0 is handled as success.
        short code = JsonApiRequest.getCode(requestType);
        short category = JsonApiRequest.getCategory(requestType);
        switch (code) {
            case 128:
                dismissLoading();
                if (bookTask != null) {
                    if (category == 0) {
                        if (pendingPosition > -1 && pendingLive != null) {
                            // Flips the local subscribed flag to mirror the request just sent: a
                            // subscribed item becomes 0 and any other becomes 1. Only that row is
                            // then redrawn.
                            if (pendingLive.isSub()) {
                                pendingLive.setSubFlag(0);
                            } else {
                                pendingLive.setSubFlag(1);
                            }
                            liveAdapter.notifyItemChanged(pendingPosition);
                        }

                    } else {
                        showToast(bookTask.message);
                    }
                    // Pending state is cleared on both success and failure, so a later tap starts
                    // fresh.
                    pendingPosition = -1;
                    pendingLive = null;
                }
                break;
        }
    }

    @Override
    public void onEvent(short code, Object... params) {
        switch (code) {
            case 377:
                // Event 377 carries the year, month and day as its first three params.
                if (params != null && params.length > 2) {
                    int year = (int) params[0];
                    int month = (int) params[1];
                    int day = (int) params[2];

                    StringBuffer sb = new StringBuffer();
                    sb.append(year).append(dateUnits[0]);
                    sb.append(month).append(dateUnits[1]);
                    sb.append(day).append(dateUnits[2]);

                    dateText.setText(sb.toString());
                    if (presenter != null) {
                        // Builds the yyyyMMdd key by zero-padding the month and day: month 3 and
                        // day 5 give the year followed by 03 and then 05.
                        sb = new StringBuffer();
                        sb.append(year);
                        if (month < 10) {
                            sb.append("0");
                        }
                        sb.append(month);
                        if (day < 10) {
                            sb.append("0");
                        }

                        sb.append(day);

                        presenter.setDate(sb.toString());
                        presenter.loadLiveList();
                    }
                }
                break;
            case 384:
            case 385:
                // Events 384 and 385 carry the tapped LiveInfo and its row position.
                if (params != null && params.length > 1) {
                    LiveInfo live = (LiveInfo) params[0];
                    // Current time in seconds, compared against the live's start and end
                    // timestamps.
                    long timeStamp = System.currentTimeMillis() / 1000;
                    // Opens the details when the live has not ended and either starts within 300
                    // seconds or has already started. With now at 1000, a start of 1200 and an end
                    // of 5000, both tests pass.
                    if (live.getEndTimestamp() - timeStamp > 0 && live.getStartTimestamp() - timeStamp < 300) {
                        GliveDetailsActivity.start(activity, live);
                    } else {
                        // Reached when the live has ended or starts 300 seconds or more away; only
                        // a future start leads to booking.
                        if (timeStamp < live.getStartTimestamp()) {
                            UmengStats.logSimpleEvent(getActivity(), "livelist_book");
                            // Event 385 shows only a not-started hint and books nothing, though
                            // the booking event is still logged.
                            if (code == 385) {
                                showToast(R.string.glive_hint_live_yet_start);
                                return;
                            }
                            // Logged-out users toggle a local booking in recordStore instead of
                            // calling the server, and the row is redrawn at once.
                            if (!UserAccount.getInstance().isLoggedIn()) {
                                if (live.isSub()) {
                                    recordStore.removeRecord(live);
                                } else {
                                    recordStore.addRecord(live);
                                }
                                liveAdapter.notifyItemChanged((int) params[1]);

                                return;
                            }
                            // Remembers which row to update when onResult arrives.
                            showLoading2();
                            pendingPosition = (int) params[1];
                            pendingLive = live;
                            // Sends 1 to subscribe to an unsubscribed live and 0 to cancel a
                            // subscribed one.
                            if (!live.isSub()) {
                                bookTask = new SubscribeLiveRequest(this,
                                        (short) 128,
                                        live.getGliveId(), 1);
                            } else {
                                bookTask = new SubscribeLiveRequest(this,
                                        (short) 128,
                                        live.getGliveId(), 0);
                            }
                            bookTask.start();
                        } else {
                            // Here the start has passed and the live has ended, so only a hint
                            // toast is shown.
                            showToast(R.string.glive_hint_timely_look_next_live);
                        }
                    }
                }

                break;
        }
    }

    /**
     * 刷新列表数据
     */
    public void refreshData() {
        // 刷新间隔未到则不重新加载
        if (AppState.getInstance().isIntervalElapsed(4)) {
            // Slot 4 matches the time recorded in onInit.
            presenter.loadLiveList();
        }
        // 同步列表UI
        if (liveAdapter != null && liveAdapter.getItemCount() > 0) {
            // Rebinds the rows even when no reload ran, as long as the list is not empty.
            liveAdapter.notifyDataSetChanged();
        }
    }

}
