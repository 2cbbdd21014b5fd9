/*
 * Binds a Coupon to one list row. The type label and condition text come from its mode, and the
 * left background from whether it is currently valid. The price and the validity range come from
 * its amounts and times.
 */
package com.belrefen.option.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.stat.DateFormatUtil;
import com.belrefen.option.model.Coupon;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.yhzp.R;

public class MyCouponItemView extends AbsLinearLayout {
	private RelativeLayout leftBgLayout;
	private TextView priceView;
	private TextView infoView;
	private TextView validityView;
	private TextView typeView;
	public MyCouponItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		leftBgLayout = (RelativeLayout) findViewById(R.id.op_left_bg);
		typeView = (TextView) findViewById(R.id.op_tv_type);
		priceView = (TextView) findViewById(R.id.op_tv_coupon_price);
		infoView = (TextView) findViewById(R.id.tv_coupon_info);
		validityView = (TextView) findViewById(R.id.op_tv_validty);
		
	}

	@Override
	protected void release() {

	}

	@Override
	protected void bindData(Object data) {
		if(data!= null && data instanceof Coupon) {
			
			Resources res = getResources();
			Coupon coupon = (Coupon) data;
			// Mode "1" gets fixed texts with no amount condition; every other mode, including
			// null, formats the required purchase amount into a resource string.
			if("1".equals(coupon.getYhMode())){
				infoView.setText("\u65e0\u8d2d\u4e70\u91d1\u989d\u9650\u5236");//无购买金额限制
				typeView.setText("\u62b5\u7528\u5238");//抵用券
			}else{
				infoView.setText(String.format(res.getString(com.belrefen.tiku.R.string.tk_coupon_huod_tv),coupon.getNeedPrice()));
				typeView.setText("\u6ee1\u51cf\u5238");//满减券
			}
			
			boolean isValidity = coupon.isTimeValid();
			// Valid and expired coupons get different left-side drawables, so the row's state is
			// visible without reading the dates.
			if(isValidity){
				leftBgLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.option_item_coupon_left_bg));
			}else{
				leftBgLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.option_item_coupon_left_out_bg));
			}
			
			priceView.setText(String.valueOf(coupon.getOfferPrice()));
			// Start and end times are multiplied by 1000L, treating them as seconds and turning
			// them into milliseconds; the L keeps the product in long arithmetic.
			validityView.setText(DateFormatUtil.formatDotDate(coupon.getStartTime()*1000L) +"-"+DateFormatUtil.formatDotDate(coupon.getEndTime()*1000L));
			
			
		}
	}

}
