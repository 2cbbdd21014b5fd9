/*
 * Builds the home screen of the study app: an ad banner, four entrance tiles, an exam countdown,
 * study statistics, the first recommended live course and a horizontal list of chapter tests.
 * onInit wires the views and starts three requests: DownImgTask (514), HomePageTask (515) and
 * ChapterListRequest (520). All three results arrive in onResult, keyed by those codes. The home
 * page result is stored in the shared HomeDataHolder, and updateAccuracy and updateStudyStats then
 * read it back from there, so the store must come first. Pull-to-refresh, and a resume after the
 * recorded interval, re-run loadData; clicks and adapter events launch other screens, some after
 * handing state to ExamState or OrderPayManager.
 */
package com.belrefen.home.drawer;

import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.account.model.UserAccount;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.DefaultUmengStats;
import com.belrefen.common.stat.SensorsTracker;
import com.belrefen.common.stat.StudyRecord;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.common.ui.AscendingTextView;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.glive.model.LiveInfo;
import com.belrefen.home.adapter.AdPagerAdapter;
import com.belrefen.home.adapter.EntranceAdapter;
import com.belrefen.home.adapter.ExamAdapter;
import com.belrefen.home.adapter.HomeDataHolder;
import com.belrefen.home.model.BannerItem;
import com.belrefen.home.model.EntranceItem;
import com.belrefen.home.model.HomeData;
import com.belrefen.home.request.DownImgTask;
import com.belrefen.home.request.HomePageTask;
import com.belrefen.home.widget.ADBarView;
import com.belrefen.index.fragment.FloatAdFragment;
import com.belrefen.index.request.LetterTask;
import com.belrefen.order.adapter.OrderPayManager;
import com.belrefen.pay.order.OrderInfo;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.Chapter2;
import com.belrefen.tiku.paper.ChapterListRequest;
import com.belrefen.util.AppState;
import com.belrefen.util.ad.AdDisplayHelper;
import com.belrefen.util.cache.HomeDataFactory;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.screen.DividerItemDecoration;
import com.belrefen.util.ui.BaseDialogPage;
import com.belrefen.util.ui.listener.CalendarListener;
import com.belrefen.util.ui.listener.ControlListener;
import com.ixberix.tiku.yhzp.AccountActivity;
import com.ixberix.tiku.yhzp.CustomDialogActivity;
import com.ixberix.tiku.yhzp.GliveDetailsActivity;
import com.ixberix.tiku.yhzp.IndexActivity;
import com.ixberix.tiku.yhzp.R;
import com.ixberix.tiku.yhzp.TikuActivity;
import com.ixberix.tiku.yhzp.WebViewActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One object serves as the page, the refresh listener, the request callback, the event sink for
 * its adapters and the Runnable posted to hide the letter banner.
 */
public class HomeFragment extends BaseDialogPage implements SwipeRefreshLayout.OnRefreshListener, ResultCallback, CalendarListener, ControlListener, Runnable {

    private TextView titleView, problemCountView;
    private RecyclerView examListView;
    private AscendingTextView accuracyView;
    private ADBarView adBar;
    private HomePageTask homeDataTask;
    private ChapterListRequest examListTask;
    private DownImgTask homeTask;
    /**
     * Passed to HomePageTask on the next load. loadData resets it to 0 after use, so only
     * onRefresh and the interval-elapsed resume send 1.
     */
    private int refreshMode;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private ExamAdapter examAdapter;
    private TextView studyTimeView;
    private TextView correctRateView;
    /**
     * UserAccount.doSubject as captured in onInit. onDialogUnavailable fills it once if it was
     * empty, and then saves the account.
     */
    private String cachedAccount;
    private List<Chapter2> examList;
    private LinearLayout allTestPointLayout;
    private LinearLayout subscribeLayout;

    private TextView liveOrderNumView;
    private TextView liveTimeView;
    private TextView liveTitleView;
    private LinearLayout liveContentLayout;
    private ImageView liveStatusIcon;
    private TextView liveStateRoom;
    private TextView liveStateBtn;
    /**
     * Set from HomeData.getBestGlives on each successful home page result. Only the first entry is
     * shown, and it is kept in currentLive for the click handler.
     */
    private List<LiveInfo> liveList;
    private LiveInfo currentLive;

