/*
 * Runs once per process, before any activity starts: it stores itself as the shared instance, sets
 * up configuration, the tracker and the handler for taps on push notifications, and restores the
 * saved account last, after those three.
 */
package com.ixberix.tiku.yhzp;

import android.app.Application;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.SensorsTracker;
import com.ixberix.tiku.yhzp.config.PushClickHandler;
import com.umeng.message.PushAgent;

/**
 * The app's process-wide start: restores the logged-in user and the app's configuration before any screen runs.
 */
public class CpaApplication extends Application {

	/**
	 * Null until onCreate runs.
	 */
	private static CpaApplication instance;

	public static CpaApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppConfig.init(this);
		SensorsTracker.init(this);
		PushAgent.getInstance(this).setNotificationClickHandler(new PushClickHandler());
		UserAccount.getInstance().restoreFromPreferences(this);
	}
}
