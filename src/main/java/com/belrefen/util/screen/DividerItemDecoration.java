/*
 * Paints solid dividers between RecyclerView grid items with one Paint, and reserves matching
 * space through item offsets. Orientation 0 draws only horizontal bands beneath rows, 1 draws only
 * vertical bands right of columns, and any other value draws both. onDraw refreshes spanCount from
 * the layout manager before it calls the draw helpers, which rely on that field, so the helpers
 * need onDraw to have run first.
 */
package com.belrefen.util.screen;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * 分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    // 0 水平，1 垂直，其他 全部
    private int orientation;
    private int dividerSize;
    private Paint dividerPaint;
    private int spanCount;

    public DividerItemDecoration() {
        this(1);
    }

    public DividerItemDecoration(int dividerSize) {
        this(dividerSize, Color.BLACK);
    }

    public DividerItemDecoration(int dividerSize, int dividerColor) {
        // The default orientation of 3 falls into the branch that draws both kinds of divider.
        this(dividerSize, dividerColor, 3);
    }

    /**
     * 画分隔区域
     *
     * @param dividerSize 分隔的区域，同分隔块的大小
     * @param orientation 0 水平   1 垂直 其他 全部
     * @param dividerColor 分隔的颜色
     */
    public DividerItemDecoration(int dividerSize, int dividerColor, int orientation) {
        this.dividerSize = dividerSize;
        this.orientation = orientation;
        dividerPaint = new Paint();
        dividerPaint.setColor(dividerColor);
    }

    /**
     * 只能取得 GridLayoutManager 和 StaggeredGridLayoutManager 的值
     */
    private int getSpanCount2(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {

            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        // Returns -1 for any other layout manager, including when none is set.
        return spanCount;
    }


    // 画水平分隔区域
    public void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();

        // With 7 visible children in 3 columns, rows is ceil(7/3) = 3, and only indices below
        // (3-1)*3 = 6 get a band, so the last row has none beneath it.
        final int rows = (int) Math.ceil(childCount / (float) spanCount);
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // A band spans the child's width plus its horizontal margins and starts just below its
            // bottom margin, inside the space reserved by getItemOffsets.
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;

            if (i < (rows - 1) * spanCount) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    // 画竖直分割线
    public void drawVerticalDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            // A band starts after the child's right margin and is dividerSize wide.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;

            // Skips the last column by visible child index, not adapter position: with spanCount
            // 3, indices 2, 5 and 8 get no band because i % 3 equals 2.
            if (i % spanCount != spanCount - 1) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserve room below and to the right of each item for the dividers drawn there.
        int bottom = orientation != 1 ? dividerSize : 0;
        // Orientation 0 reserves only bottom space, 1 only right space, and any other value both,
        // matching what onDraw paints.
        int right = orientation != 0 ? dividerSize : 0;
        outRect.set(0, 0, right, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // Read on every draw so that a change of span count in the layout manager reaches the
        // helpers.
        spanCount = getSpanCount2(parent);
        switch (orientation) {
            case 0:
                drawHorizontalDividers(c, parent);
                break;
            case 1:
                drawVerticalDividers(c, parent);
                break;
            default:
                drawHorizontalDividers(c, parent);
                drawVerticalDividers(c, parent);
                break;
        }
    }
}
