/*
 * Draws a title overlay with a back button and a rounded title label that stays hidden until
 * showTitle gives it text. onInit places the group, styles the label and attaches a drop-down
 * indicator. Taps on the label and on the back button go to the listener as events 1077 and 138.
 */
package com.belrefen.tiku.fragment;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.tiku.R;

public class PickTitleFragment extends BaseFragment implements View.OnClickListener {

	private TextView titleText;

	@Override
	public void onInit() {
		super.onInit();
		// From SDK 19 the group is moved down by half the status bar height; the cast requires the
		// group's parent to be a FrameLayout.
		if (Build.VERSION.SDK_INT >= 19) {
			RelativeLayout layout = (RelativeLayout) contentView.findViewById(R.id.pick_title_group);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
			params.topMargin = getStatusBarHeight() / 2;
		}
		contentView.findViewById(R.id.gen_btn_topleft).setOnClickListener(this);

		// Translucent white background with a 24 dp corner radius, so the label looks like a pill.
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0x44FFFFFF);
		bg.setCornerRadius(24 * AppConfig.density);
		titleText = (TextView) contentView.findViewById(R.id.titleText_pick);

		// Horizontal padding scales with density; the vertical 6 and 8 are raw pixels.
		titleText.setPadding((int) (10 * AppConfig.density), 6, (int) (10 * AppConfig.density), 8);
		titleText.setOnClickListener(this);

		int sp = getResources().getDimensionPixelSize(R.dimen.gen_txt_intiltebtn);
		// The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
		// second time.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp);

		if (titleText != null) {
			Drawable downDraw = ContextCompat.getDrawable(activity,R.drawable.tk_ic_pick_indicator);
			// setCompoundDrawables uses the drawable's bounds as given, so they must be set first
			// or the icon has no size.
			downDraw.setBounds(0, 0, downDraw.getMinimumWidth(), downDraw.getMinimumHeight());
			titleText.setCompoundDrawablePadding(12);
			titleText.setCompoundDrawables(null, null, downDraw, null);
		}

		// Hidden until showTitle supplies text.
		titleText.setVisibility(View.GONE);
		titleText.setBackgroundDrawable(bg);

	}

	/**
	 * 显示标题<br>
	 * 
	 * @param title
	 */
	public void showTitle(String title) {
		titleText.setText(title);
		titleText.setVisibility(View.VISIBLE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_pick_title;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.titleText_pick) {
			if (listener != null) {
				listener.onEvent((short) 1077);
			}
		} else if (id == R.id.gen_btn_topleft && listener != null) {
			listener.onEvent((short) 138);
		}
	}

}
