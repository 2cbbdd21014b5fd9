/*
 * Draws a square ring progress indicator. onMeasure shrinks the view to a square of its smaller
 * measured side and keeps that size in the fields. onDraw paints a white background, then a thin
 * full ring, then a thicker arc whose sweep follows the value given to setProgress, which is read
 * as a percentage.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private int viewWidth;
    private int viewHeight;
    private Paint progressPaint;
    private float progress;

    public CircleProgressView(Context context) {
        super(context);
        initPaint();
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CircleProgressView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void drawProgress(Canvas canvas) {
        progressPaint.setColor(0xFFC8D0DF);
        progressPaint.setStrokeWidth(8);
        progressPaint.setStyle(Paint.Style.STROKE);
        // The 8 px inset keeps the 16 px progress stroke inside the view, because a stroke is
        // centred on the oval's bounds. The size comes from the fields that onMeasure sets.
        RectF rectF = new RectF(8, 8, viewWidth - 8, viewHeight - 8);
        canvas.drawArc(rectF, 0, 360, false, progressPaint);
        progressPaint.setColor(0xFF9ACFF4);
        progressPaint.setStrokeWidth(16);
        // The arc starts at -90 degrees (the top) and sweeps by a negative angle, so progress
        // grows counter-clockwise. For example, progress 25 gives a sweep of -90 degrees, a
        // quarter ring.
        canvas.drawArc(rectF, -90, -360 * progress / 100, false, progressPaint);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFFFFFFF);
        drawProgress(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        if (viewWidth != viewHeight) {
            int minSize = Math.min(viewWidth, viewHeight);
            setMeasuredDimension(minSize, minSize);
            // The cached fields are updated too, so drawProgress uses the square size rather than
            // the raw measured size.
            viewWidth = viewHeight = minSize;
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // postInvalidate lets callers on any thread request the redraw.
        postInvalidate();
    }
}
