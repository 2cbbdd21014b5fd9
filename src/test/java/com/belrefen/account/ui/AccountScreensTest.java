/*
 * Opens AccountActivity on a given screen key and drives the login and register forms to each of
 * their error toasts. It checks that recreating the host keeps a single content fragment and that
 * TikuActivity's note editor keeps the resize keyboard mode. It also feeds a cropped bitmap to the
 * personal screen and checks that the avatar is uploaded. Toast state and a static first-setup
 * flag are reset before each test because they outlive a single test.
 */
package com.belrefen.account.ui;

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
import android.view.WindowManager;

import com.belrefen.account.model.UserAccount;
import com.ixberix.tiku.yhzp.AccountActivity;
import com.ixberix.tiku.yhzp.R;
import com.ixberix.tiku.yhzp.TikuActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.Backend;

/** The account screens as AccountActivity hosts them: the login and register forms' checks, the avatar upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountScreensTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric grants no runtime permissions by default, so the phone-state permission is
        // granted before any screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A static field, so it is set before each test rather than left at whatever an earlier
        // test stored.
        AccountActivity.isFirstSetup = false;
        clearToasts();
    }

    private Activity open(int key) {
        // The key picks the screen: these tests use 1 for login, 2 for register and 16 for the
        // personal screen. It is cast to short because extras are typed, and an int stored under
        // KEY would not be returned by getShortExtra.
        Intent intent = new Intent(app, AccountActivity.class).putExtra("KEY", (short) key);
        Activity a = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        // Runs what the screen posted while starting, so its views are ready for typing.
        idle();
        return a;
    }

    @Test
    public void loginChecksIdAndPasswordLength() throws Exception {
        Activity a = open(1);
        // An empty id is refused first, with the no-id message.
        type(a, R.id.identifyEditText, "");
        click(a, R.id.loginBtn);
        awaitToast(app.getString(R.string.ac_err_no_id));
        type(a, R.id.identifyEditText, "13900000000");
        // A five-character password is refused as too short.
        type(a, R.id.passwdEditText, "12345");
        click(a, R.id.loginBtn);
        awaitToast(app.getString(R.string.ac_err_passwd));
        // Cleared because the next toast repeats the same text.
        clearToasts();
        type(a, R.id.passwdEditText, "123456789012345678901");
        click(a, R.id.loginBtn);
        awaitToast(app.getString(R.string.ac_err_passwd));
        // After the refusals the login screen stays open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void registerChecksPasswordPhoneCodeAndName() throws Exception {
        Activity a = open(2);
        type(a, R.id.passwdEditText, "12345");
        // Only the password is filled, yet the password error appears, so it is checked before
        // phone, code and name.
        click(a, R.id.registerBtn);
        awaitToast(app.getString(R.string.ac_err_passwd));
        type(a, R.id.passwdEditText, "secret1");
        // Ten digits starting with 2 is not accepted as a phone.
        type(a, R.id.phoneEditText, "2390000000");
        click(a, R.id.registerBtn);
        awaitToast(app.getString(R.string.ac_err_phone));
        type(a, R.id.phoneEditText, "13900000000");
        click(a, R.id.registerBtn);
        // A valid phone with an empty code gives the code error.
        awaitToast(app.getString(R.string.ac_err_code));
        type(a, R.id.codeEditText, "123456");
        // The name "abc" is refused on this form.
        type(a, R.id.usernameEditText, "abc");
        click(a, R.id.registerBtn);
        awaitToast(app.getString(R.string.ac_err_username));
        // With the name still "abc", a thirteen-character password gives the password error, again
        // showing the password is checked first.
        type(a, R.id.passwdEditText, "1234567890123");
        click(a, R.id.registerBtn);
        awaitToast(app.getString(R.string.ac_err_passwd));
        assertFalse(a.isFinishing());
    }

    @Test
    public void recreatedHostsKeepOneContentFragmentAndTheNoteEditorsKeyboardResize() throws Exception {
        ActivityController<AccountActivity> login = Robolectric.buildActivity(AccountActivity.class,
                new Intent(app, AccountActivity.class).putExtra("KEY", (short) 1)).setup();
        idle();
        login.recreate(); // as on a rotation
        idle();
        List<Fragment> shown = login.get().getSupportFragmentManager().getFragments();
        // After the recreate the host still shows exactly one fragment, the login one, so
        // recreation did not add a second copy.
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof LoginFragment);
        // Key 201 opens the note editor in TikuActivity, which is recreated straight after setup.
        ActivityController<TikuActivity> note = Robolectric.buildActivity(TikuActivity.class,
                new Intent(app, TikuActivity.class).putExtra("KEY", (short) 201)).setup().recreate();
        // The mask keeps only the adjust bits of softInputMode, so any state bits set alongside
        // don't affect the comparison.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                note.get().getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
    }

    @Test
    public void croppedAvatarIsUploaded() throws Exception {
        // Signs up and logs in first, so the upload runs with a session.
        signUp(app, newPhone(), "secret1");
        FragmentActivity a = (FragmentActivity) open(16);
        // The personal screen is the fragment the host placed in the window content.
        Fragment personal = a.getSupportFragmentManager().findFragmentById(android.R.id.content);
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888));
        // Request code 2 with RESULT_OK and a 180 by 180 bitmap under the data extra is handled by
        // the screen as a finished crop, which it uploads.
        personal.onActivityResult(2, Activity.RESULT_OK, cropped);
        awaitToast(app.getString(R.string.ac_upload_head_success));
        // The stored avatar URL now points at the backend's address, taken from the upload's
        // answer.
        assertTrue(UserAccount.getInstance().getAvatarUrl().startsWith("http://api.example/"));
    }
}
