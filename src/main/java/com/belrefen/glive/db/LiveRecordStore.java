/*
 * Keeps a per-date index of booked LiveInfo records in memory and mirrors it in the glive_info
 * table. loadRecords fills the map from the table and deletes rows dated before today, so it
 * should run before getRecordsByDate is read. addRecord and removeRecord then change the map and
 * the table together. Each method opens the database and closes it in finally.
 */
package com.belrefen.glive.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.ArrayMap;

import com.belrefen.glive.model.LiveInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class LiveRecordStore {

    private LiveDbHelper dbHelper;
    /**
     * Keyed by the yyyyMMdd date string held in each LiveInfo's liveName, with one list per date.
     */
    private Map<String, List<LiveInfo>> recordsByDate;

    public LiveRecordStore(Context context) {
        dbHelper = new LiveDbHelper(context);
        recordsByDate = new ArrayMap<>();
    }

    private long todayStartMillis() {
        // Local midnight of the current day in milliseconds, used as the cut-off for pruning old
        // rows.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public final void loadRecords() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long todayStart = todayStartMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        try {
            // select * returns _id, gliveId and whenDate in that order, hence indices 1 and 2.
            Cursor cursor = db.rawQuery("select * from glive_info", null);
            while (cursor.moveToNext()) {
                long gliveId = cursor.getLong(1);
                String date = cursor.getString(2);

                // If parsing throws, the catch ends the whole load and any entries added so far
                // remain in the map.
                long timeMillis = format.parse(date).getTime();
                // A row dated 20 days back parses to an earlier midnight and is deleted; a row for
                // today parses to exactly todayStart and is kept.
                if (timeMillis < todayStart) {
                    db.execSQL("delete from glive_info where gliveId = ?", new Long[]{gliveId});
                    continue;
                }

                LiveInfo info = new LiveInfo();
                info.setGliveId(gliveId);
                // The date string is carried in liveName, matching the key that addRecord and
                // removeRecord use.
                info.setLiveName(date);
                List<LiveInfo> store;
                if (recordsByDate.containsKey(date)) {
                    store = recordsByDate.get(date);
                } else {
                    store = new ArrayList<>();
                    recordsByDate.put(date, store);
                }
                store.add(info);
            }
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }


    public final void addRecord(LiveInfo info) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            String date = info.getLiveName();
            List<LiveInfo> store;
            if (recordsByDate.containsKey(date)) {
                store = recordsByDate.get(date);
            } else {
                store = new ArrayList<>();
                recordsByDate.put(date, store);
            }
            // The map is updated before the insert, so it still holds the record if the insert
            // throws.
            store.add(info);
            db.execSQL("insert into glive_info (gliveId , whenDate) values (?,?)", new Object[]{info.getGliveId(), info.getLiveName()});
        } catch (Exception e) {

        } finally {
            db.close();
        }
    }

    /**
     * Returns the live map itself, so callers see later adds and removes.
     */
    public Map<String, List<LiveInfo>> getRecordsByDate() {
        return recordsByDate;
    }

    public final void removeRecord(LiveInfo info) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            String date = info.getLiveName();
            if (recordsByDate.containsKey(date)) {
                List<LiveInfo> lives = recordsByDate.get(date);
                // Walks backward so that removing index i does not shift entries not yet checked;
                // every entry with a matching gliveId is removed.
                for (int i = lives.size() - 1; i >= 0; i--) {
                    if (lives.get(i).getGliveId() == info.getGliveId()) {
                        lives.remove(i);
                    }
                }
            }

            // Deletes every row with this gliveId, whatever date it was stored under.
            db.execSQL("delete from glive_info where gliveId = ?", new Long[]{info.getGliveId()});
        } catch (Exception e) {

        } finally {
            db.close();
        }
    }

}
