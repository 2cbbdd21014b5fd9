/*
 * Glide transformation that rounds chosen corners: it paints a white rounded-rectangle mask on a
 * new ARGB_8888 bitmap, squares off unselected corners, then draws the source through the mask
 * with SRC_IN.
 */
package com.belrefen.common.stat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundCornerTransform extends BitmapTransformation {
	private int	cornerRadius;
	/**
	 * Bitmask of rounded corners: 1 top-left, 2 top-right, 4 bottom-left, 8 bottom-right; 5 rounds
	 * only the two left corners.
	 */
	private int	corners;

	public RoundCornerTransform(Context context, int radius) {
		// 15 sets all four bits, rounding every corner.
		this(context, radius, 15);
	}

	/**
	 * @param r
	 *            单位为dp
	 */
	public RoundCornerTransform(Context context, int r, int corner) {
		super(context);

		// Converted to pixels once, e.g. 8 dp at density 2 gives 16 px.
		cornerRadius = CommonUtils.dp2px(context, r);
		corners = corner;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
		Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
		Rect rect2 = new Rect(0, 0, outWidth, outHeight);
		RectF roundRect = new RectF(rect2);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, paint);

		// 未设置圆角的角用直角矩形覆盖
		// 左上角
		if ((corners & 1) == 0) {
			canvas.drawRect(new Rect(0, 0, cornerRadius, cornerRadius), paint);
		}
		// 右上角
		if ((corners & 2) == 0) {
			canvas.drawRect(new Rect(outWidth - cornerRadius, 0, outWidth, cornerRadius), paint);
		}
		// 左下角
		if ((corners & 4) == 0) {
			canvas.drawRect(new Rect(0, outHeight - cornerRadius, cornerRadius, outHeight), paint);
		}
		// 右下角
		if ((corners & 8) == 0) {
			canvas.drawRect(new Rect(outWidth - cornerRadius, outHeight - cornerRadius, outWidth, outHeight), paint);
		}

		// 取两层绘制交集。显示上层(裁剪后)
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The whole source is scaled into outWidth by outHeight, so a source of another aspect
		// ratio is stretched.
		canvas.drawBitmap(source, rect, rect2, paint);

		return bitmap;
	}

	@Override
	public String getId() {
		// The id includes radius and corners, so differently configured instances get distinct
		// cache keys.
		return this.toString();
	}

	@Override
	public String toString() {
		return "com.belrefen.lib.glide.GlideRoundCornerTransform [cornerRadius=" + cornerRadius + ", corners=" + corners + "]";
	}

}
