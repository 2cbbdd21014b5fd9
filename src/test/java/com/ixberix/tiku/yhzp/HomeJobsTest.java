/*
 * Runs the main screen's jobs under Robolectric's JUnit runner, each test driving App from a home
 * start against the Backend that the class rule keeps up for every test in the class. The helpers
 * chain App's waits: settings and reopenSettings go through the mine tab, withHomeData waits for
 * the home's refresh to end, and slide flips the push switch with touch events. One test changes
 * the backend's seed data and puts it back, because every test in the class shares it.
 */
package com.ixberix.tiku.yhzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.stat.SharedPrefs;
import com.belrefen.common.ui.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.Backend;

/** The main screen's jobs as a user reaches them from the home: home, left pane, mine, settings, messages, chat. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * One Backend serves every test here, and its seed is shared, so a test that changes it must
     * restore it.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    /** Opens the settings screen from the mine tab. */
    private static App settings() throws Exception {
        App app = App.home();
        // Awaiting each fragment before the next tap makes sure the next id is looked up in a
        // screen already shown.
        app.tap(R.id.rl_op_mine);
        app.await("MineFragment");
        app.tap(R.id.tv_slide_setting);
        app.await("SettingFragment");
        return app;
    }

    @Test
    public void homeShowsBannerLiveCardAndEntrances() throws Exception {
        final App app = App.home();
        app.shows(R.id.home_live_title, "会计基础考前串讲");
        assertEquals(View.VISIBLE, app.front().findViewById(R.id.home_adview).getVisibility());
        assertEquals("即将开始", app.text(R.id.home_live_state_btn));
        // The entrance count comes from the adapter, which counts items whether or not they have
        // been laid out.
        assertEquals(4, ((RecyclerView) app.front().findViewById(R.id.home_entrance_rv)).getAdapter().getItemCount());
    }

    @Test
    public void subjectPickedInTheLeftPaneRetitlesTheHome() throws Exception {
        App app = App.home();
        // The top-left button opens the left pane, where the subject is then found by its text.
        app.tap(R.id.gen_btn_topleft);
        app.tap("财经法规");
        app.shows(R.id.home_titleText, "财经法规");
        // The chosen subject is also kept in the account as its secondary category id.
        assertEquals("411", UserAccount.getInstance().getSecondaryCategoryId());
    }

    @Test
    public void mineTabShowsTheStudentAndOpensTheRank() throws Exception {
        final App app = App.home();
        app.tap(R.id.rl_op_mine);
        app.await("MineFragment");
        app.shows(R.id.usernameText, UserAccount.getInstance().getNickname());
        app.shows(R.id.mine_tv_ko_people_num, "本周你的学习时长已经击败了0%的考生");
        // The rank opens from the mine tab only after the student's name and study-time line have
        // shown.
        app.tap(R.id.mine_tv_rank);
        app.await("RankFragment");
    }

    @Test
    public void systemMessageOpensFromTheSettings() throws Exception {
        App app = settings();
        app.tap("系统消息");
        app.await("SysInfoFragment");
        app.tap("欢迎使用题库");
        app.await("SysDetailFragment");
        app.shows(R.id.tvDetail, "每天练习一章，考前做两套模拟卷。");
    }

    @Test
    public void settingsShowTheHotlineClearTheCacheAndFindNoNewerVersion() throws Exception {
        App app = settings();
        app.shows(R.id.hotline_text, "400-800-1234");
        app.tap("清除缓存");
        app.shows(R.id.cache_size_text, "0K");
        app.tap("检查更新");
        app.until("version checked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void thePushSwitchedOffStaysOffInTheSettingsAndAtTheNextStartUntilSwitchedOn() throws Exception {
        // The first start logs in a new student, whose switch reads as on, since pushShownOn falls
        // back to true; slide then turns it off.
        App app = reopenSettings(withHomeData(false));
        slide(app);
        assertFalse(pushShownOn(reopenSettings(app)));
        // withHomeData(true) only launches again with the same student logged in, so this checks
        // that the preference survives a restart.
        App again = reopenSettings(withHomeData(true));
        assertFalse(pushShownOn(again));
        slide(again);
        // A second slide turns it back on, and the next opening of the settings reads it as on.
        assertTrue(pushShownOn(reopenSettings(again)));
    }

    /** Starts the app, logged in as a new student or again, and waits until the home has this start's data. */
    private static App withHomeData(boolean again) throws Exception {
        // App.home logs in a new student, while launch alone starts with whoever is logged in now.
        final App app = again ? App.launch(null) : App.home();
        app.await("HomeFragment");
        app.until("the home's data", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A refresh layout that has stopped refreshing is taken as the home having this
                // start's data.
                return !((SwipeRefreshLayout) app.front().findViewById(R.id.home_refreshlayout)).isRefreshing();
            }
        });
        return app;
    }

    /** Slides the push switch of the settings on top. */
    private static void slide(App app) throws Exception {
        View push = app.front().findViewById(R.id.switch_btn);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and point make a tap without movement, delivered as
        // touch events rather than through performClick.
        push.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        push.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // 500 ms of app time, 25 steps, passes before the switch's preference is read.
        app.run(500);
    }

    /** Opens the settings from the mine tab, leaving them first if they are open. */
    private static App reopenSettings(App app) throws Exception {
        // From the settings, the top-left button goes back to the mine tab; from anywhere else,
        // the mine tab button opens it.
        app.tap(app.screen().contains("SettingFragment") ? R.id.gen_btn_topleft : R.id.rl_op_mine);
        app.await("MineFragment");
        app.tap(R.id.tv_slide_setting);
        app.await("SettingFragment");
        return app;
    }

    /** What the settings set their push switch to as they opened, which they keep as the "open_push" preference. */
    private static boolean pushShownOn(App app) {
        // "open_push" is read with true as the default, so a preference never written counts as
        // on.
        return SharedPrefs.getBoolean2(app.front(), "open_push", true);
    }

    @Test
    public void updateTheServerOffersShowsOnTheHomeAndCanBePutOff() throws Exception {
        // This object is the backend's live seed, so the app's next version check sees the raised
        // version.
        JSONObject version = BACKEND.server.seed.getJSONObject("version");
        version.put("appVersion", 2);
        App app;
        try {
            app = App.home();
            app.await("UpdateFragment");
        } finally {
            // Restored in finally, so the seed goes back even if the home or the update screen
            // times out.
            version.put("appVersion", 1);
        }
        assertEquals("修复了一些问题", app.text(R.id.tv_content));
        app.tap("以后再说");
        app.await("HomeFragment");
    }

    @Test
    public void thirdStartAsksForARatingAndTheRatingIsRemembered() throws Exception {
        // Three starts come before the one that waits for the rating screen: the home's, then two
        // launches, each waiting for the home.
        App.home();
        App.launch(null).await("HomeFragment");
        App.launch(null).await("HomeFragment");
        final App app = App.launch(null);
        app.await("ToScoreFragment");
        app.tap(R.id.btn_to_score);
        // The tap's effect is taken as the account's accountType becoming 1.
        app.until("rated", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserAccount.getInstance().accountType == 1;
            }
        });
    }

    @Test
    public void bannerLinkOpensInTheWebScreen() throws Exception {
        final App app = App.home();
        final ViewPager pager = (ViewPager) ((ViewGroup) app.front().findViewById(R.id.home_adview)).getChildAt(0);
        app.until("banners", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two page views in a shown pager are taken as the banners having loaded.
                return pager.isShown() && pager.getChildCount() == 2;
            }
        });
        // Without smooth scrolling the pager jumps straight to page 0.
        pager.setCurrentItem(0, false);
        // before the first roll the pager holds pages 0 and 1 in order: the first child is the first banner, a link
        pager.getChildAt(0).findViewById(R.id.ad_item_img).performClick();
        app.await("WebViewActivity");
        WebView web = (WebView) ((ViewGroup) app.front().findViewById(R.id.web_view)).getChildAt(0);
        // The web screen's WebView is the first child of its web_view container, and its shadow
        // records the last URL it was asked to load.
        assertEquals("http://api.example/news/class.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bannerRollingForAWhileKeepsAtMostThreePagesInItsPager() throws Exception {
        App app = App.home();
        ViewPager pager = (ViewPager) ((ViewGroup) app.front().findViewById(R.id.home_adview)).getChildAt(0);
        // 20000 ms is 1000 steps of the app's clock.
        app.run(20000); // six rolls of 3 s
        assertTrue("page " + pager.getCurrentItem(), pager.getCurrentItem() >= 5);
        // A ViewPager keeps the current page and one on each side by default, so more than three
        // child views would mean pages were kept past that.
        assertTrue(pager.getChildCount() + " page views", pager.getChildCount() <= 3);
    }

    @Test
    public void feedbackSentIsListed() throws Exception {
        App app = settings();
        app.tap("意见反馈");
        app.await("FeedbackFragment");
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) app.front().findViewById(R.id.swipeRefresh);
        app.until("feedback loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The sent feedback is typed only after the first load ends.
                return !refresh.isRefreshing();
            }
        });
        ((EditText) app.front().findViewById(R.id.edt_context)).setText("第三章答案有误");
        app.tap(R.id.btn_send);
        final ListView list = (ListView) app.front().findViewById(R.id.lv_communicate);
        app.until("feedback listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter may still be null before the list's data arrives; the wait ends when
                // it counts two rows.
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        // getView with no convertView builds a fresh row from the adapter, so the check doesn't
        // depend on the ListView having laid out its children.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("第三章答案有误", ((TextView) row.findViewById(R.id.tv_right_msg)).getText().toString());
    }

    @Test
    public void consultButtonOpensTheChatWhereASentMessageStaysListed() throws Exception {
        // Granted to the application before anything starts, as nothing here answers a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        App app = App.home();
        app.tap(R.id.home_btn_topright);
        app.await("ChatActivity");
        ((EditText) app.front().findViewById(R.id.xn_chat_input)).setText("怎么报名？");
        app.tap(R.id.xn_chat_send);
        // Backing out closes the chat; step destroys it and resumes the home below.
        app.front().onBackPressed();
        app.await("HomeFragment");
        app.tap(R.id.home_btn_topright);
        app.await("ChatActivity");
        ListView list = (ListView) app.front().findViewById(R.id.xn_chat_list);
        // The second visit lists the message sent on the first, so it was kept after the chat
        // closed.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("怎么报名？", ((TextView) row.findViewById(R.id.sdk_tv_chatcontent)).getText().toString());
    }
}
