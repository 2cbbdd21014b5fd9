/*
 * Opens glive.db at version 1 and creates one table, glive_info, whose rows hold an autoincrement
 * _id, a gliveId and a whenDate text; LiveRecordStore reads these columns by index in this order.
 */
package com.belrefen.glive.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LiveDbHelper extends SQLiteOpenHelper {


    public LiveDbHelper(Context context) {
        super(context, "glive.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table glive_info (_id integer primary key autoincrement ,gliveId long,whenDate text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table  if exists glive_info");
    }

}
