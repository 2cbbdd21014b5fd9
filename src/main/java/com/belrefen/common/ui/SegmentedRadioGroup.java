/*
 * Styles the RadioButton children of a RadioGroup as joined segments of one bordered control. init
 * reads border width, corner radius, tint and checked text color from XML attributes, falling back
 * to resource defaults. refreshChildren then gives each child a text color list and a
 * checked/unchecked background whose corner radii depend on whether it is first, last, middle or
 * alone, and overlaps neighbours by the border width. It runs after inflation and whenever the
 * tint changes; children added later are styled only by calling refreshChildren again.
 */
package com.belrefen.common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.belrefen.common.R;

/**
 * 分段RadioGroup,在布局文件中申明
 * 包裹的子控件，其实为RadioButton，外观为Button
 *
 */
public class SegmentedRadioGroup extends RadioGroup {
    /**
     * Field initializers run before the constructor body, so these defaults exist before init
     * replaces them with attribute values.
     */
    private Resources resources = getResources();
    //选中时背景色
    private int tintColor = resources.getColor(R.color.gen_segment_selected);
    //字体颜色
    private int checkedTextColor = Color.WHITE;
    //边框大小，px
    private int borderWidth = (int) getResources().getDimension(R.dimen.gen_segment_stroke_border);
    //圆角大小，px
    private float cornerRadius = getResources().getDimension(R.dimen.gen_segment_conner_radius);

    /**
     * Stored for subclasses; the styling here uses getResources() instead.
     */
    protected Context context;
    private CornerHelper cornerHelper;

