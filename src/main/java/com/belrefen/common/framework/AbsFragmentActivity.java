package com.belrefen.common.framework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.belrefen.util.ui.listener.CalendarListener;

/**
 * Activity
 * <p/>
 * <br>
 * 作用于AndroidManifest.xml中配置的Activity
 */
public abstract class AbsFragmentActivity extends BaseFragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing "KEY" extra yields page code 0.
        pageCode = intent.getShortExtra("KEY", (short) 0);

        addContentFragment();
    }

    private void addContentFragment() {
        // loadContent runs on a restore too, for what subclasses set up there; the restored
        // fragment then stays in place of the new one.
        Fragment fl = loadContent(pageCode);
        Fragment restored = getSupportFragmentManager().findFragmentById(android.R.id.content);

        if (null != fl) {
            if (null != restored) {
                fl = restored;
            } else {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // The fragment fills the window content root, so no setContentView call is needed.
                ft.add(android.R.id.content, fl);
                ft.commit();
            }

            if (fl instanceof FragmentHost) {
                fragmentHost = (FragmentHost) fl;

                if (this instanceof CalendarListener) {
                    fragmentHost.setUiListener((CalendarListener) this);
                }
            }

        } else {
            // A null content fragment closes the activity at once, since it would otherwise show
            // an empty window.
            finish();
        }
    }

    /**
     * 加载内容对象,由子类实现
     * 可为空,通过pageCode返回Fragment
     *
     * @param pageCode 页面ID
     * @return Fragment对象 或 null
     */
    protected abstract Fragment loadContent(short pageCode);


}
