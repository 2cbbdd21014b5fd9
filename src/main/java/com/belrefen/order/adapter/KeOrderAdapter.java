/*
 * Fills a list with course orders. Every row uses the same pay_ke_item_view layout, and each
 * OrderKeItemView row gets the shared CalendarListener and the OrderInfo at its position, so row
 * events reach the screen that built the adapter.
 */
package com.belrefen.order.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.order.view.OrderKeItemView;
import com.belrefen.pay.order.OrderInfo;
import com.belrefen.util.ui.listener.CalendarListener;
import com.ixberix.tiku.yhzp.R;

public class KeOrderAdapter extends BaseListAdapter<OrderInfo> {
	private CalendarListener uiListener;

	public KeOrderAdapter(CalendarListener listener) {
		uiListener = listener;
	}

	@Override
	protected int getLayoutId(int position) {
		return R.layout.pay_ke_item_view;
	}

	@Override
	protected void bindView(View view, int index) {
		if (view instanceof OrderKeItemView) {
			OrderKeItemView o = (OrderKeItemView) view;
			o.setUIEventListener(uiListener);
			o.bindOrder(items.get(index), index);
		}
	}
}
