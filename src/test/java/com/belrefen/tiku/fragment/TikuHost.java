/*
 * Hosts a single question-bank fragment in a Robolectric activity. Tests call login first to reset
 * the shared account and exam singletons. show then builds and resumes the activity, makes it the
 * fragment's listener and commits the fragment synchronously into the content view. From then on
 * every event code the fragment sends lands in events, and await pumps the main looper until a
 * condition on that state holds.
 */
package com.belrefen.tiku.fragment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.belrefen.Student;
import com.belrefen.account.model.UserAccount;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.util.ui.listener.CalendarListener;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Hosts one question-bank screen as TikuActivity does, and keeps the events it sends to its host. */
public class TikuHost extends FragmentActivity implements CalendarListener {

    /**
     * Keeps only the short codes, in arrival order, because onEvent drops params; tests can check
     * which events came but not their arguments.
     */
    final List<Short> events = new ArrayList<>();

    @Override
    public void onEvent(short code, Object... params) {
        events.add(code);
    }

    /** A fresh student, logged in as the login act leaves one, with a blank exam state. */
    static void login() throws Exception {
        Student.login();
        UserAccount.getInstance().setPrimaryCategoryId("1");
        UserAccount.getInstance().setSecondaryCategoryId("2");
        // ExamState is a singleton and pendingAction is static, so both would carry over from an
        // earlier test unless cleared here.
        ExamState.getInstance().reset();
        ExamState.pendingAction = 0;
    }

    /** Runs the main looper until done holds; the screens post some steps with a delay, so its clock moves on too. */
    static void await(String what, Callable<Boolean> done) throws Exception {
        // The limit is ten seconds of wall-clock time; fail throws an AssertionError, which is
        // what ends the loop on timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static TikuHost show(BaseFragment fragment) {
        TikuHost host = Robolectric.buildActivity(TikuHost.class).setup().get();
        // The listener is set before the commit, so events the fragment sends while commitNow
        // creates it already reach host.
        fragment.setUiListener(host);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }
}
