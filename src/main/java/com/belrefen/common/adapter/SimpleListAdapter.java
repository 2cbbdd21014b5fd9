/*
 * A concrete list adapter that inflates one fixed layout for every row and lets the row view
 * display itself. Each row root must be an AbsLinearLayout, and bindView passes it the current
 * listener, whether it is the last row, and the item with its position.
 */
package com.belrefen.common.adapter;

import android.view.View;

import com.belrefen.util.ui.listener.CalendarListener;
import com.belrefen.util.ui.view.AbsLinearLayout;

import java.util.List;

public class SimpleListAdapter<E> extends BaseListAdapter<E> {
    private int layoutId;
    private CalendarListener listener;

    public SimpleListAdapter(List<E> items, int layoutId) {
        super(items);
        this.layoutId = layoutId;
    }

    @Override
    protected int getLayoutId(int position) {
        return layoutId;
    }

    @Override
    protected void bindView(View convertView, int position) {
        // A layout whose root is not an AbsLinearLayout fails here with a ClassCastException.
        AbsLinearLayout container = (AbsLinearLayout) convertView;
        // Rows bound before setListener is called keep a null listener until they are bound again.
        container.setUIEventListener(listener);
        // Only the final index is flagged; with 4 items, only position 3 gets true.
        container.setLast(position == items.size() - 1);
        container.bindData(items.get(position), position);
    }

    public void setListener(CalendarListener listener) {
        this.listener = listener;
    }
}
