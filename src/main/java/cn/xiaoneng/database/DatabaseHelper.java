/*
 * Keeps one shared wrapper around the current DatabaseOpenHelper and hands out its databases. init
 * replaces any earlier wrapper; getInstance returns null until init has run.
 */
package cn.xiaoneng.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the open helper of the current user's chat database (set by ChatStore).
 */
public class DatabaseHelper {
	private static DatabaseHelper instance = null;
	private DatabaseOpenHelper helper;

	private DatabaseHelper(DatabaseOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * Each call drops the previous wrapper, so callers that read getInstance afterwards use the
	 * new helper. The old helper is not closed here.
	 */
	public static synchronized void init(DatabaseOpenHelper helper) {
		instance = new DatabaseHelper(helper);
	}

	public static DatabaseHelper getInstance() {
		return instance;
	}

	public static boolean hasDatabase(Context context, String name) {
		// Checks only whether the database file exists; it does not open or create the database.
		return context.getDatabasePath(name).exists();
	}

	public SQLiteDatabase getReadableDatabase() {
		return helper.getReadableDatabase();
	}

	public SQLiteDatabase getWritableDatabase() {
		return helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}
}
