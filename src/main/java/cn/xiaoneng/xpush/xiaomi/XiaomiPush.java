/*
 * Registers the device with MiPush and reports badge clears and logins to a push server whose base
 * URL comes from the site config. Registration runs only in the app's main process. clearBadge
 * first clears a MiPush notification, then, like login, loads the site config asynchronously and
 * fires one GET request through an HttpCallback started by onTick(0). A login reply whose JSON
 * "expire" is true marks the session right status false; the badge reply is only logged.
 */
package cn.xiaoneng.xpush.xiaomi;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import cn.xiaoneng.util.Logger;
import cn.xiaoneng.net.HttpClient;
import cn.xiaoneng.net.HttpCallback;
import cn.xiaoneng.config2.ConfigCallback;
import cn.xiaoneng.config2.SettingsLoader;
import cn.xiaoneng.xpush.util.PrefUtil;
import cn.xiaoneng.xpush.util.SessionUtil;
import cn.xiaoneng.xpush.XPushClient;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class XiaomiPush {

	public static void registerPush(Context ctx) {
		// Registering from a secondary process is skipped, but the log line below runs in every
		// process.
		if(isMainProcess(ctx))
			MiPushClient.registerPush(ctx, XPushClient.miAppId, XPushClient.miAppKey);
		Log.v("xiaomipush","registerPush "+ XPushClient.miAppId+","+ XPushClient.miAppKey);
	}

	/**
	 * True only when a running process entry has this process's pid and a name equal to the
	 * package name; no match returns false.
	 */
	private static boolean isMainProcess(Context ctx) {
		ActivityManager am = ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = ctx.getPackageName();
		int myPid = Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	public static void clearBadge(final Context ctx, final String settingId) {
		// Clears the local MiPush notification with this id right away, before the site config
		// load and server request.
		MiPushClient.clearNotification(ctx, 9754);
		SettingsLoader.loadSiteConfig(ctx, XPushClient.settingsKey, new ConfigCallback() {
			@Override
			public void onConfigLoaded(String data, final Map<String, String> map) {
				String xpushthirdpush = null;
				// A missing xpushthirdpush entry falls back to the built-in default base URL.
				if(map.get("xpushthirdpush") != null)
					xpushthirdpush = map.get("xpushthirdpush");
				else
					xpushthirdpush = "http://192.168.30.246/thirdpush";

				// Example: userId "u1" and settingId "s2" give ".../badge?userid=u1&settingid=s2".
				final String contentUrl = xpushthirdpush+"/badge?userid="+XPushClient.userId+"&settingid="+settingId;
				// Calling onTick(0) sends the request once; passing this routes the reply to
				// onResponse.
				new HttpCallback(){
					@Override
					public void onTick(int fireCount) {
						Logger.debug("清零返回","xiaomipush contentUrl="+contentUrl);
						HttpClient.getInstance().requestAsync(contentUrl, 100, this);
					}

					@Override
					public void onResponse(int status, int code, String message, InputStream inputStream) {
						Logger.debug("清零返回","xiaomipush responseString="+message);
					}
				}.onTick(0);
			}
		});
	}

	public static void login(final Context context) {
		SettingsLoader.loadSiteConfig(context, XPushClient.settingsKey, new ConfigCallback() {
			@Override
			public void onConfigLoaded(String data, final Map<String, String> map) {
				String xpushthirdpush = null;
				if(map.get("xpushthirdpush") != null)
					xpushthirdpush = map.get("xpushthirdpush");
				else
					xpushthirdpush = "http://192.168.30.246/thirdpush";
				// With no stored msgversion the server receives "-1".
				String msgversion = PrefUtil.getString(context, "msgversion", String.valueOf(-1));
				// Same query as the Huawei login except devicetype=xiaomi, e.g.
				// ".../login?userid=u1&clientid=c1&msgversion=-1&devicetype=xiaomi&lastchattime=T".
				final String contentUrl = xpushthirdpush + "/login?userid="+XPushClient.userId+"&clientid="+XPushClient.clientId+"&msgversion="+String.valueOf(msgversion)+"&devicetype=xiaomi"+"&lastchattime="+SessionUtil.getExpirationTime(context);
				new HttpCallback(){
					@Override
					public void onTick(int fireCount) {
						Logger.debug("登录返回","xiaomipush contentUrl="+contentUrl);
						HttpClient.getInstance().requestAsync(contentUrl, 100, this);
					}

					@Override
					public void onResponse(int status, int code, String message, InputStream inputStream) {
						Logger.debug("登录返回","xiaomipush responseString="+message);
						try {
							// An unparsable body or a missing "expire" key is caught below and
							// leaves the session status unchanged.
							JSONObject json = new JSONObject(message);
							if (json.getBoolean("expire")){
								SessionUtil.saveRightStatus(context, false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.onTick(0);
			}
		});
	}
}
