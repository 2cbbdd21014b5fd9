package com.belrefen.option.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;

import com.belrefen.option.model.ActivityInfo;
import com.belrefen.option.model.SignDay;
import com.belrefen.option.request.CalendarRequest;
import com.belrefen.option.view.CustCalendarView;
import com.belrefen.Student;
import com.belrefen.util.ui.listener.CalendarListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import backend.StubServer;

/** The sign-in calendar's month pages: paging asks for more months, tapping a day with an activity opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalendarAdapterTest implements CalendarListener {

    private static StubServer server;
    private final List<Object[]> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        Student.logout();
        server.stop();
    }

    @Override
    public void onEvent(short code, Object... params) {
        events.add(new Object[]{code, params});
    }

    @Test
    public void everySixthPageAsksForMoreMonthsAndAnActivityDayIsHandedOn() throws Exception {
        Student s = Student.login();
        Map<String, SignDay> days = new ArrayMap<>();
        Map<String, ActivityInfo> acts = new ArrayMap<>();
        CalendarRequest request = new CalendarRequest(s, (short) 112);
        request.setSignDays(days);
        request.setActivities(acts);
        request.setStartMonth("20261201");
        request.setEndMonth("20270101");
        s.run(request);

        ViewPager pager = new ViewPager(Robolectric.buildActivity(Activity.class).setup().get());
        CalendarAdapter adapter = new CalendarAdapter(pager, days, acts);
        adapter.setOnDateSelectListener(this);
        assertEquals(12, pager.getCurrentItem());

        Calendar now = Calendar.getInstance();
        Calendar later = Calendar.getInstance();
        later.add(Calendar.MONTH, 6);
        adapter.onPageSelected(7);
        adapter.onPageSelected(18);
        adapter.onPageSelected(6);
        assertEquals(2, events.size());
        Object[] forward = (Object[]) events.get(0)[1];
        assertEquals((short) 601, events.get(0)[0]);
        assertEquals(later.get(Calendar.YEAR), forward[0]);
        assertEquals(later.get(Calendar.MONTH) + 1, forward[1]);
        assertEquals(true, forward[2]);
        assertEquals(false, ((Object[]) events.get(1)[1])[2]);

        // the page of December 2026, where the seed's activity of the 20th lies
        int page = 12 + (2026 - now.get(Calendar.YEAR)) * 12 + (11 - now.get(Calendar.MONTH));
        CustCalendarView month = (CustCalendarView) adapter.instantiateItem(pager, page);
        events.clear();
        month.setPickDate(2026, 12, 19);
        month.performClick();
        assertTrue(events.isEmpty());
        month.setPickDate(2026, 12, 20);
        month.performClick();
        assertEquals((short) 600, events.get(0)[0]);
        assertSame(acts.get("20261220"), ((Object[]) events.get(0)[1])[0]);
    }
}
