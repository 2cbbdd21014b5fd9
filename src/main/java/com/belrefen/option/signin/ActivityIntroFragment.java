/*
 * Shows the ActivityInfo left in OptionDataHolder: its title, its start and end times formatted as
 * yyyy/MM/dd, a button that opens its URL in a web view, and a close button. If nothing was
 * stored, the hosting activity finishes at once.
 */
package com.belrefen.option.signin;

import android.view.View;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.DateFormatUtil;
import com.belrefen.option.adapter.OptionDataHolder;
import com.belrefen.option.model.ActivityInfo;
import com.ixberix.tiku.yhzp.R;
import com.ixberix.tiku.yhzp.WebViewActivity;

/**
 * 日历活动介绍
 */
public class ActivityIntroFragment extends BaseFragment implements View.OnClickListener {

	private ActivityInfo activityInfo;

	@Override
	protected int getLayoutId() {
		return R.layout.op_fm_calendar_activity_introduce;
	}

	@Override
	public void onInit() {
		super.onInit();

		activityInfo = OptionDataHolder.getInstance().activityInfo;

		// Returning here keeps the view setup below from dereferencing a null activity.
		if (activityInfo == null) {
			finishActivity();
			return;
		}
		((TextView) contentView.findViewById(R.id.op_tv_activity_name)).setText(activityInfo.getTitle());
		((TextView) contentView.findViewById(R.id.op_tv_acitivyt_time))
				.setText(DateFormatUtil.formatWithPattern(activityInfo.getStartTime(), "yyyy/MM/dd")
						+ "-" + DateFormatUtil.formatWithPattern(activityInfo.getEndTime(), "yyyy/MM/dd"));
		contentView.findViewById(R.id.op_btn_into_activity_details).setOnClickListener(this);
		contentView.findViewById(R.id.op_iv_close).setOnClickListener(this);
	}

	@Override
	public boolean interceptBack() {
		return false;
	}

	@Override
	public void onRelease() {
		super.onRelease();
		// Clears the shared field, so a later open without a new activity finishes instead of
		// showing stale data.
		OptionDataHolder.getInstance().activityInfo = null;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.op_btn_into_activity_details: // 进入活动
			// Without a URL the button does nothing.
			if (activityInfo == null || CommonUtils.isNullOrEmpty(activityInfo.getUrl())) {
				return;
			}

			WebViewActivity.startWebViewWithAd(activityInfo.getUrl(),
					"interstitial",
					"calendarActivity", activity);
			break;

		case R.id.op_iv_close: // 关闭
			finishActivity();
			break;

		default:
			break;
		}
	}

}
