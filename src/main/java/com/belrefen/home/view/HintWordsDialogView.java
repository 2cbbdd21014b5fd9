/*
 * Dialog view that keeps the default dialog setup, then gives the gp_body view a bordered
 * background whose corner radius is 10 scaled by AppConfig.density.
 */
package com.belrefen.home.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.belrefen.common.stat.AppConfig;
import com.belrefen.util.ui.dialog.DefaultDialogView;
import com.ixberix.tiku.yhzp.R;

public class HintWordsDialogView extends DefaultDialogView {

    public HintWordsDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSetData(Intent data) {
        super.onSetData(data);
        View view = findViewById(R.id.gp_body);
        // The drawable is cast to GradientDrawable so its corner radius can be set in code to
        // match the screen density.
        GradientDrawable dr = (GradientDrawable) getResources().getDrawable(cn.udesk.R.drawable.gen_bg_white_stroke_gray);
        dr.setCornerRadius(10 * AppConfig.density);
        view.setBackgroundDrawable(dr);
    }
}
