/*
 * Maps a string key to a file in <cacheDir>/xiaoneng_images and creates that folder once, when
 * constructed.
 */
package cn.xiaoneng.image;

import android.content.Context;

import java.io.File;

/**
 * Image files kept in the app's cache folder, one per key (named by the key's hash).
 */
public class DiskCache {
	private File dir;

	public DiskCache(Context context) {
		dir = new File(context.getCacheDir(), "xiaoneng_images");
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public File getFile(String key) {
		// The file name is the key's hashCode. Two keys with the same hash share one file, and a
		// negative hash gives a name such as "-123".
		return new File(dir, String.valueOf(key.hashCode()));
	}
}
