/*
 * Exercises the app's starts under Robolectric: from the launcher with a student logged in or
 * nobody logged in, the account screens reached from the login screen and the mine tab, and starts
 * from outside through notification taps, a notification link and the wxapi entry activity. Each
 * test drives App from one start, with phone, loginScreen, personalInfo and push as the shared
 * ways in. Students are registered and sent codes are read through the Backend the class rule
 * keeps up for the whole class.
 */
package com.ixberix.tiku.yhzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.belrefen.Student;
import com.belrefen.account.model.ExamPeriod;
import com.belrefen.account.model.UserAccount;
import com.belrefen.account.task.LoginTask;
import com.belrefen.account.ui.CityFragment;
import com.belrefen.common.stat.DateFormatUtil;
import com.belrefen.home.adapter.HomeDataHolder;
import com.belrefen.home.model.HomeData;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import backend.AccountActs;
import backend.Backend;

/** The app's start from its launcher activity, the account jobs from there, and what starts the app from outside. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Test
    public void loggedInStartGoesFromTheSplashToTheHomeScreen() throws Exception {
        App app = App.home();
        // The exact string also fixes the order, with the left pane's fragment listed before the
        // home's.
        assertEquals("MainActivity [LeftSliderFragment, HomeFragment]", app.screen());
    }

    @Test
    public void freshInstallShowsGuideAndLoginWhereOnlyTheRightPasswordOpensTheMainScreen() throws Exception {
        String phone = phone();
        Student.register(phone);
        final List<String> opened = new ArrayList<>();
        App app = loginScreen(new App.Watcher() {
            @Override
            public void opened(Activity activity) {
                // Records each activity's simple name in the order open builds it.
                opened.add(activity.getClass().getSimpleName());
            }

            @Override
            public void shown(Activity activity, String screen) {
            }
        });
        // Only the first four are compared, as more activities may open after the login screen.
        assertEquals("[SplashScreenActivity, GuideActivity, MainActivity, AccountActivity]", opened.subList(0, 4).toString());
        app.type(R.id.identifyEditText, phone);
        app.type(R.id.passwdEditText, "secret2");
        app.tap(R.id.loginBtn);
        // A wrong password shows this toast and leaves the login screen for a second try.
        app.toast("密码错误");
        app.type(R.id.passwdEditText, "secret1");
        app.tap(R.id.loginBtn);
        app.await("SelectExamDateFragment");
        app.tap("开始学习");
        app.await("HomeFragment");
        assertEquals(phone, UserAccount.getInstance().getPhone());
    }

    @Test
    public void registerFromTheLoginScreenAfterReadingTheAgreementGoesOnToExamDateAndPersonalInfo() throws Exception {
        App app = loginScreen(null);
        app.tap("注册");
        app.await("RegisterFragment");
        // The agreement line is tapped by its full text, and click climbs to whichever parent
        // takes the click.
        app.tap("注册即表示同意《用户协议》");
        app.await("AgreementFragment");
        assertTrue(app.text(R.id.tv_user_agreeinfo).startsWith("用户协议"));
        app.tap(R.id.gen_btn_topleft);
        app.await("RegisterFragment");
        String phone = phone();
        app.type(R.id.phoneEditText, phone);
        app.tap("获取验证码");
        app.toast("验证码已发送");
        // The code comes from the backend's record of what it sent to this phone, not from the
        // screen.
        app.type(R.id.codeEditText, AccountActs.sentCode(phone, 1));
        app.type(R.id.usernameEditText, "新学员abc");
        app.type(R.id.passwdEditText, "secret1");
        app.tap(R.id.registerBtn);
        app.await("SelectExamDateFragment");
        app.tap("开始学习");
        // Here the exam date leads on to personal info, where the fresh-install login went to the
        // home.
        app.await("PersonalFragment");
        app.tap("保存");
        app.await("HomeFragment");
        assertEquals("新学员abc", UserAccount.getInstance().getNickname());
        assertEquals(phone, UserAccount.getInstance().getPhone());
    }

    @Test
    public void forgottenPasswordIsResetFromTheLoginScreenAndTheNewOneLogsIn() throws Exception {
        String phone = phone();
        Student.register(phone);
        App app = loginScreen(null);
        app.tap("忘记密码");
        app.await("ForgetPasswordFragment");
        app.type(R.id.et_mobile, phone);
        app.tap("获取验证码");
        app.toast("验证码已发送");
        app.type(R.id.et_msg, AccountActs.sentCode(phone, 2));
        app.type(R.id.et_new_pass, "newpass1");
        app.tap("确定");
        // Setting the new password returns to the login screen, where it is then used.
        app.await("LoginFragment");
        app.type(R.id.identifyEditText, phone);
        app.type(R.id.passwdEditText, "newpass1");
        app.tap(R.id.loginBtn);
        app.await("SelectExamDateFragment");
        assertTrue(UserAccount.getInstance().isLoggedIn());
    }

    @Test
    public void personalInfoFromTheMineTabChangesNameAndCity() throws Exception {
        App app = personalInfo();
        // The nickname row is found by the student's current nickname.
        app.tap(UserAccount.getInstance().getNickname());
        app.await("UsernameFragment");
        app.type(R.id.et_name, "改过的昵称");
        app.tap("保存");
        app.await("PersonalFragment");
        app.tap(R.id.ll_city);
        app.await("CityFragment");
        app.tap("上海");
        app.await("PersonalFragment");
        assertEquals("改过的昵称", app.text(R.id.name));
        assertEquals("上海", app.text(R.id.tv_city));
    }

    @Test
    public void locatedProvinceTappedOnTheCityScreenBecomesTheCity() throws Exception {
        App app = personalInfo();
        app.tap(R.id.ll_city);
        FragmentActivity screen = (FragmentActivity) app.await("CityFragment");
        // the location stand-in makes its own Geocoder, which no test can give an address: its callback is told one
        ((CityFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content)).onLocated("广东省");
        // The located province shows in city_name, and the personal screen shows it without its
        // suffix: "广东省" becomes "广东".
        app.tap(R.id.city_name);
        app.await("PersonalFragment");
        assertEquals("广东", app.text(R.id.tv_city));
    }

    @Test
    public void personalInfoChangesThePasswordAndBindsANewMobile() throws Exception {
        App app = personalInfo();
        app.tap("修改密码");
        app.await("SetPasswordFragment");
        app.type(R.id.et_pass, "badpass1");
        app.type(R.id.et_newpass, "newpass1");
        app.type(R.id.et_repass, "newpass1");
        app.tap("确定");
        // The wrong old password is rejected with a toast; only that field is typed again, the new
        // ones stay.
        app.toast("原密码错误");
        app.type(R.id.et_pass, "secret1");
        app.tap("确定");
        app.await("PersonalFragment");
        app.tap(R.id.ll_mobile);
        app.await("MobileBindFragment");
        String phone = phone();
        app.type(R.id.metPhone, phone);
        app.tap("获取验证码");
        app.toast("验证码已发送");
        app.type(R.id.et_auth_code, AccountActs.sentCode(phone, 1));
        app.tap(R.id.bt_bind);
        app.await("PersonalFragment");
        assertEquals(phone, app.text(R.id.bindPhone));
        // A LoginTask run outside the screens with the new phone and password must give result
        // code 100.
        assertEquals(100, new Student().run(new LoginTask(phone, "newpass1", "", null, (short) 1)).getResultCode());
    }

    @Test
    public void examDateChosenFromTheHomeCountdownIsCountedDown() throws Exception {
        final App app = App.home();
        app.tap(R.id.home_rl_exam_time);
        app.await("SelectExamDateFragment");
        final ListView dates = (ListView) app.front().findViewById(R.id.ac_lv_select_exam_date);
        app.until("the exam dates", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two rows are taken as the dates having loaded; the second is then tapped by its
                // display text.
                return dates.getCount() == 2;
            }
        });
        final ExamPeriod later = (ExamPeriod) dates.getItemAtPosition(1);
        app.tap(later.getDisplayText());
        app.tap("开始学习");
        app.await("HomeFragment");
        app.until("the home's countdown to the chosen date", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                HomeData home = HomeDataHolder.getInstance().getHomeData(app.front());
                // Both dates are formatted as yyyy-MM-dd, so only the day has to match, not the
                // time.
                return DateFormatUtil.formatWithPattern(later.getStartTime(), "yyyy-MM-dd")
                        .equals(DateFormatUtil.formatWithPattern(home.getCountdownData(), "yyyy-MM-dd"));
            }
        });
    }

    @Test
    public void theSplashShowsItsAdCountingDownAndATapOnTheAdOpensItsLinkAboveTheHome() throws Exception {
        Student.login();
        App app = App.launch(null);
        app.shows(R.id.splash_time, "5  跳过");
        // Two successive labels show the splash's countdown moving from 5 to 4 as steps run.
        app.shows(R.id.splash_time, "4  跳过");
        app.tap(R.id.splash_image);
        Activity web = app.await("WebViewActivity");
        assertEquals(BACKEND.server.seed.getJSONObject("splash_ad").getString("url"), web.getIntent().getStringExtra("url"));
        // Finishing the web screen lets the next step destroy it and resume what lies beneath,
        // where the home is awaited.
        web.finish();
        app.await("HomeFragment");
    }

    @Test
    public void afterLogoutTheMineTabStaysAGuestsAndLogsBackInToTheKeptAccount() throws Exception {
        App app = App.home();
        String phone = UserAccount.getInstance().getPhone();
        String name = UserAccount.getInstance().getNickname();
        app.tap("我的");
        app.tap("设置");
        app.await("SettingFragment");
        app.tap("退出登录");
        app.tap("确定");
        app.await("MineFragment");
        app.shows(R.id.usernameText, "您好，请登录");
        assertFalse(UserAccount.getInstance().isLoggedIn());
        app.tap(R.id.usernameText);
        app.await("LoginFragment");
        // Backing out of the login screen returns to the mine tab, still as a guest.
        app.front().onBackPressed();
        app.await("MineFragment");
        app.run(1000); // the week's study time, asked for again, lets the guest stay
        app.await("MineFragment");
        app.tap(R.id.usernameText);
        app.await("LoginFragment");
        // The login screen is filled in with the phone of the account that logged out.
        assertEquals(phone, app.text(R.id.identifyEditText));
        app.type(R.id.passwdEditText, "secret1");
        app.tap(R.id.loginBtn);
        app.await("SelectExamDateFragment");
        assertEquals(name, UserAccount.getInstance().getNickname());
    }

    @Test
    public void tappedPushStartsTheAppThatOpensWhatTheMessageNames() throws Exception {
        App app = App.home();
        // Each push names its target by the "t" extra plus one more extra, and push returns the
        // activity the main screen opened.
        Activity web = push(app, "2", "u", "http://api.example/news/1", "WebViewActivity");
        assertEquals("http://api.example/news/1", web.getIntent().getStringExtra("url"));
        push(app, "14", "gliveUrl", "http://api.example/live/1", "GliveDetailsActivity");
        // The TikuActivity that type "5" opens carries 182 in its KEY extra.
        assertEquals(182, push(app, "5", "u", "", "TikuActivity").getIntent().getShortExtra("KEY", (short) 0));
        UMessage link = new UMessage();
        link.url = "http://api.example/news/2";
        // openUrl reads the message's url field rather than its extras.
        PushAgent.getInstance(context()).getNotificationClickHandler().openUrl(context(), link);
        assertEquals(link.url, app.await("WebViewActivity").getIntent().getStringExtra("url"));
    }

    @Test
    public void weChatEntryOpensTheApp() throws Exception {
        App app = App.home();
        // An activity started from the application context needs FLAG_ACTIVITY_NEW_TASK; App picks
        // the intent up at its next step like any other.
        context().startActivity(new Intent(context(), com.ixberix.tiku.yhzp.wxapi.WXEntryActivity.class)
                .putExtra("_wxapi_command_type", 3).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The entry activity leads to the splash, and the start goes on to the home.
        app.await("SplashScreenActivity");
        app.await("HomeFragment");
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static String phone() {
        // nextInt(899999999) gives 0 to 899999998, so the part after "13" always has nine digits
        // and the phone eleven.
        return "13" + (100000000 + new Random().nextInt(899999999));
    }

    /** A fresh start: nobody logged in, the launcher goes to the login screen; the home's ad under it is closed. */
    private static App loginScreen(App.Watcher watcher) throws Exception {
        // Logged out first, so the launcher goes the way of a fresh start.
        Student.logout();
        App app = App.launch(watcher);
        app.await("LoginFragment");
        // A second of app time lets the home's float ad show over the login screen before it is
        // checked for.
        app.run(1000);
        if (app.screen().contains("FloatAdFragment")) {
            app.tap(R.id.idx_float_ad_close);
        }
        // Closing the ad brings the login screen back to the front.
        app.await("LoginFragment");
        return app;
    }

    /** A new student's personal info, opened from the mine tab. */
    private static App personalInfo() throws Exception {
        App app = App.home();
        app.tap("我的");
        app.await("MineFragment");
        app.tap(R.id.usernameText);
        app.await("PersonalFragment");
        return app;
    }

    /** Taps a notification of type t with one extra: the app starts from its splash, and the main screen opens screen. */
    private static Activity push(App app, String t, String key, String value, String screen) throws Exception {
        UMessage msg = new UMessage();
        msg.extra.put("t", t);
        msg.extra.put(key, value);
        // launchApp on the notification click handler is what a tapped notification calls, with
        // the message's extras.
        PushAgent.getInstance(context()).getNotificationClickHandler().launchApp(context(), msg);
        // Waiting for the new splash first stops an older screen of the same name, still in front
        // from an earlier push, from ending the wait at once.
        app.await("SplashScreenActivity");
        return app.await(screen);
    }
}
