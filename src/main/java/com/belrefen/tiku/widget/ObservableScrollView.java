/*
 * Cross-fades two views as the content scrolls. Over the first screenshot-layout height of scroll,
 * that layout fades and shrinks toward its bottom centre while the target view grows and fades in.
 * Past that height the target stays at full size and opacity. Call setTargetView before any
 * scroll, since onScrollChanged uses both views.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.belrefen.tiku.R;

public class ObservableScrollView extends ScrollView {

	private View targetView;
	private RelativeLayout screenshotLayout;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setTargetView(View targetView) {
		screenshotLayout = (RelativeLayout) findViewById(R.id.tk_report_screenshot_rl);
		this.targetView = targetView;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		float completedHeight = screenshotLayout.getHeight();
		if (t < completedHeight) {
			// For example, a height of 400 and a scroll of 100 give 0.75 for the layout and 0.25
			// for the target.
			screenshotLayout.setAlpha(Math.abs((1.0f - t / completedHeight)));
			screenshotLayout
					.setScaleX(Math.abs((1.0f - t / completedHeight)));
			screenshotLayout
					.setScaleY(Math.abs((1.0f - t / completedHeight)));
			screenshotLayout.setPivotX(screenshotLayout.getWidth() / 2);
			// The pivot at the bottom centre makes the layout shrink toward its bottom edge.
			screenshotLayout.setPivotY(completedHeight);
			targetView.setAlpha(Math.abs(t / completedHeight));
			targetView.setScaleX(Math.abs(t / completedHeight));
			targetView.setScaleY(Math.abs(t / completedHeight));
		} else {
			targetView.setAlpha(Math.abs(1.0f));
			targetView.setScaleX(1.0f);
			targetView.setScaleY(1.0f);
		}
	}
}
