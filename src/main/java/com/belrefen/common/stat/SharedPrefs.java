/*
 * Reads and writes boolean flags in the app's default SharedPreferences file.
 */
package com.belrefen.common.stat;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharedPrefs {

	public static final boolean getBoolean2(Context context,
			String key, boolean defValue) {
		
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(key, defValue);
	}

	public static final void putBoolean2(Context context,
			String key, boolean value) {
		
		// apply updates the in-memory value at once and writes to disk asynchronously.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(key, value).apply();
	}
}
