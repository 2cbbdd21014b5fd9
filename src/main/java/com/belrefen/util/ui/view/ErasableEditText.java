/*
 * Adds a tap-to-clear icon to an EditText by placing it in the right compound-drawable slot. The
 * widget watches its own text, focus and enabled state to decide when the icon appears. Because it
 * is its own TextWatcher, every text change, including the one from tapping the icon, updates the
 * icon and notifies the ControlListener.
 */
package com.belrefen.util.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.belrefen.common.R;
import com.belrefen.util.ui.listener.ControlListener;

/**
 * EditText with a clear icon at its right end, shown while it has focus and holds text; a tap on
 * the icon empties it. The listener gets 5 before each change, then 3 when text remains or 4 when
 * the box was emptied.
 */
public class ErasableEditText extends EditText implements TextWatcher {

	private Drawable clearIcon;
	private ControlListener eventListener;

	public ErasableEditText(Context context) {
		this(context, null);
	}

	public ErasableEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ErasableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		clearIcon = getResources().getDrawable(R.drawable.gen_edit_clear);
		// The bounds must be set here because setCompoundDrawables, unlike the WithIntrinsicBounds
		// variant, uses the drawable's existing bounds.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		addTextChangedListener(this);
		updateClearIcon();
	}

	public void setEventListener(ControlListener eventListener) {
		this.eventListener = eventListener;
	}

	private boolean isClearIconShown() {
		// Compares by identity with this one instance. A different right drawable therefore reads
		// as hidden: it is replaced when the icon should show and left alone otherwise.
		return getCompoundDrawables()[2] == clearIcon;
	}

	private void updateClearIcon() {
		boolean show = hasFocus() && isEnabled() && length() > 0;
		// Touches the drawables only when the state actually changes, and keeps the left, top and
		// bottom drawables in place.
		if (show != isClearIconShown()) {
			Drawable[] ds = getCompoundDrawables();
			setCompoundDrawables(ds[0], ds[1], show ? clearIcon : null, ds[3]);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit area is the icon's width just left of the right padding, over the full height.
		// For example, a width of 600, padding of 20 and an icon 48 wide give x >= 532.
		if (isClearIconShown() && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				setText("");
			}
			// Every event in that area is consumed, so the cursor does not move, and only the up
			// event clears the text.
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// clearIcon is null until the constructor body runs, so a call made during super
		// construction skips the update.
		if (clearIcon != null) {
			updateClearIcon();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (eventListener != null) {
			// Code 5 comes before every change. Tapping the icon, which calls setText(""),
			// produces 5 followed by 4.
			eventListener.onControlEvent(this, 5);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateClearIcon();
		if (eventListener != null) {
			eventListener.onControlEvent(this, s.length() == 0 ? 4 : 3);
		}
	}
}
