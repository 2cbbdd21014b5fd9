/*
 * Reports swipes that go past either end of a ViewPager. On the first page a rightward swipe
 * notifies the edge listener with 1, and on the last page a leftward swipe notifies it with 2.
 * dispatchTouchEvent records the down position and tests the up position. The intercepting flag,
 * set in onInterceptTouchEvent and onTouchEvent, must be true for a swipe to be reported.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 显示手势超出窗口的事件
 */
public class CustomViewPager extends ViewPager {

    private OnEdgeTouchListener edgeListener;
    /**
     * 是否是拦截模式
     */
    private boolean intercepting = false;
    /**
     * 按下的X坐标
     */
    private float downX;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getAdapter() != null) {
            int currentItem = getCurrentItem();
            int count = getAdapter().getCount();
            // An adapter with one page, or with none, only ever reaches this branch, so only
            // rightward swipes are reported for it.
            if (currentItem == 0) {
                // 第一个
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = ev.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        float upX = ev.getX();
                        // The finger must travel more than 50 px to the right of the down point.
                        // For example, down at 100 and up at 151 reports; up at 150 does not.
                        if (intercepting && upX > downX + 50 && edgeListener != null) {
                            edgeListener.onEdgeTouch(this, 1);
                        }
                        break;
                    default:
                        break;
                }
            } else if (currentItem >= count - 1) {
                // 最后一个
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = ev.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        float upX = ev.getX();
                        // This is the mirror test: the finger must travel more than 50 px to the
                        // left.
                        if (intercepting && upX < downX - 50 && edgeListener != null) {
                            edgeListener.onEdgeTouch(this, 2);
                        }
                        break;
                    default:
                        break;
                }
            }

        }

        // Edge detection only observes events; each event still goes on to normal ViewPager
        // handling.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        // The flag is overwritten with each intercept decision.
        intercepting = super.onInterceptTouchEvent(arg0);
        return intercepting;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events reach here when the pager itself handles the gesture, even without interception.
        intercepting = true;
        return super.onTouchEvent(ev);
    }

    public void setOnEdgeTouchListener(OnEdgeTouchListener v) {
        edgeListener = v;
    }

    public interface OnEdgeTouchListener {
        void onEdgeTouch(CustomViewPager viewPager, int idx);
    }
}
