/*
 * Classifies touch events on a target view. Each onTouch call resets gestureType and sets it for
 * that one event only, so callers must read it right after the call. A drag must first leave the
 * touch-slop distance around the down point, and that fixes it as vertical or horizontal for the
 * rest of the gesture. After that, each movement of one thirtieth of the target's height or width
 * is reported on the event that completes it.
 */
package com.belrefen.util.ui.gesture;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 播放画面上的手势识别。每次onTouch后gestureType给出识别结果：
 * 0 无动作，1 单击，2 拖动后松开，11 上滑一步，12 下滑一步，13 左滑一步，14 右滑一步。
 * 滑动的方向由第一次移动超过阈值时决定，之后每移动一步（目标宽或高的1/30）报告一次。
 */
public class GestureHelper {

    /**
     * Valid only until the next onTouch call; 0 means there is nothing to report.
     */
    public int gestureType;

    private final View target;
    private final int touchSlop;
    private float lastX, lastY;
    private float downX, downY;
    /** 0 未定，1 竖直，2 水平 */
    private int direction;

    public GestureHelper(View target) {
        this.target = target;
        this.touchSlop = ViewConfiguration.get(target.getContext()).getScaledTouchSlop();
    }

    public boolean onTouch(View v, MotionEvent event) {
        gestureType = 0;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                direction = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (direction == 0) {
                    float dx = Math.abs(x - downX);
                    float dy = Math.abs(y - downY);
                    if (dx > touchSlop || dy > touchSlop) {
                        // Ties go to horizontal. For example, with a slop of 8, dx 20 and dy 20
                        // pick 2.
                        direction = dy > dx ? 1 : 2;
                    }
                } else if (direction == 1) {
                    // The step is at least 1 pixel, so even a zero-height target needs movement.
                    // For example, a target 900 pixels tall gives 30-pixel steps.
                    float step = Math.max(1, target.getHeight() / 30f);
                    if (Math.abs(y - lastY) >= step) {
                        gestureType = y < lastY ? 11 : 12;
                        // lastY moves only when a step is reported, so slow drags accumulate until
                        // they cross a full step, and a fast jump of several steps still reports
                        // just one.
                        lastY = y;
                    }
                } else {
                    float step = Math.max(1, target.getWidth() / 30f);
                    if (Math.abs(x - lastX) >= step) {
                        gestureType = x < lastX ? 13 : 14;
                        lastX = x;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release that never passed the slop is a tap (1); otherwise it ends a drag (2).
                gestureType = direction == 0 ? 1 : 2;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (direction != 0) {
                    gestureType = 2;
                }
                break;
        }
        return true;
    }
}
