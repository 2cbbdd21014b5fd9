/*
 * An image handle that reports vertical drags to a listener and limits them to the vertical span
 * of a target view. A global layout listener keeps the target's top and bottom in screen
 * coordinates. ACTION_DOWN records the handle's own span and the start point, each ACTION_MOVE
 * reports a clamped offset from that start, and ACTION_UP ends the drag. The class only reports
 * offsets; it does not move itself.
 */
package com.belrefen.tiku.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class DragView extends ImageView {
    private View targetView;
    private OnDragListener dragListener;

    private int startTop;
    private int startBottom;
    private int targetTop;
    private int targetBottom;
    private int lastRawY;
    private int downRawY;

    public DragView(Context context) {
        super(context);
        init();
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        // This runs after every layout pass, so the bounds follow the target if it moves or
        // resizes. They stay 0 until setTargetView has been called and a layout has happened.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (targetView != null) {
                            targetTop = getViewTop(targetView);
                            targetBottom = targetTop
                                    + targetView.getHeight();
                        }
                    }
                });
    }

    /**
     * Uses screen Y, so it matches the getRawY values used in onTouchEvent.
     */
    private int getViewTop(View view) {
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        return locations[1];
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumedEvent = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawY = (int) event.getRawY();
                // The start span is captured once per gesture, and the clamps below compare
                // against it rather than the live position.
                this.startTop = getViewTop(this);
                this.startBottom = startTop + getHeight();
                if (dragListener != null) {
                    dragListener.onDragStart(this);
                }
                consumedEvent = true;
                break;
            case MotionEvent.ACTION_MOVE:
                int rawY = (int) event.getRawY();
                int top = getViewTop(this);
                int bottom = top + getHeight();
                // downAndUp 限制滑动区域。
                if ((top > targetTop || rawY > lastRawY)
                        && (bottom < targetBottom || rawY < lastRawY)) {
                    // Measured from the down point, not from the previous move, so the listener
                    // gets the total drag distance.
                    int moveDistance = rawY - downRawY;
                    // 限制滑动区域
                    if (moveDistance < targetTop - (startTop + 4)) {
                        moveDistance = targetTop - (startTop + 4);
                    } else if (moveDistance > targetBottom - startBottom) {
                        moveDistance = targetBottom - startBottom;
                    }
                    if (dragListener != null) {
                        dragListener.onDragMove(this, moveDistance);
                    }

                    lastRawY = rawY;
                    consumedEvent = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragListener != null) {
                    dragListener.onDragEnd(this);
                }
                consumedEvent = true;
                break;
            default:
                break;
        }
        // Moves rejected by the gate return false.
        return consumedEvent;
    }

    public void setOnDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    public interface OnDragListener {
        void onDragStart(DragView dragView);

        void onDragMove(DragView dragView, int dv);

        void onDragEnd(DragView dragView);
    }
}
