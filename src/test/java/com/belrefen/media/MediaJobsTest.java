package com.belrefen.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrefen.media.controller.AbsVideoPlayerCtrl;
import com.belrefen.tiku.fragment.ChapterJobsTest;
import com.belrefen.timer.GliveLocalService;
import com.ixberix.tiku.yhzp.App;
import com.ixberix.tiku.yhzp.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Calendar;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.Backend;

/** The media and live jobs from the app's start: a chapter's video, the live tab, the home's live card, the reminder. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Test
    public void aChaptersVideoPlaysFromTheHomesChapterEntrance() throws Exception {
        App app = ChapterJobsTest.picker();
        app.tap(R.id.iv_play);
        plays(app, "http://union.bokecc.com/file/YOUR_BOKECC_USER_ID/demo301");
    }

    /** Waits until the player has resolved the video it plays, and checks it is this one. */
    public static void plays(App app, String url) throws Exception {
        app.until("the video playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AbsVideoPlayerCtrl.getMediaItem().resolvedUrl != null;
            }
        });
        assertEquals(url, AbsVideoPlayerCtrl.getMediaItem().resolvedUrl);
    }

    @Test
    public void aLiveOfTomorrowIsBookedAndUnbookedFromTheLiveTab() throws Exception {
        App app = App.home();
        app.tap("直播");
        app.await("GliveAllFragment");
        Calendar c = Calendar.getInstance();
        String today = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        c.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrow = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        app.tap(tomorrow);
        app.tap("预约");
        shows(app, "已预约", 1);
        // kept by the server: another day and back loads the list again (two of its rows show)
        app.tap(today);
        shows(app, "去上课", 1);
        app.tap(tomorrow);
        app.tap("已预约");
        shows(app, "预约", 2);
        app.tap(today);
        shows(app, "去上课", 1);
        app.tap(tomorrow);
        shows(app, "预约", 2);
    }

    @Test
    public void aLiveThatIsOnOpensItsPage() throws Exception {
        App app = App.home();
        app.tap("直播");
        app.tap("去上课");
        ViewGroup page = (ViewGroup) ((ViewGroup) app.await("GliveDetailsActivity").findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl();
        assertTrue(url, url.matches("http://api\\.example/glive/show/501\\d{8}\\.html"));
        assertTrue(fetch(url).contains("全天答疑直播间"));
    }

    @Test
    public void aPastLivesReplayGoesToAVideoPlayer() throws Exception {
        App app = App.home();
        app.tap("直播");
        app.await("GliveAllFragment");
        app.tap("往期直播");
        app.tap("历年真题精讲");
        Intent replay = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("video/*", replay.getType());
        assertTrue(replay.getDataString(), replay.getDataString().matches("http://v\\.example/glive/back/503\\d{8}\\.mp4"));
        assertEquals("ftyp", fetch(replay.getDataString()).substring(4, 8)); // an MP4 file
    }

    @Test
    public void theHomesLiveCardTellsWhenItsLiveHasNotBegun() throws Exception {
        App app = App.home();
        app.tap("会计基础考前串讲");
        app.run(200);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.glive_hint_live_yet_start),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStudyReminderPostedAfterTheStartOpensTheSplash() throws Exception {
        App app = App.home();
        Application context = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(context).getNextStartedService();
        assertEquals(GliveLocalService.class.getName(), service.getComponent().getClassName());
        ServiceController<GliveLocalService> local = Robolectric.buildService(GliveLocalService.class, service).create();
        // the service's timer sends this at 20:00
        context.sendBroadcast(new Intent("android.belrefen.alarm.action"));
        app.run(100);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(nm).getNotification(1);
        assertEquals(context.getString(R.string.gen_hint_learn), shadowOf(reminder).getContentText().toString());
        reminder.contentIntent.send();
        app.await("SplashScreenActivity");
        app.await("HomeFragment");
        local.destroy();
    }

    /** What a browser or player that the app hands a URL to gets from it. */
    private static String fetch(String url) throws Exception {
        return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Waits until the front screen shows this text at least n times. */
    private static void shows(final App app, final String text, final int n) throws Exception {
        app.until(n + " x " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(app.front().getWindow().getDecorView(), text) >= n;
            }
        });
    }

    private static int count(View view, String text) {
        int n = view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += count(((ViewGroup) view).getChildAt(i), text);
        }
        return n;
    }
}
