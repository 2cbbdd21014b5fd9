package com.belrefen.common.framework;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.R;

public abstract class TitleBarFragment extends BaseFragment implements View.OnClickListener {


    /**
     * return value can't be null
     *
     * @return button view object
     */
    protected final View createIconButton(Drawable drawable) {
        // The button is added to titleLayout, so this must run after onCreateView.
        return TitleButtons.createIconButton(activity, titleLayout, drawable);
    }

    /**
     * return value can't be null
     *
     * @param res drawable resource
     * @return button view object
     */
    protected final View createIconButton(@DrawableRes int res) {
        return createIconButton(getResources().getDrawable(res));
    }


    /**
     * return value can't be null
     *
     * @param res string resource
     * @return text view object
     */
    protected final View createTextButton(int res) {
        return createTextButton(getString(res));
    }

    /**
     * return value can't be null
     *
     * @param text String object
     * @return text view object
     */
    protected final View createTextButton(String text) {
        return TitleButtons.createTextButton(activity, titleLayout, text);
    }

    /**
     * create back button (drawable R.drawable.back), ID will be R.id.gen_btn_topleft
     *
     * @return back button view object
     */
    protected final View createBackButton() {
        View backButton = createIconButton(R.drawable.back);
        backButton.setOnClickListener(this);
        return backButton;
    }

    /**
     * set title text
     *
     * @param res string resource
     */
    protected final void setTitle(int res) {
        setTitle(getString(res));
    }

    /**
     * set title text
     *
     * @param textString string object
     */
    protected final void setTitle(String textString) {
        // titleLayout is only set in onCreateView, so setTitle called earlier throws a
        // NullPointerException.
        titleText=(TextView)titleLayout.findViewById(R.id.titleText);
        titleText.setText(textString);
    }

    protected TextView titleText;
    protected RelativeLayout titleLayout;
    protected View titleBar;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titleBar = inflater.inflate(R.layout.gen_fm_title, container, false);
        titleLayout = (RelativeLayout) titleBar.findViewById(R.id.titleLayout);
        // 状态栏半透明是透明的 为了解决空间冲突 4.4以上设备 设置标题栏padding为状态栏的高度 为了适应状态栏隐藏状态 高度为标题栏高度+状态栏的高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            // The title bar grows by the status bar height, and the padding below pushes its
            // content under that strip. For example, 48 plus 24 gives 72 pixels, with a 24 pixel
            // top padding.
            params.height= (int) getResources().getDimension(R.dimen.gen_height_titlebar)+getStatusBarHeight();
            titleLayout.setLayoutParams(params);
            titleLayout.setPadding(0,getStatusBarHeight(),0,0);
        }
        int id = getLayoutId();
        if (0 != id) {
            // The subclass layout is attached directly into the container view, so the inflated
            // root is not the returned view.
            inflater.inflate(id, (ViewGroup) titleBar.findViewById(R.id.container), true);
        }
        // This runs before the view is returned, so subclasses can look up child views here.
        onViewReady();
        return titleBar;
    }

    @Override
    protected int getLayoutId(){
        // The default of 0 gives a title bar with no body layout.
        return 0;
    };

    /**
     * fragment view is ready
     */
    public void onViewReady() {
    }
}
