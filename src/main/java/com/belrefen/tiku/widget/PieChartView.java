/*
 * Draws an animated pie chart whose slices sweep in clockwise from the top. setDatas turns raw
 * values into PieSlice angle records through computeSlices and starts a ValueAnimator running from
 * 0 to 360 degrees. Each update stores the current angle in progress and invalidates the view, and
 * onDraw fills slices up to that angle. onMeasure fixes a square bounding box centred in the view,
 * and onDraw draws into that box.
 */
package com.belrefen.tiku.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belrefen.tiku.R;

import java.text.NumberFormat;

public class PieChartView extends View implements ValueAnimator.AnimatorUpdateListener {

	/**
	 * Fill colours by slice index; with more than six slices the colours repeat from the start.
	 */
	private static final int[] SLICE_COLORS = {
		0xffffffff, 0xffffe98f, 0xffffd949, 0xffffcb00, 0xfffeb900, 0xfffeb000
	};

	public PieChartView(Context context) {
		super(context);
		initPaints(context);
	}

	public PieChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	private Paint fillPaint, strokePaint;
	private RectF bounds;
	private float density, radius;
	private int textSize;
	private PointF center;

	private float[] datas;
	private PieSlice[] slices;

	private float progress;
	private Path path;
	private PathMeasure pathMeasure;

	/**
	 * Each value's share of the total becomes its slice's sweep, starting at -90 degrees, which is
	 * straight up on the canvas. For data {1, 3}: the total is 4 and the ratios are 0.25 and 0.75,
	 * so slice 0 spans -90 to 0 and slice 1 spans 0 to 270.
	 */
	private void computeSlices() {
		if (null == datas || 0 >= datas.length) {
			slices = null;
			return;
		}
		int size = datas.length;
		slices = new PieSlice[size];

		float total = 0;
		for (float val : datas)
			total += val;

		float startAngle = -90, sweepAngle, ratio;
		for (int i = 0; i < size; i++) {
			ratio = 1.f * datas[i] / total;
			log("computeData: ratio = " + ratio);
			sweepAngle = ratio * 360;
			slices[i] = new PieSlice(startAngle, startAngle + sweepAngle, sweepAngle, ratio);
			startAngle += sweepAngle;
		}
	}

	private void initPaints(Context context) {
		density = getResources().getDisplayMetrics().density;
		textSize = dp(14);

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(SLICE_COLORS[0]);

		bounds = new RectF();

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(0xffffffff);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(4);

		center = new PointF();
		path = new Path();
		pathMeasure = new PathMeasure();
	}

	private void log(String s) {
	}

	/**
	 * Converts dp to pixels with rounding; at density 2, dp(14) is 28.
	 */
	private int dp(int dp) {
		return (int) (dp * density + .5f);
	}

	private int duration = 600;

	/**
	 * Durations below 600 ms are raised to 600. The value only affects animations started later by
	 * setDatas.
	 */
	public PieChartView setDuration(int duration) {
		this.duration = duration < 600 ? 600 : duration;
		return this;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		progress = (Float) animation.getAnimatedValue();
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (null == slices || 0 >= slices.length) {
			return;
		}
		int size = slices.length;
		float startAngle = -90, sweep = 0f;
		boolean max = false;
		for (int i = 0; i < size; i++) {
			fillPaint.setColor(SLICE_COLORS[i % SLICE_COLORS.length]);
			if (sweep + slices[i].sweepAngle <= progress) {
				canvas.drawArc(bounds, startAngle, slices[i].sweepAngle, true, fillPaint);
				startAngle += slices[i].sweepAngle;
				sweep += slices[i].sweepAngle;
				max = false;
			} else {
				canvas.drawArc(bounds, startAngle, progress - sweep, true, fillPaint);
				max = true;
			}

			strokePaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(center.x, center.y, 0, strokePaint);

			if (max)
				break;

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();
		float median = measuredWidth / 2.f;
		float heightMedian = measuredHeight / 2.f;

		int radius = Math.min(measuredWidth, measuredHeight);

		bounds.set(median - radius / 2, heightMedian - radius / 2, median + radius / 2, heightMedian + radius / 2);
		center.set(median, heightMedian);
		this.radius = radius / 2.f;

		path.reset();
		path.addArc(bounds, -90, 270);
		pathMeasure.setPath(path, false);

	}

	private int measuredWidth, measuredHeight;

	/**
	 * Null or empty data is stored but leaves the earlier slices and progress in place. Otherwise
	 * the slices are rebuilt and a new sweep from 0 to 360 starts.
	 */
	public void setDatas(float[] datas) {
		this.datas = datas;
		if (null != this.datas && 0 < this.datas.length) {

			computeSlices();

			ValueAnimator animator = ValueAnimator.ofFloat(0, 360);
			animator.setDuration(duration);
			animator.addUpdateListener(this);
			animator.start();
		}
	}

	/**
	 * Angle record for one slice; onDraw reads only its sweepAngle.
	 */
	class PieSlice {

		private float centerX, centerY;
		float startAngle, endAngle, sweepAngle;
		private float ratio;
		private Paint strokePaint, textPaint;
		private Path path;

		private NumberFormat numberFormat;

		public PieSlice(float startAngle, float endAngle, float sweepAngle, float ratio) {
			this.startAngle = startAngle;
			this.endAngle = endAngle;
			this.sweepAngle = sweepAngle;
			this.ratio = ratio;

			strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			strokePaint.setColor(getResources().getColor(R.color.white));
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(4);

			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(textSize);
			textPaint.setColor(getResources().getColor(R.color.white));

			path = new Path();

			numberFormat = NumberFormat.getNumberInstance();
			numberFormat.setMaximumFractionDigits(1);
			log("centerX = " + centerX + "; centerY = " + centerY);
		}

	}

}
