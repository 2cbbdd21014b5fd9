/*
 * Picks a BitmapFactory sample size from bounds that were already decoded into options.
 */
package cn.xiaoneng.image;

import android.graphics.BitmapFactory;

public class InSampleSizeCalculator {

	/**
	 * The largest power of two that keeps the decoded image at least reqWidth x reqHeight.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// If either requested size is zero or less, the result is 1, meaning full size.
		if (reqWidth > 0 && reqHeight > 0) {
			// For example, 4000x3000 asked at 1000x1000: halving once gives 2000x1500, which still
			// fits, so the size becomes 2. Halving again gives 1000x750, which is below 1000 high,
			// so the result stays 2.
			while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
