/*
 * Captures the activity's content view by drawing it onto a Canvas-backed bitmap cut to the
 * requested height from the top. It then writes the bitmap as a PNG into an img cache directory,
 * overwriting any earlier report.png.
 */
package com.belrefen.tiku.cache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belrefen.common.stat.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截屏工具
 */
public class ScreenUtil {

    /**
     * 把界面内容区从顶部起height像素高的部分保存为缓存目录下的img/report.png
     *
     * @return 保存成功时为true
     */
    public static Boolean takeScreenshot(Activity activity, int height) {
        View view = activity.findViewById(android.R.id.content);
        // Zero, negative or too-large heights fall back to the full view height; for example, 0 on
        // a 1600-pixel-tall view captures all 1600 rows.
        if (height <= 0 || height > view.getHeight()) {
            height = view.getHeight();
        }
        // A view that has not been laid out yet has a zero width or height, and
        // Bitmap.createBitmap rejects a zero size.
        if (view.getWidth() <= 0 || height <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(FileUtils.getAnyCacheDir(activity, "img"), "report.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return ok;
        } catch (Exception e) {
            return false;
        } finally {
            // Runs on every path, including write failures, to free the bitmap's pixels.
            bitmap.recycle();
        }
    }
}
