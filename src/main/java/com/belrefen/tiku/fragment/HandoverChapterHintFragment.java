/*
 * Shows a full-screen hint with the current chapter title inside a rounded translucent pill, and
 * closes the activity when the title or the hint area is tapped. onInit reads the title from
 * ExamState.chapterTitle.
 */
package com.belrefen.tiku.fragment;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;

public class HandoverChapterHintFragment extends BaseFragment implements View.OnClickListener{
    @Override
    public void onInit() {
        super.onInit();
        RelativeLayout titleLayout = (RelativeLayout) contentView.findViewById(R.id.titleLayouts);
        TextView textView = (TextView) contentView.findViewById(R.id.titleTexts);
        // From KitKat on, the title bar grows by the status bar height and is padded by it so its
        // content clears that area; the emblem gets an equal negative top margin to keep its
        // position.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
            layoutParams.height = (int) getResources().getDimension(R.dimen.gen_height_titlebar) + getStatusBarHeight();
            titleLayout.setLayoutParams(layoutParams);
            titleLayout.setPadding(0, getStatusBarHeight(), 0, 0);
            LinearLayout.LayoutParams logoLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            logoLayout.gravity = Gravity.CENTER_HORIZONTAL;
            logoLayout.topMargin = -getStatusBarHeight();
            contentView.findViewById(R.id.op_iv_emblem_icon).setLayoutParams(logoLayout);
        }
        // Pill background is white at alpha 0x44 (68 of 255, about 27%) with a 24 dp corner
        // radius.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(0x44ffffff);
        gd.setCornerRadius(24 * AppConfig.density);

        // Horizontal padding scales with density (10 dp), while the vertical 6 and 8 are raw
        // pixels.
        textView.setPadding((int) (AppConfig.density * 10), 6, (int) (AppConfig.density * 10), 8);
        textView.setOnClickListener(this);
        textView.setTextSize(14);
        textView.setBackgroundDrawable(gd);
        if (textView != null) {
            // Bounds are set to the icon's minimum size because setCompoundDrawables uses the
            // bounds as given; the icon sits to the right of the text.
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.tk_ic_pick_indicator);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawablePadding(12);
            textView.setCompoundDrawables(null, null, drawable, null);
        }
        // With no title in ExamState, the layout's own text stays.
        if (ExamState.getInstance().chapterTitle != null) {
            textView.setText(ExamState.getInstance().chapterTitle);
        }
        // This area and the title text both close the activity through onClick.
        contentView.findViewById(R.id.tk_fm_hint_handover_chapter_ll).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tk_fm_hint_handover_chapter;
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // When its host ends the hint text is cleared so it is not shown again.
        ExamState.getInstance().chapterTitle = null;
    }

    @Override
    public void onClick(View v) {
        finishActivity();
    }
}
