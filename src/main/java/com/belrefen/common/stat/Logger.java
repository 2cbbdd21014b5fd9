/*
 * Writes info-level log lines tagged from the calling stack frame, handing them to a registered
 * LogListener instead of android.util.Log when one is set.
 */
package com.belrefen.common.stat;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志工具
 */
public class Logger {
    /**
     * 自定义TAG前缀
     */
    public static String tag = "";
    public static boolean enabled = true;
    public static LogListener listener;
    /**
     * These flags copy enabled once when the class initialises, so assigning enabled later does
     * not switch logging.
     */
    private static final boolean verboseEnabled = enabled;
    private static final boolean debugEnabled = enabled;
    private static final boolean infoEnabled = enabled;
    private static final boolean warnEnabled = enabled;
    private static final boolean errorEnabled = enabled;
    private static final boolean traceEnabled = enabled;

    /**
     * 返回调用栈中下标为4的元素，即调用日志方法的位置
     */
    public static StackTraceElement getCallerElement() {
        // Index 4 depends on the exact call depth, so calling this from another helper layer or
        // directly returns a different frame.
        return Thread.currentThread().getStackTrace()[4];
    }

    private static String formatTag(StackTraceElement element) {
        final String name = element.getClassName();
        String newTag = String.format("", name.substring(name.lastIndexOf(".") + 1), element.getMethodName(), element.getLineNumber());
        if (!TextUtils.isEmpty(tag)) {
            newTag = tag + "" + newTag;
        }
        return newTag;
    }

    public static void log(String msg) {
        if (infoEnabled) {
            String newTag = formatTag(getCallerElement());
            // A set listener replaces Log.i entirely; the message is not also written to the
            // system log.
            if (listener != null) {
                listener.onLog(newTag, msg);
            } else {
                Log.i(newTag, msg);
            }
        }
    }

    /**
     * 日志监听器
     */
    public interface LogListener {
        void onLog(String newTag, String msg);

    }

}
