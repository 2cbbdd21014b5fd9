/*
 * Thin wrapper over one private SharedPreferences file: each put writes a single value and commits
 * it synchronously, and each get returns the stored value or the default given.
 */
package cn.xiaoneng.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file of the chat SDK.
 */
public class ConfigPreferences {
	private SharedPreferences prefs;

	public ConfigPreferences(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void put(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public void put(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public String getString(String key) {
		// Null when the key is absent, which ChatUtil.getClientId treats the same as an empty id.
		return prefs.getString(key, null);
	}

	public String get(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public int get(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public boolean get(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}
}
