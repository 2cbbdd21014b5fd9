/*
 * Compound tile that shows either an answer count or a sign-in count, with an icon, a label, a
 * count and a unit. setType must be given 1 or 2; it switches the icon, the label strings, the
 * count styling and the unit, then resets the count to zero. setText changes only the count.
 */
package com.belrefen.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixberix.tiku.yhzp.R;

/**
 * 作答数和签到
 */
public class WingView extends LinearLayout {
    private TextView typeText, countText, unitText;
    private ImageView typeImage;

    public WingView(Context context) {
        super(context);
        initView(context);
    }

    public WingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.home_wing, this);
        typeImage = (ImageView) findViewById(R.id.wing_type_img);
        typeText = (TextView) findViewById(R.id.wing_type_text);
        countText = (TextView) findViewById(R.id.count_text);
        unitText = (TextView) findViewById(R.id.unit_text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passes the enabled state on to the count text, so any state-dependent drawables or
        // colors on it follow this view.
        countText.setEnabled(enabled);
    }

    public void setText(CharSequence cs) {
        countText.setText(cs);
    }

    /**
     * @param type 1:作答 2:签到
     */
    public void setType(short type) {

        if (type == 1) {
            typeImage.setImageResource(R.drawable.sum_pen);
            typeText.setText(R.string.home_answer);
            // Type 1 shows a plain left-aligned count with no background.
            countText.setBackgroundResource(0);
            countText.setTextColor(getResources().getColor(cn.udesk.R.color.gen_default));
            countText.setGravity(Gravity.LEFT);
            unitText.setText(R.string.home_answer_unit);
        } else if (type == 2) {
            typeImage.setImageResource(R.drawable.sum_doques);
            typeText.setText(R.string.home_signin);
            // Type 2 centers the count on a background drawable with white text.
            countText.setBackgroundResource(R.drawable.sel_signin);
            countText.setTextColor(0xFFFFFFFF);
            countText.setGravity(Gravity.CENTER_HORIZONTAL);
            unitText.setText(R.string.home_signin_unit);
        } else {
            // Any other value throws, and the views keep what the previous call set.
            throw new IllegalArgumentException("wrong type");
        }

        // Each type change clears the previous count.
        setText("0");
    }

}
