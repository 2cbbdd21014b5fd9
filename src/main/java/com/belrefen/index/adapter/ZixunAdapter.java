/*
 * All binding is left to SimpleListAdapter; this class only fixes the element type and the row
 * layout.
 */
package com.belrefen.index.adapter;

import com.belrefen.common.adapter.SimpleListAdapter;
import com.belrefen.index.model.ZixunItem;
import com.ixberix.tiku.yhzp.R;

import java.util.List;

/**
 * Rows of the article list, each a ZixunListItemGroup.
 */
public class ZixunAdapter extends SimpleListAdapter<ZixunItem> {

    public ZixunAdapter(List<ZixunItem> items) {
        super(items, R.layout.zixun_item);
    }
}
