/*
 * Handles taps on Umeng push notifications. launchApp checks whether the "com.ixberix.tiku.funds"
 * package is running. If it is, routeToActivity reads the message extras and starts a screen
 * directly. If not, the default launch runs and the message is left in the HomeDataHolder
 * singleton. openUrl shows the message URL in WebViewActivity, and the custom-action and
 * openActivity callbacks do nothing.
 */
package com.ixberix.tiku.yhzp.config;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belrefen.common.stat.CommonUtils;
import com.belrefen.home.adapter.HomeDataHolder;
import com.ixberix.tiku.yhzp.GliveDetailsActivity;
import com.ixberix.tiku.yhzp.TikuActivity;
import com.ixberix.tiku.yhzp.WebViewActivity;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

public class PushClickHandler extends UmengNotificationClickHandler {
    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
    }

    @Override
    public void launchApp(Context context, UMessage msg) {
        if (CommonUtils.isPackageRunning(context, "com.ixberix.tiku.funds")) {
            routeToActivity(context, msg);
        } else {
            super.launchApp(context, msg);
            // The message is stored only on this branch; the routed branch never writes it.
            HomeDataHolder.getInstance().message = msg;
        }
    }

    @Override
    public void openActivity(Context context, UMessage msg) {
    }

    @Override
    public void openUrl(Context context, UMessage msg) {
        String url = msg.url;
        // A notification with a null or empty URL is ignored and opens nothing.
        if (!TextUtils.isEmpty(url)) {
            Intent it = new Intent(context, WebViewActivity.class);
            it.putExtra("url", url);
            // NEW_TASK is required because the handler's context may not be an Activity.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
    }

    private void routeToActivity(Context context, UMessage msg) {
        Intent mIntent = new Intent();
        // EXCLUDE_FROM_RECENTS keeps the task started here out of the recent-apps list.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        Map<String, String> map = msg.extra;
        // If the "t" key is missing or its value is not all digits, no activity is started.
        if (map.containsKey("t")) {
            String type = map.get("t");
            if (CommonUtils.isDigits(type)) {
                // For example, t="2" opens the web view with extra "u", t="14" opens live details,
                // and any other number such as "7" goes to TikuActivity.
                switch (Integer.parseInt(type)) {
                    case 2:
                        mIntent.setClass(context, WebViewActivity.class);
                        mIntent.putExtra("url", map.get("u"));
                        break;
                    case 14:
                        String gliveUrl = map.get("gliveUrl");
                        if (!CommonUtils.isNullOrEmpty(gliveUrl)) {
                            mIntent.setClass(context, GliveDetailsActivity.class);
                            mIntent.putExtra("gliveUrl", gliveUrl);
                        } else {
                            // no target activity without a live url
                            return;
                        }
                        break;
                    default:
                        mIntent.putExtra("KEY", (short) 182);
                        mIntent.setClass(context, TikuActivity.class);
                        break;
                }
                // This line is reached only after a case has set a target class, because case 14
                // returns early when it has none.
                context.startActivity(mIntent);
            }
        }
    }
}
