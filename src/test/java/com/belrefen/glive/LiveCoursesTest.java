/*
 * Exercises the live-course controllers and the on-device booking store against the Backend class
 * rule, with the account reset to a guest before each test. Screen records each view callback as a
 * short string; the helpers build a controller, give it a date, start the load, and poll the main
 * looper until the first callback arrives. The tests cover one day's list, the history list over
 * two loads, the expired-session path, and LiveRecordStore. For LiveRecordStore they check that
 * bookings persist across new instances, are removed by live, and are dropped for past days on
 * load.
 */
package com.belrefen.glive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrefen.Student;
import com.belrefen.account.model.UserAccount;
import com.belrefen.glive.db.LiveRecordStore;
import com.belrefen.glive.model.LiveInfo;
import com.belrefen.glive.presenter.HistoryLiveController;
import com.belrefen.glive.presenter.LiveListController;
import com.belrefen.glive.presenter.LiveListView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.Backend;

/** The live tab's rules: a day's lives, the past lives, an expired login, bookings on the device when logged out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LiveCoursesTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Before
    public void guest() {
        // Student id 0 and an empty session id make every test start logged out, whatever an
        // earlier test's login left in the shared UserAccount singleton.
        UserAccount.getInstance().setStudentId(0);
        UserAccount.getInstance().setSessionId("");
        UserAccount.getInstance().setPrimaryCategoryId("1");
        UserAccount.getInstance().setSecondaryCategoryId("2");
    }

    /** What the controllers tell the list screen. */
    static class Screen implements LiveListView {
        /**
         * Callback names in arrival order; showLoading and hideLoading add nothing here, so await
         * stops on the first other callback.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * The list from the latest showLiveList, null until one arrives.
         */
        List<LiveInfo> lives;

        public void showError(String msg) {
            calls.add("error " + msg);
        }

        public void showLiveList(List<LiveInfo> list) {
            calls.add("list");
            lives = list;
        }

        public void showEmpty() {
            calls.add("empty");
        }

        public void showNetworkError() {
            calls.add("session");
        }

        public void showLoading() {
        }

        public void hideLoading() {
        }

        public void showRetry() {
            calls.add("retry");
        }
    }

    private static void await(Screen screen) throws InterruptedException {
        // Polls every 20 ms and idles the main looper so callbacks posted there run, giving up
        // after 10 s. A timeout does not fail here; it shows up as an empty calls list in the next
        // assertion.
        long deadline = System.currentTimeMillis() + 10000;
        while (screen.calls.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // The local day shifted by offset, as yyyyMMdd; offset 1 gives tomorrow's string, -1
        // yesterday's.
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    private static Screen lives(String date) throws InterruptedException {
        Screen screen = new Screen();
        LiveListController controller = new LiveListController();
        // The view and the date are set before loadLiveList starts the request, because the
        // results are reported to the screen.
        controller.setView(screen);
        controller.setDate(date);
        controller.loadLiveList();
        await(screen);
        return screen;
    }

    @Test
    public void aDaysListShowsItsLivesWithTimesAndTeachers() throws Exception {
        String tomorrow = day(1);
        Screen screen = lives(tomorrow);
        assertEquals("[list]", screen.calls.toString());
        assertEquals(3, screen.lives.size());
        LiveInfo first = screen.lives.get(0);
        assertEquals("全天答疑直播间", first.getTitle());
        assertEquals("王老师", first.getTeacherName());
        assertEquals(tomorrow, first.getLiveName());
        // The start timestamp is in seconds, so it is multiplied by 1000 for formatting; it must
        // fall on the requested day and lie after now.
        assertEquals(tomorrow, new SimpleDateFormat("yyyyMMdd").format(first.getStartTimestamp() * 1000));
        assertTrue(first.getStartTimestamp() > System.currentTimeMillis() / 1000);
        assertFalse(first.isSub());
    }

    @Test
    public void thePastListShowsItsLoadingStateOnTheFirstLoadAndOnAPullToRefresh() throws Exception {
        // Subclass that also records showLoading, so the loading call can be seen.
        Screen screen = new Screen() {
            @Override
            public void showLoading() {
                calls.add("loading");
            }
        };
        HistoryLiveController controller = new HistoryLiveController();
        controller.setView(screen);
        for (int load = 0; load < 2; load++) {
            controller.loadHistory();
            // Checked right after loadHistory returns and before any idling, so showLoading has to
            // be called synchronously on both the first load and the reload.
            assertEquals("[loading]", screen.calls.toString());
            screen.calls.clear();
            await(screen);
            // the first page clears the list before showing the lives of the last three days
            assertEquals("[empty, list]", screen.calls.toString());
            assertEquals(9, screen.lives.size());
            screen.calls.clear();
        }
    }

    @Test
    public void anExpiredLoginSendsTheListToLoginAndShowsWhy() throws Exception {
        // Logs in and then swaps in a session id the test expects the server to refuse.
        Student.login();
        UserAccount.getInstance().setSessionId("stale");
        Screen screen = lives(day(0));
        // await returns once "session" is recorded, so the error message must come in the same
        // main-looper pass as showNetworkError.
        assertEquals("[session, error 登录已过期，请重新登录]", screen.calls.toString());
    }

    @Test
    public void aGuestsBookingsStayOnTheDeviceAndCancelByLive() throws Exception {
        // The second of tomorrow's lives, booked while logged out, so the store keeps it on the
        // device.
        LiveInfo live = lives(day(1)).lives.get(1);
        LiveRecordStore store = new LiveRecordStore(RuntimeEnvironment.getApplication());
        store.loadRecords();
        store.addRecord(live);

        // after a restart the booking is read back, and the list's own copy of the live cancels it
        LiveRecordStore reopened = new LiveRecordStore(RuntimeEnvironment.getApplication());
        reopened.loadRecords();
        assertEquals(live.getGliveId(), reopened.getRecordsByDate().get(day(1)).get(0).getGliveId());
        // A fresh list load returns a separate LiveInfo for the same live, so the removal must
        // match by live and not by object identity.
        reopened.removeRecord(lives(day(1)).lives.get(1));
        // In this instance the day's key remains with an empty list; a new load below no longer
        // has the key at all.
        assertTrue(reopened.getRecordsByDate().get(day(1)).isEmpty());

        LiveRecordStore again = new LiveRecordStore(RuntimeEnvironment.getApplication());
        again.loadRecords();
        assertFalse(again.getRecordsByDate().containsKey(day(1)));
    }

    @Test
    public void bookingsOfPastDaysAreDroppedOnLoad() throws Exception {
        LiveRecordStore store = new LiveRecordStore(RuntimeEnvironment.getApplication());
        // addRecord runs without a prior loadRecords and with yesterday's live; the reopened store
        // must then drop that day completely.
        store.addRecord(lives(day(-1)).lives.get(0));
        LiveRecordStore reopened = new LiveRecordStore(RuntimeEnvironment.getApplication());
        reopened.loadRecords();
        assertTrue(reopened.getRecordsByDate().isEmpty());
    }
}
