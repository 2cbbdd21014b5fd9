/*
 * Renders one row of a paper-order list that serves both as an order header and as one of its
 * papers. bindGroup and bindPaper both forward to the base class's bindData(Object, int), which
 * records the position and then calls the type-checked bindData here. An order row shows its title
 * and paid price and hides the action buttons. A paper row hides the price and shows either the do
 * button or the record, redo and export buttons, depending on the paper's status. Button clicks
 * become codes 1, 2, 4 or 8, sent to the ControlListener with the current paper stored as the
 * button's tag.
 */
package com.belrefen.order.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.order.model.CompletedOrder;
import com.belrefen.order.model.PaperInfo;
import com.belrefen.util.ui.listener.ControlListener;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.yhzp.R;

/**
 * 试卷订单的组(订单)和子项(配套试卷)共用的条目。试卷未做(status为-1)时可做题(1)，做过的可查看记录(2)、重做(4)、导出(8)；
 * 事件发出时按钮的tag为该试卷
 */
public class PaperOrderItem extends AbsLinearLayout implements View.OnClickListener {
	private TextView titleView;
	private TextView priceView;
	private View actionGroup;
	private View doButton;
	private View recordButton;
	private View redoButton;
	private View exportButton;
	private ControlListener eventListener;
	/**
	 * The paper bound last. It is reset to null whenever an order is bound, and onClick hands it
	 * to the listener through the button tag.
	 */
	private PaperInfo paper;

	public PaperOrderItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.od_tv_title);
		priceView = (TextView) findViewById(R.id.od_tv_price);
		actionGroup = findViewById(R.id.od_action_group);
		doButton = findViewById(R.id.od_btn_do);
		recordButton = findViewById(R.id.od_btn_record);
		redoButton = findViewById(R.id.od_btn_redo);
		exportButton = findViewById(R.id.od_btn_export);
		doButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		redoButton.setOnClickListener(this);
		exportButton.setOnClickListener(this);
	}

	public void setViewEventListener(ControlListener listener) {
		eventListener = listener;
	}

	public void bindGroup(CompletedOrder order, int index) {
		bindData(order, index);
	}

	public void bindPaper(PaperInfo paper, int index) {
		bindData(paper, index);
	}

	@Override
	protected void bindData(Object data) {
		if (data instanceof CompletedOrder) {
			CompletedOrder order = (CompletedOrder) data;
			paper = null;
			titleView.setText(order.getTitle());
			priceView.setText(String.format(getResources().getString(R.string.pay_price), order.getPayPrice()));
			priceView.setVisibility(VISIBLE);
			actionGroup.setVisibility(GONE);
		} else if (data instanceof PaperInfo) {
			paper = (PaperInfo) data;
			titleView.setText(paper.getTitle());
			priceView.setVisibility(GONE);
			actionGroup.setVisibility(VISIBLE);
			// Any status of 0 or more counts as done, so only -1 and other negative values show
			// the do button alone.
			boolean done = paper.getStatus() >= 0;
			doButton.setVisibility(done ? GONE : VISIBLE);
			recordButton.setVisibility(done ? VISIBLE : GONE);
			redoButton.setVisibility(done ? VISIBLE : GONE);
			exportButton.setVisibility(done ? VISIBLE : GONE);
		}
	}

	@Override
	protected void release() {

	}

	@Override
	public void onClick(View v) {
		int what;
		switch (v.getId()) {
		case R.id.od_btn_do:
			what = 1;
			break;
		case R.id.od_btn_record:
			what = 2;
			break;
		case R.id.od_btn_redo:
			what = 4;
			break;
		// Only the four buttons registered in initViews reach this switch, so the default case is
		// the export button.
		default:
			what = 8;
			break;
		}
		// The tag is set right before dispatch because the listener receives the paper only
		// through v.getTag().
		v.setTag(paper);
		eventListener.onControlEvent(v, what);
	}
}
