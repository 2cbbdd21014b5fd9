// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk), written for this project:
// registerPush hands out a registration id (a random UUID kept in SharedPreferences per app id),
// clearNotification removes the app's notification with that id.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class MiPushClient {

    public static synchronized void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("mipush", Context.MODE_PRIVATE);
        String key = "reg_id_" + appId;
        String regId = prefs.getString(key, null);
        if (regId == null) {
            // A local UUID that is only logged, while MiPush registers with Xiaomi's servers and
            // hands the id to the app's receiver.
            regId = UUID.randomUUID().toString();
            prefs.edit().putString(key, regId).apply();
        }
        Log.d("MiPushClient", "registered " + appId + " as " + regId);
    }

    public static void clearNotification(Context context, int notifyId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notifyId);
        }
    }
}
