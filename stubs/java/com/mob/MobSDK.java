// Stand-in for the MobSDK core of ShareSDK (com.mob), written for this project: init records the
// application context.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
