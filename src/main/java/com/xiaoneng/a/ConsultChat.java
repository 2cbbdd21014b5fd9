/*
 * Keeps the chat user in static fields and passes it to the chat SDK's settings once the SDK has
 * been started with an application Context. open starts the SDK if needed and then opens the chat
 * for the consult setting. setUser and clearUser change the user, and after a start they also end
 * all open sessions, so the next chat belongs to the new user.
 */
package com.xiaoneng.a;

import android.app.Activity;
import android.content.Context;

import cn.xiaoneng.callbacks.ServiceLocator;
import cn.xiaoneng.chat.ChatManager;
import cn.xiaoneng.chat.ChatOptions;
import cn.xiaoneng.config.ChatSettings;

/**
 * The app's bridge to the customer-service chat SDK (cn.xiaoneng): opens the "online consult"
 * chat and makes the logged-in student the chat's user. The SDK needs a Context, so the user
 * given before the first chat is kept and handed over when the chat starts.
 */
public class ConsultChat {
	static final String SITE_ID = "kf_9754";
	static final String APP_KEY = "ixberix-tiku-yhzp";
	/** the consult chat's setting id */
	static final String SETTING_ID = "kf_9754_1000";

	/**
	 * Set only when initialize returns 0 and stays null until then. setUser checks it to decide
	 * between pushing the user now and leaving it for start.
	 */
	private static Context appContext = null;
	private static String userId = null;
	private static String userName = null;

	/**
	 * Opens the consult chat screen.
	 */
	public static void open(Activity activity) {
		start(activity.getApplicationContext());
		ServiceLocator.getService().initializeWithOptions(activity, SETTING_ID, null, new ChatOptions());
	}

	/**
	 * The chat's user is now the student uid with this nickname.
	 */
	public static void setUser(String uid, String name) {
		userId = uid;
		userName = name;
		if (appContext != null) {
			ChatSettings.getInstance().setUser(userId, userName, 0, null);
			// Existing sessions belong to the previous user, so they are all ended whenever the
			// user changes after a start.
			ChatManager.getInstance().destroyAllSessions();
		}
	}

	/**
	 * The student logged out: the chat goes on as a guest, without the student's chats.
	 */
	public static void clearUser() {
		setUser(null, null);
	}

	/** Starts the SDK once per application and makes the kept user its user. */
	private static void start(Context context) {
		// Compared by reference: the same application Context skips a second initialize. A failed
		// start leaves appContext unchanged, so the next open tries again.
		if (appContext == context) {
			return;
		}
		if (ServiceLocator.getService().initialize(context, SITE_ID, APP_KEY) == 0) {
			appContext = context;
			ChatSettings.getInstance().setUser(userId, userName, 0, null);
		}
	}
}
