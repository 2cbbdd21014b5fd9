package com.belrefen.account.ui;

import static com.belrefen.account.ui.ScreenDriver.awaitFinish;
import static com.belrefen.account.ui.ScreenDriver.awaitToast;
import static com.belrefen.account.ui.ScreenDriver.clearToasts;
import static com.belrefen.account.ui.ScreenDriver.click;
import static com.belrefen.account.ui.ScreenDriver.idle;
import static com.belrefen.account.ui.ScreenDriver.newPhone;
import static com.belrefen.account.ui.ScreenDriver.signUp;
import static com.belrefen.account.ui.ScreenDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.account.model.UserAccount;
import com.ixberix.tiku.yhzp.AccountActivity;
import com.ixberix.tiku.yhzp.GuideActivity;
import com.ixberix.tiku.yhzp.MainActivity;
import com.ixberix.tiku.yhzp.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.AccountActs;
import backend.Backend;

/** The account screens as AccountActivity hosts them: guide, login, register, city, agreement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountScreensTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AccountActivity.isFirstSetup = false;
        clearToasts();
    }

    private static Activity open(Intent intent) {
        Activity a = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private Activity open(int key) {
        return open(new Intent(app, AccountActivity.class).putExtra("KEY", (short) key));
    }

    private static short keyOf(Intent intent) {
        return intent.getShortExtra("KEY", (short) 0);
    }

    @Test
    public void guideOpensLoginOverTheMainScreen() {
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertTrue(guide.isFinishing());
        Intent login = shadowOf(guide).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, keyOf(login));
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginShowsTheServersErrorThenLogsIn() throws Exception {
        String phone = newPhone();
        signUp(app, phone, "secret1");
        UserAccount.getInstance().logout2(app);
        Activity a = open(1);
        type(a, R.id.identifyEditText, phone);
        type(a, R.id.passwdEditText, "secret2");
        click(a, R.id.loginBtn);
        awaitToast("密码错误");
        assertFalse(a.isFinishing());
        type(a, R.id.passwdEditText, "secret1");
        click(a, R.id.loginBtn);
        awaitFinish(a);
        assertTrue(UserAccount.getInstance().isLoggedIn());
        assertEquals(18, keyOf(shadowOf(a).getNextStartedActivity()));
    }

    @Test
    public void loginChecksIdAndPasswordLength() throws Exception {
        Activity a = open(1);
        type(a, R.id.identifyEditText, "");
        click(a, R.id.loginBtn);
        awaitToast(app.getString(R.string.ac_err_no_id));
        type(a, R.id.identifyEditText, "13900000000");
        type(a, R.id.passwdEditText, "12345");
        click(a, R.id.loginBtn);
        awaitToast(app.getString(R.string.ac_err_passwd));
        clearToasts();
        type(a, R.id.passwdEditText, "123456789012345678901");
        click(a, R.id.loginBtn);
        awaitToast(app.getString(R.string.ac_err_passwd));
        assertFalse(a.isFinishing());
    }

    @Test
    public void registerOpensPersonalInfoForFirstSetupThenExamDate() throws Exception {
        String phone = newPhone();
        Activity a = open(2);
        type(a, R.id.phoneEditText, phone);
        click(a, R.id.sendCodeBtn);
        awaitToast("验证码已发送");
        type(a, R.id.codeEditText, AccountActs.sentCode(phone, 1));
        type(a, R.id.usernameEditText, "新学员abc");
        type(a, R.id.passwdEditText, "secret1");
        click(a, R.id.registerBtn);
        awaitFinish(a);
        assertTrue(UserAccount.getInstance().isLoggedIn());
        assertEquals(18, keyOf(shadowOf(a).getNextStartedActivity()));
        Intent personal = shadowOf(a).getNextStartedActivity();
        assertEquals(16, keyOf(personal));
        Activity p = open(personal);
        assertTrue(AccountActivity.isFirstSetup);
        assertEquals(View.VISIBLE, p.findViewById(R.id.bt_save).getVisibility());
    }

    @Test
    public void registerChecksPasswordPhoneCodeAndName() throws Exception {
        Activity a = open(2);
        type(a, R.id.passwdEditText, "12345");
        click(a, R.id.registerBtn);
        awaitToast(app.getString(R.string.ac_err_passwd));
        type(a, R.id.passwdEditText, "secret1");
        type(a, R.id.phoneEditText, "2390000000");
        click(a, R.id.registerBtn);
        awaitToast(app.getString(R.string.ac_err_phone));
        type(a, R.id.phoneEditText, "13900000000");
        click(a, R.id.registerBtn);
        awaitToast(app.getString(R.string.ac_err_code));
        type(a, R.id.codeEditText, "123456");
        type(a, R.id.usernameEditText, "abc");
        click(a, R.id.registerBtn);
        awaitToast(app.getString(R.string.ac_err_username));
        type(a, R.id.passwdEditText, "1234567890123");
        click(a, R.id.registerBtn);
        awaitToast(app.getString(R.string.ac_err_passwd));
        assertFalse(a.isFinishing());
    }

    @Test
    public void pickingAProvinceSavesTheCity() throws Exception {
        signUp(app, newPhone(), "secret1");
        Activity a = open(13);
        ListView list = (ListView) a.findViewById(R.id.lv_city);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        awaitFinish(a);
        assertEquals(app.getResources().getStringArray(R.array.provice)[2], UserAccount.getInstance().getCity());
        awaitToast("城市修改成功");
    }

    @Test
    public void croppedAvatarIsUploaded() throws Exception {
        signUp(app, newPhone(), "secret1");
        FragmentActivity a = (FragmentActivity) open(16);
        Fragment personal = a.getSupportFragmentManager().findFragmentById(android.R.id.content);
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888));
        personal.onActivityResult(2, Activity.RESULT_OK, cropped);
        awaitToast(app.getString(R.string.ac_upload_head_success));
        assertTrue(UserAccount.getInstance().getAvatarUrl().startsWith("http://api.example/"));
    }

    @Test
    public void examDateListsTheServersPeriodsAndStartsLearning() throws Exception {
        signUp(app, newPhone(), "secret1");
        Activity a = open(18);
        ListView dates = (ListView) a.findViewById(R.id.ac_lv_select_exam_date);
        long end = System.currentTimeMillis() + 10000;
        while (dates.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(BACKEND.server.seed.getJSONArray("exam_periods").length(), dates.getAdapter().getCount());
        click(a, R.id.ac_tv_start_learn);
        assertTrue(a.isFinishing());
    }

    @Test
    public void agreementShowsTheBundledText() {
        Activity a = open(20);
        assertTrue(((TextView) a.findViewById(R.id.tv_user_agreeinfo)).getText().toString().startsWith("用户协议"));
    }
}
