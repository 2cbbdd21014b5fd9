/*
 * Base fragment that inflates the layout named by getLayoutId and keeps its host activity between
 * onAttach and onDestroy. It also creates the toaster on attach and calls onInit once the host
 * activity is created. It reports page start and end to analytics on resume and pause, and
 * forwards event codes to the listener that a host sets through setUiListener.
 */
package com.belrefen.common.framework;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrefen.common.stat.ToastUtil;
import com.belrefen.common.ui.LoadingDialog;
import com.belrefen.util.ui.listener.CalendarListener;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment implements FragmentHost {

    protected Activity activity;

    /**
     * Evaluated for each instance, so the page name sent to analytics is the concrete subclass's
     * simple name.
     */
    private String tag=getClass().getSimpleName();

    /**
     * FG宿主活动监听器,适用于子类
     */
    protected CalendarListener listener;

    /**
     * 轻提示
     */
    protected ToastUtil toaster;

    /**
     * 加载进度对话框
     */
    protected LoadingDialog loadingDialog;

    /**
     * 功能加载完毕.子类实现
     */
    public void onInit() {
    }

    /**
     * 显示短轻提示.在主线程直接调用.
     *
     * @param resId 资源ID
     */
    protected final void showToast(int resId) {
        // toaster is created in onAttach, so both showToast overloads work only after the fragment
        // is attached.
        toaster.showToast(resId);
    }

    @Override
    public final void setUiListener(CalendarListener listener) {
        this.listener = listener;
    }

    /**
     * 显示短轻提示.在主线程直接调用.
     *
     * @param msg 提示信息
     */
    protected final void showToast(String msg) {
        toaster.showToast(msg);
    }


    /**
     * 发送消息给宿主
     *
     * @param code 编码-{AM,PM,VP,PP...}<i>参照ids.xml</i>
     */
    public final void notifyActivity(short code) {
        // Codes are dropped silently when no host has set a listener.
        if (null != listener) {
            listener.onEvent(code);
        }
    }

    /**
     * 宿主向fragment分发后退事件.默认为true 不销毁
     *
     * @return true为不销毁 false为数据销毁并还原到初始状态
     */
    public boolean interceptBack() {
        return true;
    }

    /**
     * 获得布局资源ID.在onCreateView()回调中填充该资源到容器
     * 默认:宿主视图添加该ID对应的布局
     *
     * @return 布局资源
     */
    @LayoutRes
    protected abstract int getLayoutId();

    @Override
    public void onRelease() {
    }

    /**
     * 显示进度
     */
    protected final void showLoading2() {
        // Each call replaces the stored dialog, so dismissLoading reaches only the most recent
        // one.
        loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "Dialog");
    }

    /**
     * 取消进度显示
     */
    protected final void dismissLoading() {
        // A dialog whose show transaction is still pending is dismissed as well; one whose host
        // has gone has no fragment manager left and is only forgotten.
        if (loadingDialog != null) {
            if (loadingDialog.getFragmentManager() != null) {
                loadingDialog.dismissAllowingStateLoss();
            }
            loadingDialog = null;
        }
    }

    /**
     * 内容视图
     */
    protected View contentView;


    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so onInit can rely on contentView already being inflated.
        onInit();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        toaster = new ToastUtil(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        // A layout id of 0 leaves contentView unchanged, null the first time, so the fragment has
        // no view.
        if (0 != layoutId) {
            contentView = inflater.inflate(layoutId, container, false);
        }
        return contentView;
    }

    /**
     * 结束宿主活动
     */
    protected final void finishActivity() {
        if (null != activity) {
            activity.finish();
        }
    }



    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cleared so that finishActivity does nothing once the fragment is destroyed.
        activity = null;
    }

    public int getStatusBarHeight() {
        // Looks up the platform dimension by name; 0 is returned when it is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume under the same tag, so each visible period is
        // reported as a single page.
        MobclickAgent.onPageEnd(tag);
    }
}
