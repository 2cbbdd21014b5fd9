/*
 * Keeps an in-memory map from site id to push service addresses, backed by preferences storage
 * that holds one "xpushim@@xpushthirdpush" string per site id. saveSiteConfig fills the memory map
 * and, when both addresses are present, storage; loadSiteConfig tries memory first, falls back to
 * storage, and then hands the result to the callback.
 */
package cn.xiaoneng.config2;

import android.content.Context;

import cn.xiaoneng.util.Logger;
import cn.xiaoneng.xpush.XPushClient;
import cn.xiaoneng.xpush.util.PrefUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用来加载siteid对应的配置信息
 */
public class SettingsLoader {
	// 各个siteid对应的配置信息
	private static Map<String, Map<String, String>> siteConfigs = new HashMap<String, Map<String, String>>();

	/**
	 * 获取sdk配置信息
	 * 
	 * @param sid
	 *            站点id
	 */
	public static void loadSiteConfig(final Context context, final String sid,
			final ConfigCallback callback) {
		loadSiteConfig(context, sid, callback, 3);
	}

	public static void loadSiteConfig(final Context context, final String sid,
			final ConfigCallback callback, int retry) {
		try {
			if (XPushClient.enabled) {

				Logger.log("siteidOrsellerid1=" + sid);
				// 内存中没有时，从本地存储读取配置信息
				if ((siteConfigs.get(sid) == null) || (siteConfigs.get(sid).size() < 0)) {

					// Only reached on a memory miss; a stored string rebuilds the map, so stored
					// addresses survive a process restart.
					String value = PrefUtil.getString(context, sid, null);
					if (value != null) {
						// The -1 limit keeps trailing empty parts, so "host@@" gives ["host", ""]
						// and index 1 exists; a string without "@@" throws at index 1 and the
						// catch below skips the callback.
						String[] xpushImAndPush = value.split("@@", -1);
						Map<String, String> cfg = new HashMap<String, String>();
						cfg.put("xpushim", xpushImAndPush[0]);
						cfg.put("xpushthirdpush", xpushImAndPush[1]);
						siteConfigs.put(sid, cfg);

					}

				}

				// The callback gets null when neither memory nor storage has the site, and is not
				// called at all while XPushClient.enabled is false.
				if (callback != null) {
					callback.onConfigLoaded(sid, siteConfigs.get(sid));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveSiteConfig(Context context, Map<String, String> info) {

		try {

			if (info.get("siteidOrSellerid") != null) {

				// The caller's own map object is stored, so every key it carries is kept, not just
				// the two addresses.
				siteConfigs.put(info.get("siteidOrSellerid"), info);
				// Storage is written only when both addresses exist, with each trimmed before
				// joining with "@@".
				if (info.get("xpushim") != null && info.get("xpushthirdpush") != null) {
					Logger.log("xpush服务地址，xpushthirdpush=" + info.get("xpushthirdpush")
							+",xpushim="+info.get("xpushim"));
					String value = info.get("xpushim").trim() + "@@"
							+ info.get("xpushthirdpush").trim();
					PrefUtil.putString(context, info.get("siteidOrSellerid"), value);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
