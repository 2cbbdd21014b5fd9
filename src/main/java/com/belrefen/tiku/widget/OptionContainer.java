/*
 * Lays out OptionButtons in a RelativeLayout and turns their clicks into one combined answer
 * string. Buttons are added either as two judge options, whose texts and values come from string
 * arrays, or as a grid of lettered options four per row. The container listens to each button,
 * enforces single selection when that mode is on, and then hands the comma-joined checked values
 * to its OptionChangeListener. setUserOptionStatus and setResultOptionStatus restyle existing
 * children by index, so their arrays must match the number of buttons already added.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.belrefen.common.stat.CommonUtils;
import com.belrefen.tiku.R;

public class OptionContainer extends RelativeLayout implements OptionButton.OptionStatusListener {

	public interface OptionChangeListener {

		public void onOptionChanged(OptionContainer container, String option);
	}

	/**
	 * These are static, so each instance's construction reloads them and all containers share the
	 * arrays loaded last.
	 */
	private static String[] optionTexts;
	private static String[] optionValues;
	private boolean singleSelection;
	private int buttonSize;
	private int contentWidth;
	private OptionChangeListener listener;

	/**
	 * Gap in pixels added between grid rows.
	 */
	private int verticalSpacing = 24;

	public OptionContainer(Context context) {
		super(context);
		initViews(context);
	}

	public OptionContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public OptionContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * contentWidth is the screen width minus the container padding on both sides; the add methods
	 * split it into four columns for button placement.
	 */
	private void initViews(Context context) {
		Resources res = getResources();
		contentWidth = CommonUtils.getScreenSize(getContext()).x
				- res.getDimensionPixelSize(R.dimen.tk_option_container_padding) * 2;
		buttonSize = res.getDimensionPixelSize(R.dimen.tk_option_btn_size);
		optionTexts = res.getStringArray(R.array.tk_judge_option_text);
		optionValues = res.getStringArray(R.array.tk_judge_option_value);
	}

	/**
	 * Places the first two entries of the judge arrays side by side in the first two of the four
	 * columns, on a single row. Both arrays must hold at least two items.
	 */
	public void addJudgeOptions() {
		OptionButton view;
		RelativeLayout.LayoutParams params;
		int itemMargin = contentWidth / 4;
		for (int i = 0; i < 2; i++) {
			view = new OptionButton(getContext());
			view.setOnOptionStatusChangedListener(this);
			view.setText(optionTexts[i]);
			view.setOption(optionValues[i]);
			view.setBackgroundResource(R.drawable.tk_sel_option_do_question_mutil);

			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = itemMargin * i;
			addViewInLayout(view, i, params);
		}
	}

	/**
	 * Builds a grid row by row, four buttons per row, labelling each button with the letter at its
	 * index. For count 6, lineCount is 2: indices 0 to 3 fill row 0, and 4 and 5 ("E" and "F") sit
	 * in columns 0 and 1 of row 1, with a top margin of buttonSize plus verticalSpacing.
	 */
	public void addOptions(int count) {
		if (0 >= count)
			return;
		int itemMargin = contentWidth / 4;
		int lineCount = (int) (Math.ceil(count * 1.0 / 4));
		int index;
		OptionButton view;
		RelativeLayout.LayoutParams params;
		for (int i = 0; i < lineCount; i++) {
			for (int j = 0; j < 4; j++) {
				index = i * 4 + j;
				// The last row may be partial, so building stops at the first index past count.
				if (index >= count)
					return;
				view = new OptionButton(getContext());
				view.setOnOptionStatusChangedListener(this);

				String tempStr = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
				final String option = "" + tempStr.charAt(index);
				view.setText(option);
				view.setOption(option);

				view.setBackgroundResource(R.drawable.tk_sel_option_do_question_mutil);
				params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = itemMargin * j;
				params.topMargin = (buttonSize + verticalSpacing) * i;
				// addViewInLayout adds the child without requesting a new layout pass.
				addViewInLayout(view, index, params);
			}
		}
	}

	@Override
	public void onStatusChanged(OptionButton view, boolean selected) {
		if (singleSelection) {
			OptionButton child;
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				child = (OptionButton) getChildAt(i);
				if (selected && view != child)
					child.setChecked(false);
			}
		}
		if (null != listener)
			listener.onOptionChanged(this, getOption());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		return isEnabled() ? super.dispatchTouchEvent(e) : true;
	}

	/**
	 * Joins the values of the checked children in child order: A and C checked gives "A,C", and
	 * nothing checked gives an empty string. Every child must be an OptionButton for the cast to
	 * succeed.
	 */
	public String getOption() {
		StringBuffer sb = new StringBuffer();
		int count = getChildCount();
		OptionButton button;
		for (int i = 0; i < count; i++) {
			button = (OptionButton) getChildAt(i);
			if (button.isChecked())
				sb.append(button.getOption() + ",");
		}

		String str = sb.toString();
		if (str.endsWith(","))
			str = str.substring(0, str.length() - 1);
		return str;
	}

	public void setOnCheckedChangedListener(OptionChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Each code is applied through setCheckedStatus, so bit value 2 marks a button checked and bit
	 * value 1 marks it selected. A null array, or one whose length differs from the child count,
	 * changes nothing.
	 */
	public void setResultOptionStatus(int[] status) {
		OptionButton btn;
		int count = getChildCount();
		if (null == status || 0 >= count || count != status.length)
			return;
		for (int i = 0; i < count; i++) {
			btn = (OptionButton) getChildAt(i);
			if (singleSelection)
				btn.setStatus(2);
			else
				btn.setStatus(4);
			btn.setCheckedStatus(status[i]);
		}
	}

	public void setSingleSelection(boolean singleSelection) {
		this.singleSelection = singleSelection;
	}

	/**
	 * Restores the user's own choices with the do-question styles. The same length rule as in
	 * setResultOptionStatus applies.
	 */
	public void setUserOptionStatus(boolean[] status) {
		OptionButton btn;
		int count = getChildCount();
		if (null == status || 0 >= count || count != status.length)
			return;
		for (int i = 0; i < count; i++) {
			btn = (OptionButton) getChildAt(i);
			if (singleSelection)
				btn.setStatus(0);
			else
				btn.setStatus(1);
			btn.setChecked(status[i]);
		}
	}

}
