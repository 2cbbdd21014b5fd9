/*
 * Builds its background in code as a StateListDrawable of three rounded GradientDrawables. The
 * background is recreated whenever the colours or the corner radius change. Text is centred and
 * the view is made clickable so that it can reach the pressed state.
 */
package com.belrefen.util.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Text button drawn as a rounded rectangle filled with one colour per state (normal, pressed,
 * disabled).
 */
public class RoundRectButton extends TextView {

	/**
	 * These defaults apply until setColors or setBgColor is called: a mid grey, a darker grey and
	 * a light grey, all opaque.
	 */
	private int normalColor = 0xFF999999;
	private int pressedColor = 0xFF777777;
	private int disabledColor = 0xFFCCCCCC;
	/** corner radius in dp */
	private int corner = 4;

	public RoundRectButton(Context context) {
		this(context, null);
	}

	public RoundRectButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setClickable(true);
		// Field initialisers have already run at this point, so the first background uses the
		// default colours and the 4 dp corner.
		updateBackground();
	}

	/**
	 * One colour for every state.
	 */
	public void setBgColor(int color) {
		setColors(color, color, color);
	}

	/**
	 * @param corner corner radius in dp
	 */
	public void setCorner(int corner) {
		this.corner = corner;
		updateBackground();
	}

	public void setColors(int normal, int pressed, int disabled) {
		normalColor = normal;
		pressedColor = pressed;
		disabledColor = disabled;
		updateBackground();
	}

	private void updateBackground() {
		StateListDrawable bg = new StateListDrawable();
		// The first matching entry wins. Disabled is therefore checked before pressed, with the
		// empty set last as the catch-all, so a disabled button that is pressed still shows
		// disabledColor.
		bg.addState(new int[] { -android.R.attr.state_enabled }, shape(disabledColor));
		bg.addState(new int[] { android.R.attr.state_pressed }, shape(pressedColor));
		bg.addState(new int[] {}, shape(normalColor));
		setBackgroundDrawable(bg);
	}

	private GradientDrawable shape(int color) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		// Converts dp to pixels through the display density; for example, 4 dp at density 2.0
		// gives 8 pixels.
		d.setCornerRadius(corner * getResources().getDisplayMetrics().density);
		return d;
	}
}
