/*
 * Turns the resolver's logging on or off according to the app's debuggable flag.
 */
package com.renvivex;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Start-up of the resolver for an app: logging follows the app's debuggable flag.
 */
public class DnsInitializer {

    public static void init(Context ctx) {
        // A bit test on ApplicationInfo.flags, so any build without FLAG_DEBUGGABLE leaves logging
        // off.
        DnsLogger.enabled = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
