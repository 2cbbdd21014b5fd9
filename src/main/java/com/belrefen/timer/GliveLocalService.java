/*
 * Runs a long-lived service that, while alive, registers a receiver for the reminder action and
 * asks ReminderScheduler to schedule reminders. Every matching broadcast shows a learning-reminder
 * notification. onDestroy cancels the schedule and unregisters the receiver, undoing setup in
 * reverse order.
 */
package com.belrefen.timer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * 本地常驻服务：安排每日学习提醒，收到提醒广播时在通知栏显示提醒
 */
public class GliveLocalService extends Service {

    private final BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new LearnReminderNotifier().showNotification(context);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered before scheduling, so it is already in place when the first
        // alarm is set.
        registerReceiver(alarmReceiver, new IntentFilter("android.belrefen.alarm.action"));
        ReminderScheduler.getInstance().schedule(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then registers and schedules again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ReminderScheduler.getInstance().cancel();
        unregisterReceiver(alarmReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
