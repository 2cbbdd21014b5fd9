package com.belrefen.tiku.fragment;

import android.support.v4.app.FragmentActivity;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.util.ui.listener.CalendarListener;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Hosts one question-bank screen as TikuActivity does, and keeps the events it sends to its host. */
public class TikuHost extends FragmentActivity implements CalendarListener {

    final List<Short> events = new ArrayList<>();

    @Override
    public void onEvent(short code, Object... params) {
        events.add(code);
    }

    static TikuHost show(BaseFragment fragment) {
        TikuHost host = Robolectric.buildActivity(TikuHost.class).setup().get();
        fragment.setUiListener(host);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }
}
