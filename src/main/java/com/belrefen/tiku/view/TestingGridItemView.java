/*
 * Draws the numbered dot for one sub-chapter in the chapter grid. A sub-chapter whose studentKnow
 * is 1 gets a filled circle in the main colour with white text; any other value gets a white
 * circle with a main-colour outline and main-colour text. Both branches build a new circle
 * drawable and new layout params on each bind, so a recycled view never keeps the previous item's
 * look.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.stat.AppConfig;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Chapter2;
import com.belrefen.util.ui.view.AbsRelativeLayout;

public class TestingGridItemView extends AbsRelativeLayout {

	private TextView dotView;

	public TestingGridItemView(Context context) {
		super(context);
	}

	public TestingGridItemView(Context context, AttributeSet attrs,
	                           int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public TestingGridItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		// Must run before bindData, which writes to dotView.
		dotView = (TextView) findViewById(R.id.tk_item_dot);
	}

	@Override
	protected void bindData(Object data) {
		// Data that is not a Chapter2 throws ClassCastException here.
		Chapter2 c = (Chapter2) data;
		// Label is position + 1, the same 1-based number that TestingAllListItemView passes
		// on click.
		dotView.setText(position + 1 + "");

		if (1 == c.getStudentKnow()) {
			// The drawable is mutated so its state is not shared with other users of the
			// same resource; shape, size and colour are set on every bind.
			GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.tk_shape_tag_corner_bg).mutate();
			gradientDrawable.setShape(GradientDrawable.OVAL);// 设置为圆形
			// The circle is 24 dp square, e.g. density 3 gives 72 x 72 px.
			gradientDrawable.setSize((int) (24 * AppConfig.density),
					(int) (24 * AppConfig.density));
			gradientDrawable.setColor(getResources().getColor(
					R.color.app_main_color));
			dotView.setBackgroundDrawable(gradientDrawable);
			dotView.setTextColor(getResources().getColor(R.color.white));


			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The 15 px right margin is not scaled by density, unlike the circle size.
			layoutParams.rightMargin = 15;
			dotView.setLayoutParams(layoutParams);

		} else {
			GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.tk_shape_tag_corner_bg).mutate();
			gradientDrawable.setShape(GradientDrawable.OVAL);// 设置为圆形
			gradientDrawable.setSize((int) (24 * AppConfig.density),
					(int) (24 * AppConfig.density));
			// The outline is 2 raw pixels wide in the main colour; this ring is what sets an
			// unmastered item apart from the filled one.
			gradientDrawable.setStroke(2,
					getResources().getColor(R.color.app_main_color));
			gradientDrawable.setColor(getResources().getColor(R.color.white));
			dotView.setBackgroundDrawable(gradientDrawable);
			dotView.setTextColor(getResources().getColor(R.color.app_main_color));

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					                                           RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.rightMargin = 15;
			dotView.setLayoutParams(layoutParams);
		}
	}

	@Override
	protected void release() {
	}
}
