/*
 * Wraps a scrolling child and turns a pull past either end into a refresh request.
 * onInterceptTouchEvent takes a gesture over once startDragIfNeeded sees a pull past the slop, in
 * an allowed direction, with the content at that end. onTouchEvent then shifts the content through
 * moveContent and calls finishDrag on release. While refreshing is true, touches are ignored until
 * the owner calls setRefreshing(false).
 */
package com.belrefen.common.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Two-way pull-to-refresh container around a list: pulled down while the list is at its top it
 * asks for a reload ({@link #TOP}), pulled up while the list is at its end it asks for the next
 * page ({@link #BOTTOM}). The spinner of that side shows until {@code setRefreshing(false)}.
 */
public class SwipeRefreshLayout extends FrameLayout {

    /** setDirection: both pulls allowed */
    public static final int BOTH = 0;
    /** pulled down from the top; as setDirection, only this pull is allowed */
    public static final int TOP = 1;
    /** pulled up from the bottom; as setDirection, only this pull is allowed */
    public static final int BOTTOM = 2;

    /** the content follows the finger at half its speed */
    private static final float DRAG_RATE = 0.5f;

    private final ProgressBar topIndicator;
    private final ProgressBar bottomIndicator;
    private final int touchSlop;
    /** how far the content must be pulled, in px, to start a refresh */
    private final int triggerDistance;

    private int direction = BOTH;
    private OnRefreshListener listener;
    private boolean refreshing;

    private float downY;
    private float dragStartY;
    /** TOP or BOTTOM while a pull is going on, else 0 */
    private int dragDirection;
    private float offset;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        // At density 2 this is 128 px of content offset, which the half drag rate turns into 256
        // px of finger travel.
        triggerDistance = (int) (64 * density);
        topIndicator = createIndicator(Gravity.TOP | Gravity.CENTER_HORIZONTAL, density);
        bottomIndicator = createIndicator(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, density);
    }

    private ProgressBar createIndicator(int gravity, float density) {
        ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        int size = (int) (32 * density);
        LayoutParams lp = new LayoutParams(size, size, gravity);
        lp.topMargin = lp.bottomMargin = (int) (8 * density);
        bar.setVisibility(GONE);
        // The spinners are added before any content children, so the content draws above them;
        // showIndicator's bringToFront puts the shown one back on top.
        addView(bar, lp);
        return bar;
    }

    /**
     * @param direction the pulls allowed: {@link #BOTH}, {@link #TOP} or {@link #BOTTOM}
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * true shows the top spinner (or keeps the one shown); false hides the spinner.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            // Skipped when already refreshing, so a bottom spinner left by a pull up stays as it
            // is.
            if (!this.refreshing) {
                showIndicator(TOP);
            }
        } else {
            topIndicator.setVisibility(GONE);
            bottomIndicator.setVisibility(GONE);
        }
        this.refreshing = refreshing;
    }

    /**
     * Shows the top spinner for a load the code itself starts; the listener is not called.
     */
    public void startRefresh(Activity activity) {
        // runOnUiThread lets this be called from a worker thread; on the UI thread it runs at
        // once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
            }
        });
    }

    private void showIndicator(int side) {
        ProgressBar bar = side == TOP ? topIndicator : bottomIndicator;
        bar.setVisibility(VISIBLE);
        bar.bringToFront();
    }

    private boolean isIndicator(View child) {
        return child == topIndicator || child == bottomIndicator;
    }

    /**
     * @param dir negative for up, positive for down
     */
    private boolean canContentScroll(int dir) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Spinners and hidden children are skipped; any visible child that can still scroll
            // that way means the content is not at its end.
            if (!isIndicator(child) && child.getVisibility() == VISIBLE && child.canScrollVertically(dir)) {
                return true;
            }
        }
        return false;
    }

    private void setContentOffset(float y) {
        offset = y;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isIndicator(child)) {
                // Only the content moves, so the spinners stay fixed while it slides away from
                // them.
                child.setTranslationY(y);
            }
        }
    }

    private void startDragIfNeeded(float y) {
        float dy = y - downY;
        // A pull down needs content unable to scroll up, i.e. at its top, and a direction other
        // than BOTTOM; the pull up mirrors this.
        if (dy > touchSlop && direction != BOTTOM && !canContentScroll(-1)) {
            dragDirection = TOP;
            // Moving the start by the slop makes the content begin at offset 0 instead of jumping
            // by the slop.
            dragStartY = downY + touchSlop;
            showIndicator(TOP);
        } else if (dy < -touchSlop && direction != TOP && !canContentScroll(1)) {
            dragDirection = BOTTOM;
            dragStartY = downY - touchSlop;
            showIndicator(BOTTOM);
        }
    }

    private void moveContent(float y) {
        float pulled = (y - dragStartY) * DRAG_RATE;
        if (dragDirection == TOP) {
            // The offset stays on the pulled side of zero and within twice the trigger distance,
            // so dragging back past the start does not move the content the other way.
            setContentOffset(Math.max(0, Math.min(pulled, 2 * triggerDistance)));
        } else {
            setContentOffset(Math.min(0, Math.max(pulled, -2 * triggerDistance)));
        }
    }

    private void finishDrag() {
        int side = dragDirection;
        // Read before the reset below sets offset back to 0.
        boolean trigger = Math.abs(offset) >= triggerDistance;
        dragDirection = 0;
        setContentOffset(0);
        if (trigger) {
            // Set without setRefreshing, so the spinner of the pulled side stays visible and the
            // owner ends it with setRefreshing(false).
            refreshing = true;
            if (listener != null) {
                listener.onRefresh(this, side);
            }
        } else {
            (side == TOP ? topIndicator : bottomIndicator).setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    startDragIfNeeded(ev.getY());
                }
                break;
        }
        // Once a pull has started, returning true makes the framework take later events from the
        // child and send them to onTouchEvent.
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN arrives here too when no child handled it, so the gesture start is recorded
                // here as well.
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    startDragIfNeeded(ev.getY());
                }
                if (dragDirection != 0) {
                    moveContent(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragDirection != 0) {
                    finishDrag();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled pull hides its spinner and puts the content back without asking for
                // a refresh.
                if (dragDirection != 0) {
                    (dragDirection == TOP ? topIndicator : bottomIndicator).setVisibility(GONE);
                    dragDirection = 0;
                    setContentOffset(0);
                }
                break;
        }
        return true;
    }

    public interface OnRefreshListener {
        /**
         * @param direction {@link #TOP} for a pull from the top, {@link #BOTTOM} for one from the
         *                  bottom
         */
        void onRefresh(SwipeRefreshLayout layout, int direction);
    }
}
