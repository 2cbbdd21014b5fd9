/*
 * Shows chapters as rows in the select layout, binding each row to the chapter at its position
 * with no other state.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Chapter;
import com.belrefen.tiku.view.FreeComboSelectIcidItemView;

import java.util.List;

public class FreeComboIcidAdapter extends BaseListAdapter<Chapter> {

    public FreeComboIcidAdapter(List<Chapter> items) {
        super(items);
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.tk_item_fc_select_icid;
    }

    @Override
    protected void bindView(View view, int position) {
        // The inflated layout's root must be a FreeComboSelectIcidItemView for this cast to
        // succeed.
        FreeComboSelectIcidItemView item = (FreeComboSelectIcidItemView) view;
        item.bindData(items.get(position), position);
    }

}
