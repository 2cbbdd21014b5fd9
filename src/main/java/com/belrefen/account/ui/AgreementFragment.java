/*
 * Shows the text of the agreement.txt asset under a titled bar whose back button closes the
 * activity.
 */
package com.belrefen.account.ui;

import android.view.View;
import android.widget.TextView;

import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.stat.FileUtils;
import com.ixberix.tiku.yhzp.R;

public final class AgreementFragment extends TitleBarFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.acct_fm_agreement;
	}

	@Override
	public void onInit() {
		createBackButton();
		setTitle(R.string.ac_agreement);
		String content = FileUtils.readAssetText(getActivity(),
				"agreement.txt");
		// If the asset cannot be read, the layout's own text stays in place.
		if (content != null) {
			TextView tip = (TextView) titleBar
					.findViewById(R.id.tv_user_agreeinfo);
			tip.setText(content);
		}
	}

	@Override
	public void onRelease() {
	}

	@Override
	public final void onClick(View v) {
		if (v.getId() == cn.udesk.R.id.gen_btn_topleft) {
			finishActivity();
		}

	}

}
