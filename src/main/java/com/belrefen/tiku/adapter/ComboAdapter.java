/*
 * Binds Statistics items into history-paper rows, handing each row the listener set on the
 * adapter.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Statistics;
import com.belrefen.tiku.view.HistoryPaperItemView;
import com.belrefen.util.ui.listener.CalendarListener;

public class ComboAdapter extends BaseListAdapter<Statistics> {

    /**
     * Read at bind time, so rows bound after setUIEventListener get the new listener while rows
     * already shown keep the old one until rebound.
     */
    private CalendarListener uiEventListener;

    @Override
    protected int getLayoutId(int position) {
        return R.layout.tk_item_history_paper;
    }

    @Override
    protected void bindView(View view, int position) {
        HistoryPaperItemView history = (HistoryPaperItemView) view;
        history.setUIEventListener(uiEventListener);
        history.bindData(items.get(position), position);
    }

    public void setUIEventListener(CalendarListener listener) {
        this.uiEventListener = listener;
    }

}
