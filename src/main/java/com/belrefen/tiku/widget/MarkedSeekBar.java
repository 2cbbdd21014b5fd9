/*
 * A horizontal seek bar for whole values between min and max. It draws a grey track, optional end
 * dots, labelled stop dots, a scaled thumb bitmap and a value bubble above the thumb; showBubble
 * reserves vertical room for that bubble. onMeasure sets the height from the thumb, label and
 * bubble sizes and derives the track ends and pixelsPerStep. onDraw and onTouchEvent both use
 * those values to convert between values and x positions. A touch near the thumb starts a drag
 * that updates progress continuously. A touch elsewhere sets progress at release only if the
 * delayed longPressed flag has been set. Setters return this for chaining, and the size setters
 * take dp.
 */
package com.belrefen.tiku.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belrefen.tiku.R;

public class MarkedSeekBar extends View {

    private int trackStartX;
    private int trackEndX;
    private int trackWidth;
    private int thumbRadius;
    private int normalColor = 0xFF9F9F9F;
    private int activeColor = 0xFF63A3E8;
    private int min = 1;
    private int max = 60;
    private int progress = 30;
    private int viewWidth;
    private int viewHeight;
    private float density;
    private Paint trackPaint;
    private Paint labelPaint;
    private Bitmap thumbBitmap;
    private OnProgressChangedListener progressListener;
    /**
     * setStops replaces both stops and labels without invalidating the view.
     */
    private int[] stops = {5, 10, 20, 30};
    private boolean showEnds = true;
    private int dotRadius;
    private int textMargin;
    private int labelTextSize;
    private String[] labels;
    private int lineStrokeWidth;
    private int labelHeight;
    /**
     * Pixels per unit of value, set in onMeasure. For example, a 590 px track over the range 1..60
     * gives 590 / 59 = 10.
     */
    private float pixelsPerStep;
    private boolean dragging = false;
    private float downX;

    private Path bubblePath;
    private RectF bubbleRect;
    private Paint bubblePaint;
    private boolean showBubble;
    private int bubbleHeight;

    public MarkedSeekBar(Context context) {
        super(context);
        init(context);
    }

    public MarkedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MarkedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        density = getResources().getDisplayMetrics().density;
        // Density is read first because each of these setters converts dp through it.
        // setThumbRadius also rebuilds the thumb bitmap and the bubble height.
        this.setThumbRadius(10)
                .setDotRadius(4)
                .setTextMargin(4)
                .setLabelTextSize(12);
        lineStrokeWidth = dpToPx(1);
        Log.d("ProgressView", "init: mRadius = " + thumbRadius + "; mDotRadius = " + dotRadius
                + "; lineStrokeWidth = " + lineStrokeWidth
                + "; textMargin = " + textMargin
                + "; textSize = " + labelTextSize);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Centre alignment makes the x passed to drawText the middle of the label.
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(normalColor);
        labelPaint.setTextSize(labelTextSize);

