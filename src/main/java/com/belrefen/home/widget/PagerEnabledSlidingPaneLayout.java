/*
 * Sliding pane layout that lets children that scroll horizontally, such as a ViewPager, keep their
 * swipes instead of the pane opening. The pane intercepts touches only after setCanOpen(true). On
 * a move, if the touch began beyond the edge slop, the pane is closed and a child under the finger
 * can scroll by the move distance, the pane is handed a cancel event. Otherwise the event goes
 * through the normal sliding pane logic, so a swipe that starts at the left edge still opens the
 * pane.
 */
package com.belrefen.home.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 可以兼容viewpager滑动的SlidingPaneLayout
 */
public class PagerEnabledSlidingPaneLayout extends SlidingPaneLayout {

    /**
     * Holds the coordinates of the last ACTION_DOWN and the system edge slop in pixels, which
     * marks out the left edge zone.
     */
    private float downX, downY, edgeSlop;
    private boolean canOpen;

    public PagerEnabledSlidingPaneLayout(Context context) {
        this(context, null);
    }

    public PagerEnabledSlidingPaneLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerEnabledSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        edgeSlop = configuration.getScaledEdgeSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isSlide = false;
        // With canOpen false the pane never intercepts, so touches always reach the children.
        if (canOpen) {
            switch (MotionEventCompat.getActionMasked(ev)) {
                case MotionEvent.ACTION_DOWN:
                    // Remember location of down touch
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:

                    final float x = ev.getX();
                    final float y = ev.getY();
                    final int dx = Math.round(x - downX);
                    final int x2 = Math.round(x);
                    final int y2 = Math.round(y);

                    // canScroll checks the children under (x2, y2) for horizontal scroll in the
                    // direction of dx.
                    if (downX > edgeSlop && !isOpen() && canScroll(PagerEnabledSlidingPaneLayout.this, false, dx, x2, y2)) {
                        MotionEvent newEvent = MotionEvent.obtain(ev);
                        // A child can scroll horizontally, so hand the pane a cancel instead
                        newEvent.setAction(MotionEvent.ACTION_CANCEL);
                        return super.onInterceptTouchEvent(newEvent);
                    } else {
                        break;
                    }
            }
            // Reached for down, up and other actions, and for moves that no child will take.
            isSlide = super.onInterceptTouchEvent(ev);
        }
        return isSlide;

    }

    public void setCanOpen(boolean canOpen) {
        this.canOpen = canOpen;
    }
}
