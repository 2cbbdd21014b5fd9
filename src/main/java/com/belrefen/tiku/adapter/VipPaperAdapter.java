/*
 * Lists Paper items through VipPaperItemView rows, handing each row the ControlListener given at
 * construction so the row's controls report back to the caller.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Paper;
import com.belrefen.tiku.view.VipPaperItemView;
import com.belrefen.util.ui.listener.ControlListener;

import java.util.List;

public class VipPaperAdapter extends BaseListAdapter<Paper> {
    public VipPaperAdapter(List<Paper> items, ControlListener listener) {
    	super(items);
    	// Assigned after super(items), so the field is set only once the base constructor has
    	// returned; bindView reads it on every bind.
    	this.listener = listener;
	}

	@Override
    protected int getLayoutId(int type) {
        return R.layout.item_vip_paper;
    }

    @Override
    protected void bindView(View v, int position) {
        VipPaperItemView item = (VipPaperItemView) v;
		// The same listener is passed to every row on each bind, so a recycled row keeps reporting
		// to it.
		item.setListener(listener);
		item.bindData(items.get(position), position);
    }


	private ControlListener listener;
}
