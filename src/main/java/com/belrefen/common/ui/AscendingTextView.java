/*
 * Counts an integer up from 0 to a target on a TextView, re-rendering the text on every animator
 * frame. setNumber starts a ValueAnimator that calls back onAnimationUpdate, which formats the
 * current value with the format string, the string resource, or as bare digits, and can color the
 * middle of the result. The chained setters take effect from the next frame, so calling them
 * before setNumber styles the whole count.
 */
package com.belrefen.common.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 数字上浮效果TextView
 *
 */
public class AscendingTextView extends TextView implements ValueAnimator.AnimatorUpdateListener {

    private int duration = 600;

    private int target;

    private String format;
    private int formatResId;
    /**
     * Both lengths stay -1 until setHighlightRange is called, and any negative value turns
     * highlighting off.
     */
    private int prefixLength = -1;
    private int suffixLength = -1;
    private int highlightColor;

    public AscendingTextView(Context context) {
        super(context);
    }

    public AscendingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AscendingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AscendingTextView setDuration(int duration) {
        // Durations under 300 ms are raised to 300, so setDuration(100) gives 300.
        this.duration = duration < 300 ? 300 : duration;
        return this;
    }

    public AscendingTextView setHighlightRange(int prefix, int suffix, int color) {
        prefixLength = prefix;
        suffixLength = suffix;
        highlightColor = color;
        return this;
    }

    public AscendingTextView setFormatResId(int resId) {
        formatResId = resId;
        return this;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();

        CharSequence display = value + "";

        // A non-empty format wins over formatResId; with neither set, the value is shown as plain
        // digits.
        if (!TextUtils.isEmpty(format)) {
            display = String.format(format, value);
        } else if (formatResId != 0) {
            display = getResources().getString(formatResId, value);
        }

        // Colors everything between the first prefixLength and the last suffixLength characters:
        // for "x1234y" (length 6) with prefix 1 and suffix 1 the span covers indices 1 to 5, that
        // is "1234". If the two lengths add up to the text length or more, the text is shown
        // uncolored.
        if (prefixLength >= 0 && suffixLength >= 0 && (prefixLength + suffixLength) < display.length()) {
            String str = display.toString();
            SpannableString ss = new SpannableString(str);
            ss.setSpan(new ForegroundColorSpan(highlightColor), prefixLength, str.length() - suffixLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(ss);
        } else {
            setText(display);
        }
    }

    /**
     * 设置数字并开始动画,每次设置都是重新从0开始
     *
     * @param target 目标值
     */
    public void setNumber(int target) {
        this.target = target;

        // Every call builds a new animator starting at 0; a negative target counts down from 0
        // instead.
        ValueAnimator animator = ValueAnimator.ofInt(0, this.target);
        animator.setDuration(duration);
        animator.addUpdateListener(this);
        animator.setRepeatCount(0);
        animator.start();
    }
}
