/*
 * Posts and clears one status-bar notification for incoming messages. buildNotification resolves
 * the app title and icon id once, caches them with the NotificationManager in static fields, and
 * builds a broadcast PendingIntent that carries the message details. It then posts the
 * notification under notificationId and records its settingId and unread count. cancelNotification
 * resets that record and removes the notification, but only once a build has obtained the manager.
 */
package cn.xiaoneng.xpush.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import cn.xiaoneng.util.Logger;
import cn.xiaoneng.xpush.util.PrefUtil;
import cn.xiaoneng.xpush.XPushClient;

import java.util.Random;

public class NotificationHelper {
	private static NotificationManager notificationManager;
	private static String appTitle;
	/**
	 * Unread count and setting id of the most recently posted notification; both are cleared by
	 * cancelNotification.
	 */
	private static int unreadCount = 0;
	private static String settingId = null;
	
	/**
	 * Before any build has fetched the manager this does nothing, not even resetting the count and
	 * setting id.
	 */
	public static void cancelNotification()
	{
		if(notificationManager != null)
		{
			unreadCount = 0;
			settingId = null;
			notificationManager.cancel(notificationId);
		}
	}
	
	/**
	 * Every post reuses this id, so each new notification replaces the previous one instead of
	 * stacking.
	 */
	private static int notificationId = 1213;
	/**
	 * Zero means the icon has not been resolved yet.
	 */
	private static int iconId = 0;
	/**
	 * Uses the client's stored application context and passes no extraNums.
	 */
	public static void showNotification(int unreadCount,String extraMsg,String settingId,String extraName,String extraUname)
	{
		buildNotification(XPushClient.appContext,unreadCount,extraMsg,settingId,extraName,extraUname,null);
	}
	
	public static void buildNotification(Context context,int unreadCount,String extraMsg,String settingId,String extraName,String extraUname,String extraNums)
	{
		 // A null settingId posts nothing and leaves the recorded state unchanged.
		 if(settingId == null)
			 return;
		 try
		 {
			// The title comes from the "notificationShowTitleHead" preference, or else the
			// application label. Once it is non-blank it is cached, so later preference changes
			// are ignored.
			if((appTitle == null || appTitle.trim().length() == 0))
			{
				appTitle = PrefUtil.getString(context, "notificationShowTitleHead", null);
				if(appTitle == null || appTitle.trim().length() == 0)
					appTitle = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
			}
			// Same order for the icon: stored preference first, then the application icon, cached
			// once nonzero.
			if(iconId == 0)
			{
				iconId = PrefUtil.getInt(context, "notificationShowIconId", 0);
				if(iconId == 0)
					iconId = context.getApplicationInfo().icon;
			}
			
			if(notificationManager == null)
				notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			String onClickToActivity = PrefUtil.getString(context, "notificationClickToActivity", null);
			Intent i = new Intent("cn.xiaoneng.xpush.service");
			i.putExtra("XPushAction", "onClickXNIM");
			// The click target is left out when the preference is absent or holds the literal
			// string "null".
			if(onClickToActivity != null && !"null".equals(onClickToActivity))
				i.putExtra("onClickClass", onClickToActivity);
			i.putExtra("extraId", settingId);
			i.putExtra("extraName", extraName);
			i.putExtra("extraUname", extraUname);
			i.putExtra("extraMsg", extraMsg);
			i.putExtra("extraNum", unreadCount);
			i.putExtra("extraNums", extraNums);
			
			// With request code 0 and FLAG_UPDATE_CURRENT every call reuses one PendingIntent and
			// overwrites its extras with this call's values.
			PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// The title is the app title plus an optional suffix, e.g. "MyApp" + " new messages"
			// gives "MyApp new messages"; extraMsg becomes the body text.
			String contentText = appTitle+PrefUtil.getString(context, "notificationShowMsg", "");
			
			Notification.Builder builder = new Notification.Builder(context);
			Notification notification = builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId))// 下拉头部图标
					.setSmallIcon(iconId, 0)																	// 左侧小图标，以及数字
					.setDefaults(Notification.DEFAULT_ALL) 														// 提示音由系统决定
					.setAutoCancel(true) 																		// 点击后自动消失 使用系统点击事件
					.setWhen(System.currentTimeMillis())// 时间
					.setContentTitle(contentText)											// 标题
					.setContentText(extraMsg)// 内容
					.setContentIntent(contentIntent).build();
			// These are recorded only after the build succeeds; an exception earlier keeps the
			// previous values.
			NotificationHelper.settingId = settingId;
			NotificationHelper.unreadCount = unreadCount;
			
			Logger.debug("xpush  contentTitle="+contentText+",settingid="+settingId+",msgCountNumber="+unreadCount);
			
			if(notificationId == 0)//如果不随机，相同id的多次通知会被覆盖掉
				notificationId = new Random().nextInt();
			
			
			notificationManager.notify(notificationId, notification);
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	}

}
