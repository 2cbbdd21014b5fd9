/*
 * On/off switch drawn each frame from the open flag, or from dragX while a drag is on.
 * onTouchEvent turns a gesture into either a tap, which flips open, or a drag that moves the thumb
 * between its two end centres and settles on the side of release. setOpen changes the state
 * without calling the listener.
 */
package com.belrefen.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * On/off switch: a rounded track with a round thumb. A tap toggles it; a slide sets it by the side
 * the thumb is let go on. Only changes made by the user reach the listener.
 */
public class SlideSwitcher extends View {

    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFDDDDDD;
    private static final int COLOR_THUMB = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final int touchSlop;

    private boolean open;
    private OnSlideListener slideListener;

    /** thumb centre while dragging, or -1 when not dragging */
    private float dragX = -1;
    private float downX;

    public SlideSwitcher(Context context) {
        this(context, null);
    }

    public SlideSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public void setSlideListener(OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public void setOpen(boolean open) {
        this.open = open;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 52 by 32 dp times density, then fitted to the parent's specs.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    /**
     * The thumb centre runs from half the height to the width less half the height. At 104 by 64
     * px that is 32 to 72, and the track turns green once the centre passes 52.
     */
    private float minThumbX() {
        return getHeight() / 2f;
    }

    private float maxThumbX() {
        return getWidth() - getHeight() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float r = h / 2f;
        float x = dragX >= 0 ? dragX : (open ? maxThumbX() : minThumbX());
        boolean onSide = x > getWidth() / 2f;
        track.set(0, 0, getWidth(), h);
        paint.setColor(onSide ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(COLOR_THUMB);
        // The thumb's radius is half the height less a sixteenth of it: 28 px on a 64 px track.
        canvas.drawCircle(x, r, r - h / 16f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, the event is not consumed and passes on.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Stops the parents from intercepting the rest of this gesture, so a scrolling
                // container does not take the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts once the finger moves past the touch slop and then follows every
                // move. The thumb starts at its resting end and is clamped to the track; from 32,
                // a 30 px move right puts it at 62.
                if (dragX >= 0 || Math.abs(event.getX() - downX) > touchSlop) {
                    float start = open ? maxThumbX() : minThumbX();
                    dragX = Math.max(minThumbX(), Math.min(maxThumbX(), start + event.getX() - downX));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // After a drag the new state follows the side of release; with no drag the gesture
                // is a tap and flips the state.
                boolean newState = dragX >= 0 ? dragX > getWidth() / 2f : !open;
                dragX = -1;
                if (newState != open) {
                    open = newState;
                    if (slideListener != null) {
                        slideListener.onSlideChanged(this, open);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                dragX = -1;
                invalidate();
                break;
        }
        return true;
    }

    public interface OnSlideListener {
        void onSlideChanged(SlideSwitcher slideSwitcher, boolean open);
    }
}
