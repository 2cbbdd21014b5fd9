/*
 * Converts between dip and pixels using the screen density, rounding half up, and reads the screen
 * size and checks user ids for a marker.
 */
package cn.xiaoneng.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and units for the chat list.
 */
public class DisplayUtil {

	public static int dipToPx(Context context, int dip) {
		// Adding 0.5 before the cast rounds instead of truncating: at density 1.5, 7 dip gives
		// 10.5 + 0.5, which is 11 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int pxToDip(Context context, int px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * {width, height} in pixels.
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * A visitor's id carries the "_ISME9754_" marker but not the agents' "_ISME9754_T2D_".
	 */
	public static boolean isVisitorId(String userId) {
		return userId != null && userId.contains("_ISME9754_") && !userId.contains("_ISME9754_T2D_");
	}
}
