/*
 * Writes a 3000-byte file in the cover folder of the any-cache directory and a 100-byte study
 * record in the learnStatistics folder of the internal cache. It then runs CacheSizeTask twice
 * over both cache roots: type 4096 counts their size, and type 8192 clears them. The listener
 * copies the finished type into a one-element array, which the static await polls, so each step
 * waits for its own task.
 */
package com.belrefen.setting;

import static com.belrefen.Student.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belrefen.common.stat.FileUtils;
import com.belrefen.setting.task.CacheSizeTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;


/** The cache count and clear of the settings screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingTest {

    @Test
    public void cacheSizeCountsTheCachesAndClearKeepsUnsentStudyRecords() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File external = FileUtils.getAnyCacheDir(context, "");
        File internal = FileUtils.getInternalCacheDir(context, "");
        File junk = write(new File(FileUtils.getAnyCacheDir(context, "cover"), "31.0"), 3000);
        File stats = write(new File(FileUtils.getInternalCacheDir(context, "learnStatistics"), "1.json"), 100);
        // An array is used because the anonymous listener cannot assign a local. It starts at 0,
        // so neither wait can pass early.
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
        // The count must equal both roots measured now, so other cache content counts too. Only a
        // lower bound of 3100 (3000 + 100) can be asserted for the test's own files.
        assertEquals(FileUtils.getFolderSize(external) + FileUtils.getFolderSize(internal), count.cleanedSize);
        assertTrue(count.cleanedSize >= 3100);

        new CacheSizeTask(new File[]{external, internal}, (short) 8192, listener).start();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return done[0] == 8192;
            }
        });
        // The clear removes the cover file but keeps the learnStatistics record.
        assertFalse(junk.exists());
        assertTrue(stats.exists());
    }

    private static File write(File file, int bytes) throws Exception {
        // mkdirs creates the cover or learnStatistics folder when it is missing; the zero bytes
        // only give the file its size.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
        return file;
    }
}
