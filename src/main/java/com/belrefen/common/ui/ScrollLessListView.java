/*
 * ListView that measures its height against a near-unbounded AT_MOST limit, so it takes the full
 * height of all rows and leaves scrolling to its parent.
 */
package com.belrefen.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that measures all its rows, so it can sit inside a ScrollView without scrolling itself.
 */
public class ScrollLessListView extends ListView {

    public ScrollLessListView(Context context) {
        super(context);
    }

    public ScrollLessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size must fit the 30 size bits of a spec; under AT_MOST, ListView adds up the row
        // heights up to this limit.
        int fullHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, fullHeight);
    }
}
