/*
 * Drives many HttpCallback timers from one java.util.Timer that ticks every period ms. Three maps
 * keyed by callback hold its interval in ticks, the ticks since it last fired, and how many times
 * it has fired. addTimer seeds them and starts the timer, removeTimer drops them, and each tick
 * fires callbacks whose count has reached their interval. When no callbacks remain, the next tick
 * cancels the timer and clears the singleton, so getInstance builds a fresh one.
 */
package cn.xiaoneng.net;

import cn.xiaoneng.util.Logger;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 多个定时器管理器,只启动一个定时器
 *
 */
public class TimerManager {
	private static TimerManager instance = null;
	private Timer timer = null;
	private long period = 1000;
	private Map<HttpCallback,Integer> intervals = new ConcurrentHashMap<HttpCallback, Integer>();
	/** 回调已触发的次数 */
	private Map<HttpCallback,Integer> fireCounts= new ConcurrentHashMap<HttpCallback, Integer>();   
	private Map<HttpCallback,Integer> elapsedCounts= new ConcurrentHashMap<HttpCallback, Integer>();  

	private TimerManager() {
	}

	public static TimerManager getInstance() {
		if (instance == null) {
			instance = new TimerManager();
		}
		return instance;
	}

	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
			// Zero delay makes the first tick run at once, so a newly added callback fires right
			// away.
			timer.scheduleAtFixedRate(new TimerTask() {
						@Override
						public void run() {
							try {
								
								Logger.log("GlobalTimerExecutor", "itimerExecutorMap.size()="
										+ intervals.size());
								// After stopping, the loop below still runs but finds no entries.
								if (intervals.size() == 0) {
									
									//没有定时任务时停止定时器
									stopTimer();
								}
								for (HttpCallback iTimer :intervals.keySet()) {
									
									
									// Skips a callback that removeTimer dropped after the key set
									// was read.
									if (intervals.get(iTimer)!= null) {
										//距上次触发已经过的滴答数
										
										int elapsed =  elapsedCounts.get(iTimer);
										//定时器循环间隔
										int interval = intervals.get(iTimer);
										Logger.log("GlobalTimerExecutor","iTimer="+iTimer.toString()+",current="+elapsed+",need="
												+  interval );
										// Counts start at 0, so the first tick fires; with
										// interval 3 the ticks go 0 fire then 1, 1 then 2, 2 then
										// 3, 3 fire, so it fires every 3 ticks.
										if ((elapsed) % interval == 0) {
											Logger.log("GlobalTimerExecutor","iTimer="+iTimer.toString());
											// 第几次强制执行定时器任务(当满足上面的条件时,增加1次强制执行)
											int fireCount = fireCounts.get(iTimer) + 1;
											fireCounts.put(iTimer, fireCount);
											// 定时器回调
											iTimer.onTick(fireCount);
											elapsed = 0;
										}
										elapsedCounts.put(iTimer,++elapsed);
										
									}
								
								}
							} catch (Exception e) {
								// An exception, such as the modulo by an interval of 0, ends this
								// tick's pass, and callbacks not yet visited wait for the next
								// tick.
								e.printStackTrace();
							}
						}
					}, 0, period);
		}
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			// Clearing the singleton means later getInstance calls create a new manager with empty
			// maps.
			instance = null;
		}

	}

	/**
	 * The timer keeps running after removal and stops itself on the next tick if nothing remains.
	 */
	public void removeTimer(HttpCallback existiTimer) {
		if (existiTimer != null) {
			Logger.log("removeITimerExecutor",
					"removeITimerExecutoriTimer2=" + existiTimer.toString());
			
			
			
			intervals.remove(existiTimer);
			fireCounts.remove(existiTimer);
			elapsedCounts.remove(existiTimer);
			
		}
	}

	/**
	 * 添加定时器
	 * 
	 * @param existiTimer
	 *            定时器对象
	 * 
	 * @param interval
	 *            循环间隔
	 */
	public void addTimer(HttpCallback existiTimer, Integer interval) {
		// A callback already registered keeps its old interval and counts; a null interval throws,
		// because ConcurrentHashMap rejects null values.
		if (existiTimer != null && !intervals.containsKey(existiTimer)) { 
			// 加入Map集合
			intervals.put(existiTimer, interval);
			elapsedCounts.put(existiTimer,0);
			fireCounts.put(existiTimer, 0);
			startTimer();
		}
	}

}
