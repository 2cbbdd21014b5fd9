/*
 * Resizes an activity's first content child when the visible window area shrinks, so inputs at the
 * bottom stay above the soft keyboard. assistActivity builds an instance that registers a
 * global-layout listener on that child. On each layout pass the listener compares the visible
 * frame's bottom with the last one seen; on a change it rewrites the child's height and requests
 * layout.
 */
package com.belrefen.util.screen;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 帮助解决软键盘弹出时底部的输入框显示问题
 */
public class SoftInputAdjuster {

    // 正常的界面布局
    private View contentView;
    // 实际显示界面的布局参数
    private FrameLayout.LayoutParams contentLayoutParams;
    // 上次显示的高度
    private int lastVisibleHeight;

    private SoftInputAdjuster(Activity activity) {
        // Needs setContentView to have run first; before that the content FrameLayout has no child
        // to adjust.
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);

        // 全局的高度监听
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // 实现监听
            @Override
            public void onGlobalLayout() {
                adjustForKeyboard();
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        // The cast holds because the parent is the android.R.id.content FrameLayout.
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    // 调整显示
    private void adjustForKeyboard() {
        int visibleHeight = getVisibleBottom();
        if (visibleHeight != lastVisibleHeight) {
            int screenHeight = contentView.getRootView().getHeight();
            int offset = screenHeight - visibleHeight;
            // A shrink of more than a quarter of the root height counts as the keyboard. For
            // example, root 2000 and visible bottom 1200 give an offset of 800 > 500, so the
            // height becomes 1200. Smaller gaps restore the full height.
            if (offset > (screenHeight / 4)) {
                contentLayoutParams.height = screenHeight - offset;
            } else {
                contentLayoutParams.height = screenHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    /**
     * 帮助 activity 锚固显示，必须在 contentView 加载后执行，即 setContentView 之后
     *
     * @param activity 需要调整的界面
     */
    public static void assistActivity(Activity activity) {
        // No reference is returned; the listener registered in the constructor keeps the instance
        // reachable.
        new SoftInputAdjuster(activity);
    }

    /**
     * 获取控件容器 contentView 显示区域的底部位置
     */
    private int getVisibleBottom() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }
}
