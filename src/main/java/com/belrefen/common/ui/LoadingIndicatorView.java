/*
 * Draws a loading animation in which two pie wedges, each missing a quarter, swing open and shut
 * around the center while a dot slides from the right edge toward the center and fades. The inner
 * IndicatorDrawer holds the animated values and four infinitely repeating 650 ms ValueAnimators
 * whose listeners write those values and post invalidates; onDraw reads them through one shared
 * paint. The view starts the animators after its first layout or on re-attach, and cancels them on
 * detach.
 */
package com.belrefen.common.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoadingIndicatorView extends View {
    Paint paint;
    /**
     * The fill color handed to the paint in init; the paint's alpha is then changed per draw.
     */
    int color;
    IndicatorDrawer indicator;

    /**
     * Set by the first layout and never cleared, so a later attach restarts the animators at once.
     */
    private boolean laidOut;

    public LoadingIndicatorView(Context context) {
        super(context);
        init();
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private int dpToPx(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * EXACTLY uses the spec size, AT_MOST caps the default by it, and UNSPECIFIED keeps the
     * default: a 216 px default under AT_MOST 150 gives 150.
     */
    private int measureDimension(int defaultPx, int measureSpec) {
        int result = defaultPx;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultPx, specSize);
        }
        return result;
    }

    private void init() {
        color = 0xFFFFFFFF;
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        indicator = new IndicatorDrawer();
    }

    void startIndicator() {
        indicator.startAnimators();
    }

    void drawIndicator(Canvas canvas) {
        indicator.draw(canvas, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The animators read getWidth() to set the dot's path, so they start only after the first
        // layout, and again when the view is re-attached. Later size changes do not move the dot's path.
        if (!laidOut) {
            laidOut = true;
            startIndicator();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (laidOut) {
            // The last detach cancelled and cleared the animators, so this starts a fresh set
            // rather than adding a second one.
            startIndicator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Infinite animators keep running until cancelled, so without this they would go on
        // updating this view after it leaves the window.
        indicator.stopAnimators();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int MIN_WIDTH = 72;
        final int MIN_HEIGHT = 72;

        // 72 dp is the preferred size, for example 216 px at density 3.
        int desiredWidth = dpToPx(MIN_WIDTH);
        int desiredHeight = dpToPx(MIN_HEIGHT);

        int width = measureDimension(desiredWidth, widthMeasureSpec);
        int height = measureDimension(desiredHeight, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    class IndicatorDrawer {

        private int dotAlpha;//255 to 122
        private float dotX;//width - radius to width / 2
        private float arcAngle1;//0,45,0
        private float arcAngle2;//0,-45,0

        private final List<ValueAnimator> animators = new ArrayList<>();

        private void drawArcs(Canvas canvas, Paint paint) {
            float width, height;
            // Halves are computed in integers before widening, so an odd width or height rounds
            // down.
            width = getWidth() / 2;
            height = getHeight() / 2;

            // Wedge bounds are the half size divided by 1.7: a 216 px view gives a wedge radius of
            // about 63.5 px.
            float scale = 1.7f;

            canvas.save();
            canvas.translate(width, height);
            // At 0 degrees each wedge covers the other's gap, so the disc looks closed; at +45 and
            // −45 both gaps line up facing right, from −45° to 45°, opening a mouth toward the
            // dot.
            canvas.rotate(arcAngle1);
            // Reset because drawDot leaves the shared paint at the dot's alpha from the previous
            // frame.
            paint.setAlpha(255);
            // useCenter true makes this a pie wedge, and the 270° sweep leaves a 90° gap.
            canvas.drawArc(new RectF(-width / scale, -height / scale, width / scale, height / scale), 0, 270, true, paint);
            canvas.restore();

            canvas.save();
            canvas.translate(width, height);
            canvas.rotate(arcAngle2);
            paint.setAlpha(255);
            canvas.drawArc(new RectF(-width / scale, -height / scale, width / scale, height / scale), 90, 270, true, paint);
            canvas.restore();
        }

        private void drawDot(Canvas canvas, Paint paint) {
            // Integer division: a 216 px width gives a radius of 19.
            float radius = getWidth() / 11;
            paint.setAlpha(dotAlpha);
            // The dot is drawn after the wedges, so it stays visible on top of them.
            canvas.drawCircle(dotX, getHeight() / 2, radius, paint);
        }

        public void startAnimators() {
            // Reads the current width, so the dot's path is fixed when the animators start; before
            // layout the width is 0.
            final float dotRadius = getWidth() / 11;

            // Runs from where the dot just touches the right edge to the center, restarting at the
            // edge every 650 ms.
            ValueAnimator dotLeftRight = ValueAnimator.ofFloat(getWidth() - dotRadius, getWidth() / 2);
            dotLeftRight.setDuration(650);
            dotLeftRight.setInterpolator(new LinearInterpolator());
            dotLeftRight.setRepeatCount(ValueAnimator.INFINITE);
            dotLeftRight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    dotX = (float) animation.getAnimatedValue();
                    LoadingIndicatorView.this.postInvalidate();
                }
            });
            dotLeftRight.start();

            // Uses the default interpolator, unlike the linear slide, but the same 650 ms period,
            // so fade and slide stay in step.
            ValueAnimator alpha = ValueAnimator.ofInt(255, 122);
            alpha.setDuration(650);
            alpha.setRepeatCount(ValueAnimator.INFINITE);
            alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    dotAlpha = (int) animation.getAnimatedValue();
                    LoadingIndicatorView.this.postInvalidate();
                }
            });
            alpha.start();

            // Three keyframes make each cycle swing out and back, so the infinite restart has no
            // jump.
            ValueAnimator angle1 = ValueAnimator.ofFloat(0, 45, 0);
            angle1.setDuration(650);
            angle1.setRepeatCount(ValueAnimator.INFINITE);
            angle1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    arcAngle1 = (float) animation.getAnimatedValue();
                    LoadingIndicatorView.this.postInvalidate();
                }
            });
            angle1.start();

            ValueAnimator angle2 = ValueAnimator.ofFloat(0, -45, 0);
            angle2.setDuration(650);
            angle2.setRepeatCount(ValueAnimator.INFINITE);
            angle2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    arcAngle2 = (float) animation.getAnimatedValue();
                    LoadingIndicatorView.this.postInvalidate();
                }
            });
            angle2.start();
            // Kept so stopAnimators can cancel all four together.
            animators.addAll(Arrays.asList(dotLeftRight, alpha, angle1, angle2));
        }

        public void stopAnimators() {
            for (ValueAnimator animator : animators) {
                animator.cancel();
            }
            // Clearing lets the next startAnimators fill an empty list instead of piling new
            // animators onto cancelled ones.
            animators.clear();
        }

        public void draw(Canvas canvas, Paint paint) {
            drawArcs(canvas, paint);
            drawDot(canvas, paint);
        }

    }

}
