/*
 * Posts a single auto-cancelling notification that prompts the user to study; tapping it opens
 * SplashScreenActivity in a new task. The notification id is fixed, so each call replaces the
 * reminder already shown instead of adding another.
 */
package com.belrefen.timer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixberix.tiku.yhzp.R;
import com.ixberix.tiku.yhzp.SplashScreenActivity;

/**
 * 在通知中显示  该提醒学习了  的通栏提示
 */
public class LearnReminderNotifier{

	
	public void showNotification(Context context){
		
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent intent = new Intent(context, SplashScreenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); //在新任务中启动并清除其上的Activity
		// Request code 0 and flags 0 mean later calls get back the matching PendingIntent already
		// held by the system for this same intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		
		Notification.Builder builder = new Notification.Builder(context);
		Notification notification = 
		builder.setSmallIcon(cn.udesk.R.drawable.ic_launcher)
		.setContentTitle(context.getString(cn.udesk.R.string.app_name)).setContentText(context.getString(R.string.gen_hint_learn)).setDefaults(Notification.DEFAULT_ALL)
        .setContentIntent(pendingIntent).setNumber(1).getNotification();
		
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;//自动消失
		
		nm.notify(1, notification);
		
	}
}
