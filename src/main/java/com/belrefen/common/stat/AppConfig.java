/*
 * Holds app-wide values in static fields; init fills density and the version name and code from a
 * context, and SensorsTracker.trackInstall reads utmSource.
 */
package com.belrefen.common.stat;

import android.content.Context;
import android.util.DisplayMetrics;

import com.belrefen.account.model.Subject;

import java.util.List;

/**
 * 低频变化的app信息
 */
public final class AppConfig {

    public static List<Subject> accounts;
    public static float density = 1;
    public static String channel = "";
    //init时初始化appVersionName及appVersionCode
    public static String appVersionName = "";
    public static int appVersionCode;
    public static String utmSource = "";

    public static final void init(Context context) {
        // A null context leaves every field at its default, so density stays 1.
        if (null == context) {
            return;
        }
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        appVersionCode = CommonUtils.getVersionCode(context);
        appVersionName = CommonUtils.getVersionName(context);
    }
}
