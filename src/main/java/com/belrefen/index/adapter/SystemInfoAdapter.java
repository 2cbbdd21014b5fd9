/*
 * Supplies one layout for every row and lets the inflated SystemListItemGroup fill itself from the
 * SystemItem at that position.
 */
package com.belrefen.index.adapter;

import android.view.View;

import com.belrefen.index.model.SystemItem;
import com.belrefen.index.view.SystemListItemGroup;
import com.belrefen.common.adapter.BaseListAdapter;
import com.ixberix.tiku.yhzp.R;

import java.util.List;

/**
 * Rows of the system message list, each a SystemListItemGroup.
 */
public class SystemInfoAdapter extends BaseListAdapter<SystemItem> {

    public SystemInfoAdapter(List<SystemItem> items) {
        super(items);
    }

    @Override
    protected int getLayoutId(int position) {
        // The cast in bindView holds only while this layout's root is a SystemListItemGroup.
        return R.layout.sys_item_info;
    }

    @Override
    protected void bindView(View convertView, int position) {
        ((SystemListItemGroup) convertView).bindData(items.get(position), position);
    }
}
