package com.belrefen.util;

import android.app.Activity;
import android.content.Context;

import com.belrefen.home.drawer.UpdateFragment;
import com.belrefen.home.request.VersionCheckTask;
import com.belrefen.util.net.ResultCallback;

public class AppState {

    private static AppState instance;
    public boolean paused = false;
    private Context context;
    private long[] lastActionTimes = new long[5];

    /**
     * Slots 0 to 2 start at construction time, so isIntervalElapsed reports false for them for the
     * first 15 minutes; slots 3 and 4 start at 0 and report true on first use.
     */
    private AppState() {
        lastActionTimes[0] = System.currentTimeMillis();
        lastActionTimes[1] = lastActionTimes[0];
        lastActionTimes[2] = lastActionTimes[0];
    }

    public static AppState getInstance() {
        if (null == instance) {
            synchronized (AppState.class) {
                instance = new AppState();
            }
        }
        return instance;
    }

    /**
     * Keeps only the application context, so an Activity passed in is not held after it ends. Null
     * clears it.
     */
    public final AppState setContext(Context c) {
        if (null == c) {
            context = null;
        } else {
            context = c.getApplicationContext();
        }
        return instance;
    }

    /**
     * Passing false resets the slot to 0, so the next isIntervalElapsed on it returns true. The index
     * must be 0 to 4.
     */
    public final void recordTime(int index, boolean update) {
        if (update) {
            lastActionTimes[index] = System.currentTimeMillis();
        } else {
            lastActionTimes[index] = 0;
        }
    }

    public void showUpdate(Activity activity) {
        paused = false;
        UpdateFragment.show(activity);
    }

    public void startTask(ResultCallback ri, short task) {
        this.task = new VersionCheckTask(ri, task, context);
        this.task.start();
    }

    public String title;

    public String content;

    public int count;

    public int type;

    public String extra;

    public boolean loading;

    public VersionCheckTask task;

    /**
     * True when more than 900,000 ms (15 minutes) have passed since the slot's last time; a true
     * result also restarts the slot's clock.
     */
    public final boolean isIntervalElapsed(int index) {
        long c = System.currentTimeMillis();
        boolean b = c - lastActionTimes[index] > 900000L;
        if (b) {
            lastActionTimes[index] = c;
        }
        return b;
    }

    public void startDefaultTask() {
        task = new VersionCheckTask(null, (short) 0, context);
        task.start();
    }

}
