/*
 * Runs the home, drawer and mine-tab requests against the Backend class rule and checks what their
 * getters return afterwards. Each request is a thread: run starts and joins it, then idles the
 * main looper so the callback made by into can store the result code, and returns that code.
 * JsonApiRequest.getCategory and getCode split the code for the assertions. The account is logged
 * out with primary category 45 around every test, and several tests log in with Student.login to
 * see per-student data, including writes that a later request reads back.
 */
package com.belrefen.home.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belrefen.Student;
import com.belrefen.account.model.UserAccount;
import com.belrefen.account.task.FileUploadTask;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.FileUtils;
import com.belrefen.common.stat.StudyRecord;
import com.belrefen.home.model.HomeData;
import com.belrefen.index.request.LetterTask;
import com.belrefen.option.request.StudyTimeRequest;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Backend;
import backend.StubServer;

/** The home screen's requests against the stand-in backend, read as the home, drawer and mine tab read them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HomeRequestsTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Before
    @After
    public void logout() {
        // Runs both before and after each test, so a login or a changed category never carries
        // into the next test.
        UserAccount.getInstance().logout2(context());
        UserAccount.getInstance().setPrimaryCategoryId("45");
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The request's result code as the screen's onResult gets it, delivered on the main looper. */
    private static short run(AsyncRequest request, final short[] got) throws InterruptedException {
        // join waits for the request thread, and the idle runs the result posted to the main
        // looper, so got[0] is set once this returns; with no callback it keeps its old value.
        request.start();
        request.join();
        shadowOf(Looper.getMainLooper()).idle();
        return got[0];
    }

    /**
     * The one-element array lets the anonymous callback write a result that the test then reads.
     */
    private static ResultCallback into(final short[] got) {
        return new ResultCallback() {
            @Override
            public void onResult(short requestCode) {
                got[0] = requestCode;
            }
        };
    }

    @Test
    public void homePageShowsBannersLiveAndTheStudentsUnreadLetter() throws Exception {
        short[] got = {-1};
        HomePageTask guest = new HomePageTask(into(got), 0, (short) 515);
        // A guest request ends with category 0 and still gets banners and the best lives.
        assertEquals(0, JsonApiRequest.getCategory(run(guest, got)));
        HomeData home = guest.getHomeData();
        assertEquals(2, home.getItems().size());
        assertTrue(home.getItems().get(0).isUrl());
        assertEquals("http://api.example/news/class.html", home.getItems().get(0).getUrl());
        assertEquals(11, home.getItems().get(1).getType());
        assertEquals("会计基础考前串讲", home.getBestGlives().get(0).getTitle());
        assertTrue(home.getBestGlives().get(0).getStartTimestamp() > System.currentTimeMillis() / 1000);
        // A guest gets no letter: getImportMessage stays null.
        assertNull(home.getImportMessage());

        Student.login();
        HomePageTask mine = new HomePageTask(into(got), 1, (short) 515);
        run(mine, got);
        assertEquals(3, mine.getHomeData().getSystemMessageNum());
        HomeData.HomeLink letter = mine.getHomeData().getImportMessage();
        assertEquals(2, letter.getSysId());
        assertEquals("考试报名提醒", letter.getTitle());

        // Opening the letter marks it read: the next home page has one unread message less and no letter.
        run(new LetterTask(null, (short) 2048, letter.getSysId()), got);
        HomePageTask again = new HomePageTask(into(got), 0, (short) 515);
        run(again, got);
        assertEquals(2, again.getHomeData().getSystemMessageNum());
        assertNull(again.getHomeData().getImportMessage());
    }

    @Test
    public void homePageFailsForAnUnknownProjectAndAnExpiredSession() throws Exception {
        short[] got = {-1};
        UserAccount.getInstance().setPrimaryCategoryId("99");
        HomePageTask unknown = new HomePageTask(into(got), 0, (short) 515);
        // Primary category 99 is not known to the server: the category is 4096, message holds the
        // server's text, and no HomeData is built.
        assertEquals(4096, JsonApiRequest.getCategory(run(unknown, got)));
        assertEquals("项目不存在", unknown.message);
        assertNull(unknown.getHomeData());

        UserAccount.getInstance().setPrimaryCategoryId("45");
        Student.login();
        UserAccount.getInstance().setSessionId("stale");
        HomePageTask expired = new HomePageTask(into(got), 0, (short) 515);
        // The code part still echoes request code 515, while the category becomes 8192.
        assertEquals(515, JsonApiRequest.getCode(run(expired, got)));
        assertEquals(8192, JsonApiRequest.getCategory(got[0]));
    }

    @Test
    public void subjectListIsTheProjectsSubjects() throws Exception {
        SubjectListTask list = new SubjectListTask(null, (short) 513, "45");
        // The callback is null, so a fresh array is passed and the result is read from status, ret
        // and subjects instead.
        run(list, new short[1]);
        assertEquals(100, list.status);
        assertEquals(3, list.subjects.size());
        assertEquals(411, list.subjects.get(1).getSubjectId());
        assertEquals("财经法规", list.subjects.get(1).getSubjectName());

        SubjectListTask none = new SubjectListTask(null, (short) 513, "99");
        run(none, new short[1]);
        // On failure status equals StubServer.ERROR, ret carries the server's message, and
        // subjects stays null.
        assertEquals(StubServer.ERROR, none.status);
        assertEquals("项目不存在", none.ret);
        assertNull(none.subjects);
    }

    @Test
    public void ratingIsRememberedForTheStudentWhoRated() throws Exception {
        short[] got = {-1};
        CommentCheckTask anonymous = new CommentCheckTask(1, into(got), (short) 521);
        // Without a login the check ends with category 8192.
        assertEquals(8192, JsonApiRequest.getCategory(run(anonymous, got)));

        Student.login();
        CommentCheckTask before = new CommentCheckTask(1, into(got), (short) 521);
        assertEquals(0, JsonApiRequest.getCategory(run(before, got)));
        assertEquals(0, before.getHadCommentApp());
        // The mode-2 request with code 528 is expected to store the rating, so the next mode-1
        // check reports getHadCommentApp as 1.
        CommentCheckTask like = new CommentCheckTask(2, into(got), (short) 528);
        assertEquals(0, JsonApiRequest.getCategory(run(like, got)));
        CommentCheckTask after = new CommentCheckTask(1, into(got), (short) 521);
        run(after, got);
        assertEquals(1, after.getHadCommentApp());
    }

    @Test
    public void studyChartCountsTheUploadedStudyTimeByDay() throws Exception {
        Student.login();
        int studentId = UserAccount.getInstance().getStudentId();
        short[] got = {-1};
        StudyTimeRequest empty = new StudyTimeRequest(into(got), (short) 103);
        assertEquals(0, JsonApiRequest.getCategory(run(empty, got)));
        assertEquals(0, empty.getDoAllTimes());
        assertEquals(0, empty.getBeat());
        assertEquals(1800, empty.getAdviseTime());

        // 4000 s studied today, uploaded as the main screen uploads the stats files.
        long start = System.currentTimeMillis() - 3600000L;
        // The record is written into dirs[1], and the whole array then goes to FileUploadTask.
        File[] dirs = StudyRecord.getStatsFiles(context(), studentId);
        FileUtils.writeFile(new File(dirs[1], "today.json"), "[{\"student_id\":" + studentId
                + ",\"type\":4,\"regdate\":" + start + ",\"times\":4000000}]");
        run(new FileUploadTask(dirs, (short) 4096, null), got);

        StudyTimeRequest chart = new StudyTimeRequest(into(got), (short) 103);
        run(chart, got);
        assertEquals(4000, chart.getDoAllTimes());
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date(start)), chart.getDoList().get(0).getDate());
        assertEquals(4000, chart.getDoList().get(0).getTimes());
        // Beats the seed's students who studied less (3725 s and 0 s of three).
        assertEquals(66, chart.getBeat());
    }
}
