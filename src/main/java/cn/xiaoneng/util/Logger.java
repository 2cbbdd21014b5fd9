/*
 * Static log front for the SDK: one flag set by setDebug gates debug and info output, while log
 * and warn always reach logcat.
 */
package cn.xiaoneng.util;

import android.util.Log;

/**
 * The chat SDK's log: every message goes to logcat under the tag "xiaoneng" (or the tag given),
 * debug and info lines only while debug mode is on.
 */
public class Logger {
	private static final String TAG = "xiaoneng";
	private static boolean debug = false;

	/**
	 * Turns debug output on or off; returns 0 (the SDK's "no error" code).
	 */
	public static int setDebug(boolean open) {
		debug = open;
		return 0;
	}

	public static void debug(String msg) {
		debug(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		if (debug) {
			// String.valueOf turns a null message into "null" instead of passing null to Log.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void info(String msg) {
		info(TAG, msg);
	}

	public static void info(String tag, String msg) {
		if (debug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void warn(String msg) {
		// Always uses the default tag; unlike the other levels, there is no overload that takes a
		// tag.
		Log.w(TAG, String.valueOf(msg));
	}
}
