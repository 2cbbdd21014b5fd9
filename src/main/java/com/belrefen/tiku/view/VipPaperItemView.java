/*
 * Shows one paid paper with its title and a price prefixed with ￥. Purchased papers hide the price
 * and show the order button; others show the price and hide the button. Tapping the button tags it
 * with the bound Paper and reports it with code 1 to the ControlListener given through
 * setListener.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Paper;
import com.belrefen.util.ui.listener.ControlListener;
import com.belrefen.util.ui.view.AbsRelativeLayout;

/**
 * @category 付费试卷
 */
public class VipPaperItemView extends AbsRelativeLayout implements
		View.OnClickListener {

	private TextView nameView;
	private TextView priceView;
	private View orderButton;
	private Paper paper;
	private ControlListener listener;

	public VipPaperItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		nameView = (TextView) findViewById(R.id.tv_paper_name);
		priceView = (TextView) findViewById(R.id.tv_paper_price);
		orderButton = findViewById(R.id.btn_order);
		orderButton.setOnClickListener(this);
	}

	@Override
	protected void bindData(Object data) {
		paper = (Paper) data;
		nameView.setText(paper.title);
		priceView.setText("￥" + paper.price);
		if (paper.purchased) {
			orderButton.setVisibility(View.VISIBLE);
			priceView.setVisibility(View.GONE);
		} else {
			orderButton.setVisibility(View.GONE);
			priceView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void release() {
	}

	@Override
	public void onClick(View v) {
		// Nothing is reported when no listener has been set.
		if (v.getId() == R.id.btn_order) {
			if (listener != null) {
				// The tag lets the listener tell which paper was tapped from the view alone.
				v.setTag(paper);
				listener.onControlEvent(v, 1);
			}
		}
	}

	public void setListener(ControlListener listener) {
		this.listener = listener;
	}
}
