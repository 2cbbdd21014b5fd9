/*
 * GridView that measures its height against a near-unbounded AT_MOST limit, so it reports the
 * height of every row and leaves scrolling to its parent.
 */
package com.belrefen.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures all its rows, so it can sit inside a ScrollView or a list item without
 * scrolling itself.
 */
public class ScrollLessGridView extends GridView {

    public ScrollLessGridView(Context context) {
        super(context);
    }

    public ScrollLessGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A measure spec keeps its size in the low 30 bits, so MAX_VALUE shifted right by 2,
        // 536870911, fits without touching the mode bits.
        int fullHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, fullHeight);
    }
}
