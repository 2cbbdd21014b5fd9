/*
 * Draws a looping loader of 15 colored dots arranged in a ring. onMeasure makes the view square
 * and places the dots. onDraw turns elapsed animation time into a 0–1 position in the cycle,
 * rotates the canvas a little with it, and moves each dot through the center to the opposite side,
 * each dot slightly behind the one before. While running, each onDraw posts the next invalidate,
 * so the loop lasts until stop is called.
 */
package com.belrefen.common.ui;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

public class CircleProgressView extends View {
    private final static double degreesToRadians = Math.PI / 180;

    private ProgressDot[] dots;
    private int[] colors;

    private Paint paint;
    private int size;
    private int dotRadius;
    private boolean running = false;
    private long startTime;
    private long elapsedTime;
    private Point center = new Point();
    /**
     * One cycle in ms; it must be non-zero, since start and getFactor divide by it and take
     * remainders.
     */
    private long duration = 2400;
    private TimeInterpolator interpolator = new EaseInOutCubicInterpolator();

    public CircleProgressView(Context context) {
        super(context);
        init(null, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    static class EaseInOutCubicInterpolator implements TimeInterpolator {
        @Override
        public float getInterpolation(float t) {
            // Cubic ease-in-out: t=0.25 gives 0.0625 and t=0.75 gives 0.9375, so motion is slow at
            // both ends and fast in the middle.
            t *= 2f;
            if (t < 1f) {
                return 0.5f * t * t * t;
            } else {
                t -= 2f;
                return 0.5f * (t * t * t + 2f);
            }
        }
    }

    static class ProgressDot {
        float offsetX, offsetY;
        int color;

        ProgressDot(float offsetX, float offsetY, int color) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.color = color;
        }
    }

    private float getDotAlpha(int index, float factor) {
        // Dot i starts 0.044·i into the cycle and takes a third of it to finish: for factor 0.5
        // and i=5 the raw value is (0.5−0.22)·3 = 0.84 before easing. The last dot, i=14, finishes
        // at about 0.95, still within the cycle.
        float alpha = (factor - 0.044f * index) * 3f;
        if (alpha < 0) alpha = 0;
        if (alpha > 1f) alpha = 1f;
        return interpolator.getInterpolation(alpha);
    }

    private void layoutDots(float radius) {
        // size/3 is integer division before scaling: size 120 and radius 1 give a 40 px ring and
        // dots of radius 3.
        int radiusParams = (int) ((float) (size / 3) * radius);
        dotRadius = radiusParams / 12;

        for (int i = 0; i < 15; i++) {
            // 15 steps of 24 degrees cover the full circle; i=0 lies straight above the center and
            // later dots go counter-clockwise on screen.
            float x = radiusParams * -(float) Math.sin(i * 24 * degreesToRadians);
            float y = radiusParams * -(float) Math.cos(i * 24 * degreesToRadians);

            ProgressDot dot = new ProgressDot(x, y, colors[i % 3]);
            dots[i] = dot;
        }

    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        dots = new ProgressDot[15];

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        colors = new int[]{0xffe5282c, 0xff1f909a, 0xfffc9e12};
    }

    private float getFactor() {
        if (running) {
            elapsedTime = AnimationUtils.currentAnimationTimeMillis() - startTime;
        }
        // Wraps elapsed time into a 0–1 fraction of the cycle; when stopped, elapsedTime keeps its
        // last value, so the frame freezes.
        return ((float) elapsedTime / duration) % 1f;
    }

    public void start() {
        // Back-dates startTime by the elapsed part of the cycle so a restart resumes the same
        // phase instead of jumping to 0.
        elapsedTime %= duration;
        startTime = AnimationUtils.currentAnimationTimeMillis() - elapsedTime;
        running = true;
        postInvalidate();
    }

    public void stop() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(center.x, center.y);

        float factor = getFactor();
        // The whole pattern turns at most 36 degrees per cycle, then snaps back when the factor
        // wraps to 0.
        canvas.rotate(36f * factor);

        for (int i = 0; i < 15; i++) {
            paint.setColor(dots[i].color);
            float f = getDotAlpha(i, factor);
            // Draws at offset·(1−2f): f=0 leaves the dot on the ring, 0.5 puts it at the center,
            // and 1 at the mirrored point.
            canvas.drawCircle(dots[i].offsetX - dots[i].offsetX * 2f * f, dots[i].offsetY - (dots[i].offsetY * 2f) * f, dotRadius, paint);
        }

        canvas.restore();

        if (running) {
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The 60 px default applies only to an UNSPECIFIED spec; otherwise the smaller spec size
        // is used for both sides.
        size = Math.min(getDefaultSize(60, widthMeasureSpec), getDefaultSize(60, heightMeasureSpec));
        setMeasuredDimension(size, size);

        center.set(size / 2, size / 2);
        // Each measure pass lays the dots out with scale 1, replacing a radius set earlier by
        // setRadius.
        layoutDots(1f);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setRadius(float radius) {
        // Stopping and starting around the relayout keeps the phase, since start reuses
        // elapsedTime.
        stop();
        layoutDots(radius);
        start();
    }

}
