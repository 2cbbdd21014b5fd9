/*
 * Checks the input rules of the forgot-password, change-password and nickname forms, and the
 * account name on the WeChat screen. Each fragment is hosted by ScreenDriver.show on a plain
 * activity. Each check types into fields, clicks, and waits for the expected toast. The toast text
 * comes from the app's string resources, so the tests follow any change of wording.
 */
package com.belrefen.account.ui;

import static com.belrefen.account.ui.ScreenDriver.awaitText;
import static com.belrefen.account.ui.ScreenDriver.awaitToast;
import static com.belrefen.account.ui.ScreenDriver.clearToasts;
import static com.belrefen.account.ui.ScreenDriver.click;
import static com.belrefen.account.ui.ScreenDriver.show;
import static com.belrefen.account.ui.ScreenDriver.type;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.ixberix.tiku.yhzp.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;

/** The checks of the account forms (forgot password, change password, nickname) and the WeChat account screen, each hosted on a plain activity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountFormsTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Cleared before each test, so a toast left from an earlier test can't satisfy awaitToast
        // at once.
        clearToasts();
    }

    private String text(int resId) {
        return context.getString(resId);
    }

    @Test
    public void forgotPasswordChecksPhoneCodeAndLength() throws Exception {
        FragmentActivity a = show(new ForgetPasswordFragment());
        // Seven digits is too short for a phone, so sending the code is refused.
        type(a, R.id.et_mobile, "1380000");
        click(a, R.id.send_mobile_authcode);
        awaitToast(text(R.string.ac_err_phone));
        type(a, R.id.et_mobile, "13800000000");
        // With a valid phone but no code typed, submitting stops at the code check.
        click(a, R.id.bt_ok);
        awaitToast(text(R.string.ac_err_code));
        type(a, R.id.et_msg, "123456");
        // A five-character password is rejected even with phone and code filled in.
        type(a, R.id.et_new_pass, "12345");
        click(a, R.id.bt_ok);
        awaitToast(text(R.string.ac_err_passwd));
    }

    @Test
    public void changePasswordChecksLengthSamenessAndConfirmation() throws Exception {
        FragmentActivity a = show(new SetPasswordFragment());
        // With every field empty, the first failure reported is the password-length one.
        click(a, R.id.finish);
        awaitToast(text(R.string.ac_err_passwd));
        // Cleared because the next expected toast has the same text; otherwise awaitToast would
        // match the old one at once.
        clearToasts();
        type(a, R.id.et_pass, "oldpass1");
        // The spaces must not count: the value is seven characters with them and five without, and
        // the form still gives the length error.
        type(a, R.id.et_newpass, " 12345 ");
        click(a, R.id.finish);
        awaitToast(text(R.string.ac_err_passwd));
        // A new password equal to the old one is refused with its own message.
        type(a, R.id.et_newpass, "oldpass1");
        click(a, R.id.finish);
        awaitToast(text(R.string.new_old_pass_differ));
        type(a, R.id.et_newpass, "newpass1");
        // The confirmation differs from the new password, so the last check fails.
        type(a, R.id.et_repass, "newpass2");
        click(a, R.id.finish);
        awaitToast(text(R.string.two_pass_differ));
    }

    @Test
    public void nicknameMustHaveThreeToTwentyCharacters() throws Exception {
        FragmentActivity a = show(new UsernameFragment());
        type(a, R.id.et_name, "ab");
        click(a, R.id.save);
        awaitToast(text(R.string.ac_err_username));
        // Cleared for the same reason as above: the next refusal repeats the same text.
        clearToasts();
        // Twenty-one characters is refused just as two were.
        type(a, R.id.et_name, "123456789012345678901");
        click(a, R.id.save);
        awaitToast(text(R.string.ac_err_username));
        // The form stays open after both refusals.
        assertFalse(a.isFinishing());
    }

    @Test
    public void weixinScreenShowsTheAccountName() throws Exception {
        FragmentActivity a = show(new WeixinCodeFragment());
        // The expected line is the screen's format string filled with showtitle from the server's
        // seed data, so it follows whatever the backend serves.
        String name = String.format(text(R.string.home_weixin_code_text), BACKEND.server.seed.getJSONObject("weixin_code").getString("showtitle"));
        // Waits, running the looper, because the view shows the name only after the screen's
        // request is answered.
        awaitText((TextView) a.findViewById(R.id.home_tv_weixin_code_name), name);
    }
}