    public SegmentedRadioGroup(Context context) {
        this(context, null);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        resources = getResources();
        // Attribute values from XML or the theme override the resource defaults; the TypedArray is
        // recycled in finally even if a lookup throws.
        TypedArray ta =
                getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SegmentedRadioGroup, 0, 0);
        try {
            borderWidth = (int) ta.getDimension(R.styleable.SegmentedRadioGroup_borderWidth,
                    getResources().getDimension(R.dimen.gen_segment_stroke_border));
            cornerRadius = ta.getDimension(R.styleable.SegmentedRadioGroup_cornerRadius,
                    getResources().getDimension(R.dimen.gen_segment_conner_radius));
            tintColor = ta.getColor(R.styleable.SegmentedRadioGroup_tintColor,
                    getResources().getColor(R.color.gen_segment_selected));
            checkedTextColor = ta.getColor(R.styleable.SegmentedRadioGroup_checkedTextColor,
                    getResources().getColor(R.color.white));
        } finally {
            ta.recycle();
        }
        // The helper keeps its own copy of the radius from this point on.
        cornerHelper = new CornerHelper(cornerRadius);
    }

    private class CornerHelper {
        private final int checkedRes = R.drawable.gen_segment_checked;
        private final int defaultRes = R.drawable.gen_segment_default;
        /**
         * 0.1 dp, so inner corners look square without being exactly zero.
         */
        private final float smallRadius =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.1f, getResources()
                        .getDisplayMetrics());

        /**
         * Each array holds GradientDrawable's eight corner radii as x,y pairs for top-left,
         * top-right, bottom-right and bottom-left, in that order.
         */
        private final float[] leftEndCorners;
        private final float[] rightEndCorners;
        private final float[] squareCorners;
        private final float[] roundCorners;
        private final float[] topCorners;
        private final float[] bottomCorners;

        private float radius;

        public CornerHelper(float cornerRadius) {
            this.radius = cornerRadius;

            // Rounds top-left and bottom-left, for the first segment of a horizontal row.
            leftEndCorners =
                    new float[] {radius, radius, smallRadius, smallRadius, smallRadius, smallRadius,
                            radius, radius};

            rightEndCorners =
                    new float[] {smallRadius, smallRadius, radius, radius, radius, radius,
                            smallRadius, smallRadius};
            squareCorners =
                    new float[] {smallRadius, smallRadius, smallRadius, smallRadius, smallRadius,
                            smallRadius, smallRadius, smallRadius};
            roundCorners =
                    new float[] {radius, radius, radius, radius, radius, radius, radius, radius};
            // Rounds both top corners, for the first segment of a vertical column.
            topCorners =
                    new float[] {radius, radius, radius, radius, smallRadius, smallRadius,
                            smallRadius, smallRadius};

            bottomCorners =
                    new float[] {smallRadius, smallRadius, smallRadius, smallRadius, radius, radius,
                            radius, radius};
        }

        private float[] corners;
        /**
         * -1 makes the first selectCorners call always compute.
         */
        private int childCount = -1;
        private int position = -1;

        private void selectCorners(int childCount, int position) {
            // Recomputes only when count or position differs from the last call, so the two calls
            // per child in styleButton share one result.
            if (this.childCount != childCount || this.position != position) {
                this.childCount = childCount;
                this.position = position;

                // A lone child is rounded on all corners; otherwise first and last depend on
                // orientation and middle ones are near square. Three horizontal children get
                // left-end, square and right-end corners.
                if (this.childCount == 1) {
                    corners = roundCorners;
                } else if (this.position == 0) {
                    corners = getOrientation() == LinearLayout.HORIZONTAL ? leftEndCorners : topCorners;
                } else if (this.position == this.childCount - 1) {
                    corners =
                            getOrientation() == LinearLayout.HORIZONTAL ? rightEndCorners : bottomCorners;
                } else {
                    corners = squareCorners;
                }
            }
        }

        private int indexOfView(View child) {
            return indexOfChild(child);
        }

        private int childCount() {
            return getChildCount();
        }

        public int checkedResId() {
            return checkedRes;
        }

        public float[] cornersFor(View child) {
            selectCorners(childCount(), indexOfView(child));
            return corners;
        }

        public int defaultResId() {
            return defaultRes;
        }
    }

    @SuppressWarnings("deprecation")
    private void styleButton(View child) {
        int checked = cornerHelper.checkedResId();
        int unchecked = cornerHelper.defaultResId();

        // ColorStateList uses the first matching row: pressed text is gray whatever the checked
        // state; otherwise unchecked text shows the tint and checked text the checkedTextColor.
        int[][] states = new int[][] {
                new int[] {android.R.attr.state_pressed},
                new int[] {-android.R.attr.state_pressed, -android.R.attr.state_checked},
                new int[] {-android.R.attr.state_pressed, android.R.attr.state_checked},};

        int[] colors = new int[] {Color.GRAY, tintColor, checkedTextColor};

        // Each child must be a Button, which a RadioButton is; any other view throws
        // ClassCastException here.
        ColorStateList colorList = new ColorStateList(states, colors);
        ((Button) child).setTextColor(colorList);

        // mutate() gives these drawables their own state, so the colors set below do not change
        // other users of the same resources.
        Drawable checkedDrawable = resources.getDrawable(checked).mutate();
        Drawable uncheckedDrawable = resources.getDrawable(unchecked).mutate();

        // Skipped when isInEditMode(). The casts require both drawable resources to inflate as
        // GradientDrawable; the checked one is filled and stroked with the tint, the unchecked one
        // only stroked, keeping its own fill.
        if (!isInEditMode()) {
            ((GradientDrawable) checkedDrawable).setColor(tintColor);
            ((GradientDrawable) checkedDrawable).setStroke(borderWidth, tintColor);
            ((GradientDrawable) uncheckedDrawable).setStroke(borderWidth, tintColor);
            ((GradientDrawable) checkedDrawable).setCornerRadii(cornerHelper.cornersFor(child));
            ((GradientDrawable) uncheckedDrawable).setCornerRadii(cornerHelper.cornersFor(child));

            StateListDrawable stateListDrawable = new StateListDrawable();
            // States are matched in order, and each child matches exactly one of these two
            // entries.
            stateListDrawable.addState(new int[] {-android.R.attr.state_checked}, uncheckedDrawable);
            stateListDrawable.addState(new int[] {android.R.attr.state_checked}, checkedDrawable);
            child.setBackgroundDrawable(stateListDrawable);
        }
    }

    public void refreshChildren() {
        // Counts the direct children, each of which is styled.
        int count = super.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            styleButton(child);
            // The last child keeps its layout params, so only the joins between segments overlap.
            if (i == count - 1)
                break;
            LayoutParams originalParams = (LayoutParams) child.getLayoutParams();
            // Rebuilt from width, height and weight only, so repeated calls set the margin to
            // −borderWidth again instead of adding to it; other margins and gravity from XML are
            // dropped.
            LayoutParams params =
                    new LayoutParams(originalParams.width, originalParams.height, originalParams.weight);
            if (getOrientation() == LinearLayout.HORIZONTAL) {
                // A negative trailing margin pulls the next segment back by borderWidth, so with a
                // 2 px border adjacent strokes overlap into one 2 px line instead of 4 px.
                params.setMargins(0, 0, -borderWidth, 0);
            } else {
                params.setMargins(0, 0, 0, -borderWidth);
            }
            child.setLayoutParams(params);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children declared in XML are present only after inflation, so they are styled here.
        refreshChildren();
    }

    public void setTintColor(int color) {
        this.tintColor = color;
        // Rebuilds every child's colors and drawables so the new tint reaches text, strokes and
        // checked fills.
        refreshChildren();
    }
}
