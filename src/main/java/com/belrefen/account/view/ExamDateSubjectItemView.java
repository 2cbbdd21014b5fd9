/*
 * Shows one selectable entry, either a Subject or an ExamPeriod, as a text label on a rounded
 * background. The base layout calls initViews to look up the label, then bindData for each item.
 * bindData takes the label text and the selected flag from whichever of the two types the item is.
 * It then sets a background that stays filled when the item is selected, or fills only while
 * pressed when it is not.
 */
package com.belrefen.account.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.account.model.ExamPeriod;
import com.belrefen.account.model.Subject;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.yhzp.R;

/**
 * 考试日期科目条目
 *
 */
public class ExamDateSubjectItemView extends AbsLinearLayout {
    //科目名称
    private TextView titleView;
    private Object item;

    public ExamDateSubjectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        // bindData writes through this reference, so the label must be looked up before any item
        // is bound.
        titleView = (TextView) findViewById(R.id.ac_tv_name);
    }

    @Override
    protected void bindData(Object item) {
        // A null item returns at once and leaves the previous text and background in place on the
        // view.
        if (item == null) return;

        this.item = item;
        StateListDrawable sltBg = new StateListDrawable();
        //未选中时背景
        GradientDrawable unselected = new GradientDrawable();
        // The outline is 1 pixel wide in white at alpha 0x33 (about 20% opaque); the corner radius
        // scales with density, e.g. 8 × 2.0 = 16 px.
        unselected.setStroke(1,0x33FFFFFF);
        unselected.setCornerRadius(8 * AppConfig.density);
        //选中时背景
        GradientDrawable selected = new GradientDrawable();
        selected.setColor(0x33FFFFFF);
        selected.setCornerRadius(8 * AppConfig.density);
        //设置按下选中状态
        sltBg.addState(new int[]{android.R.attr.state_pressed},selected);
        sltBg.addState(new int[]{},unselected);

        // An item of any other type keeps the old text and is shown unselected.
        boolean selectedState = false;
        if (item instanceof Subject) {
            Subject subject = (Subject) item;
            titleView.setText(subject.getSubjectName());
            selectedState = subject.isSelected();
        } else if (item instanceof ExamPeriod) {
            ExamPeriod examPeriod = (ExamPeriod) item;
            titleView.setText(examPeriod.getDisplayText());
            selectedState = examPeriod.isSelected();
        }

        // A selected item gets the plain filled drawable, so it looks the same whether pressed or
        // not.
        if (selectedState) {
            titleView.setBackgroundDrawable(selected);
        } else {
            titleView.setBackgroundDrawable(sltBg);
        }
    }

    @Override
    protected void release() {

    }
}