        bubbleRect = new RectF();
        bubblePath = new Path();
        bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        scaleThumb();
    }

    private int dpToPx(int dp) {
        return (int) (dp * density + 0.5f);
    }

    /**
     * 设置拖动点半径
     */
    public MarkedSeekBar setThumbRadius(int radius) {
        thumbRadius = dpToPx(radius);
        // The bubble is the thumb diameter plus 8 px tall. onDraw uses the lowest 10 px of that
        // for the pointer triangle.
        bubbleHeight = thumbRadius * 2 + 8;
        scaleThumb();
        return this;
    }

    /**
     * 设置最大最小值
     *
     * @param min 最小值
     * @param max 最大值
     */
    public MarkedSeekBar setRange(int min, int max) {
        // min must be strictly below max, or pixelsPerStep would divide by zero. A progress
        // outside the new range resets to min, not to the nearer bound. Call refresh afterwards,
        // because pixelsPerStep is only recomputed in onMeasure.
        if (min < max) {
            this.min = min;
            this.max = max;
            if (this.progress < min || this.progress > max) {
                this.progress = min;
            }
        } else {
            throw new IllegalArgumentException("min max less than max");
        }
        return this;
    }

    public MarkedSeekBar setShowBubble(boolean showBubble) {
        this.showBubble = showBubble;
        return this;
    }

    /**
     * 设置刻度
     *
     * @param stops  刻度值
     * @param labels 刻度提示，如果为空，则显示刻度值
     */
    public MarkedSeekBar setStops(int[] stops, String[] labels) {
        this.stops = stops;
        this.labels = labels;
        return this;
    }

    /**
     * requestLayout
     */
    public void refresh() {
        // Triggers onMeasure, which recomputes the track ends, label height and pixelsPerStep.
        requestLayout();
    }

    /**
     * 设置圆点大小
     */
    public MarkedSeekBar setDotRadius(int dotRadius) {
        this.dotRadius = dpToPx(dotRadius);
        return this;
    }

    public MarkedSeekBar setShowEnds(boolean showEnds) {
        this.showEnds = showEnds;
        return this;
    }

    public MarkedSeekBar setLineStrokeWidth(int lineStrokeWidth) {
        this.lineStrokeWidth = dpToPx(lineStrokeWidth);
        return this;
    }

    public MarkedSeekBar setTextMargin(int textMargin) {
        this.textMargin = dpToPx(textMargin);
        return this;
    }

    public MarkedSeekBar setLabelTextSize(int labelTextSize) {
        this.labelTextSize = dpToPx(labelTextSize);
        return this;
    }

    public MarkedSeekBar setProgressQuiet(int progress) {
        // Applies the same range rule as setProgress, but with no redraw and no listener call.
        this.progress = (progress < min || progress > max) ? min : progress;
        return this;
    }

    public int getProgress() {
        return progress;
    }

    private void drawLabel(Canvas canvas, String label, int centerX, int y, boolean isSelection) {
        labelPaint.setColor(isSelection ? activeColor : normalColor);
        // y is the top of the label area, so adding labelHeight (from onMeasure) puts the baseline
        // one text height below it.
        canvas.drawText(label, centerX, labelHeight + y, labelPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track's centre line is the top padding plus the thumb radius, pushed down by the
        // bubble height when bubble room is reserved.
        int y = getPaddingTop() + thumbRadius;
        if (showBubble) y += bubbleHeight;
        trackPaint.setStrokeWidth(lineStrokeWidth);
        trackPaint.setColor(0xFFCCCCCC);
        canvas.drawLine(trackStartX, y, trackEndX, y, trackPaint);

        int labelY = y + thumbRadius + textMargin;
        // draw ends
        if (showEnds) {
            // End dots are inset by dotRadius so they sit fully inside the track ends.
            canvas.drawCircle(trackStartX + dotRadius, y, dotRadius, trackPaint);
            canvas.drawCircle(trackEndX - dotRadius, y, dotRadius, trackPaint);
            drawLabel(canvas, min + "", trackStartX + dotRadius, labelY, progress == min);
            drawLabel(canvas, max + "", trackEndX - dotRadius, labelY, progress == max);
        }
        // draw stops
        int stop;
        int centerX;
        if (stops != null) {
            trackPaint.setColor(0xFFCCCCCC);
            for (int i = 0; i < stops.length; i++) {
                stop = stops[i];
                // Converts a value to x. For example, trackStartX 45, min 1, pixelsPerStep 10 and
                // stop 20 give 45 + 19 * 10 = 235.
                centerX = (int) (trackStartX + (stop - min) * pixelsPerStep);
                canvas.drawCircle(centerX, y, dotRadius, trackPaint);
                // Labels are used only when their count matches the stops; otherwise the stop
                // number itself is shown.
                String label = (labels == null || labels.length != stops.length) ? stop + "" : labels[i];
                drawLabel(canvas, label, centerX, labelY, progress == stop);
            }
        }
        centerX = (int) (trackStartX + (progress - min) * pixelsPerStep);
        canvas.drawBitmap(thumbBitmap, centerX - thumbRadius, y - thumbRadius, null);
        bubblePath.reset();
        // The pointer is a 12 px wide, 10 px tall triangle whose tip touches the top of the thumb.
        // The rounded rect above it is three thumb radii wide.
        bubblePath.moveTo(centerX - 6, y - thumbRadius - 10);
        bubblePath.lineTo(centerX + 6, y - thumbRadius - 10);
        bubblePath.lineTo(centerX, y - thumbRadius);
        bubblePath.lineTo(centerX - 6, y - thumbRadius - 10);
        bubbleRect.set(centerX - 1.5f * thumbRadius, y - thumbRadius - bubbleHeight, centerX + 1.5f * thumbRadius, y - thumbRadius - 10);
        bubblePath.addRoundRect(bubbleRect, 8, 8, Path.Direction.CW);
        LinearGradient bubbleGradient = new LinearGradient(0f, 0f, getWidth(), getHeight(),
                new int[]{Color.parseColor("#63a3e8"),Color.parseColor("#63a3e8"),Color.parseColor("#63a3e8")}, null, Shader.TileMode.MIRROR);
        bubblePaint.setShader(bubbleGradient);
        canvas.drawPath(bubblePath, bubblePaint);

        labelPaint.setColor(0xFFFFFFFF);
        // The text size is two thirds of the bubble body. For example, thumbRadius 20 gives
        // bubbleHeight 48 and a size of (48 - 10) * 2 / 3 = 25.
        labelPaint.setTextSize((bubbleHeight - 10) * 2 / 3);
        Paint.FontMetricsInt fm = labelPaint.getFontMetricsInt();
        // Centres the baseline in the bubble: the midpoint of the rect minus the midpoint of the
        // font's top and bottom.
        int textY = (int) (bubbleRect.bottom + bubbleRect.top - fm.bottom - fm.top) / 2;
        canvas.drawText(progress + "", centerX, textY, labelPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetricsInt fm = labelPaint.getFontMetricsInt();
        // Measured from labelPaint, so the label text size must be set before layout.
        labelHeight = fm.descent - fm.ascent;

        viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The height stacks the padding, the thumb diameter, the text margin, one line of label
        // text and 4 px of slack.
        viewHeight = getPaddingTop() + getPaddingBottom() + thumbRadius * 2 + textMargin + labelHeight + 4;
        if (showBubble) viewHeight += bubbleHeight;

        setMeasuredDimension(viewWidth, viewHeight);
        // The track ends are inset by 1.5 thumb radii, the bubble's half width, so the thumb and
        // the bubble stay inside the view at either end.
        trackStartX = (int) (getPaddingLeft() + thumbRadius * 1.5f);
        trackEndX = (int) (viewWidth - getPaddingRight() - thumbRadius * 1.5f);
        trackWidth = trackEndX - trackStartX;
        // setRange guarantees max > min, so the divisor is positive.
        pixelsPerStep = trackWidth * 1.0f / (max - min);
    }

    private boolean longPressed = false;
    /**
     * Posted 100 ms after a touch away from the thumb. ACTION_UP jumps to the touched value only
     * if this has already run.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        if (!isEnabled()) return false;
        // Stops parent views, such as scrolling containers, from taking over the gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                float dotX = trackStartX + (progress - min) * pixelsPerStep;
                // A touch within two thumb radii of the thumb centre starts a drag.
                if (Math.abs(downX - dotX) <= 2 * thumbRadius) {
                    dragging = true;
                    if (progressListener != null) {
                        progressListener.onDragStart(this);
                    }
                } else {
                    postDelayed(longPressRunnable, 100);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                if (dragging) {
                    if (moveX < trackStartX) moveX = trackStartX;
                    else if (moveX > trackEndX) moveX = trackEndX;
                    // The x is clamped to the track and then truncated to a value. For example,
                    // trackStartX 45, pixelsPerStep 10, min 1 and moveX 130 give (int)(8.5 + 1) =
                    // 9.
                    progress = (int) ((moveX - trackStartX) / pixelsPerStep + min);
                    invalidate();
                    if (progressListener != null) progressListener.onProgressChanged(this, progress, true);
                } else if (moveX - downX > thumbRadius * 2) {
                    removeCallbacks(longPressRunnable);
                    longPressed = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (progressListener != null) progressListener.onDragEnd(this);
                    dragging = false;
                } else if (longPressed) {
                    longPressed = false;
                    // round to the nearest step, offset by the minimum value
                    progress = (int) ((downX - trackStartX + pixelsPerStep / 2) / pixelsPerStep + min);
                    // For example, downX 130, trackStartX 45, pixelsPerStep 10 and min 1 give
                    // (int)(90 / 10 + 1) = 10. The clamp covers touches beyond the track ends,
                    // which map outside the range.
                    progress = Math.max(min, Math.min(max, progress));
                    invalidate();
                    if (progressListener != null) progressListener.onProgressCommitted(this, progress);
                }
                break;
            default:
                break;
        }
        // Always true while the view is enabled, so it receives the whole gesture.
        return result;
    }

    private void scaleThumb() {
        Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.roll_circle);
        Matrix matrix = new Matrix();
        // Scales the resource so its width equals the thumb diameter; the height uses the same
        // factor.
        float scale = 2.0f * thumbRadius / source.getWidth();
        matrix.postScale(scale, scale);
        thumbBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        progressListener = listener;
    }

    public void setProgress(int value) {
        // Out-of-range values fall back to min. The listener is told fromUser false.
        value = (value < min || value > max) ? min : value;
        progress = value;
        postInvalidate();
        if (progressListener != null) {
            progressListener.onProgressChanged(this, value, false);
        }
    }

    public void setProgressSmoth(int value) {
        int cur = progress;
        value = (value < min || value > max) ? min : value;
        // Animates from the current value, redrawing at each step. The listener is sent only the
        // final value, right away, before the animation ends.
        final ValueAnimator animator = ValueAnimator.ofInt(cur, value);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                progress = (int) valueAnimator.getAnimatedValue();
                postInvalidate();
            }
        });
        animator.start();
        if (progressListener != null) {
            progressListener.onProgressChanged(MarkedSeekBar.this, value, false);
        }
    }

    /**
     * onDragStart and onDragEnd bracket a thumb drag, with onProgressChanged(fromUser true) calls
     * in between. onProgressCommitted is sent only for a jump at release.
     */
    public interface OnProgressChangedListener {
        void onDragStart(MarkedSeekBar seekBar);

        void onProgressCommitted(MarkedSeekBar seekBar, int progress);

        void onProgressChanged(MarkedSeekBar seekBar, int progress, boolean fromUser);

        void onDragEnd(MarkedSeekBar seekBar);
    }
}
