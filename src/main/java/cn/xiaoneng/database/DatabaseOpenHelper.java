/*
 * Builds one user's database schema from the statements the caller passes in. On an upgrade it
 * drops every named table and creates the schema again, so stored rows are lost.
 */
package cn.xiaoneng.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat database of one user: creates its tables from the given statements; an upgrade drops
 * the named tables and creates them again.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {
	private String[] createSql;
	private String[] tableNames;

	public DatabaseOpenHelper(Context context, String name, int version, String[] createSql, String[] tableNames) {
		// Passing a null cursor factory means the default cursors are used.
		super(context, name, null, version);
		this.createSql = createSql;
		this.tableNames = tableNames;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Statements run in array order, so a statement that depends on another must come after
		// it.
		for (String sql : createSql) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : tableNames) {
			// tableNames has to cover every table in createSql. Otherwise onCreate can hit a table
			// that still exists.
			db.execSQL("drop table if exists " + table);
		}
		onCreate(db);
	}
}
