/*
 * Binds PaperInfo items into PaperCellGroup rows, telling each row the total item count as well as
 * its own item and position.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.PaperInfo;
import com.belrefen.tiku.view.PaperCellGroup;
import com.belrefen.util.ui.listener.CalendarListener;

import java.util.List;

public final class MockListAdapter extends BaseListAdapter<PaperInfo> {

    private CalendarListener uiEventListener;

    public MockListAdapter(List<PaperInfo> items) {
        super(items);
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.item_tk_mocklist;
    }

    @Override
    protected void bindView(View view, int position) {
        PaperCellGroup g = (PaperCellGroup) view;
        // Each row is told the full list size before its item is bound; with ten papers every row
        // gets 10.
        g.setCount(items.size());
        g.bindData(items.get(position), position);
        // The listener is attached after binding, on every bind, so recycled rows pick up the
        // current listener.
        g.setUIEventListener(uiEventListener);
    }

    public void setUIEventListener(CalendarListener listener) {
        uiEventListener = listener;
    }
}
