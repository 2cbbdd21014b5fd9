/*
 * Binds Question items into record rows, passing each row its question and position with no other
 * state.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.view.RecordItemView;

public class RecordItemAdapter extends BaseListAdapter<Question> {

    @Override
    protected int getLayoutId(int position) {
        return R.layout.tk_item_record;
    }

    @Override
    protected void bindView(View view, int position) {
        // The layout root must be a RecordItemView for this cast to succeed.
        RecordItemView i = (RecordItemView) view;
        i.bindData(items.get(position), position);
    }

}
