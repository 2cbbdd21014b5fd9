/*
 * Finds or creates the app's cache and files directories and provides small file helpers. Each
 * get*Dir method builds a directory, optionally with a type subfolder, creates it when needed and
 * places a .nomedia marker in it. The getAny* variants try the external storage path first and
 * fall back to the app's internal directories. The other methods format byte counts, total or
 * delete directory trees recursively, and read or write whole text files and assets. They swallow
 * I/O errors and report them as false, null, empty or partial results.
 */
package com.belrefen.common.stat;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * 文件操作类
 */
public class FileUtils {

	public static File getExternalCacheDir(Context context, String type) {
		File baseDir = null;
		// The external path is used only while storage is mounted; Android/data/<package>/cache is
		// built by hand under the external storage root.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File cacheDir = new File(Environment.getExternalStorageDirectory(),
					"Android");
			cacheDir = new File(cacheDir, "data");
			cacheDir = new File(cacheDir, context.getPackageName());
			cacheDir = new File(cacheDir, "cache");
			// If the base directory cannot be created the method returns null, which
			// getAnyCacheDir treats as the signal to use internal storage.
			if (cacheDir.exists() || cacheDir.mkdirs()) {
				baseDir = cacheDir;
				createNoMediaFile(baseDir);
			}
		}

		// type is treated as a child path; the subfolder gets its own .nomedia marker only when it
		// is created here.
		if (baseDir != null) {
			baseDir = new File(baseDir, type);
			if (!baseDir.exists()) {
				baseDir.mkdirs();
				createNoMediaFile(baseDir);
			}
		}

		return baseDir;
	}

	public static final File getInternalCacheDir(Context context, String type) {
		File baseDir = null;
		// An empty or null type means the cache directory itself.
		if (TextUtils.isEmpty(type)) {
			baseDir = context.getCacheDir();
		} else {
			baseDir = new File(context.getCacheDir(), type);
		}

		if (!baseDir.exists()) {
			baseDir.mkdirs();
			createNoMediaFile(baseDir);
		}
		return baseDir;
	}

	public static final File getAnyCacheDir(Context context, String type) {
		File baseDir = getExternalCacheDir(context, type);
		if (null == baseDir) {
			baseDir = getInternalCacheDir(context, type);
		}
		return baseDir;
	}

	private static void createNoMediaFile(File dir) {
		try {
			File noMediaFile = new File(dir, ".nomedia");
			// The .nomedia marker tells Android's media scanner to skip this folder; createNewFile
			// leaves an existing marker alone, and failures are ignored.
			noMediaFile.createNewFile();
		} catch (IOException e) {

		}
	}

	/**
	 * Same layout as getExternalCacheDir, but under files instead of cache.
	 */
	public static final File getExternalFilesDir(Context context, String type) {
		File baseDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File filesDir = new File(Environment.getExternalStorageDirectory(),
					"Android");
			filesDir = new File(filesDir, "data");
			filesDir = new File(filesDir, context.getPackageName());
			filesDir = new File(filesDir, "files");
			if (filesDir.exists() || filesDir.mkdirs()) {
				baseDir = filesDir;
				createNoMediaFile(baseDir);
			}
		}

		if (baseDir != null) {
			baseDir = new File(baseDir, type);
			if (!baseDir.exists()) {
				baseDir.mkdirs();
				createNoMediaFile(baseDir);
			}
		}

		return baseDir;
	}

	public static final File getInternalFilesDir(Context context, String type) {
		File baseDir = null;
		if (TextUtils.isEmpty(type)) {
			baseDir = context.getFilesDir();
		} else {
			baseDir = new File(context.getFilesDir(), type);
		}

		if (!baseDir.exists()) {
			baseDir.mkdirs();
			createNoMediaFile(baseDir);
		}
		return baseDir;
	}

	public static final File getAnyFilesDir(Context context, String type) {
		File baseDir = getExternalFilesDir(context, type);
		if (baseDir == null) {
			baseDir = getInternalFilesDir(context, type);
		}
		return baseDir;
	}

	/**
	 * Picks the largest unit whose value is strictly above 1: 1536 gives 1536/1024=1.5, printed as
	 * 1.5KB. Exactly 1048576 is not above 1 MB, so it prints as 1024.0KB.
	 */
	public static final String formatFileSize(long size) {
		long UNIT = 1024;
		DecimalFormat format = new DecimalFormat("#.0");
		double dsize = size * 1d
				/ (UNIT * UNIT * UNIT * UNIT);
		if (dsize > 1) {
			return format.format(dsize) + "TB";
		}
		dsize = size * 1d
				/ (UNIT * UNIT * UNIT);
		if (dsize > 1) {
			return format.format(dsize) + "GB";
		}
		dsize = size * 1d
				/ (UNIT * UNIT);
		if (dsize > 1) {
			return format.format(dsize) + "MB";
		}
		dsize = size * 1d / UNIT;
		if (dsize > 1) {
			return format.format(dsize) + "KB";
		}
		// Counts up to 1024, including zero and negative values, print as plain bytes without
		// decimals.
		return size + "B";
	}

	/**
	 * Sums file lengths recursively; a single file returns its own length, and null, missing
	 * paths, entries named . or .., and directories whose listing fails all count as 0.
	 */
	public static final long getFolderSize(File file) {
		long size = 0;
		if (file != null && file.exists()) {
			if (file.isFile()) {
				return file.length();
			} else if (".".equals(file.getName())
					|| "..".equals(file.getName())) {
				return size;
			} else {
				File[] files = file.listFiles();
				if (files != null) {
					for (File item : files) {
						size += getFolderSize(item);
					}
				}
				return size;
			}
		}
		return size;

	}

	/**
	 * Deletes children before their directory, since a directory must be empty to be removed.
	 * Returns the delete result for a plain file, false for null, a missing path, . or .., and
	 * true for a directory whatever the individual deletes returned.
	 */
	public static final boolean deleteRecursively(final File file) {
		if (file != null && file.exists()) {
			if (file.isFile()) {
				return file.delete();
			} else if (".".equals(file.getName())
					|| "..".equals(file.getName())) {
				return false;
			} else {
				File[] files = file.listFiles();
				if (files == null || files.length == 0) {
					file.delete();
				} else {
					for (File item : files) {
						deleteRecursively(item);
					}
					file.delete();
				}
			}
		} else {
			return false;
		}
		return true;
	}

	

	/**
	 * 将content字符串内容存储到file文件里
	 */
	public static final boolean writeFile(File file, String content) {
		boolean result = false;
		// Null or empty content writes nothing and returns false, leaving any existing file as it
		// was.
		if (!TextUtils.isEmpty(content)) {
			try {
				// FileWriter replaces any existing content and uses the default charset.
				BufferedWriter writer = new BufferedWriter(new FileWriter(file));
				writer.write(content);
				writer.close();
				file.setLastModified(System.currentTimeMillis());
				result = true;
			} catch (IOException e) {
			}
		}
		return result;
	}

	/**
	 * 读取file中的字符串并返回
	 */
	public static final String readFile(File file) {
		StringBuffer result = new StringBuffer();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			// readLine drops line terminators, so lines are joined with no separator: a file with
			// lines a and b reads as ab.
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
			reader.close();
		} catch (IOException e) {
		}
		// A missing or unreadable file gives an empty string; an error partway through returns
		// what was read up to that point.
		return result.toString();
	}

	public static final byte[] readAssetBytes(Context ctx, String filename) {
		if (filename != null) {
			try {
				InputStream is = ctx.getAssets().open(filename);
				// The buffer is sized from available() and filled by a single read call.
				int size = is.available();
				byte[] bytes = new byte[size];
				if (size > 0) {
					is.read(bytes);
				}
				is.close();
				// An empty asset gives an empty array; a null name or any exception gives null.
				return bytes;
			} catch (Exception e) {
			}
		}
		return null;
	}

	public static final String readAssetText(Context ctx, String filename) {
		byte[] bytes = readAssetBytes(ctx, filename);
		if (bytes != null) {
			try {
				// The bytes are decoded as UTF-8; null is returned when the asset could not be
				// read.
				return new String(bytes, 0, bytes.length, "UTF-8");
			} catch (Exception e) {
			}
		}
		return null;
	}

}