    // Store Home Entrances Data
    private String[] entranceTitles;
    private String[] entranceContents;
    /**
     * The entrance count comes from this array's length, so the two string arrays read in
     * initEntrances need at least four items each.
     */
    private int[] entranceIcons = new int[]{
            R.drawable.home_entrance_1,
            R.drawable.home_entrance_2,
            R.drawable.home_entrance_3,
            R.drawable.home_entrance_4
    };
    private View letterView;

    private OrderInfo payOrder;

    /**
     * cd is read as a timestamp in seconds, converted to milliseconds and compared with now; a
     * past or non-positive value gives zero. Any part of a day counts as a whole day, e.g. 1.2
     * days left (103,680,000 ms) rounds up to 2. The number is pushed to accuracyView and also
     * returned.
     */
    private int updateCountdown(long cd) {
        long diff = 0;
        if (cd > 0) {
            diff = cd * 1000 - System.currentTimeMillis();
            if (diff <= 0) {
                diff = 0;
            }
        }

        // Calculate remaining days
        int days = 0;
        if (diff > 0) {
            days = (int) Math.ceil(diff / 86400000.0d);
        }

        accuracyView.setNumber(days);
        return days;
    }

    /**
     * 将指定范围内的文字放大显示
     *
     * @param content 文本内容
     * @param indexs  下标范围数组,必需是两个一组的；否则放大整段文本（多于一个字符时不含最后一个字符）
     * @return 渲染后的文本
     */
    @NonNull
    private SpannableString styleText(String content, int... indexs) {
        final int TEXT_SP = 25;
        SpannableString res = new SpannableString(content);
        // The loop's double increment consumes indices in pairs of start and exclusive end. With
        // "2h30m" and {0,1,2,4}, the spans cover "2" and "30" and leave the units at normal size.
        if (indexs.length > 0 && indexs.length % 2 == 0) {
            for (int i = 0; i < indexs.length; ++i) {
                res.setSpan(new AbsoluteSizeSpan(TEXT_SP, true), indexs[i],
                        indexs[++i], Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } else {
            // A single character is enlarged whole. Longer text leaves out its last character,
            // which for "85%" enlarges "85" and keeps the unit small.
            if (content.length() == 1) {
                res.setSpan(new AbsoluteSizeSpan(TEXT_SP, true), 0,
                        content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                res.setSpan(new AbsoluteSizeSpan(TEXT_SP, true), 0,
                        content.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return res;
    }

    private void showAdBanner(HomeData homeData) {
        List<HomeData.HomeLink> adItems = homeData.getItems();
        if (adItems != null && adItems.size() > 0) {
            AdPagerAdapter adapter = new AdPagerAdapter(adItems);
            adapter.setEventListener(this);
            // setLooping(false) gives an endless page count (see BasePagerAdapter.getCount), so a single
            // banner item stays one page, and two or more roll round.
            if (adItems.size() < 2) {
                adapter.setLooping(true);
            } else {
                adapter.setLooping(false);
            }
            adBar.setAdapter(adapter);
            adBar.setVisibility(View.VISIBLE);
        } else {
            // reset clears the earlier pages before the bar is hidden when the new data has no
            // items.
            adBar.reset();
            adBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a two-column grid of EntranceItem tiles that pairs the i-th title, content and icon;
     * the adapter reports back to this fragment.
     */
    private void initEntrances() {
        RecyclerView entranceView = (RecyclerView) contentView.findViewById(R.id.home_entrance_rv);
        entranceView.setLayoutManager(new GridLayoutManager(activity, 2));
        entranceView.addItemDecoration(new DividerItemDecoration(1, 0xffe2e2e2));
        entranceView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        entranceTitles = activity.getResources().getStringArray(R.array.home_entrance_titles);
        entranceContents = activity.getResources().getStringArray(R.array.home_entrance_contents);

        List<EntranceItem> entrances = new ArrayList<>();
        for (int i = 0; i < entranceIcons.length; i++) {
            entrances.add(new EntranceItem(entranceTitles[i], entranceContents[i], entranceIcons[i]));
        }
        entranceView.setAdapter(new EntranceAdapter<>(HomeFragment.this, entrances, R.layout.home_item_entrance));
    }

    /**
     * Any earlier home page request still in flight has its listener cleared, so only the newest
     * request's 515 result reaches onResult. The spinner started here is stopped when that 515
     * result arrives.
     */
    private void loadData() {
        refreshLayout.startRefresh(activity);
        if (homeDataTask != null) {
            homeDataTask.clearListener();
        }
        homeDataTask = new HomePageTask(this, refreshMode, (short) 515);
        homeDataTask.start();
        examListTask = new ChapterListRequest(this, (short) 520);
        examListTask.start();
        refreshMode = 0;
    }

    /**
     * Reads the cached HomeData rather than taking a parameter, so it only shows fresh values
     * after onResult has stored them. With no data, the banner and countdown stay as they were.
     */
    private void updateAccuracy() {
        HomeData homeData = HomeDataHolder.getInstance().getHomeData(activity);
        if (homeData == null) {
            return;
        }
        // Add Ad Banner
        showAdBanner(homeData);
        // Show countdown
        if (UserAccount.getInstance().isLoggedIn()) {
            updateCountdown(homeData.getCountdownData());
        } else {
            accuracyView.setText("--");
        }
    }

    /**
     * Reads the same cached HomeData. Logged-out users see "--" in all three stats, with the
     * problem count shrunk to 5 times density; logged-in users get styled values, with the count
     * at 8 times density.
     */
    private void updateStudyStats() {
        HomeData homeData = HomeDataHolder.getInstance().getHomeData(activity);
        if (homeData == null) {
            return;
        }

        if (!UserAccount.getInstance().isLoggedIn()) {
            studyTimeView.setText("--");
            correctRateView.setText("--");
            problemCountView.setText("--");
            problemCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 5 * AppConfig.density);
        } else {
            // Update correct rate
            SpannableString correctRate = styleText(homeData.getAccuracy() + "%");
            correctRateView.setText(correctRate);

            // Update accumulated problems
            problemCountView.setText(homeData.getItemNum() + "");
            problemCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8 * AppConfig.density);

            // Study time has two parts, from local records and home page data
            int localRecords = 0;
            // StudyRecord.records holds locally recorded sessions. Their times are divided by 1000
            // and added to the server's study time, and the total is then treated as seconds.
            List<StudyRecord> load = StudyRecord.records;
            if (load != null && load.size() > 0) {
                for (int i = 0; i < load.size(); i++) {
                    localRecords += load.get(i).getTimes() / 1000;
                }
            }

            long studyTime = localRecords + homeData.getStudyTime();
            if (studyTime > 0) {
                // Anything under a minute shows as "1m" rather than rounding down to zero.
                if (studyTime < 60) {
                    SpannableString display = styleText("1m");
                    studyTimeView.setText(display);
                } else {
                    String hours = "";
                    // For example, 3660 s gives hour 1 and min 1, shown as "1h1m"; 7200 s gives
                    // "2h" alone; 300 s gives "5m".
                    int hour = (int) (studyTime / 3600);
                    int min = (int) (studyTime % 3600 / 60);
                    if (hour > 0) {
                        hours = hour + "h";
                    }

                    String mins = min + "m";
                    SpannableString display;
                    if (hours.length() > 0 && min == 0) {
                        // Hours only
                        display = styleText(hours);
                    } else if (hours.length() <= 0 && min > 0) {
                        // Minutes only
                        display = styleText(mins);
                    } else {
                        // Both exist
                        int faster = hours.length() + mins.length();
                        // The pairs enlarge the number in front of each unit. For "1h1m", faster
                        // is 4, so the pairs {0,1} and {2,3} pick out both "1"s.
                        display = styleText(hours + mins,
                                new int[]{0, hours.length() - 1, hours.length(), faster - 1});
                    }
                    studyTimeView.setText(display);
                }
            } else {
                // A zero or negative total shows "0".
                SpannableString display = styleText("0");
                studyTimeView.setText(display);
            }
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // Disable the overscroll effect of the page
        contentView.findViewById(R.id.sv).setOverScrollMode(View.OVER_SCROLL_NEVER);

        // From API 19 the title group is pushed down by three quarters of the status bar height; a
        // 96 px bar gives a 72 px top margin.
        if (Build.VERSION.SDK_INT >= 19) {
            RelativeLayout layout = (RelativeLayout) contentView.findViewById(R.id.home_title_group);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            params.topMargin = getStatusBarHeight() * 3 / 4;
            layout.setLayoutParams(params);
        }

        LinearLayout calendarBtn = (LinearLayout) contentView.findViewById(R.id.home_rl_exam_time);
        calendarBtn.setOnClickListener(this);
        // Rounded outline for the countdown button, with 6 dp corners and a 3 px semi-transparent
        // white stroke.
        GradientDrawable gd = new GradientDrawable();
        float radius = 6 * AppConfig.density;
        gd.setCornerRadius(radius);
        gd.setStroke(3, 0x88ffffff);
        calendarBtn.setBackgroundDrawable(gd);

        refreshLayout = (SwipeRefreshLayout) contentView
                .findViewById(R.id.home_refreshlayout);
        // 设置下拉刷新的方向
        refreshLayout.setDirection(SwipeRefreshLayout.TOP);

        refreshLayout.setOnRefreshListener(this);
        letterView = contentView.findViewById(R.id.home_po_letter);
        letterView.setOnClickListener(this);
        // These ids come from another package's R class but are looked up in this layout, and
        // their clicks are routed through onClick below.
        contentView.findViewById(cn.udesk.R.id.gen_btn_topleft).setOnClickListener(this);
        contentView.findViewById(R.id.home_btn_topright).setOnClickListener(this);
        contentView.findViewById(cn.udesk.R.id.titleText).setOnClickListener(this);
        accuracyView = (AscendingTextView) contentView
                .findViewById(R.id.home_accuracy);

        allTestPointLayout = (LinearLayout) contentView.findViewById(R.id.home_ll_all_test_point);
        subscribeLayout = (LinearLayout) contentView.findViewById(R.id.home_subscribe_column);
        adBar = (ADBarView) contentView.findViewById(R.id.home_adview);
        // ADBarView宽高比例为363:105，根据屏幕宽度计算高度
        LinearLayout.LayoutParams adBarParams = (LinearLayout.LayoutParams) adBar.getLayoutParams();
        Point ps = CommonUtils.getScreenSize(activity);
        adBarParams.height = (ps.x - (int) (20 * AppConfig.density)) * 105 / 363;
        adBar.requestLayout();

        liveOrderNumView = (TextView) contentView.findViewById(R.id.home_live_order_num);
        liveTimeView = (TextView) contentView.findViewById(R.id.home_live_time);
        liveTitleView = (TextView) contentView.findViewById(R.id.home_live_title);
        liveContentLayout = (LinearLayout) contentView.findViewById(R.id.home_lvie_content);
        liveContentLayout.setOnClickListener(this);
        liveStatusIcon = (ImageView) contentView.findViewById(R.id.home_glive_iv_status);
        // Glide plays the living-status drawable as an animated GIF. onResult shows or hides it
        // depending on whether the live course is under way.
        Glide.with(activity)
                .load(Integer.valueOf(R.drawable.glive_iv_living))
                .asGif()
                .into(liveStatusIcon);

        liveStateRoom = (TextView) contentView.findViewById(R.id.home_live_state_room);
        liveStateBtn = (TextView) contentView.findViewById(R.id.home_live_state_btn);
        View line = contentView.findViewById(R.id.home_ll_glive_status);
        //画一个圆角矩形背景
        GradientDrawable dw = new GradientDrawable();
        dw.setColor(getResources().getColor(R.color.glive_status_living));
        dw.setCornerRadius(15 * AppConfig.density);
        line.setBackgroundDrawable(dw);

        // Add entries
        initEntrances();

        // Add Tests
        examListView = (RecyclerView) contentView.findViewById(R.id.home_rv_examination_list);
        // Horizontal list for chapter tests; its adapter is only set once the 520 result arrives.
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        examListView.setLayoutManager(layoutManager);
        examListView.setHasFixedSize(true);
        examListView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        contentView.setBackgroundResource(cn.udesk.R.color.transparent);
        // Requests the floating ad banner under code 514, with 10 passed through to DownImgTask.
        homeTask = new DownImgTask(this, (short) 514, 10);
        homeTask.start();

        // Records time slot 3, which onDialogUnavailable later checks with isIntervalElapsed(3) to
        // decide whether to reload.
        AppState.getInstance().recordTime(3, true);
        cachedAccount = UserAccount.getInstance().doSubject;
        titleView = (TextView) contentView.findViewById(R.id.home_titleText);
        studyTimeView = (TextView) contentView.findViewById(R.id.home_study_time_number);
        correctRateView = (TextView) contentView.findViewById(R.id.home_correct_rate_number);
        problemCountView = (TextView) contentView.findViewById(R.id.home_accumulated_problem_number);

        // loadData runs last because it uses refreshLayout, and its results write to the views
        // found above.
        loadData();
    }

    @Override
    public void onControlEvent(View v, int code) {
        // Respond to control events
        switch (code) {
            // Control id 170 closes the loading dialog and 171 starts payment for the order OrderPayManager holds.
            case 170:
                dismissLoading();
                break;

            case 171:
                OrderPayManager.startPay(OrderPayManager.getInstance().pendingOrder, activity, false);
                break;
        }
    }

    @Override
    public void onRefresh(SwipeRefreshLayout layout, int direction) {
        // Refresh all the data
        refreshMode = 1;
        // Mode 1 reaches the new HomePageTask only for this call, because loadData sets it back to
        // 0.
        loadData();
    }

    @Override
    public void onEvent(short eventId, Object... args) {
        // Payloads travel in args: 251 and 254 expect a HomeData.HomeLink, and 521 expects a
        // Chapter2.
        switch (eventId) {

            case 251:
                if (args.length >= 1) {
                    Object p = args[0];
                    if (p != null && p instanceof HomeData.HomeLink) {
                        HomeData.HomeLink ad = (HomeData.HomeLink) p;
                        // Link type 11 opens online consult. Other types open a web view, but only
                        // when the link is marked as a URL and has a non-empty address.
                        switch (ad.getType()) {
                            case 11:
                                // Online consult
                                SensorsTracker.trackConsultClick(activity, 4);
                                DefaultUmengStats.logTypedEvent(activity, "zixun_udesk", "home_ads_udesk");
                                com.xiaoneng.a.ConsultChat.open(activity);
                                break;

                            case 177:
                                UmengStats.logSimpleEvent(activity, "homeKeList");
                                if (null != HomeDataHolder.getInstance().getHomeData(activity)) {
                                }
                                break;
                            default:
                                if (ad.isUrl() && !CommonUtils.isNullOrEmpty(ad.getUrl())) {
                                    UmengStats.logSimpleEvent(activity, "home_ad_web");
                                    WebViewActivity.startWebView(ad.getUrl(), activity);
                                }
                                break;
                        }
                    }
                }
                break;

            case 252:
                IndexActivity.start(activity, (short) 8);
                break;

            case 253:
                // A user who is not logged in is sent to the account screen instead.
                if (UserAccount.getInstance().isLoggedIn()) {
                    IndexActivity.start(activity, (short) 1);
                } else {
                    AccountActivity
                            .start(activity, (short) 1);
                }
                break;

            case 254:
                /* 关于ad的类型*/
                if (args != null && args.length > 0) {
                    UmengStats.logSimpleEvent(activity, "homePollAd");
                    HomeData.HomeLink ad = (HomeData.HomeLink) args[0];
                    if (ad != null) {
                        // Here type 2 opens the link with ad tracking parameters, types 11, 13 and
                        // 14 all open consult, and other types are only logged.
                        switch (ad.getType()) {
                            case 2:
                                if (ad.isUrl() && !CommonUtils.isNullOrEmpty(ad.getUrl())) {
                                    WebViewActivity.startWebViewWithAd(ad.getUrl(), "context", "home", activity);
                                }
                                break;

                            case 13:
                            case 14:
                            case 11:
                                SensorsTracker.trackConsultClick(activity, 4);
                                DefaultUmengStats.logTypedEvent(activity, "zixun_udesk", "home_ads_udesk");
                                com.xiaoneng.a.ConsultChat.open(activity);
                                break;
                        }

                    }
                }
                break;

            case 521:
                UmengStats.logSimpleEvent(activity, "home_checkpoints");
                // ExamState is shared with TikuActivity, so the chapter must be stored before the
                // activity starts; 528 hands over the whole list instead.
                ExamState.getInstance().currentPoint = (Chapter2) args[0];
                TikuActivity.start(activity, (short) 181);
                break;

            case 528:
                UmengStats.logSimpleEvent(activity, "home_checkpoints");
                ExamState.getInstance().points = this.examList;
                TikuActivity.start(activity, (short) 182);
                break;
        }
    }

    @Override
    public void onResult(short cmdId) {
        // cmdId packs a request code and a result category. Category 0 is handled as success, and
        // 8192 logs the user out.
        short code = JsonApiRequest.getCode(cmdId);
        short err = JsonApiRequest.getCategory(cmdId);

        switch (code) {
            case 515:
                // The spinner stops first, so it ends whatever the category.
                refreshLayout.setRefreshing(false);

                if (homeDataTask == null) {
                    break;
                }

                switch (err) {
                    case 0:
                        HomeData homeData = homeDataTask.getHomeData();
                        if (homeData == null) {
                            return;
                        }
                        // The holder and the disk cache are written before updateAccuracy and
                        // updateStudyStats, which read the holder back. Once detachContext has
                        // cleared activity, these steps are skipped, but the live block below
                        // still updates.
                        if (activity != null) {
                            HomeDataHolder.getInstance().setHomeData(homeData);
                            HomeDataFactory.saveHomeData(activity, homeDataTask.rawData);
                            if (homeData.getImportMessage() != null && null != letterView) {
                                // The letter banner hides itself after 10 s through run(), which
                                // postDelayed schedules on this fragment.
                                letterView.setVisibility(View.VISIBLE);
                                letterView.postDelayed(this, 10000);
                            }

                            // Display countdown
                            updateAccuracy();
                            // Study stats
                            updateStudyStats();
                        }
                        // Display the first live course
                        liveList = homeData.getBestGlives();
                        if (liveList != null && liveList.size() > 0) {
                            liveContentLayout.setVisibility(View.VISIBLE);
                            currentLive = liveList.get(0);
                            if (currentLive != null) {
                                liveTitleView.setText(currentLive.getTitle());
                                // Start timestamps are in seconds and are multiplied by 1000L for
                                // Date; the end is shown as the string that getEndTime returns.
                                String start = new java.text.SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(currentLive.getStartTimestamp() * 1000L));
                                liveTimeView.setText(start + " - " + currentLive.getEndTime());
                                //判断当前的时间是否可以看直播
                                long currentTime = System.currentTimeMillis() / 1000;
                                // Before the start, the not-started texts show without the
                                // animated icon; during the live window, the live state shows with
                                // the icon. After the end, neither branch runs and the views keep
                                // what they held.
                                if (currentTime < currentLive.getStartTimestamp()) {
                                    liveStateRoom.setText(R.string.home_live_title);
                                    liveStateBtn.setText(R.string.beginning_little);
                                    liveStatusIcon.setVisibility(View.GONE);
                                } else if (currentTime >= currentLive.getStartTimestamp() && currentTime <= currentLive.getEndTimestamp()) {
                                    liveStateRoom.setText(R.string.zhibo_ing);
                                    liveStateBtn.setText(R.string.go_to_class);
                                    liveStatusIcon.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            liveContentLayout.setVisibility(View.GONE);
                        }

                        break;
                    // 8192 logs the user out, then falls through to default, which does nothing
                    // more here.
                    case 8192:
                        UserAccount.getInstance().logout2(activity);
                    default:
                        break;
                }
                // Cleared after any handled category, so a later callback stops at the null check
                // above.
                homeDataTask = null;
                break;

            case 514:
                if (homeTask == null || activity == null) {
                    return;
                }
                final BannerItem banner = homeTask.banner;
                // A banner is taken only if no floating ad is already held in
                // FloatAdFragment.adInfo and AdDisplayHelper allows this id. It is stored even
                // when its type opens no dialog: type 10 opens dialog 4 for everyone, type 15 only
                // for logged-in users.
                if (banner != null && FloatAdFragment.adInfo == null && AdDisplayHelper.shouldDisplay(activity, banner.getId())) {
                    FloatAdFragment.adInfo = banner;
                    if (10 == banner.getType() ||
                            (15 == banner.getType() && UserAccount.getInstance().isLoggedIn())) {
                        CustomDialogActivity.start(activity, (short) 4);
                    }
                }
                homeTask = null;
                break;

            case 520:
                if (examListTask == null) {
                    break;
                }

                // An empty list hides the whole test block. Any other non-zero category, including
                // 8192 after its logout falls through, also drops the adapter and hides both
                // views.
                switch (err) {
                    case 0:
                        examList = examListTask.getChapters();
                        if (examList != null && examList.size() > 0) {
                            examAdapter = new ExamAdapter(examList, this);
                            examListView.setAdapter(examAdapter);
                            // 显示控件
                            allTestPointLayout.setVisibility(View.VISIBLE);
                            examListView.setVisibility(View.VISIBLE);
                        } else {
                            allTestPointLayout.setVisibility(View.GONE);
                        }
                        break;
                    case 8192:
                        UserAccount.getInstance().logout2(activity);
                    default:
                        if (examListView != null) {
                            examListView.setAdapter(null);
                        }
                        allTestPointLayout.setVisibility(View.GONE);
                        examListView.setVisibility(View.GONE);
                        break;
                }

                examListTask = null;
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_fm_new;
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Release pending tasks
        CommonUtils.releaseAll(homeDataTask);
        CommonUtils.releaseAll(homeTask);
    }

    @Override
    public void onDialogUnavailable() {
        // Restores the title, reloads when slot 3's interval has passed, loads the subject list
        // into AppConfig.accounts if it is still empty, and restarts the banner roll that onPause
        // stops.
        super.onDialogUnavailable();

        // Display title
        titleView.setText(UserAccount.getInstance().getTertiaryCategoryId());

        if (AppState.getInstance().isIntervalElapsed(3)) {
            refreshMode = 1;
            loadData();
            if (CommonUtils.isNullOrEmpty(cachedAccount)) {
                cachedAccount = UserAccount.getInstance().doSubject;
                if (!CommonUtils.isNullOrEmpty(cachedAccount)) {
                    UserAccount.getInstance().saveToPreferences(activity);
                }
            }
        }

        if (null == AppConfig.accounts || AppConfig.accounts.size() < 1) {
            AppConfig.accounts = HomeDataFactory.loadSubjects(getActivity());
        }

        if (adBar != null) {
            adBar.startRoll();
        }
    }

    public void detachContext() {
        // With activity cleared, the 514 branch of onResult returns early, and the 515 branch
        // skips the cache and stats updates.
        activity = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case cn.udesk.R.id.gen_btn_topleft:
                // The top-left button forwards event 240 to the page's listener, if one is set.
                if (listener != null) {
                    listener.onEvent((short) 240);
                }
                break;

            case cn.udesk.R.id.titleText:
                // The subject picker dialog opens only once AppConfig.accounts has been loaded.
                if (null != AppConfig.accounts) {
                    CustomDialogActivity.start(activity, (short) 1);
                }
                break;

            case R.id.home_btn_topright:
                SensorsTracker.trackConsultClick(activity, 0);
                DefaultUmengStats.logTypedEvent(activity, "zixun_udesk", "home_top_udesk");
                com.xiaoneng.a.ConsultChat.open(activity);
                break;

            case R.id.home_rl_exam_time:
            case R.id.home_accuracy:
                // Both countdown views go to account screen 18 for logged-in users and to screen 1
                // otherwise.
                UmengStats.logSimpleEvent(activity, "home_countdown");
                if (UserAccount.getInstance().isLoggedIn()) {
                    AccountActivity.start(activity, (short) 18);
                } else {
                    AccountActivity.start(activity, (short) 1);
                }
                break;
            case R.id.home_po_letter:
                HomeData letter = HomeDataHolder.getInstance().getHomeData(activity);
                if (letter != null) {
                    HomeData.HomeLink links = letter.getImportMessage();
                    if (links != null) {
                        // Sends a LetterTask (2048) with the message's system id and hides the
                        // banner. It then lowers the cached message count without going below zero
                        // and opens the message page.
                        new LetterTask(this, (short) 2048, links.getSysId()).start();
                        letterView.setVisibility(View.GONE);
                        if (letter.getSystemMessageNum() > 0) {
                            letter.setSystemMessageNum(letter.getSystemMessageNum() - 1);
                        }
                        WebViewActivity.startWebViewWithTitle(links.getUrl(), links.getTitle(), activity);
                    }
                }
                break;
            case R.id.home_lvie_content:
                UmengStats.logSimpleEvent(activity, "home_living");
                // The room opens from five minutes (300 s) before the start up to the end. With a
                // start at 1000 s, a tap at 750 s opens it and a tap at 650 s shows the
                // not-started toast; taps after the end do nothing.
                long time = System.currentTimeMillis() / 1000;
                if (time > currentLive.getStartTimestamp() - 5 * 60
                        && time < currentLive.getEndTimestamp()) {
                    // 即将开始（5分钟内）或正在直播
                    // 到直播间
                    GliveDetailsActivity.start(activity, currentLive);
                } else if (time < currentLive.getEndTimestamp()) {
                    showToast(R.string.glive_hint_live_yet_start);
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adBar != null) {
            // Pairs with startRoll in onDialogUnavailable.
            adBar.stopRoll();
        }
    }

    @Override
    public void run() {
        if (null != letterView) {
            // Runs 10 s after onResult shows the letter banner, and hides it.
            letterView.setVisibility(View.GONE);
        }
    }
}
