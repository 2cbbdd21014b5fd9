/*
 * Base activity that ties teardown and the back key to the content fragment. onDestroy runs the
 * subclass's onRelease, then the host's onRelease, and only then the platform's own destroy.
 * onBackPressed asks the host first and falls back to the default when there is no host.
 */
package com.belrefen.common.framework;

import android.support.v4.app.FragmentActivity;

/**
 * 所有Activity的基类
 * <p/>
 * 持有页面ID与内容fragment,后退键先交给内容fragment处理
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    // 页面ID,由子类从Intent的"KEY"取得
    protected short pageCode;

    // 内容fragment
    protected FragmentHost fragmentHost;

    /**
     * 释放资源,Activity销毁时调用一次
     */
    protected void onRelease() {
    }

    @Override
    protected void onDestroy() {
        onRelease();
        // 内容fragment随宿主结束释放其请求与计时
        if (fragmentHost != null) {
            fragmentHost.onRelease();
        }
        super.onDestroy();
    }

    /**
     * 后退键:内容fragment的interceptBack返回false时表示已处理
     */
    @Override
    public void onBackPressed() {
        if (fragmentHost != null && !fragmentHost.interceptBack()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度(px),取不到时为0
     */
    public int getStatusBarHeight() {
        // The system dimen is looked up by name; getIdentifier returns 0 when it does not exist,
        // which is why a non-positive id yields 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
