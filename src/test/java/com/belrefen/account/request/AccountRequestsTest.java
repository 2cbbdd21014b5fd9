/*
 * Checks the exam-period request both without and with a session. It also checks that subjects
 * sent with SubmitSubjectsRequest come back in doSubject from the next LoginTask. Results are read
 * from a one-element array that the shared callback writes into.
 */
package com.belrefen.account.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrefen.account.model.UserAccount;
import com.belrefen.account.task.LoginTask;
import com.belrefen.account.task.RegisterTask;
import com.belrefen.account.task.SendCodeTask;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.ResultCallback;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Random;

import backend.AccountActs;
import backend.Backend;

/** The exam-date screen's requests against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountRequestsTest {

    /**
     * As a class rule, the backend starts once before the first test and stops after the last.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    /**
     * Joins the request's thread, then idles the main looper so CALLBACK has written got[0] before
     * the caller reads it.
     */
    private static <T extends AsyncRequest> T run(T request) throws InterruptedException {
        request.start();
        request.join();
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    /**
     * A one-element array, so the anonymous callback can store into it. It is static and never
     * reset, so each read relies on the run just before it overwriting the value.
     */
    private static final short[] got = {-1};
    private static final ResultCallback CALLBACK = new ResultCallback() {
        @Override
        public void onResult(short requestCode) {
            got[0] = requestCode;
        }
    };

    @Test
    public void examPeriodsNeedALoginAndChosenSubjectsComeBackWithTheNextLogin() throws Exception {
        // Logs out first, so the singleton carries no session from earlier tests.
        UserAccount.getInstance().logout2(RuntimeEnvironment.getApplication());
        ExamPeriodRequest anonymous = run(new ExamPeriodRequest(CALLBACK, (short) 7));
        // With no session the reply falls in category 8192, the expired-session category, and the
        // server's message is kept on the request.
        assertEquals(8192, JsonApiRequest.getCategory(got[0]));
        assertEquals("登录已过期，请重新登录", anonymous.message);

        String phone = "13" + (100000000 + new Random().nextInt(899999999));
        SendCodeTask send = run(new SendCodeTask(phone, 1, null, (short) 7));
        RegisterTask reg = run(new RegisterTask(phone, AccountActs.sentCode(phone, 1), "学员辛", "pass123",
                send.getToken(), null, (short) 8));
        // A fresh account starts with no chosen subjects, so the later "3,7" can only have come
        // from the submit.
        assertTrue(reg.getUser().doSubject.isEmpty());
        UserAccount.getInstance().login2(RuntimeEnvironment.getApplication(), reg.getUser());

        ExamPeriodRequest periods = run(new ExamPeriodRequest(CALLBACK, (short) 7));
        // Equal to the plain request code 7, meaning category 0; this also shows got[0] was
        // overwritten after the anonymous run.
        assertEquals(7, got[0]);
        assertEquals(2, periods.getExamPeriods().size());
        assertEquals(1807286400L, periods.getExamPeriods().get(0).getStartTime());

        run(new SubmitSubjectsRequest(CALLBACK, (short) 0, "3,7"));
        // The subjects are read back from a fresh login rather than from the local account, which
        // shows the server stored them.
        assertEquals("3,7", run(new LoginTask(phone, "pass123", "dev", null, (short) 1)).getUser().doSubject);
        // Logs out again, so later tests start without this session.
        UserAccount.getInstance().logout2(RuntimeEnvironment.getApplication());
    }
}
