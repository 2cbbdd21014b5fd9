/*
 * Helpers that drive fragments and activities in the account screen tests on the main looper. show
 * hosts a fragment, and type and click act on views by id. The await methods idle the looper every
 * 20 ms until a toast or a text view reads the expected text, failing after 10 s. signUp registers
 * and logs in through the real tasks, so a screen can start with a session.
 */
package com.belrefen.account.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.belrefen.account.model.UserAccount;
import com.belrefen.account.task.RegisterTask;
import com.belrefen.account.task.SendCodeTask;
import com.belrefen.common.stat.ToastUtil;
import com.belrefen.util.net.AsyncRequest;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.AccountActs;

/** Drives the account screens in tests: shows a fragment, types, clicks, waits for the server's answer. */
final class ScreenDriver {

    /**
     * Start of the phone counter, seeded from the clock modulo 10000000 so different runs start at
     * different numbers; each call takes the next value.
     */
    private static int next = (int) (System.nanoTime() % 10000000);

    private ScreenDriver() {
    }

    /** A phone number no test has used yet. */
    static String newPhone() {
        // Eight zero-padded digits follow 139, e.g. next = 1234567 gives 13901234567.
        return String.format("139%08d", next++);
    }

    /** Hosts the fragment on android.R.id.content, as AbsFragmentActivity does. */
    static FragmentActivity show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views exist once show returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return activity;
    }

    /**
     * Sets the text directly; no key events or input method are involved.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles so the click's handlers and anything they post run before the caller looks at the
        // screen.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Forgets the last toast, and ToastUtil's memory of it, so the same text may show again. */
    static void clearToasts() throws Exception {
        // lastShowTime is a private static field of ToastUtil reached by reflection; if it is
        // renamed, this throws NoSuchFieldException.
        Field shown = ToastUtil.class.getDeclaredField("lastShowTime");
        shown.setAccessible(true);
        // The target is null because the field is static; 0 clears ToastUtil's record of when it
        // last showed a toast.
        shown.setLong(null, 0);
        // Empties Robolectric's list of shown toasts, so getTextOfLatestToast gives null until a
        // new one shows.
        ShadowToast.reset();
    }

    /** Waits (running the main looper) until the latest toast reads text. */
    static void awaitToast(String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Checked before the deadline, so a toast that is already showing returns at once without
        // idling.
        while (!text.equals(ShadowToast.getTextOfLatestToast())) {
            if (System.currentTimeMillis() > end) {
                fail("no toast \"" + text + "\", latest: " + ShadowToast.getTextOfLatestToast());
            }
            idle();
            Thread.sleep(20);
        }
    }

    static void awaitText(TextView view, String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The same loop as awaitToast, applied to the view's current text.
        while (!text.equals(view.getText().toString())) {
            if (System.currentTimeMillis() > end) {
                fail("shows \"" + view.getText() + "\", not \"" + text + "\"");
            }
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * Unlike the test classes' own run helpers this returns nothing, so callers keep their own
     * reference to read results.
     */
    static void run(AsyncRequest request) throws InterruptedException {
        request.start();
        request.join();
        idle();
    }

    /** Registers phone with passwd through the app's own tasks (code as the SMS brings it) and logs in. */
    static void signUp(Context context, String phone, String passwd) throws Exception {
        SendCodeTask send = new SendCodeTask(phone, 1, null, (short) 1);
        // Must finish before the register task is built, because its token is read there.
        run(send);
        // The code is taken from AccountActs for kind 1, the kind the send step used; the nickname
        // is the digits after the seventh.
        RegisterTask register = new RegisterTask(phone, AccountActs.sentCode(phone, 1), "学员" + phone.substring(7),
                passwd, send.getToken(), null, (short) 8);
        run(register);
        // login2 makes the new user the session the screens then use.
        UserAccount.getInstance().login2(context, register.getUser());
    }
}
