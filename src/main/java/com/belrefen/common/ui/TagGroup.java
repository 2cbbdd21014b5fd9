/*
 * Builds one bordered TextView per tag and flows the tags into rows. onMeasure and onLayout run
 * the same walk: a tag joins the current row unless that row already has one and the tag would
 * cross the right padding edge. In that case it starts a new row, placed below the tallest tag of
 * the last row plus the spacing. Both passes must keep this rule identical, or the laid-out rows
 * would not fit the measured height.
 */
package com.belrefen.common.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Tag cloud: one rounded label per tag, laid out left to right and wrapped into rows. A tap on a
 * tag reports its index and text.
 */
public class TagGroup extends ViewGroup {

    private static final int TAG_COLOR = 0xFF5D9CEC;

    private final int spacing;
    private OnTagClickListener onTagClickListener;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(8);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel; 8 dp at density 1.5 gives 12.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setTags(String[] tags) {
        // Each call replaces the earlier tags and their listeners; tags must not be null, and an
        // empty array leaves the group empty.
        removeAllViews();
        for (int i = 0; i < tags.length; i++) {
            final int index = i;
            final String tag = tags[i];
            TextView tagView = new TextView(getContext());
            tagView.setText(tag);
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tagView.setTextColor(TAG_COLOR);
            tagView.setPadding(dp(10), dp(3), dp(10), dp(3));
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(12));
            bg.setStroke(dp(1), TAG_COLOR);
            tagView.setBackgroundDrawable(bg);
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set after setTags.
                    if (onTagClickListener != null) {
                        onTagClickListener.onIndexChanged(index, tag);
                    }
                }
            });
            addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit, every tag stays on the first row.
        int maxRight = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // The left-padding test lets a tag wider than the row take a row of its own, instead
            // of leaving an empty row above it.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += w;
            // Taken before the spacing is added, so trailing spacing is not counted. With a limit
            // of 300, spacing 16 and tags 120, 120 and 80 wide, the first row ends at 256 and the
            // third tag wraps, giving a width of 256 plus padding.
            usedWidth = Math.max(usedWidth, x);
            x += spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingBottom();
        setMeasuredDimension(resolveSize(usedWidth + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The limit comes from the final bounds, so it matches onMeasure's only when the parent
        // grants the measured width.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    public interface OnTagClickListener {
        void onIndexChanged(int index, String tag);
    }
}
