package com.belrefen.home.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belrefen.account.model.UserAccount;
import com.belrefen.account.task.FileUploadTask;
import com.belrefen.account.task.RegisterTask;
import com.belrefen.account.task.SendCodeTask;
import com.belrefen.common.stat.FileUtils;
import com.belrefen.common.stat.StudyRecord;
import com.belrefen.home.request.CommentCheckTask;
import com.belrefen.util.net.AsyncRequest;
import com.ixberix.tiku.yhzp.CustomDialogActivity;
import com.ixberix.tiku.yhzp.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Random;

import backend.AccountActs;
import backend.Backend;

/** The rate prompt the main screen opens every third start: the student's figures, then the market and the server's flag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RatePromptTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    private static <T extends AsyncRequest> T run(T request) throws InterruptedException {
        request.start();
        request.join();
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    private static void waitFor(TextView view) throws InterruptedException {
        for (int i = 0; i < 60 && view.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void promptShowsTheStudyTimeAndRatingIsRemembered() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String phone = "17" + (100000000 + new Random().nextInt(899999999));
        SendCodeTask send = run(new SendCodeTask(phone, 1, null, (short) 7));
        RegisterTask reg = run(new RegisterTask(phone, AccountActs.sentCode(phone, 1), "学员评分", "pass123", send.getToken(),
                null, (short) 8));
        UserAccount.getInstance().login2(context, reg.getUser());
        int studentId = UserAccount.getInstance().getStudentId();
        File[] dirs = StudyRecord.getStatsFiles(context, studentId);
        FileUtils.writeFile(new File(dirs[1], "today.json"), "[{\"student_id\":" + studentId + ",\"type\":4,\"regdate\":"
                + System.currentTimeMillis() + ",\"times\":19800000}]");
        run(new FileUploadTask(dirs, (short) 4096, null));

        Intent intent = new Intent(context, CustomDialogActivity.class).putExtra("KEY", (short) 37);
        CustomDialogActivity prompt = Robolectric.buildActivity(CustomDialogActivity.class, intent).setup().get();
        TextView time = (TextView) prompt.findViewById(R.id.mine_tv_study_time);
        waitFor(time);
        assertEquals("5小时30分钟", time.getText().toString());
        assertEquals("学员评分", ((TextView) prompt.findViewById(R.id.usernameText)).getText().toString());
        assertEquals("0", ((TextView) prompt.findViewById(R.id.mine_tv_do_problems_num)).getText().toString());

        prompt.findViewById(R.id.btn_to_score).performClick();
        assertEquals("market://details?id=" + context.getPackageName(),
                shadowOf(prompt).getNextStartedActivity().getData().toString());
        for (int i = 0; i < 60 && !prompt.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(prompt.isFinishing());
        assertEquals(1, UserAccount.getInstance().accountType);
        assertEquals(1, run(new CommentCheckTask(1, null, (short) 521)).getHadCommentApp());
        UserAccount.getInstance().logout2(context);
    }
}
