/*
 * Holds the SDK's fixed settings. init writes the defaults into the "xnsdkconfig" preferences only
 * once: the flash server address, the user preferences' name, a refresh time and the media
 * folders. update keeps the current window's setting id and debug mode in static fields.
 * getConfigMap reads the stored values back through ChatSettings.
 */
package cn.xiaoneng.config;

import android.content.Context;

import cn.xiaoneng.util.ConfigPreferences;

import java.io.File;
import java.util.Map;

/**
 * The SDK's own configuration: init writes its defaults (flash server addresses, the user
 * preferences' name, the media folders) into the "xnsdkconfig" preferences, which
 * ChatSettings.getSettings reads.
 */
public class AppConfig {
	/**
	 * One address serves as the online, rd and test flash server alike.
	 */
	private static final String FLASH_SERVER = "http://chat.xiaoneng.example/func/getflashserver.php";

	/**
	 * Static, so the value is shared across the process and replaced by each update call.
	 */
	public static String settingId = null;
	public static int debugMode = 0;

	public static void init(Context context) {
		ConfigPreferences prefs = new ConfigPreferences(context, "xnsdkconfig");
		// A stored online server key marks the defaults as written, so later calls leave the
		// stored values untouched, even if they were changed.
		if (prefs.getString("xn_flashserver_url_online") != null) {
			return;
		}
		// All media folders hang off <filesDir>/xiaoneng/. For example, the thumbnail folder
		// becomes <filesDir>/xiaoneng/pic/thumb/.
		String base = new File(context.getFilesDir(), "xiaoneng").getAbsolutePath() + "/";
		prefs.put("xn_flashserver_url_online", FLASH_SERVER);
		prefs.put("xn_flashserver_url_rd", FLASH_SERVER);
		prefs.put("xn_flashserver_url_test", FLASH_SERVER);
		prefs.put("xn_spname", "xnsdkuser");
		prefs.put("xn_trailsessionrefreshtime", "300");
		prefs.put("xn_pic_dir", base + "pic/");
		prefs.put("xn_pic_thumb_dir", base + "pic/thumb/");
		prefs.put("xn_audio_dir", base + "audio/");
		prefs.put("xn_file_dir", base + "file/");
		prefs.put("xn_pic_user_manage_dir", base + "pic/user/");
	}

	/**
	 * Notes the chat window being opened (its setting id and the debug mode).
	 */
	public static void update(Context context, boolean background, String settingid, String groupId, int debug) {
		// Only settingid and debug are kept; the other arguments are not stored.
		settingId = settingid;
		debugMode = debug;
	}

	/**
	 * The time the chat goes by, ms as text (the device clock: the local chat engine has no server
	 * clock).
	 */
	public static String getServerTime() {
		// Milliseconds since the epoch as decimal text, from the device clock.
		return String.valueOf(System.currentTimeMillis());
	}

	public static Map<String, String> getConfigMap() {
		return ChatSettings.getInstance().getSettings();
	}

	/**
	 * Counts the voice messages played, in the "xnsdkconfig" preferences.
	 */
	public static void countVoicePlay(Context context) {
		ConfigPreferences prefs = new ConfigPreferences(context, "xnsdkconfig");
		// Reads, adds one and writes back; the first play stores 1 because a missing count reads
		// as 0.
		prefs.put("xn_voiceplay_count", prefs.get("xn_voiceplay_count", 0) + 1);
	}
}
