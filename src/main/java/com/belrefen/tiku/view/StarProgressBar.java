/*
 * Draws numStars copies of one bitmap resource side by side, centred vertically in the view. The
 * three setters only store values; nothing is drawn until drawId and numStars are both at least 1.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StarProgressBar extends View {

	private Paint paint;
	private float density;
	private Resources rs;

	private int drawId, statPadding, numStars;

	public StarProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);

		rs = getResources();
		density = rs.getDisplayMetrics().density;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (numStars < 1 || drawId < 1)
			return;

		int h = getHeight();
		int w = getWidth();

		Bitmap map = BitmapFactory.decodeResource(rs, drawId);
		float startY = 0f;
		if (h > 1) {
			// 垂直居中
			startY = (h - map.getHeight()) / 2;
		}

		for (int i = 0; i < numStars; i++) {
			// Each star starts one bitmap width plus the padding in dp further right. With a width
			// of 40, statPadding 4 and density 2, three stars start at x = 0, 48 and 96.
			canvas.drawBitmap(map, i * (map.getWidth() + statPadding * density),
					startY, paint);
		}

	}

	public void setDrawId(int drawId) {
		this.drawId = drawId;
	}

	public void setNumStars(int numStars) {
		this.numStars = numStars;
	}

	public void setStatPadding(int statPadding) {
		this.statPadding = statPadding;
	}

}
