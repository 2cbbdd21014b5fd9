/*
 * Shows the whole days left until an end time as three digit views, all starting at zero.
 * setCountDown takes the end time in seconds since the epoch and compares it with the current time
 * in milliseconds. It rounds any partial day up to a full day, then splits the count into
 * hundreds, tens and units.
 */
package com.belrefen.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixberix.tiku.yhzp.R;

/**
 * 倒计时
 */
public class CountDownView extends LinearLayout {
    private TextView firstText, secondText, thirdText;

    public CountDownView(Context context) {
        super(context);
        initView(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.home_count_down, this);
        firstText = (TextView) findViewById(R.id.cd_first_text);
        secondText = (TextView) findViewById(R.id.cd_second_text);
        thirdText = (TextView) findViewById(R.id.cd_third_text);
        firstText.setText("0");
        secondText.setText("0");
        thirdText.setText("0");
    }

    public void setCountDown(long endTime) {
        long times = 0;

        // An end time of zero or less, or one already passed, shows 0, 0, 0.
        if (endTime > 0) {
            times = (endTime * 1000) - System.currentTimeMillis();
            if (times <= 0) {
                times = 0;
            }
        }

        if (times > 0) {
            long d = 24l * 60l * 60l * 1000l;
            // Example: 36 hours left is 1.5 days, rounded up to 2 and shown as 0, 0, 2; 125 days
            // shows 1, 2, 5.
            int limitedTime = (int) Math.ceil((double) times / (double) d);

            int first = limitedTime % 10;
            int second = (limitedTime / 10) % 10;
            int third = limitedTime / 100;

            // firstText gets the hundreds and thirdText the units; a count of 1000 or more puts
            // all of its leading digits in firstText.
            firstText.setText("" + third);
            secondText.setText("" + second);
            thirdText.setText("" + first);

        } else {
            firstText.setText("0");
            secondText.setText("0");
            thirdText.setText("0");
        }
    }
}
