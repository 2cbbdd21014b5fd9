/*
 * Binds ProgressState items into note rows, with the listener fixed at construction and passed to
 * each row before its data is bound.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.ProgressState;
import com.belrefen.tiku.view.NoteItemView;
import com.belrefen.util.ui.listener.CalendarListener;

import java.util.List;

public class NoteListAdapter extends BaseListAdapter<ProgressState> {

    private CalendarListener uiEventListener;

    public NoteListAdapter(List<ProgressState> items, CalendarListener listener) {
        super(items);
        this.uiEventListener = listener;
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.tk_item_note;
    }

    @Override
    protected void bindView(View view, int position) {
        NoteItemView note = (NoteItemView) view;
        // Set on each bind because a recycled row may have been created for another position.
        note.setUIEventListener(uiEventListener);
        note.bindData(items.get(position), position);
    }

}
