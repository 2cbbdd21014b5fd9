/*
 * Banner carousel that puts a ViewPager filling the view under a row of dot indicators along the
 * bottom, and can advance pages on its own. setAdapter resets the pager and dots, adds one dot per
 * page when there are at least two, and starts auto-rolling unless circulation is set.
 * Auto-rolling posts this view as a Runnable every 3000 ms, and each run moves the pager one page
 * forward and reposts itself. The autoRolling flag records that a callback is pending, so
 * startRoll does not post a second one; touches and detaching pause it.
 */
package com.belrefen.home.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrefen.common.stat.CommonUtils;
import com.belrefen.home.adapter.BasePagerAdapter;

public class ADBarView extends RelativeLayout implements ViewPager.OnPageChangeListener, Runnable {

    private Context context;
    private ViewPager pager;
    private LinearLayout indicatorLayout;
    private BasePagerAdapter adapter;
    // 底部的指示点的颜色
    private int dotTransferredColor = 0xFF63A3E8, dotFocusedColor = 0x77FFFFFF, pageCount;
    /**
     * True while a run callback is scheduled; canAutoRoll checks it so a second startRoll does not
     * queue a parallel callback.
     */
    private boolean autoRolling;
    /**
     * When true, setAdapter and the end of a touch do not start auto-rolling.
     */
    private boolean circulation = false;

    /**
     * Kept so the listener can be passed to the pager, which is the view that actually receives
     * the touches.
     */
    private OnTouchListener touchListener;

    /**
     * Each dot gets its own GradientDrawable so onPageSelected can recolor one dot without
     * changing the others; the selected dot uses dotTransferredColor.
     */
    private ImageView createDot(boolean isFocused) {
        ImageView img = new ImageView(context);
        GradientDrawable dr = new GradientDrawable();
        dr.setShape(GradientDrawable.OVAL);
        dr.setColor(isFocused ? dotTransferredColor : dotFocusedColor);
        img.setImageDrawable(dr);
        return img;
    }

    /**
     * 添加指示点
     */
    private void addDots(int selectedPosition) {
        int pos = selectedPosition;
        // An out-of-range selection falls back to the first dot.
        if (pos < 0 || pos >= pageCount) {
            pos = 0;
        }
        for (int i = 0; i < pageCount; i++) {
            ImageView dot = createDot(i == pos);
            // Each dot is 8 dp with 4 dp margins on both sides, so neighboring dots are 8 dp
            // apart.
            int size = CommonUtils.dp2px(context, 8);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = CommonUtils.dp2px(context, 4);
            indicatorLayout.addView(dot, lp);
        }
    }

    public ADBarView(Context context) {
        super(context);
        init(context);
    }

    public ADBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ADBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        pager = new ViewPager(context);
        if (touchListener != null)
            pager.setOnTouchListener(touchListener);
        pager.setOnPageChangeListener(this);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(pager, lp);

        indicatorLayout = new LinearLayout(context);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = CommonUtils.dp2px(this.context, 10);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(indicatorLayout, lp);
    }

    private boolean canAutoRoll() {
        // Needs more than one item, so a single page never auto-rolls.
        return !autoRolling && getAdapter() != null && getAdapter().getItemCount() > 1;
    }

    /**
     * 清除适配器和指示点
     */
    public void reset() {
        // Clearing the dots and pageCount here keeps setAdapter from appending new dots to an old
        // row.
        adapter = null;
        pager.setAdapter(null);
        indicatorLayout.removeAllViews();
        pageCount = 0;
    }

    /**
     * 开始轮播
     */
    public void startRoll() {
        if (canAutoRoll()) {
            autoRolling = true;
            postDelayed(this, 3000);
        }
    }

    public void stopRoll() {
        if (autoRolling) {
            autoRolling = false;
            removeCallbacks(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Down or move pauses rolling, and up or cancel resumes it, so the banner does not change
        // page under the user's finger.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                stopRoll();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!circulation) {
                    startRoll();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public BasePagerAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending callback so it does not keep firing after the view leaves the
        // window.
        stopRoll();
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int j = 0; j < pageCount; j++) {
            ImageView dot = (ImageView) indicatorLayout.getChildAt(j);
            GradientDrawable dr = (GradientDrawable) dot.getDrawable();
            // The position modulo pageCount maps a pager position to a dot; for example, position
            // 7 with 3 pages lights dot 1.
            dr.setColor(position % pageCount == j ? dotTransferredColor : dotFocusedColor);
        }
    }

    @Override
    public void run() {
        // With no adapter the run ends without reposting itself.
        if (pager.getAdapter() == null) {
            return;
        }
        int index = pager.getCurrentItem();
        // Moves one page past the current one; whether it wraps depends on the adapter's page
        // count.
        pager.setCurrentItem(++index);
        postDelayed(this, 3000);
    }

    /**
     * 设置适配器
     */
    public void setAdapter(BasePagerAdapter adapter) {
        // reset and stopRoll clear the old dots and any pending callback before the new adapter is
        // installed.
        reset();
        stopRoll();
        this.adapter = adapter;
        pager.setAdapter(adapter);
        if (touchListener != null)
            pager.setOnTouchListener(touchListener);
        if (adapter != null) {
            pageCount = adapter.getItemCount();
            if (pageCount > 1) {
                addDots(0);
            }
            if (!circulation) {
                // Removes any leftover callback before startRoll posts a fresh one.
                removeCallbacks(ADBarView.this);
                startRoll();
            }
        }
    }

    /**
     * 设置是否循环滚动，默认非循环滚动
     */
    public void setIsCirculationRoll(boolean isCirculation) {
        circulation = isCirculation;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Stores the listener instead of applying it to this view; it is applied to the inner
        // pager here and again in setAdapter.
        touchListener = l;
        if (pager != null)
            pager.setOnTouchListener(l);
    }
}
