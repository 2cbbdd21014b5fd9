package com.belrefen.account.ui;

import static com.belrefen.account.ui.ScreenDriver.awaitFinish;
import static com.belrefen.account.ui.ScreenDriver.awaitText;
import static com.belrefen.account.ui.ScreenDriver.awaitToast;
import static com.belrefen.account.ui.ScreenDriver.clearToasts;
import static com.belrefen.account.ui.ScreenDriver.click;
import static com.belrefen.account.ui.ScreenDriver.newPhone;
import static com.belrefen.account.ui.ScreenDriver.run;
import static com.belrefen.account.ui.ScreenDriver.show;
import static com.belrefen.account.ui.ScreenDriver.signUp;
import static com.belrefen.account.ui.ScreenDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.belrefen.account.model.UserAccount;
import com.belrefen.account.task.LoginTask;
import com.ixberix.tiku.yhzp.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.AccountActs;
import backend.Backend;

/** The account forms that need no host but a plain activity: forgot password, change password, nickname, bind mobile, WeChat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountFormsTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        clearToasts();
    }

    private String text(int resId) {
        return context.getString(resId);
    }

    @Test
    public void forgotPasswordResetsWithTheTextedCode() throws Exception {
        String phone = newPhone();
        signUp(context, phone, "oldpass1");
        FragmentActivity a = show(new ForgetPasswordFragment());
        type(a, R.id.et_mobile, phone);
        click(a, R.id.send_mobile_authcode);
        awaitToast("验证码已发送");
        type(a, R.id.et_new_pass, "newpass1");
        type(a, R.id.et_msg, "000000");
        click(a, R.id.bt_ok);
        awaitToast("验证码错误");
        assertFalse(a.isFinishing());
        type(a, R.id.et_msg, AccountActs.sentCode(phone, 2));
        click(a, R.id.bt_ok);
        awaitFinish(a);
        LoginTask login = new LoginTask(phone, "newpass1", "", null, (short) 1);
        run(login);
        assertEquals(100, login.getResultCode());
    }

    @Test
    public void forgotPasswordChecksPhoneCodeAndLength() throws Exception {
        FragmentActivity a = show(new ForgetPasswordFragment());
        type(a, R.id.et_mobile, "1380000");
        click(a, R.id.send_mobile_authcode);
        awaitToast(text(R.string.ac_err_phone));
        type(a, R.id.et_mobile, "13800000000");
        click(a, R.id.bt_ok);
        awaitToast(text(R.string.ac_err_code));
        type(a, R.id.et_msg, "123456");
        type(a, R.id.et_new_pass, "12345");
        click(a, R.id.bt_ok);
        awaitToast(text(R.string.ac_err_passwd));
    }

    @Test
    public void changePasswordNeedsTheOldOne() throws Exception {
        signUp(context, newPhone(), "oldpass1");
        FragmentActivity a = show(new SetPasswordFragment());
        type(a, R.id.et_pass, "badpass1");
        type(a, R.id.et_newpass, "newpass1");
        type(a, R.id.et_repass, "newpass1");
        click(a, R.id.finish);
        awaitToast("原密码错误");
        assertFalse(a.isFinishing());
        type(a, R.id.et_pass, "oldpass1");
        click(a, R.id.finish);
        awaitFinish(a);
    }

    @Test
    public void changePasswordChecksLengthSamenessAndConfirmation() throws Exception {
        FragmentActivity a = show(new SetPasswordFragment());
        click(a, R.id.finish);
        awaitToast(text(R.string.ac_err_passwd));
        clearToasts();
        type(a, R.id.et_pass, "oldpass1");
        type(a, R.id.et_newpass, " 12345 ");
        click(a, R.id.finish);
        awaitToast(text(R.string.ac_err_passwd));
        type(a, R.id.et_newpass, "oldpass1");
        click(a, R.id.finish);
        awaitToast(text(R.string.new_old_pass_differ));
        type(a, R.id.et_newpass, "newpass1");
        type(a, R.id.et_repass, "newpass2");
        click(a, R.id.finish);
        awaitToast(text(R.string.two_pass_differ));
    }

    @Test
    public void nicknameIsSavedOnTheAccount() throws Exception {
        signUp(context, newPhone(), "secret1");
        FragmentActivity a = show(new UsernameFragment());
        type(a, R.id.et_name, "新的昵称");
        click(a, R.id.save);
        awaitFinish(a);
        assertEquals("新的昵称", UserAccount.getInstance().getNickname());
    }

    @Test
    public void nicknameMustHaveThreeToTwentyCharacters() throws Exception {
        FragmentActivity a = show(new UsernameFragment());
        type(a, R.id.et_name, "ab");
        click(a, R.id.save);
        awaitToast(text(R.string.ac_err_username));
        clearToasts();
        type(a, R.id.et_name, "123456789012345678901");
        click(a, R.id.save);
        awaitToast(text(R.string.ac_err_username));
        assertFalse(a.isFinishing());
    }

    @Test
    public void bindMobileStoresTheNewPhone() throws Exception {
        signUp(context, newPhone(), "secret1");
        String phone = newPhone();
        FragmentActivity a = show(new MobileBindFragment());
        type(a, R.id.metPhone, phone);
        click(a, R.id.bt_send_code);
        awaitToast("验证码已发送");
        type(a, R.id.et_auth_code, AccountActs.sentCode(phone, 1));
        click(a, R.id.bt_bind);
        awaitFinish(a);
        assertEquals(phone, UserAccount.getInstance().getPhone());
    }

    @Test
    public void weixinScreenShowsTheAccountName() throws Exception {
        FragmentActivity a = show(new WeixinCodeFragment());
        String name = String.format(text(R.string.home_weixin_code_text), BACKEND.server.seed.getJSONObject("weixin_code").getString("showtitle"));
        awaitText((TextView) a.findViewById(R.id.home_tv_weixin_code_name), name);
    }
}
