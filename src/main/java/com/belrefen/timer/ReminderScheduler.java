/*
 * Works out how long remains until the daily 20:00 reminder time. It then runs a java.util.Timer
 * that broadcasts the "android.belrefen.alarm.action" intent after that delay and repeats every
 * day, or every hour when DebugFlags.debugMode is set. getInstance lazily creates one shared
 * instance, though the public constructor also allows others. cancel stops only the timer from the
 * latest schedule call.
 */
package com.belrefen.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.belrefen.common.stat.DebugFlags;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时器类
 */
public class ReminderScheduler {

	public ReminderScheduler() {}
	
	private static ReminderScheduler instance = null;
	
	
	/**
	 * 闹铃管理对象
	 */
	private AlarmManager alarmManager = null;

	/**
	 * 每日提醒时间
	 */
	public final String reminderTime = "20:00";

	/**
	 * 闹铃触发时使用的 PendingIntent
	 */
	private PendingIntent pendingIntent = null;
	
	public final long dayIntervalMillis = 24*60*60*1000;
	
	public final long hourIntervalMillis = 60*60*1000;
	
	public static ReminderScheduler getInstance(){
		if(instance==null){
			instance = new ReminderScheduler();
		}
		return instance;
	}
	
	/**
	 * Only the time of day counts. At 21:30:00 the reminder is 72,000,000 ms and now is 77,400,000
	 * ms; 72,000,000 plus one day is later than now, so the delay is 81,000,000 ms. In debug mode
	 * 72,000,000 plus one hour is 75,600,000, which is earlier than now, so it returns 0 and the
	 * broadcast fires at once. At 19:00:00 the delay is 3,600,000, and exactly at 20:00:00 it is
	 * 0.
	 */
	public long computeDelayToReminder(Context context) {
		// the remind time
		int hour = Integer.valueOf(reminderTime.substring(0,
				reminderTime.indexOf(":")));
		int minute = Integer.valueOf(reminderTime.substring(
				reminderTime.indexOf(":") + 1, reminderTime.length()));
		// the now time 
		Time t = new Time();
		t.setToNow();
		int h = t.hour;
		int m = t.minute;
		int s = t.second;
		
		//compute the delay
		long reminderTimeMilli = hour * 60 * 60 * 1000 + minute * 60 * 1000;
		long nowTimeMilli = h * 60 * 60 * 1000 + m * 60 * 1000 + s * 1000;
		
		return nowTimeMilli > reminderTimeMilli ?
				(reminderTimeMilli + (DebugFlags.debugMode ? hourIntervalMillis : dayIntervalMillis) < nowTimeMilli ? 0 :
					reminderTimeMilli + (DebugFlags.debugMode ? hourIntervalMillis : dayIntervalMillis) - nowTimeMilli
				)
				: 
					reminderTimeMilli - nowTimeMilli;
	}

	Timer timer;
	public void cancel(){
		if(timer!=null)
			timer.cancel();
	}
	
	public void schedule(final Context context) {
		// Each call replaces the field with a new Timer, so cancel can reach only the most recent
		// one.
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				final Intent actionIntent = new Intent("android.belrefen.alarm.action");
				// This runs on the Timer's own background thread, using the context that was
				// passed to schedule.
				context.sendBroadcast(actionIntent);
			}
		}, computeDelayToReminder(context) , DebugFlags.debugMode ? getInstance().hourIntervalMillis : getInstance().dayIntervalMillis);
	}
}
