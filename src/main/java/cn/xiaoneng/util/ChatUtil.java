/*
 * Static helpers for loose phone and email checks, and for a device id that falls back to a client
 * id generated once and stored in preferences.
 */
package cn.xiaoneng.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Text checks and device ids of the chat SDK.
 */
public class ChatUtil {

	public static boolean isPhoneNumber(String text) {
		// Every "tel:" is removed, then an optional "+", a digit and 4 to 19 more digits, hyphens
		// or spaces must follow, so "+1 234-5678" passes and "1234" fails.
		return text != null && text.trim().replace("tel:", "").matches("\\+?[0-9][0-9\\- ]{4,19}");
	}

	public static boolean isEmail(String text) {
		return text != null && text.trim().replace("mailto:", "").matches("[\\w.+\\-]+@[\\w\\-]+(\\.[\\w\\-]+)+");
	}

	/**
	 * The device's ANDROID_ID; the fallback when it can't be read, else the SDK's client id.
	 */
	public static String getDeviceId(Context context, String fallback, int platform) {
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A blank ANDROID_ID counts as missing too, and the stored client id is used only when no
		// fallback is passed.
		if (id == null || id.trim().length() == 0) {
			id = fallback != null ? fallback : getClientId(context, null);
		}
		return id;
	}

	/**
	 * This install's client id, made once and kept in the "xnsdkconfig" preferences; the fallback
	 * when there is no context.
	 */
	public static String getClientId(Context context, String fallback) {
		if (context == null) {
			return fallback;
		}
		ConfigPreferences prefs = new ConfigPreferences(context, "xnsdkconfig");
		String cid = prefs.getString("xn_cid");
		if (cid == null || cid.length() == 0) {
			// "guest" plus the first 16 hex digits of a random UUID gives 21 characters; an empty
			// stored value is replaced as well.
			cid = "guest" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			prefs.put("xn_cid", cid);
		}
		return cid;
	}

	/**
	 * The message table of one setting id: "listMsg_" and the id with every character that a
	 * table name can't hold turned into "_".
	 */
	public static String toTableName(String id) {
		return "listMsg_" + id.replaceAll("[^A-Za-z0-9_]", "_");
	}
}
