/*
 * A square, checkable option button with no check mark: its size comes from one dimension
 * resource, a read-only flag makes it ignore touches, and integer codes pick its background and
 * text colours or set its checked and selected states. Each click reports the button and its
 * checked state to one registered OptionStatusListener, which OptionContainer uses to coordinate a
 * group of buttons. The option value stored by setOption is kept apart from the displayed text.
 */
package com.belrefen.tiku.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.belrefen.tiku.R;

public class OptionButton extends CompoundButton implements View.OnClickListener {

	/**
	 * Called from onClick. CompoundButton toggles its checked state before the click listener
	 * runs, so selected carries the new state.
	 */
	interface OptionStatusListener {

		public void onStatusChanged(OptionButton view, boolean selected);
	}

	public OptionButton(Context context) {
		super(context);
		initView(context);
	}

	public OptionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public OptionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private Handler handler = new Handler();
	private OptionStatusListener listener;
	private CharSequence option;
	private boolean readOnly;

	// 手动实现字体的闪烁效果
	private String optionText;
	private Runnable blinkTask = new Runnable() {

		@Override
		public void run() {
			if (TextUtils.isEmpty(getText()))
				setText(optionText);
			else
				setText("");
			handler.postDelayed(blinkTask, 1000);
		}
	};

	/**
	 * Removing the button drawable and the background leaves only the centred text. Registering
	 * the button as its own click listener is what drives the status callback.
	 */
	private void initView(Context context) {
		setButtonDrawable(null);
		setBackgroundColor(Color.TRANSPARENT);
		setGravity(Gravity.CENTER);
		setClickable(true);
		setOnClickListener(this);
	}

	public CharSequence getOption() {
		return option;
	}

	@Override
	public void onClick(View v) {
		if (null != listener)
			listener.onStatusChanged(this, isChecked());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = getResources().getDimensionPixelSize(R.dimen.tk_option_btn_size);
		widthMeasureSpec = size;
		heightMeasureSpec = size;
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return readOnly ? false : super.onTouchEvent(e);
	}

	/**
	 * Reads two bit flags: bit value 2 sets checked and bit value 1 sets selected, so 3 sets both
	 * and 0 clears both.
	 */
	public void setCheckedStatus(int status) {
		setChecked((status & 2) > 0);
		setSelected((status & 1) > 0);
	}

	public void setOnOptionStatusChangedListener(OptionStatusListener listener) {
		this.listener = listener;
	}

	public void setOption(CharSequence option) {
		this.option = option;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Maps a style code to a background selector and a text colour list. Codes 0 and 1 use the
	 * do-question resources, 2 and 4 the single and multi show-answer ones, and 8 the show-done
	 * ones. Any other code falls back to the plain show-answer ones.
	 */
	public void setStatus(int status) {
		int btnBg, btnTextColor;
		switch (status) {
		case 2:
			btnBg = R.drawable.tk_sel_option_show_answer_single;
			btnTextColor = R.drawable.tk_color_option_show_answer;
			break;
		case 4:
			btnBg = R.drawable.tk_sel_option_show_answer_mutil;
			btnTextColor = R.drawable.tk_color_option_show_answer;
			break;
		case 0:
			btnBg = R.drawable.tk_sel_option_do_question_single;
			btnTextColor = R.drawable.tk_color_option_do_question;
			break;
		case 1:
			btnBg = R.drawable.tk_sel_option_do_question_mutil;
			btnTextColor = R.drawable.tk_color_option_do_question;
			break;
		case 8:
			btnBg = R.drawable.tk_sel_option_show_done;
			btnTextColor = R.drawable.tk_color_option_show_done;
			break;
		default:
			btnBg = R.drawable.tk_sel_option_show_answer;
			btnTextColor = R.drawable.tk_color_option_show_answer;
		}
		setBackgroundResource(btnBg);
		setTextColor(getResources().getColorStateList(btnTextColor));
	}
}
