/*
 * Bottom tab bar with three fixed tabs, whose ids, label strings and normal and selected icons
 * come from parallel static arrays indexed 0 to 2. On its first layout it finds each tab's label
 * and icon, plus a tag view inside the third tab, registers itself as click listener and selects
 * tab 0. A click recolours the tabs and reports the 1-based tab number to the ControlListener,
 * while setSelectedTab only recolours. Both paths show the tag view while AppState's loading flag
 * is set and hide it otherwise.
 */
package com.belrefen.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.util.AppState;
import com.belrefen.util.ui.listener.ControlListener;
import com.ixberix.tiku.yhzp.R;

/**
 * 底部导航布局
 */
public final class CategoryBarLayout extends LinearLayout implements View.OnClickListener {

    // ---- 图片控件 ----
    private ImageView[] icons;
    // 选中文字的颜色
    private static int selectedColor = 0xFFFEA293;
    // TextView数据
    private TextView[] labels;

    // 图片，选中状态
    private static final int[] selectedIcons = new int[] { R.drawable.option_ic_bar_home_hl,
            R.drawable.option_ic_bar_zhibo_hl, R.drawable.option_ic_bar_mine_hl };
    // 图片 默认显示 --- 默认状态 ---
    private static final int[] normalIcons = new int[] { R.drawable.option_ic_bar_home_nm,
            R.drawable.option_ic_bar_zhibo_nm, R.drawable.option_ic_bar_mine_nm };

    private static final int[] tabIds = { R.id.rl_op_home, R.id.rl_op_zixun, R.id.rl_op_mine };

    private static final int[] tabLabels = { R.string.option_home, R.string.od_zhibo, R.string.option_mine };

    // 监听切换下的所有动作,由外部传递进来监听
    private ControlListener eventListener;

    // 是否为第一次布局
    private boolean firstLayout = true;

    // ---- 页标签 ---
    private View tagView;

    public CategoryBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        labels = new TextView[3];
        icons = new ImageView[3];
        // This overwrites the static colour, so every bar shares the colour loaded by the most
        // recently constructed one.
        selectedColor = getContext().getResources().getColor(cn.udesk.R.color.app_main_color);
    }

    /**
     * 设置当前选中的按钮
     */
    public final void setSelectedTab(int position) {
        // Needs the first onLayout to have filled the label and icon arrays. A position outside 0
        // to 2 leaves every tab in its normal state.
        for (int i = 0; i < 3; ++i) {
            if (i == position) {
                labels[i].setTextColor(selectedColor);
                icons[i].setImageResource(selectedIcons[i]);
            } else {
                icons[i].setImageResource(normalIcons[i]);
                labels[i].setTextColor(0xFF686868);
            }
        }
        // 根据状态显示页标签圆点
        if (AppState.getInstance().loading && tagView != null) {
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }
    }

    /*
      点击其中一个导航按钮
    */
    @Override
    public final void onClick(View v) {
        for (int i = 0; i < 3; ++i) {
            // Matches the clicked view against tabIds. The listener gets i + 1, so the first tab
            // is reported as 1, not 0.
            if (tabIds[i] == v.getId()) {
                labels[i].setTextColor(selectedColor);
                icons[i].setImageResource(selectedIcons[i]);
                if (eventListener != null) {
                    eventListener.onControlEvent(this, i + 1);
                }
            } else {
                icons[i].setImageResource(normalIcons[i]);
                labels[i].setTextColor(0xFF686868);
            }
        }
        // 根据状态显示页标签圆点
        if (AppState.getInstance().loading && tagView != null) {
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }
    }

    /**
     * 第一次布局时初始化所有导航栏的标题、图标和点击事件
     */
    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs once. The flag is cleared after the first pass, so later layouts keep the listeners
        // and the current selection.
        if (firstLayout) {
            View view;
            for (int i = 0; i < 3; i++) {
                // Each tab container is expected to hold children with ids tv_label and iv_icon.
                view = findViewById(tabIds[i]);

                labels[i] = (TextView) view.findViewById(R.id.tv_label);
                labels[i].setText(tabLabels[i]);
                labels[i].setTextColor(0xFF686868);

                icons[i] = (ImageView) view.findViewById(R.id.iv_icon);
                icons[i].setImageResource(normalIcons[i]);

                // ---- 设置页标签 ----
                if (i == 2) {
                    tagView = view.findViewById(R.id.vw_tag);
                }
                view.setOnClickListener(this);
            }
            // Selects the first tab without notifying the listener, because only onClick calls it.
            setSelectedTab(0);
        }

        firstLayout = false;

    }

    /**
     * 外部类设置事件的监听
     */
    public final void setEventListener(ControlListener eventListener) {
        this.eventListener = eventListener;
    }
}
