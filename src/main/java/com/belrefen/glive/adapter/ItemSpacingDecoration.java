/*
 * Adds a top gap of 22 units scaled by AppConfig.density above only the first RecyclerView item,
 * e.g. 44 px at a density of 2.0.
 */
package com.belrefen.glive.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrefen.common.stat.AppConfig;

/**
 * recyclerView第一项顶部的间距
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        if (position == 0) {
            outRect.top = (int) (22 * AppConfig.density);
        }
    }
}
