/*
 * Shows the Emblem left in OptionDataHolder: a background chosen by its progress, its picture
 * loaded with Glide, its name, and a text built from the needed days and the name. A close button
 * finishes the hosting activity. If no emblem was stored, it finishes at once.
 */
package com.belrefen.option.signin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.option.adapter.OptionDataHolder;
import com.belrefen.option.model.Emblem;
import com.ixberix.tiku.yhzp.R;

/**
 * 勋章介绍
 */
public class EmblemIntroFragment extends BaseFragment implements View.OnClickListener {

	@Override
	protected int getLayoutId() {
		return R.layout.op_fm_emblem_introduce;
	}

	@Override
	public void onInit() {
		super.onInit();

		Emblem emblem = OptionDataHolder.getInstance().emblemInfo;

		if (emblem == null) {
			finishActivity();
			return;
		}

		// 设置勋章背景
		ImageView backgroundImg = (ImageView) contentView.findViewById(R.id.op_iv_emblem_bg);

		// Progress 0–3 picks one of four coloured backgrounds and 4 a fifth. Any other value keeps
		// the layout's own background.
		switch (emblem.getProgress()) {
		case 0:
			backgroundImg.setBackgroundResource(R.drawable.emblem_bg_red);
			break;

		case 1:
			backgroundImg.setBackgroundResource(R.drawable.emblem_bg_gree);
			break;

		case 2:
			backgroundImg.setBackgroundResource(R.drawable.emblem_bg_blue);
			break;

		case 3:
			backgroundImg.setBackgroundResource(R.drawable.emblem_bg_purple);
			break;

		case 4:
			backgroundImg.setBackgroundResource(R.drawable.user_sign_gdbit_bg);
			break;

		default:
			break;
		}

		ImageView emblemImage = (ImageView) contentView.findViewById(R.id.op_iv_emblem_icon);
		// The default emblem drawable shows until the picture loads, and stays if loading fails.
		Glide.with(activity).load(emblem.getGPic()).placeholder(R.drawable.op_ic_emblem_default).into(emblemImage);

		((TextView) contentView.findViewById(R.id.op_tv_emblem_name)).setText(emblem.getName());
		((TextView) contentView.findViewById(R.id.op_tv_emblem_content))
				.setText(String.format(getString(R.string.op_emblem_content), emblem.getNeedDays(), emblem.getName()));

		// This is the only click handled; any other id falls to the default branch.
		contentView.findViewById(R.id.op_iv_colose).setOnClickListener(this);
	}

	@Override
	public boolean interceptBack() {
		return false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.op_iv_colose:
			finishActivity();
			break;

		default:
			break;
		}
	}

}
