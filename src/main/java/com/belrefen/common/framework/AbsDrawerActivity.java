/*
 * Sets up an activity with a side drawer: it reads a page code from the intent, then places a
 * required slider fragment and an optional content fragment into their containers. After the
 * activity is recreated, the fragments already in place are reused instead of being built again. A
 * content fragment that implements FragmentHost is stored in fragmentHost, and it gets this
 * activity as its CalendarListener when the activity implements that interface.
 */
package com.belrefen.common.framework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;

import com.belrefen.common.R;
import com.belrefen.util.ui.listener.CalendarListener;

/**
 * 侧拉抽屉视图
 * <p/>
 * 适用于在xml中布局
 */
public abstract class AbsDrawerActivity extends BaseFragmentActivity {

    // 拉菜单视图
    protected DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abs_drawer);
        // findViewById only finds the drawer after setContentView has inflated the layout.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        Intent intent = getIntent();
        // Falls back to 0 when the extra is missing, and loadContent then receives 0.
        pageCode = intent.getShortExtra("KEY", (short) 0);

        // pageCode must be set first, because setupDrawer passes it to loadContent.
        setupDrawer();
    }

    private void setupDrawer() {
        Fragment restoredSlider = getSupportFragmentManager().findFragmentById(R.id.drawerSlider);
        // A restore is detected from the slider alone; in that case the content is only looked up
        // in its container and is not rebuilt.
        boolean restored = restoredSlider != null;
        Fragment slider = restored ? restoredSlider : loadSlider();
        Fragment fl = restored ? getSupportFragmentManager().findFragmentById(R.id.drawerContainer) : loadContent(pageCode);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (slider == null) {
            throw new IllegalArgumentException("The return value of function loadSlider must not be null.");
        }

        // Restored fragments are already attached, so adding them again would duplicate them.
        if (!restored) {
            ft.add(R.id.drawerSlider, slider);
        }

        if (null != fl) {
            if (!restored) {
                ft.add(R.id.drawerContainer, fl);
            }

            if (fl instanceof FragmentHost) {
                fragmentHost = (FragmentHost) fl;

                if (this instanceof CalendarListener) {
                    fragmentHost.setUiListener((CalendarListener) this);
                }
            }
        }
        ft.commit();
    }

    /**
     * 加载侧拉菜单对象,由子类实现
     * 不可为空
     *
     * @return Fragment对象
     */
    protected abstract Fragment loadSlider();

    /**
     * 加载内容对象,由子类实现
     * 可为空,通过pageCode返回Fragment
     *
     * @param pageCode 页面ID
     * @return Fragment对象 或 null
     */
    protected abstract Fragment loadContent(int pageCode);
}
