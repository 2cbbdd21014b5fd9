/*
 * Counts elapsed seconds against a limit and shows the time left. setTime resets the count, and
 * start posts a one-second tick on the view's own queue. Each tick adds a second, redraws, and
 * then either posts itself again or, at the limit, marks the view paused and fires the listener.
 * The paused flag is what stops start from posting a second tick chain beside a running one.
 */
package com.belrefen.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.util.ui.listener.ControlListener;

import java.util.Locale;

/**
 * Exam countdown: shows the time left of a limit given in seconds, ticking once a second while
 * started. When the time is up it stops and reports code 1 to its listener.
 */
public class TimerTextView extends TextView {

    /**
     * Limit and elapsed seconds; the text always shows their difference, held at zero or above.
     */
    private int totalTime;
    private int speedTime;
    /**
     * Starts true so that the first start() call is accepted.
     */
    private boolean paused = true;
    private ControlListener timeListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            speedTime++;
            showTime();
            // At the limit the runnable is not posted again, so the chain ends by itself without
            // pause().
            if (speedTime >= totalTime) {
                paused = true;
                if (timeListener != null) {
                    timeListener.onControlEvent(TimerTextView.this, 1);
                }
            } else {
                postDelayed(this, 1000);
            }
        }
    };

    public TimerTextView(Context context) {
        super(context);
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimeListener(ControlListener timeListener) {
        this.timeListener = timeListener;
    }

    /**
     * @param total time limit in seconds; the count starts again from zero
     */
    public void setTime(int total) {
        totalTime = total;
        // setTime leaves paused and any posted tick as they are, so a running countdown carries on
        // against the new limit.
        speedTime = 0;
        showTime();
    }

    public void start() {
        // Refuses a second start while running, and a start with no time left: after setTime(0)
        // the text reads 00:00 and start does nothing.
        if (paused && speedTime < totalTime) {
            paused = false;
            postDelayed(tick, 1000);
        }
    }

    public void pause() {
        paused = true;
        // Removing the pending tick ends the chain; speedTime keeps its value, so start resumes
        // from there.
        removeCallbacks(tick);
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * @return seconds used so far
     */
    public int getSpeedTime() {
        return speedTime;
    }

    private void showTime() {
        int left = Math.max(0, totalTime - speedTime);
        // Example: left = 3725 gives h 1, m 2, s 5 and shows 1:02:05; left = 125 gives h 0 and
        // shows 02:05.
        int h = left / 3600;
        int m = left / 60 % 60;
        int s = left % 60;
        setText(h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s));
    }
}
