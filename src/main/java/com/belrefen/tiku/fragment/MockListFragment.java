/*
 * Shows a two-column grid of exam papers under three segments chosen by a segmented control: past
 * paper, group paper, and a third segment. Each segment keeps its own cached MockListAdapter, and
 * a row of year tabs is shown only for the past-paper segment. Segment changes, tab changes,
 * pull-to-refresh and onResume all call loadPaperList, which starts a TestPaperRequest. Its result
 * returns through onResult with flag 1 and goes to the adapter picked by ExamState.index. Tapping
 * a paper reaches onEvent, which either starts a RequestManager load for it or passes its pdid to
 * the activity, while ExamState.visible marks that the list must reload on the next onResume.
 */
package com.belrefen.tiku.fragment;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.framework.EmptyView;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.common.ui.SegmentedRadioGroup;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.MockListAdapter;
import com.belrefen.tiku.model.PaperInfo;
import com.belrefen.tiku.paper.TestPaperRequest;
import com.belrefen.tiku.request.RequestManager;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.listener.CalendarListener;

/**
 * 模考和组卷的列表
 */
public final class MockListFragment extends BaseFragment implements
        TabLayout.OnTabSelectedListener,
        View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        SwipeRefreshLayout.OnRefreshListener,
        RequestManager.Listener,
        ResultCallback,
        CalendarListener {

    /**
     * Its checked button decides the segment; loadPaperList sends yearFilter only while
     * mock_btn_pastpaper is checked.
     */
    private SegmentedRadioGroup segmentGroup;

    private SwipeRefreshLayout refreshLayout;
    private TabLayout          tabLayout;
    private EmptyView          pageState;

    private GridView    gridView;
    /**
     * One adapter is cached per segment, so switching back reuses its list; each is replaced on
     * every flag-1 result for its segment, and onResume drops all of them when the secondary
     * category changes.
     */
    private MockListAdapter groupAdapter;
    private MockListAdapter pastPaperAdapter;
    private MockListAdapter appAdapter;

    private RequestManager mockLoader;
    private TestPaperRequest paperTask;

    /**
     * Year sent with past-paper loads; tab position 0 sets it back to empty, which loads without a
     * year.
     */
    private String yearFilter = "";
    /**
     * Secondary category id seen at onInit or at the last change; onResume compares against it to
     * decide whether the cached lists are stale.
     */
    private int lastAccountId;
    private PaperInfo selectedMock;
    /**
     * False until the first onTabSelected call, which that method swallows.
     */
    private boolean tabInitialized;

    @Override
    protected final int getLayoutId() {
        return R.layout.tk_fm_mock_list;
    }

    @Override
    public final void onInit() {
        // Starts in the past-paper segment (index 3), the one that shows the tab row; onResult
        // routes results by this value.
        ExamState.getInstance().index = 3;
        UmengStats.logSimpleEvent(activity, "homeTkMockList");

        RelativeLayout title = (RelativeLayout) contentView.findViewById(R.id.rl_mock_title);
        // From KitKat the title bar is made taller by the status bar height and padded down by the
        // same amount, so its content sits below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams tlp = (LinearLayout.LayoutParams) title.getLayoutParams();
            tlp.height = (int) getResources().getDimension(com.belrefen.common.R.dimen.gen_height_titlebar)
                    + getStatusBarHeight();
            title.setLayoutParams(tlp);
            title.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        pageState = new EmptyView();
        pageState.initGridView(contentView);

        refreshLayout = pageState.getRefreshLayout();
        refreshLayout.setOnRefreshListener(MockListFragment.this);
        refreshLayout.setDirection(SwipeRefreshLayout.TOP);

        segmentGroup = (SegmentedRadioGroup) contentView.findViewById(R.id.mock_segment_group);
        segmentGroup.setOnCheckedChangeListener(this);

        tabLayout = (TabLayout) contentView.findViewById(R.id.tk_tab_layout);
        tabLayout.setOnTabSelectedListener(this);

        // Sizes scale with density; at density 2.0 the margin and horizontal padding are 20 px and
        // the vertical padding is 6 px.
        int margin = (int) (AppConfig.density * 10);
        int paddingHorizontal = (int) (AppConfig.density * 10);
        int paddingVertical = (int) (AppConfig.density * 3);

        String[] tabText = getResources().getStringArray(R.array.tk_mock_list_tab);
        for (int i = 0; i < tabText.length; ++i) {
            TextView tabView = new TextView(activity);
            // Every tab after position 0 gets the txt_year suffix in its custom view only, while
            // tab.setText keeps the bare text that onTabSelected cuts the year from.
            if (i > 0) {
                tabView.setText(tabText[i] + getString(R.string.txt_year));
            } else {
                tabView.setText(tabText[i]);
            }
            // tabColorStates and tabTextColors are declared further down, but they are already set
            // here because field initializers run at construction.
            tabView.setTextColor(new ColorStateList(tabColorStates, tabTextColors));
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tabView.setPadding(paddingHorizontal, paddingVertical,
                    paddingHorizontal, paddingVertical);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.rightMargin = margin;
            params.leftMargin = margin;
            tabView.setLayoutParams(params);

            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(tabText[i]);
            tab.setCustomView(tabView);
            tabLayout.addTab(tab);
        }

        // Integer.parseInt throws NumberFormatException if the category id is not a decimal int.
        lastAccountId = Integer.parseInt(UserAccount.getInstance().getSecondaryCategoryId());

        gridView = pageState.getGridView();
        gridView.setNumColumns(2);
        gridView.setSelector(new ColorDrawable(0));
        ((TextView) contentView.findViewById(R.id.gen_btn_topright)).setOnClickListener(this);
        contentView.findViewById(R.id.gen_btn_topleft).setOnClickListener(this);

        // Marks that a load is due; the next onResume that sees it clears it and calls
        // loadPaperList.
        ExamState.getInstance().visible = true;
    }

    /**
     * Only a pull from the top (direction 1) reloads. This matches setDirection(SwipeRefreshLayout.TOP) in onInit.
     */
    @Override
    public void onRefresh(SwipeRefreshLayout view, int direction) {
        if (direction == SwipeRefreshLayout.TOP) {
            loadPaperList();
        }
    }

    @Override
    public void onStart(short sid) {
        // Ids 256, 512 and 1024 are the same ones handled by onSuccess and onError; other ids are
        // ignored.
        switch (sid) {
            case 256:
            case 512:
            case 1024:
                showLoading2();
                break;
        }
    }

    /**
     * Shows the refresh indicator and starts a request with id 1, whose completion arrives in
     * onResult case 1.
     */
    private void loadPaperList() {
        refreshLayout.startRefresh(activity);

        String year = "";
        if(segmentGroup.getCheckedRadioButtonId() == R.id.mock_btn_pastpaper){
            year = yearFilter;
        }

        paperTask = new TestPaperRequest(this, (short) 1, year);
        paperTask.start();
    }

    private void clearList(){
        pageState.setShown(false);
        gridView.setAdapter(null);
        tabLayout.setVisibility(View.GONE);
    }

    @Override
    public void onError(short sid, int flag, String msg) {
        switch (sid) {
            case 256:
            case 512:
            case 1024:
                dismissLoading();
                // Flag 8192 shows the logout message and notifies the activity with 100, flag 4096
                // shows the message passed in, and any other flag shows the generic network error.
                if (flag == 8192) {
                    showToast(R.string.gen_logout);
                    notifyActivity((short) 100);
                } else if (flag == 4096) {
                    showToast(msg);
                } else {
                    showToast(R.string.gen_network_error);
                }
                break;
        }
    }

    @Override
    public void onEvent(short sid, Object... args) {
        // args[0] is cast before the switch, so every event id must carry a PaperInfo first.
        PaperInfo m = (PaperInfo) args[0];
        switch (sid) {
            // Id 130 requires a logged-in user, otherwise the activity is notified with 100 and
            // nothing loads; the paper is parked in ExamState.paperInfo for loadSelectedMock to
            // take.
            case 130:
                if (!UserAccount.getInstance().isLoggedIn()) {
                    notifyActivity((short) 100);
                    return;
                }
                ExamState.getInstance().paperInfo = m;
                ExamState.getInstance().totalScore = 4;
                ExamState.getInstance().pageTitle = m.title;
                loadSelectedMock();
                break;
            // Id 1311 does no loading here: it stores the pdid and title, then hands off to the
            // activity through pendingAction 5 and notify 5.
            case 1311:
                ExamState.getInstance().pdid = m.pdid;
                ExamState.getInstance().pageTitle = m.title;
                ExamState.pendingAction = 5;
                notifyActivity((short) 5);
                break;
        }
    }

    @Override
    public void onSuccess(short sid) {
        switch (sid) {
            case 256:
            case 512:
            case 1024:
                dismissLoading();
                // The Handler binds to the calling thread's looper; after 200 ms it sets visible
                // so the list reloads on the next onResume, then sends pendingAction 103 to the
                // activity.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ExamState.getInstance().visible = true;
                        ExamState.pendingAction = 103;
                        notifyActivity((short) 5);
                    }
                }, 200);
                break;
        }
    }

    @Override
    public final void onResult(short flag) {
        switch (flag) {
            case 1:
                /** 模考&测试列表 */
                refreshLayout.setRefreshing(false);
                // Segment index as set in onCheckedChanged: 4 is group paper, 3 is past paper and
                // 21 is the third segment; any other value leaves the grid empty but still hides
                // the empty state.
                int state = ExamState.getInstance().index;

                if (paperTask != null && paperTask.papers != null) {
                    gridView.setAdapter(null);
                    if (state == 4) {
                        groupAdapter = new MockListAdapter(paperTask.papers);
                        groupAdapter.setUIEventListener(this);
                        gridView.setAdapter(groupAdapter);
                    } else if (state == 3) {
                        pastPaperAdapter = new MockListAdapter(paperTask.papers);
                        pastPaperAdapter.setUIEventListener(this);
                        gridView.setAdapter(pastPaperAdapter);
                        tabLayout.setVisibility(View.VISIBLE);
                    } else if (state == 21) {
                        appAdapter = new MockListAdapter(paperTask.papers);
                        appAdapter.setUIEventListener(this);
                        gridView.setAdapter(appAdapter);
                    }
                    pageState.setShown(false);
                } else {
                    pastPaperAdapter = null;
                    gridView.setAdapter(null);
                    pageState.setShown(true);
                }
                break;
            default:
                pageState.setShown(true);
                break;
        }
    }

    /**
     * Takes the paper out of ExamState so it is used once, then picks the request by isExam: 0
     * starts a collect task and 1 a paper task, both keyed by pdid, and any other value starts a
     * question task keyed by paperId. The segment index is passed as the type.
     */
    private void loadSelectedMock() {
        selectedMock = ExamState.getInstance().paperInfo;
        ExamState.getInstance().paperInfo = null;
        mockLoader = new RequestManager();
        int type = ExamState.getInstance().index;
        if (selectedMock.isExam == 0) {
            mockLoader.startCollectTask(type, selectedMock.pdid, 0, this);
        } else if (selectedMock.isExam == 1) {
            mockLoader.startPaperTask(type, selectedMock.pdid, this);
        } else {
            mockLoader.startQuestionTask(type, selectedMock.paperId, this);
        }
    }

    @Override
    public final void onRelease() {
        // Resets the shared ExamState fields this list set, so the segment index, title and reload
        // flag do not carry over to other screens.
        ExamState.getInstance().visible = false;
        CommonUtils.releaseResource(paperTask);
        ExamState.getInstance().index = -1;
        ExamState.getInstance().pageTitle = "";
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Past paper reuses its cached adapter or loads, and keeps the empty state shown while
        // nothing is cached; the year tabs stay visible.
        if (checkedId == R.id.mock_btn_pastpaper) {
            ExamState.getInstance().index = 3;
            gridView.setAdapter(null);
            if (pastPaperAdapter == null) {
                loadPaperList();
            } else {
                gridView.setAdapter(pastPaperAdapter);
            }
            tabLayout.setVisibility(View.VISIBLE);

            if(pastPaperAdapter == null){
                pageState.setShown(true);
            }

            UmengStats.logSimpleEvent(activity, "tkExamList");

        } else if (checkedId == R.id.mock_btn_grouppaper) {
            // The other two segments clear the grid and hide the tabs, then reuse their cached
            // adapter or load.
            UmengStats.logSimpleEvent(activity, "tkMockList");

            ExamState.getInstance().index = 4;
            clearList();
            if (groupAdapter != null) {
                gridView.setAdapter(groupAdapter);
            } else {
                loadPaperList();
            }
        } else {
            UmengStats.logSimpleEvent(activity,"tkAppList");

            ExamState.getInstance().index = 21;
            clearList();
            if (appAdapter != null) {
                gridView.setAdapter(appAdapter);
            } else {
                loadPaperList();
            }
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.gen_btn_topleft) {
            finishActivity();
        } else if (id == R.id.gen_btn_topright) {
            notifyActivity((short) 105);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // A changed secondary category invalidates every cached adapter, and the reload uses the
        // index of the current segment.
        int current = Integer.parseInt(UserAccount.getInstance().getSecondaryCategoryId());
        if (current != lastAccountId) {
            gridView.setAdapter(null);
            groupAdapter = null;
            lastAccountId = current;
            groupAdapter = null;
            pastPaperAdapter = null;
            appAdapter = null;
            loadPaperList();
        } else if (ExamState.getInstance().visible) {
            ExamState.getInstance().visible = false;
            loadPaperList();
        }
    }

    /**
     * Paired by index with tabColorStates, and ColorStateList takes the first set that matches:
     * pressed gives 0xFF383838, selected gives 0xFF63A3E8, and the empty set matches anything else
     * with 0xFF686868.
     */
    int[]        tabTextColors = new int[]{0xFF383838, 0xFF63A3E8, 0xFF686868};
    int[][] tabColorStates = new int[][]{
            new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_selected},
            new int[]{}};

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The listener is set before the tabs are added, and TabLayout selects the first tab
        // added, which fires this once during onInit; that call is skipped.
        if (!tabInitialized) {
            tabInitialized = true;
            return;
        }
        if (tab.getPosition() == 0) {
            yearFilter = "";
        } else {
            // Uses the first four characters of the tab's bare text as the year; a tab text
            // shorter than four characters throws StringIndexOutOfBoundsException.
            yearFilter = tab.getText().toString().substring(0, 4);
        }
        // Choosing a tab forces the past-paper index before loading.
        ExamState.getInstance().index = 3;
        loadPaperList();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
