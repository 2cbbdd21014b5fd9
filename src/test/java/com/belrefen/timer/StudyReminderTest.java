package com.belrefen.timer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixberix.tiku.yhzp.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The daily study reminder: the local service's alarm broadcast posts the notification that opens the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StudyReminderTest {

    @Test
    public void theAlarmPostsAReminderThatOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<GliveLocalService> service = Robolectric.buildService(GliveLocalService.class).create();
        app.sendBroadcast(new Intent("android.belrefen.alarm.action"));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification reminder = shadowOf(nm).getNotification(1);
        assertEquals(app.getString(com.ixberix.tiku.yhzp.R.string.gen_hint_learn),
                shadowOf(reminder).getContentText().toString());
        Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), opens.getComponent().getClassName());
        service.destroy();
    }
}
