/*
 * Shows the sign-in success screen from the cached HomeData. It spins the large image once, fills
 * the two texts and then closes itself. If no HomeData is available, the activity finishes
 * straight away.
 */
package com.belrefen.account.ui;

import android.animation.ObjectAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.home.adapter.HomeDataHolder;
import com.belrefen.home.model.HomeData;
import com.ixberix.tiku.yhzp.R;

/**
* 签到成功
* */ 
public class RegistrationSuccessFragment extends BaseFragment implements Runnable {
	@Override
	public void onInit() {
		super.onInit();
		HomeData holder =  HomeDataHolder.getInstance().getHomeData(getActivity());
		if (holder == null) {
			finishActivity();
		} else {
			// Posts this Runnable so that run finishes the activity after 1,400 ms, which gives
			// the 1,000 ms spin time to complete.
			contentView.postDelayed(this, 1400);
			ImageView img = (ImageView) contentView.findViewById(R.id.registration_img_big);
			ObjectAnimator animator = new ObjectAnimator();
			animator  = ObjectAnimator.ofFloat(img, "rotation",new float[]{0,360}).setDuration(1000);
			animator.start();
			TextView tv = (TextView) contentView.findViewById(R.id.registration_tv_success);
			TextView tvGetCoin = (TextView) contentView.findViewById(R.id.registration_tv_getcoint);
			String mAccumulateSignCount  =  holder.getSubtitle();
			String mTodaySignCoinCount =  holder.getHeadline();
			// The HomeData subtitle is shown as the success line, and the headline is formatted
			// into op_sign_obtain_coin.
			tv.setText(mAccumulateSignCount);
			String format = getString(R.string.op_sign_obtain_coin);
			tvGetCoin.setText(String.format(format, mTodaySignCoinCount));
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_registration_dialog;
	}

	@Override
	public void run() {
		finishActivity();
	}

}
