/*
 * Switches an activity's window in and out of full screen by adding or clearing only
 * FLAG_FULLSCREEN, leaving every other window flag as it was. Repeating either call has no further
 * effect.
 */
package com.belrefen.util.screen;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 屏幕显示相关的工具
 */
public class ScreenHelper {

    /**
     * 全屏时隐藏状态栏，退出全屏时恢复
     */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
