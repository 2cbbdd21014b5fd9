/*
 * Places plain text on the system clipboard as a ClipData with no label, replacing whatever the
 * clipboard held before.
 */
package com.belrefen.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板工具
 */
public class ClipboardUtil {

    /**
     * 把文字复制到系统剪贴板
     */
    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
