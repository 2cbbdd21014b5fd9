/*
 * Fills a recommendation row from an AdInfo: the title, the start time formatted by
 * DateFormatUtil.formatSeconds, and a Glide-loaded picture with a default placeholder.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.common.stat.DateFormatUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.AdInfo;
import com.belrefen.util.ui.view.AbsRelativeLayout;

/**
 * @导学推荐列表项
 */

public class RecommendItemView extends AbsRelativeLayout {

	private TextView titleView, timeView;

	private ImageView imageView;

	public RecommendItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		imageView = (ImageView) findViewById(R.id.tk_iv_recommend);
		titleView = (TextView) findViewById(R.id.tk_tv_rec_title);
		timeView = (TextView) findViewById(R.id.tk_tv_rec_time);
	}

	@Override
	protected void release() {
	}

	@Override
	protected void bindData(Object obj) {
		// Anything that is not an AdInfo, including null, is ignored, and the row keeps whatever
		// it showed before.
		if (obj == null || !(obj instanceof AdInfo)) {
			return;
		}

		AdInfo info = (AdInfo) obj;
		titleView.setText(info.getTitle());
		timeView.setText(DateFormatUtil.formatSeconds(info.getStartTime()));

		// context is the field inherited from the base class. The placeholder shows until the
		// picture is loaded.
		Glide.with(context).load(info.getPicUrl())
				.placeholder(R.drawable.tk_ic_recommend_default).into(imageView);
	}

}
