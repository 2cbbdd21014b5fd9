package com.belrefen.option.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.ArrayMap;

import com.belrefen.home.request.SignInTask;
import com.belrefen.option.model.ActivityInfo;
import com.belrefen.option.model.Emblem;
import com.belrefen.option.model.OneWord;
import com.belrefen.option.model.SignDay;
import com.belrefen.Student;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.Backend;


/** The sign-in screen's requests against the stand-in backend: sign status, signing in, calendar, emblems, the daily word. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignInRequestsTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    @After
    public void logout() {
        Student.logout();
    }

    @Test
    public void signingInTodayCountsOnceAndASecondSignInIsRefused() throws Exception {
        Student s = Student.login();
        SignDay before = s.run(new SignInfoRequest(s, (short) 113)).getSignDay();
        assertFalse(before.isSigned());
        assertEquals(0, before.getCountSign());

        SignInTask sign = s.run(new SignInTask("410", s, (short) 516));
        assertEquals(0, s.category());
        assertEquals(1, sign.sign);
        assertEquals("+5", sign.coinGet);
        assertEquals("签到成功，明天继续哦", sign.message);

        SignDay after = s.run(new SignInfoRequest(s, (short) 113)).getSignDay();
        assertTrue(after.isSigned());
        assertEquals(1, after.getCountSign());
        assertEquals(1, after.getContSign());

        SignInTask again = s.run(new SignInTask("410", s, (short) 516));
        assertEquals(4096, s.category());
        assertEquals("今天已经签到过了", again.message);
    }

    @Test
    public void calendarMarksTheSignedDaysAndActivities() throws Exception {
        Student s = Student.login();
        s.run(new SignInTask("410", s, (short) 516));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String month = today.substring(0, 4) + today.substring(5, 7) + "01";

        Map<String, SignDay> days = new ArrayMap<>();
        Map<String, ActivityInfo> acts = new ArrayMap<>();
        CalendarRequest window = calendar(s, month, "99991201", days, acts);
        assertEquals(0, s.category());
        assertTrue(days.containsKey(today));
        assertEquals(today, window.getFirstSign().getDate());
        assertEquals("20261220", window.getLastActivity().getNoteDate());

        days.clear();
        calendar(s, "20261201", "20270101", days, acts);
        assertEquals("冬季冲刺打卡", acts.get("20261220").getTitle());
        assertEquals(1797696000L, acts.get("20261220").getStartTime());
    }

    private static CalendarRequest calendar(Student s, String start, String end, Map<String, SignDay> days,
                                            Map<String, ActivityInfo> acts) throws InterruptedException {
        CalendarRequest r = new CalendarRequest(s, (short) 112);
        r.setSignDays(days);
        r.setActivities(acts);
        r.setStartMonth(start);
        r.setEndMonth(end);
        return s.run(r);
    }

    @Test
    public void emblemsAreGotByConsecutiveDays() throws Exception {
        Student s = Student.login();
        EmblemWallRequest before = s.run(new EmblemWallRequest(s, (short) 115));
        assertEquals("http://api.example/emblem/wall.html", before.getWallUrl());
        assertEquals(0, before.getEmblems().get(0).getIsGet());

        s.run(new SignInTask("410", s, (short) 516));
        List<Emblem> emblems = s.run(new EmblemWallRequest(s, (short) 115)).getEmblems();
        assertEquals("初来乍到", emblems.get(0).getName());
        assertEquals(1, emblems.get(0).getIsGet());
        assertEquals(7, emblems.get(1).getNeedDays());
        assertEquals(0, emblems.get(1).getIsGet());
    }

    @Test
    public void theDailyWordIsLikedOncePerStudent() throws Exception {
        Student s = Student.login();
        OneWord word = s.run(new OneWordRequest(s, (short) 116)).getOneWord();
        assertEquals(0, word.getHadTouchLikeIt());

        s.run(new LikeWordRequest(s, (short) 117, word.getWordId()));
        assertEquals(0, s.category());
        OneWord liked = s.run(new OneWordRequest(s, (short) 116)).getOneWord();
        assertEquals(1, liked.getHadTouchLikeIt());
        assertEquals(word.getLikes() + 1, liked.getLikes());

        LikeWordRequest again = s.run(new LikeWordRequest(s, (short) 117, word.getWordId()));
        assertEquals(4096, s.category());
        assertEquals("已经赞过了", again.message);
    }

    @Test
    public void withoutALoginTheSignStatusAsksForLogin() throws Exception {
        Student s = new Student();
        SignInfoRequest info = s.run(new SignInfoRequest(s, (short) 113));
        assertEquals(8192, s.category());
        assertNull(info.getSignDay());
    }
}
