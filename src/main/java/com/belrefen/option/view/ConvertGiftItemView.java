/*
 * Renders one gift entry as a rounded label whose fill, outline and text colour depend on the
 * record's status and availability; bindData builds a new background each time, so nothing from a
 * previously bound record carries over.
 */
package com.belrefen.option.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.common.stat.AppConfig;
import com.belrefen.option.model.GiftRecord;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.yhzp.R;

public class ConvertGiftItemView extends AbsLinearLayout {
	private TextView nameView;
	public ConvertGiftItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		nameView = (TextView) findViewById(R.id.op_tv_gift_name);
		
	}

	@Override
	protected void release() {

	}

	@Override
	protected void bindData(Object data) {
		// Anything that is not a GiftRecord, including null, leaves the label as it was.
		if(data!= null && data instanceof GiftRecord) {
			GiftRecord giftRecord = (GiftRecord) data;
			nameView.setText(giftRecord.getName());
			Resources res = getResources();
			GradientDrawable gradientDrawable = new GradientDrawable();
			// The radius scales with screen density, e.g. 10 at density 3 gives 30 px.
			gradientDrawable.setCornerRadius(10 * AppConfig.density);
			int whiteColor = res.getColor(cn.udesk.R.color.white);
			// Status 1 splits on availability: available gets a solid main-colour fill with white
			// text, otherwise only a 1 px outline with text of the same colour; every other status
			// gets a solid fill with white text.
			switch (giftRecord.getStatus()) {
			case 1:
				if(giftRecord.isAvailable()) {
					gradientDrawable.setColor(res.getColor(cn.udesk.R.color.app_main_color));
					nameView.setTextColor(whiteColor);
				} else {
					gradientDrawable.setStroke(1, 0xffC3C3C3);
					nameView.setTextColor(0xffC3C3C3);
				}
				break;
			
			default:
				gradientDrawable.setColor(0xffC3C3C3);
				nameView.setTextColor(whiteColor);
				break;
			}
			nameView.setBackgroundDrawable(gradientDrawable);
			
		}
	}

}
