/*
 * Keeps the push registration state in static fields and, for the detected channel, runs that
 * channel's push registration followed by its login; any other channel is only logged. The
 * notification text is stored separately through PrefUtil.
 */
package cn.xiaoneng.xpush;

import android.content.Context;

import cn.xiaoneng.util.Logger;
import cn.xiaoneng.xpush.huawei.HuaweiPush;
import cn.xiaoneng.xpush.util.PrefUtil;
import cn.xiaoneng.xpush.util.PushChannel;
import cn.xiaoneng.xpush.util.PushChannelDetector;
import cn.xiaoneng.xpush.xiaomi.XiaomiPush;

/**
 * The chat SDK's push module (XPush): on the chat user's registration it picks the phone's push
 * channel and, for Huawei and Xiaomi phones, registers with their push service and logs in to the
 * XPush server.
 */
public class XPushClient {
	public static boolean enabled = true;
	public static Context appContext = null;
	/** site id, the key of the site's push server addresses (config2.SettingsLoader) */
	public static String settingsKey = null;
	public static String userId = null;
	public static String clientId = null;
	public static String pushToken = null;
	public static String huaweiAppId = null;
	public static String xiaomiAppPackageName = null;
	public static String miAppId = null;
	public static String miAppKey = null;

	public static void register(Context context, String siteId, String uid, String deviceId) {
		// Keeps the application context rather than the caller's, so the static field does not
		// hold on to an activity.
		appContext = context.getApplicationContext();
		settingsKey = siteId;
		userId = uid;
		clientId = deviceId;
		// The context and ids are stored before this check, so they are recorded even while push
		// is disabled.
		if (!enabled) {
			return;
		}
		PushChannel channel = PushChannelDetector.detectChannel(appContext);
		Logger.log("XPush", "register " + uid + " channel " + channel.getLabel());
		if (channel == PushChannel.THIRD_HUAWEI) {
			HuaweiPush.registerPush(appContext);
			HuaweiPush.login(appContext);
		} else if (channel == PushChannel.THIRD_XIAOMI) {
			// The app id and key are loaded from PrefUtil before registerPush runs; either one is
			// null if it was never saved.
			miAppId = PrefUtil.getString(appContext, "xiaomiappId", null);
			miAppKey = PrefUtil.getString(appContext, "xiaomiappKey", null);
			XiaomiPush.registerPush(appContext);
			XiaomiPush.login(appContext);
		}
	}

	/**
	 * The text of the notifications for new chat messages (NotificationHelper).
	 */
	public static void setNotificationText(Context context, String text) {
		PrefUtil.putString(context, "notificationShowMsg", text);
	}
}
