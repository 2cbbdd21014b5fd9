package com.ixberix.tiku.yhzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.account.model.UserAccount;
import com.belrefen.account.task.FileUploadTask;
import com.belrefen.account.task.RegisterTask;
import com.belrefen.account.task.SendCodeTask;
import com.belrefen.common.stat.FileUtils;
import com.belrefen.common.stat.StudyRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Random;
import java.util.concurrent.Callable;

import backend.AccountActs;
import backend.Backend;

/** The main screen: the home tab with its banner, live card and entrances, the left pane's subjects, the mine tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MainScreenTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Before
    public void defaultSubject() {
        UserAccount.getInstance().setSecondaryCategoryId("410");
        UserAccount.getInstance().setTertiaryCategoryId("会计基础");
    }

    @After
    public void logout() {
        UserAccount.getInstance().logout2(context());
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run the replies of the screen's requests until the condition holds (5 s at most). */
    private static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsBannerLiveCardAndEntrances() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.home_lvie_content).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_adview).getVisibility());
        assertEquals("会计基础考前串讲", text(main, R.id.home_live_title));
        assertEquals("即将开始", text(main, R.id.home_live_state_btn));
        assertEquals("--", text(main, R.id.home_accuracy));
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.home_entrance_rv)).getAdapter().getItemCount());
    }

    @Test
    public void subjectPickedInTheLeftPaneRetitlesTheHome() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView subjects = (ListView) main.findViewById(R.id.home_lv_subjects);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return subjects.getAdapter() != null && subjects.getAdapter().getCount() == 3;
            }
        });
        subjects.performItemClick(null, 1, 1);
        assertEquals("411", UserAccount.getInstance().getSecondaryCategoryId());
        assertEquals("财经法规", text(main, R.id.home_titleText));
    }

    @Test
    public void mineTabShowsTheStudentAndHowMuchOfTheClassTheyBeat() throws Exception {
        String phone = "18" + (100000000 + new Random().nextInt(899999999));
        SendCodeTask send = new SendCodeTask(phone, 1, null, (short) 7);
        send.start();
        send.join();
        RegisterTask reg = new RegisterTask(phone, AccountActs.sentCode(phone, 1), "学员主页", "pass123", send.getToken(), null,
                (short) 8);
        reg.start();
        reg.join();
        UserAccount.getInstance().login2(context(), reg.getUser());
        int studentId = UserAccount.getInstance().getStudentId();
        File[] dirs = StudyRecord.getStatsFiles(context(), studentId);
        FileUtils.writeFile(new File(dirs[1], "today.json"), "[{\"student_id\":" + studentId + ",\"type\":4,\"regdate\":"
                + System.currentTimeMillis() + ",\"times\":8000000}]");
        FileUploadTask upload = new FileUploadTask(dirs, (short) 4096, null);
        upload.start();
        upload.join();

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_op_mine).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View beat = main.findViewById(R.id.mine_tv_ko_people_num);
                return beat != null && ((TextView) beat).getText().length() > 0;
            }
        });
        assertEquals("本周你的学习时长已经击败了100%的考生", text(main, R.id.mine_tv_ko_people_num));
        assertEquals("学员主页", text(main, R.id.usernameText));
    }
}
