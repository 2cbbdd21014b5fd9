/*
 * A rounded button that moves forward through a fixed list of text labels, one label per step.
 * setLabels must be called first, because setStep reads the labels array. Each click advances one
 * step until the last label, then reports the step it was on before the click.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.tiku.R;

public class StepButton extends TextView implements View.OnClickListener {

	private String[] labels;
	private int step, steps;
	private OnStepChangeListener stepChangeListener;

	public StepButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public StepButton(Context context) {
		super(context);
		initView(context);
	}

	public StepButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.setBackgroundResource(R.drawable.gen_maincolor_radius_20);
		this.setOnClickListener(this);
	}

	public void setLabels(String[] texts) {
		labels = texts;
		steps = texts.length;
		setStep(0);
	}

	public int getStep() {
		return step;
	}

	public int getSteps() {
		return steps;
	}

	@Override
	public void onClick(View v) {
		// The listener gets the step from before the click and is called even on the last step,
		// where the step no longer changes. With three labels, a click at step 2 stays at 2 and
		// reports 2.
		int sp = step;
		if (sp < steps - 1) {
			setStep(sp + 1);
		}
		if (stepChangeListener != null) {
			stepChangeListener.onStepChanged(this, sp);
		}
	}

	public void setOnStepChangeListener(OnStepChangeListener listener) {
		stepChangeListener = listener;
	}

	public void setStep(int step) {
		// Only negative steps are rejected here. A step past the last label throws from the array
		// lookup below.
		if (step < 0) {
			throw new IllegalArgumentException(
					"step must be great than 0 and less than " + steps);
		}
		this.step = step;
		this.setText(labels[step]);
	}

	public interface OnStepChangeListener {
		void onStepChanged(StepButton v, int preStep);
	}
}
