/*
 * Shows Chapter2 items as grid cells, each bound by TestingGridItemView with its item and
 * position.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Chapter2;
import com.belrefen.tiku.view.TestingGridItemView;

import java.util.List;

public class TestingGridAdapter extends BaseListAdapter<Chapter2> {

    public TestingGridAdapter(List<Chapter2> items) {
        super(items);
    }

    @Override
    protected int getLayoutId(int type) {
        return R.layout.tk_item_testing_grid;
    }

    @Override
    protected void bindView(View v, int position) {
        // The root of tk_item_testing_grid must be a TestingGridItemView for this cast.
        TestingGridItemView view = (TestingGridItemView) v;
        view.bindData(items.get(position), position);
    }

}
