/*
 * Limits how often each ad is shown by keeping a per-id counter in the private "home_ad_display"
 * preferences, under keys "display-" plus the id. shouldDisplay reads and bumps that counter and
 * remembers the id in a static field. setDisplayCount overwrites the counter of that remembered
 * id, so it only has a target after a shouldDisplay call.
 */
package com.belrefen.util.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixberix.tiku.yhzp.CpaApplication;

/**
 * 广告显示的频次控制
 */
public class AdDisplayHelper {

    /**
     * 记录当前广告对应的id
     */
    private static int currentAdId;

    /**
     * 是否需要显示广告，每个广告最多显示两次
     */
    public static final boolean shouldDisplay(Context context, int adId) {
        currentAdId = adId;
        SharedPreferences sp = context.getSharedPreferences("home_ad_display", Context.MODE_PRIVATE);
        int count = sp.getInt("display-" + adId, 0);

        // Stored counts 0 and 1 pass and are bumped to 1 and 2. Once the count reaches 2 the ad is
        // refused and nothing is written.
        boolean shouldDisplay = count < 2;
        if (shouldDisplay) {
            sp.edit().putInt("display-" + adId, count + 1).apply();
        }
        return shouldDisplay;
    }

    /**
     * 设置当前广告的显示次数，不管他以前的值是多少
     */
    public static final void setDisplayCount(Context context, int count) {
        if (context == null) {
            context = CpaApplication.getInstance().getApplicationContext();
        }
        SharedPreferences sp = context.getSharedPreferences("home_ad_display", Context.MODE_PRIVATE);
        // commit writes synchronously here, while shouldDisplay uses the asynchronous apply.
        sp.edit().putInt("display-" + currentAdId, count).commit();
    }

}
