// Stand-in for the Huawei push agent SDK (com.huawei.android.pushagent), written for this project:
// requestToken hands out a push token, a random UUID kept in SharedPreferences.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushManager {

    public static synchronized void requestToken(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("huawei_push", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            // The token is only logged, while Huawei's SDK hands it to the app's push receiver.
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        Log.d("HuaweiPushManager", "token " + token);
    }
}
