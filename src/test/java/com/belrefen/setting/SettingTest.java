package com.belrefen.setting;

import static com.belrefen.Student.await;
import static com.belrefen.Student.host;
import static com.belrefen.Student.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.stat.FileUtils;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.setting.fragment.FeedbackFragment;
import com.belrefen.setting.task.CacheSizeTask;
import com.ixberix.tiku.yhzp.R;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import backend.Backend;


/** The feedback screen against the stand-in backend, and the cache count and clear of the settings screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    @After
    public void logout() {
        UserAccount.getInstance().logout2(RuntimeEnvironment.getApplication());
    }

    /** The feedback list of a newly opened feedback screen, once its load is done. */
    private static ListView openFeedback() throws Exception {
        FragmentActivity screen = host(new FeedbackFragment());
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen.findViewById(R.id.swipeRefresh);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !refresh.isRefreshing();
            }
        });
        return (ListView) screen.findViewById(R.id.lv_communicate);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedbackSentShowsAtOnceAndIsListedWhenTheScreenOpensAgain() throws Exception {
        login();
        final ListView list = openFeedback();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.st_fb_defaultback),
                text(list.getAdapter().getView(0, null, list), R.id.tv_left_msg));

        View screen = list.getRootView();
        EditText edit = (EditText) screen.findViewById(R.id.edt_context);
        edit.setText("  第三章答案有误  ");
        screen.findViewById(R.id.btn_send).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        assertEquals("", edit.getText().toString());

        ListView again = openFeedback();
        assertEquals(2, again.getAdapter().getCount());
        View row = again.getAdapter().getView(1, null, again);
        assertEquals("第三章答案有误", text(row, R.id.tv_right_msg));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.st_fb_nullback), text(row, R.id.tv_left_msg));
    }

    @Test
    public void cacheSizeCountsTheCachesAndClearKeepsUnsentStudyRecords() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File external = FileUtils.getAnyCacheDir(context, "");
        File internal = FileUtils.getInternalCacheDir(context, "");
        File junk = write(new File(FileUtils.getAnyCacheDir(context, "cover"), "31.0"), 3000);
        File stats = write(new File(FileUtils.getInternalCacheDir(context, "learnStatistics"), "1.json"), 100);
        final short[] done = {0};
        CacheSizeTask.CacheListener listener = new CacheSizeTask.CacheListener() {
            public void onFinished(short type) {
                done[0] = type;
            }
        };

        CacheSizeTask count = new CacheSizeTask(new File[]{external, internal}, (short) 4096, listener);
        count.start();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return done[0] == 4096;
            }
        });
        assertEquals(FileUtils.getFolderSize(external) + FileUtils.getFolderSize(internal), count.cleanedSize);
        assertTrue(count.cleanedSize >= 3100);

        new CacheSizeTask(new File[]{external, internal}, (short) 8192, listener).start();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return done[0] == 8192;
            }
        });
        assertFalse(junk.exists());
        assertTrue(stats.exists());
    }

    private static File write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
        return file;
    }
}
