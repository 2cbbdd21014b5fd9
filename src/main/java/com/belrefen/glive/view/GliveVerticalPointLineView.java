/*
 * Draws one node of a vertical timeline: a dashed gray line down the center, then a round dot 13
 * dp from the top, laid over a white disc so the line does not show through it. Callers set the
 * start offset, dot color, fill or stroke style and whether this is the last node before it draws.
 */
package com.belrefen.glive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.belrefen.common.stat.AppConfig;

public class GliveVerticalPointLineView extends View {
	private Paint paint = new Paint();
	private int dotSpacing;

	private int startY;
	private int dotsColor;
	private Paint.Style dotStyle;
	private int circleY;

	private boolean isLast;

	public GliveVerticalPointLineView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		dotSpacing = (int) (3 * AppConfig.density);
		circleY = (int) (13 * AppConfig.density);
	}

	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		// A last node draws dashes only down to the dot, otherwise over the full height: at
		// density 2 the spacing is 6 px and circleY is 26 px, so a last node gets 4 dashes.
		int count = isLast ? circleY / dotSpacing : getHeight() / dotSpacing;

		if (count < 1) {
			return;
		}

		int cx = w / 2;

		// A last node with a positive startY skips the line entirely.
		if (startY <= 0 || !isLast) {
			paint.setColor(0xffc7c7c7);  //灰色
			paint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < count; i++) {
				// Each dash covers the first half of its spacing slot and leaves the second half
				// blank.
				canvas.drawLine(cx, startY + i * dotSpacing, cx, startY + dotSpacing / 2 + i * dotSpacing, paint);
			}
		}

		paint.setColor(0xffffffff);  //白色
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);

		// The radius equals half the width, so the disc fills the view's width.
		canvas.drawCircle(cx, circleY, cx, paint);

		paint.setStyle(dotStyle);
		paint.setColor(dotsColor);
		if (dotStyle == Paint.Style.FILL) {
			paint.setStrokeWidth(0);
			canvas.drawCircle(cx, circleY, cx, paint);
		} else {
			paint.setStrokeWidth(AppConfig.density);
			// The radius shrinks by half the stroke width so the outline stays inside the view.
			canvas.drawCircle(cx, circleY, cx - AppConfig.density / 2, paint);
		}
	}

	public void setStartY(int startY) {
		this.startY = startY;
	}

	public void setStyle(Paint.Style style) {
		dotStyle = style;
	}

	public void setDotsColor(int dotsColor) {
		this.dotsColor = dotsColor;
	}

	public void setLast(boolean last) {
		isLast = last;
	}
}
