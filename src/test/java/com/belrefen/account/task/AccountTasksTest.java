/*
 * Runs the account tasks against the backend the way the screens use them. The flow covers
 * registering through send-code and register, logging in, updating name, city and avatar, and
 * uploading study-record files. Each request runs on its own thread and its result is delivered by
 * idling the main looper. The registered user becomes the session through UserAccount.login2;
 * later requests carry that session and logout2 removes it. UserAccount is one instance shared by
 * all tests, so the @After step logs out and restores the subject id that a test may change.
 */
package com.belrefen.account.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.FileUtils;
import com.belrefen.common.stat.StudyRecord;
import com.belrefen.db.UserPreferences;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.HttpClient;
import com.belrefen.util.net.ResultCallback;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Random;

import backend.AccountActs;
import backend.Backend;
import backend.StubServer;

/** The account requests against the stand-in backend, through UserAccount as the screens use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountTasksTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    @After
    public void logout() {
        UserAccount.getInstance().logout2(context());
        // Restores 410 after each test, because the first test sets 512 and would otherwise leak
        // it into the next.
        UserAccount.getInstance().setSecondaryCategoryId("410");
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs a request and delivers its result on the main looper, as the screens get it. */
    static <T extends AsyncRequest> T run(T request) throws InterruptedException {
        request.start();
        request.join();
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    /**
     * Returns 13 followed by nine digits from 100000000 to 999999998, e.g. a draw of 5 gives
     * 13100000005.
     */
    static String newPhone() {
        return "13" + (100000000 + new Random().nextInt(899999999));
    }

    /** Registers through the send-code and register tasks, typing the code the SMS brought. */
    static UserAccount register(String phone, String name, String pass) throws InterruptedException {
        SendCodeTask send = run(new SendCodeTask(phone, 1, null, (short) 7));
        // 100 is the success code these tasks report, as every successful step in this class
        // expects.
        assertEquals(100, send.getResultCode());
        // The code typed is the one AccountActs recorded for this phone and kind 1, the kind
        // SendCodeTask used, and the send step's token goes with it.
        RegisterTask reg = run(new RegisterTask(phone, AccountActs.sentCode(phone, 1), name, pass, send.getToken(),
                null, (short) 8));
        // The task's result info is the assertion message, so a failed registration shows the
        // server's reason.
        assertEquals(reg.getResultInfo(), 100, reg.getResultCode());
        return reg.getUser();
    }

    @Test
    public void registerThenLoginStoresTheSessionThatLaterRequestsCarry() throws Exception {
        String phone = newPhone();
        // A code of "1" and no token is refused with the wrong-code message and no user, before
        // the phone is registered at all.
        RegisterTask badCode = run(new RegisterTask(phone, "1", "学员甲", "secret1", null, null, (short) 8));
        assertEquals("验证码错误", badCode.getResultInfo());
        assertNull(badCode.getUser());
        UserAccount registered = register(phone, "学员甲", "secret1");
        // A registered user gets a positive student id from the server.
        assertTrue(registered.getStudentId() > 0);

        LoginTask wrong = run(new LoginTask(phone, "secret2", "dev", null, (short) 1));
        // A wrong password returns StubServer.ERROR with its message and no user to log in with.
        assertEquals(StubServer.ERROR, wrong.getResultCode());
        assertEquals("密码错误", wrong.getResultInfo());
        assertNull(wrong.getUser());

        LoginTask login = run(new LoginTask(phone, "secret1", "dev", null, (short) 1));
        assertEquals(100, login.getResultCode());
        // Set before login2, so the stored preferences pick up 512, as the next assertions check.
        UserAccount.getInstance().setSecondaryCategoryId("512");
        UserAccount.getInstance().login2(context(), login.getUser());
        assertTrue(UserAccount.getInstance().isLoggedIn());
        assertEquals(registered.getStudentId(), UserAccount.getInstance().getStudentId());
        assertEquals("学员甲", UserAccount.getInstance().getNickname());
        // The stored account keeps the chosen subject and the phone the login screen offers next time.
        assertEquals("512", UserPreferences.get(context()).getSecondaryCategoryId());
        assertEquals(phone, UserPreferences.getLastPhone(context()));

        // This succeeds because the session from login2 is now carried; the returned name confirms
        // the server applied the change.
        NameUpdateTask name = run(new NameUpdateTask("学员乙", null, (short) 1));
        assertEquals(100, name.resultCode);
        assertEquals("学员乙", name.userName);
        UserAccount.getInstance().logout2(context());
        // After logout2 the same request gets the session-expired message, showing that the
        // session came from UserAccount.
        assertEquals("登录已过期，请重新登录", run(new NameUpdateTask("学员丙", null, (short) 1)).resultInfo);
    }

    @Test
    public void cityAndAvatarComeBackWithTheNextLogin() throws Exception {
        String phone = newPhone();
        UserAccount.getInstance().login2(context(), register(phone, "学员己", "pass123"));
        // The server confirms the city with its message; the city itself is checked after the next
        // login.
        assertEquals("城市修改成功", run(new CityUpdateTask("浙江", null, (short) 1)).getMessage());

        // The returned avatarUrl must be stored on the account before the timestamped URL below
        // can be built from it.
        AvatarUploadTask avatar = run(new AvatarUploadTask(null, (short) 5, new byte[]{1, 2, 3}));
        assertEquals(100, avatar.getCode());
        UserAccount.getInstance().setAvatarUrl(avatar.avatarUrl);
        // Reading the bytes back from the server shows the upload stored them unchanged.
        assertArrayEquals(new byte[]{1, 2, 3},
                new HttpClient().getBytes2(UserAccount.getInstance().getAvatarUrlWithTimestamp()));

        // A fresh login is used, so city and avatar come from the server and not from the local
        // account.
        UserAccount again = run(new LoginTask(phone, "pass123", "dev", null, (short) 1)).getUser();
        assertEquals("浙江", again.getCity());
        assertEquals(avatar.avatarUrl, again.getAvatarUrl());
    }

    @Test
    public void studyStatsAreUploadedRemovedAndConfirmed() throws Exception {
        UserAccount.getInstance().login2(context(), register(newPhone(), "学员庚", "pass123"));
        int studentId = UserAccount.getInstance().getStudentId();
        // dirs holds this student's record folders. The record goes into the second one, and the
        // upload below removes it from there.
        File[] dirs = StudyRecord.getStatsFiles(context(), studentId);
        File record = new File(dirs[1], "2026.12.14.json");
        // One JSON record carrying this student's id. The file's name stem later identifies it to
        // the server.
        FileUtils.writeFile(record, "[{\"student_id\":" + studentId + ",\"type\":4,\"times\":60}]");

        final short[] heard = {0};
        // The upload is created with key 4096, and the listener must hear that same key in
        // handleAsyncStart.
        FileUploadTask upload = new FileUploadTask(dirs, (short) 4096, new FileUploadTask.UploadListener() {
            @Override
            public void handleAsyncStart(short key) {
                heard[0] = key;
            }
        });
        // The upload reports the student the files belonged to, and afterwards the local file is
        // gone.
        assertEquals(studentId, run(upload).studentId);
        assertEquals(4096, heard[0]);
        assertFalse(record.exists());

        // Confirming the uploaded file's name stem gives category 0; a stem that was never
        // uploaded gives 4096, a refusal.
        assertEquals(0, JsonApiRequest.getCategory(confirm("2026.12.14")));
        assertEquals(4096, JsonApiRequest.getCategory(confirm("2026.12.15")));
    }

    /**
     * Runs AvatarLoadTask with request code 77 for ids and returns the code its callback received,
     * or -1 if it never fired.
     */
    private static short confirm(String ids) throws InterruptedException {
        final short[] got = {-1};
        run(new AvatarLoadTask(new ResultCallback() {
            @Override
            public void onResult(short requestCode) {
                got[0] = requestCode;
            }
        }, (short) 77, ids));
        return got[0];
    }
}
