/*
 * Shows the sign-in rules page. onInit loads ApiUrls.signRuleUrl() into an InnerWebView. The only
 * click this fragment listens for, the back image, finishes the activity.
 */
package com.belrefen.account.ui;

import android.view.View;
import android.widget.ImageView;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.ui.InnerWebView;
import com.ixberix.tiku.yhzp.R;

/**
 * 签到规则
 *
 */
public class RegistrationRuleFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public void onInit() {
		super.onInit();
		ImageView imageView  = (ImageView) contentView.findViewById(R.id.dialog_registration_rule_back_btn);
		InnerWebView  rule   = (InnerWebView) contentView.findViewById(R.id.dialog_registration_rule_webview);
		imageView.setOnClickListener(this);
		rule.loadUrl(ApiUrls.signRuleUrl());

		// Sets the web view's default font size to 52 after the load call has been issued.
		rule.getSettings().setDefaultFontSize(52);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_registration_rule;
	}

	@Override
	public void onClick(View v) {
		finishActivity();
	}

}
