/*
 * Shows selectable text items in a grid of three columns, one item for each string passed to
 * setTexts. populateChildren rebuilds the children and gives each a click listener bound to its
 * index. A click calls setSelection, which marks only that child as selected and notifies the
 * listener. onMeasure works out the row count and the per-item width, and onLayout uses them to
 * place each child. A child's selected state drives both its background and its text colour
 * through state lists.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.belrefen.tiku.R;

public class ComboGroup extends ViewGroup {
    private int itemHeight;
    private int selection;
    private int itemPadding;
    /**
     * Computed in onMeasure and read by onLayout, so it is zero until the first measure pass.
     */
    private int itemWidth;
    private float density;
    private Context context;
    private String[] texts;
    private OnSelectedChangedListener selectedChangedListener;

    public ComboGroup(Context context) {
        super(context);
        init(context);
    }

    public ComboGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ComboGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel. For example, 13 dp at density 1.5 gives (int)(19.5 + 0.5) =
        // 20.
        return (int) (dp * density + 0.5f);
    }

    private void populateChildren() {
        // Old children are removed first, so each setTexts call replaces the items rather than
        // adding to them. Null or empty input leaves the group empty.
        this.removeAllViews();
        if (texts == null || texts.length <= 0) return;

        int len = texts.length;
        Child child;
        for (int i = 0; i < len; i++) {
            child = new Child(context);
            child.setText(texts[i]);
            child.setOnClickListener(new ChildClickListener(i));
            // Only the first new child starts out selected. The stored selection index is not
            // touched here.
            if (i == 0) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
            this.addView(child);
        }
    }

    private void init(Context context) {
        this.context = context;
        // Density must be read before the dpToPx calls below. The stored context is used later to
        // create the children.
        density = getResources().getDisplayMetrics().density;

        itemPadding = dpToPx(6);
        itemHeight = dpToPx(36);
    }

    public int getSelection() {
        return selection;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int count = getChildCount();
        Child child;
        int row;
        int col;
        int l;
        int t;
        for (int i = 0; i < count; i++) {
            child = (Child) getChildAt(i);

            // Indices fill the grid row by row. For example, index 4 is row 1, column 1, so l =
            // itemWidth + itemPadding + paddingLeft.
            row = i / 3;
            col = i % 3;

            l = col * itemWidth + col * itemPadding + getPaddingLeft();
            t = row * itemHeight + row * itemPadding + getPaddingTop();

            child.layout(l, t, l + itemWidth, t + itemHeight);
            child.postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int count = getChildCount();
        // 行数
        int row = (int) Math.ceil(count / 3.0);
        // Every row, including the last, adds itemPadding - 1. For example, 5 children give 2
        // rows, so height = 2 * itemHeight + 2 * (itemPadding - 1) plus the vertical padding.
        int height = row * itemHeight
                + row * (itemPadding - 1)
                + getPaddingTop()
                + getPaddingBottom();

        // Width is whatever the parent offers. With an unspecified spec it falls back to the
        // suggested minimum width.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        // itemWidth is derived afterwards: the full width minus the horizontal padding and the two
        // gaps between the three columns. For example, width 330, no padding and itemPadding 12
        // give (330 - 24) / 3 = 102.
        setMeasuredDimension(width, height);
        // 确保在每一种情况下宽(width)是均匀的
        itemWidth = (width
                - getPaddingLeft()
                - getPaddingRight()
                - itemPadding * 2
        ) / 3;
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
        selectedChangedListener = listener;
    }

    public void setSelection(int index) {
        // The index is not range-checked. An index that matches no child clears every child but is
        // still stored and reported. The listener is called even when the index has not changed.
        this.selection = index;
        Child child;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            child = (Child) getChildAt(i);
            child.setSelected(i == index);
        }

        if (selectedChangedListener != null) {
            selectedChangedListener.onSelectionChanged(this, selection);
        }
    }

    public void setTexts(String[] args) {
        this.texts = args;
        populateChildren();
    }

    /**
     * Receives the new index each time setSelection runs, whether it came from a click or from
     * code.
     */
    public interface OnSelectedChangedListener {
        void onSelectionChanged(ComboGroup comboGroup, int index);
    }

    private class ChildClickListener implements OnClickListener {
        /**
         * Holds the position the child had when populateChildren created it.
         */
        private int index;

        public ChildClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            setSelection(index);
        }
    }

    /**
     * 子项
     */
    class Child extends View {
        private String text;
        private Paint textPaint;
        private int textSize;
        private ColorStateList textColors;

        public Child(Context context) {
            super(context);
            initStyle();
        }

        private void initStyle() {
            // Selected children use a drawable resource; all others use a white rounded rectangle
            // with a grey border. The empty state set must be added last, because the drawable
            // uses the first entry that matches and an empty set matches every state.
            StateListDrawable stateListDrawable = new StateListDrawable();
            GradientDrawable drawableNormal = new GradientDrawable();
            drawableNormal.setCornerRadius(12);
            drawableNormal.setStroke(2, 0xFFB6B6B6);
            drawableNormal.setColor(0xFFFFFFFF);
            // 选中及样式配置
            stateListDrawable.addState(new int[]{
                    android.R.attr.state_selected},
                    getResources().getDrawable(
                            R.drawable.free_ombo_new_shade_bg));
            // 默认样式配置
            stateListDrawable.addState(new int[]{}, drawableNormal);

            this.setBackgroundDrawable(stateListDrawable);
            // itemPadding is already set here, because init runs in the group's constructor and
            // children are only created later by setTexts.
            this.setPadding(itemPadding, 0, itemPadding, 0);

            // The same ordering rule applies: the selected entry comes first and the empty default
            // comes last.
            int[][] states = {{android.R.attr.state_selected}, {}};
            int[] colors = {0xFFFFFFFF, 0xFF999999};
            textColors = new ColorStateList(states, colors);

            textSize = dpToPx(13);
            textPaint = new TextPaint();
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The colour is looked up on every draw, so the text follows setSelected without
            // further code.
            int color = textColors.getColorForState(getDrawableState(), 0);
            textPaint.setColor(color);
            int x = canvas.getWidth() / 2;
            // Centres the text vertically. Ascent is negative, so subtracting (descent + ascent) /
            // 2 moves the baseline down. For example, height 72, ascent -24 and descent 6 give y =
            // 36 + 9 = 45.
            int y = (int) (canvas.getHeight() / 2 - (textPaint.descent() + textPaint.ascent()) / 2);
            canvas.drawText(text, x, y, textPaint);
        }
    }


}
