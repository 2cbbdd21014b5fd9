/*
 * Shows a one-off overlay whose kind comes from the static floatType, read when the fragment
 * starts: 1 is the first-use guide, 2 a right-answer card, 4 a wrong-answer card, and any other
 * value closes the screen. Tapping the guide stores first_do_question as false, which
 * isFirstDoQuestion reads with a default of true. For the two result cards, onResume starts a 700
 * ms fade in and out of the result image, and the animation's end closes the screen.
 */
package com.belrefen.tiku.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.tiku.R;

public class QuestionFloatFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * 选择类型<br>
	 * 
	 */
	public static int floatType;

	private View guideView;

	private View floatLayout;
	private ImageView resultImage;
	private TextView floatText;

	public static final boolean isFirstDoQuestion(Context context) {
		// Stays true until the guide has been tapped once.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("first_do_question", true);
	}

	@Override
	public void onInit() {
		guideView = contentView.findViewById(R.id.tk_question_guide);
		guideView.setOnClickListener(this);
		floatLayout = contentView.findViewById(R.id.tk_fm_question_float_rl);
		resultImage = (ImageView) contentView.findViewById(R.id.tk_result_img);
		floatText = (TextView) contentView.findViewById(R.id.tk_fm_question_float_tv);

		switch (floatType) {
		case 1:
			guideView.setVisibility(View.VISIBLE);
			break;

		case 2:
			// The right-answer card uses the app_main_bg colour, the wrong-answer card white; both
			// put the icon on an app_main_color oval.
			floatLayout.setVisibility(View.VISIBLE);
			floatText.setText(R.string.tk_answer_right);
			GradientDrawable gdr = new GradientDrawable();
			gdr.setCornerRadius(12 * AppConfig.density);
			gdr.setColor(getResources().getColor(R.color.app_main_bg));
			floatLayout.setBackgroundDrawable(gdr);
			resultImage.setImageResource(R.drawable.tk_ic_dialog_right);

			GradientDrawable mdr = new GradientDrawable();
			mdr.setShape(GradientDrawable.OVAL);
			mdr.setColor(getResources().getColor(R.color.app_main_color));

			resultImage.setBackgroundDrawable(mdr);
			break;
		case 4:
			floatLayout.setVisibility(View.VISIBLE);
			floatText.setText(R.string.tk_answer_wrong);
			GradientDrawable gdw = new GradientDrawable();
			gdw.setCornerRadius(12 * AppConfig.density);
			gdw.setColor(getResources().getColor(R.color.white));
			floatLayout.setBackgroundDrawable(gdw);
			resultImage.setImageResource(R.drawable.tk_ic_dialog_wrong);

			GradientDrawable mdw = new GradientDrawable();
			mdw.setShape(GradientDrawable.OVAL);
			mdw.setColor(getResources().getColor(R.color.app_main_color));
			resultImage.setBackgroundDrawable(mdw);
			break;
		default:
			// Any other floatType has nothing to show, so the screen closes at once.
			finishActivity();
			break;
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_question_float;
	}

	@Override
	public void onClick(View v) {
		// Checking floatType means taps on the guide count only in guide mode.
		if (floatType == 1 && v.getId() == R.id.tk_question_guide) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("first_do_question", false);
			// commit writes the preference before the screen closes.
			editor.commit();
			// 关闭引导
			finishActivity();
		}
	}

	private void startAlphaAnimation() {
		// The value runs from 0 to 700 over 700 ms, so it roughly tracks elapsed milliseconds. At
		// 100 the alpha is 0.5 while fading in; from 200 to 500 it is left as last set, near 1; at
		// 600 it is 0.5 again while fading out.
		ValueAnimator anim = ValueAnimator.ofInt(0, 700);
		anim.setDuration(700);
		anim.setRepeatCount(0);

		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				if (value <= 200) {
					resultImage.setAlpha(value * 1.0f / 200);
				} else if (value > 500) {
					resultImage.setAlpha((700 - value) * 1.0f / 200);
				}
			}
		});
		anim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The overlay closes itself once the fade is done.
				finishActivity();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		anim.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume of a result card, so each resume replays the fade.
		if (floatType == 2 || floatType == 4) {
			startAlphaAnimation();
		}
	}

}
