package com.belrefen.common.framework;

import com.belrefen.util.ui.listener.CalendarListener;

/**
 * 宿主与fragment之间的接口
 */
interface FragmentHost {

    /**
     * 设置对宿主的监听器
     * @param listener 回调接口
     */
    void setUiListener(CalendarListener listener);

    /**
     * 按下后退键时的提示
     * @return true 展示提示
     */
    boolean interceptBack();

    /**
     * 释放资源,宿主结束时调用
     */
    void onRelease();
}
