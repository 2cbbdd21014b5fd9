/*
 * Shows one emblem's name and icon, choosing the image URL by whether the emblem has been
 * obtained.
 */
package com.belrefen.option.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.option.model.Emblem;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.yhzp.R;

public class EmblemItemView extends AbsLinearLayout {
	private ImageView iconView;
	private TextView nameView;
	public EmblemItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		iconView = (ImageView) findViewById(R.id.op_iv_emblem_icon);
		nameView = (TextView) findViewById(R.id.op_tv_emblem_name);
	}

	@Override
	protected void release() {

	}

	@Override
	protected void bindData(Object data) {
		if(data!= null && data instanceof Emblem) {
			Emblem emblem = (Emblem) data;
			// A getIsGet() value of 1 selects the GPic URL; any other value selects NPic.
			String url = emblem.getIsGet() == 1? emblem.getGPic():emblem.getNPic();
			nameView.setText(emblem.getName());
			// Glide shows the default emblem drawable until the image has loaded into iconView.
			Glide.with(context).load(url).placeholder(R.drawable.op_ic_emblem_default).into(iconView);
		}
	}

}
