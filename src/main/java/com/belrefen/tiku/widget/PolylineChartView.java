/*
 * Draws a line chart of values with labels above a white baseline and reveals the line from left
 * to right by animation. setData or setDataWithDates stores the values and labels and requests a
 * layout. onMeasure then derives the chart rectangles and calls computePoints, which maps the
 * values to pixel points and builds linePath and its PathMeasure. The animator writes a fraction
 * from 0 to 1 into progress, and onDraw draws that fraction of the line, a gradient fill under it,
 * and the dots and texts the line has already passed. With no points an empty-state picture is
 * drawn, and a single value is shown as one static dot.
 */
package com.belrefen.tiku.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.belrefen.tiku.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PolylineChartView extends View implements ValueAnimator.AnimatorUpdateListener {

	public PolylineChartView(Context context) {
		super(context);
		initViews(context);
	}

	public PolylineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public PolylineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private int viewWidth, viewHeight, dotRadius, paddingLeft, paddingTop, paddingBottom, textSize, strokeWidth;
	private Rect chartRect, labelRect;
	private float[] values;
	private String[] labels;
	private float density;
	private List<Point> points;
	private Path linePath, segmentPath, fillPath;
	private Paint textPaint, axisPaint, dotPaint, gradientPaint;
	private PathMeasure pathMeasure;
	private SimpleDateFormat dateFormat;

	/**
	 * Drops a zero fraction: 45.0 becomes "45", while 45.5 stays "45.5".
	 */
	private String formatValue(float value) {
		return (int) value == value ? (int) value + "" : value + "";
	}

	/**
	 * Needs the labelRect set by onMeasure. Without values it returns early and keeps the points
	 * and linePath from the last call.
	 */
	private void computePoints() {
		if (null == values || 0 >= values.length) {
			return;
		}
		linePath.reset();
		points.clear();
        //只有一个分数时，只计算单个点，不生成折线路径
        if (values.length==1){
			// A single value gets a 20-wide band above it. For 45, (int) 3.25 times 20 gives max
			// 60 and min 40, so the point sits a quarter of the way up labelRect, at its left
			// edge.
			int max = (int) ((values[0]+20)/20)*20;
			int min=max-20;
			if(max==values[0]){
				max+=20;
				min-=20;
			}
			float f = (labelRect.bottom-labelRect.top)*1f/(max-min);

			int y = labelRect.bottom - (int) ((values[0]-min)*f);

			points.add(new Point(labelRect.left, y));
            return;
        }
		int max = (int) Math.ceil(values[0]), min = (int) Math.floor(values[0]);
		for (int i = 1; i < values.length; i++) {
			if (values[i] > max)
				max = (int) Math.ceil(values[i]);
			else if (values[i] < min)
				min = (int) Math.floor(values[i]);
		}
		log("max = " + max + "; min = " + min);
		// Snaps the range outward to multiples of 20; for example 23 to 87 becomes 20 to 100.
		// Equal values on a multiple of 20 give max == min, so the band is widened by 20 each way,
		// as for a single value.
		max = (int) Math.ceil(max / 20.f) * 20;
		min = (int) Math.floor(min / 20.f) * 20;
		if (max == min) {
			max += 20;
			min -= 20;
		}
		// f is pixels per value unit and itemWidth is the gap between points, so the first point
		// lands on labelRect.left and the last on labelRect.right. With three values across 600
		// px, the x offsets are 0, 300 and 600.
		float f = (labelRect.bottom - labelRect.top) * 1.f / (max - min);
		float itemWidth = (labelRect.right - labelRect.left) * 1.f / (values.length - 1);
		int x, y;
		for (int i = 0; i < values.length; i++) {
			x = (int) (i * itemWidth) + labelRect.left;
			y = labelRect.bottom - (int) ((values[i] - min) * f);
			points.add(new Point(x, y));
			if (i == 0)
				linePath.moveTo(x, y);
			else
				linePath.lineTo(x, y);
		}
		// The measured length lets onDraw turn progress into a distance along the line.
		pathMeasure.setPath(linePath, false);
		lineLength = pathMeasure.getLength();
	}

	private void initViews(Context context) {
		density = getResources().getDisplayMetrics().density;
		paddingLeft = dp(20);
		paddingTop = dp(12);
		paddingBottom = dp(36);

		// Sizes are given in dp and stored in pixels.
		setTextSize(13).setDotRadius(4).setStrokeWidth(2);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisPaint.setStyle(Paint.Style.STROKE);

		dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dotPaint.setColor(0xffffffff);
		dotPaint.setStrokeWidth(20);

		gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		points = new ArrayList<Point>(6);

		linePath = new Path();
		pathMeasure = new PathMeasure();
		segmentPath = new Path();
		fillPath = new Path();

		chartRect = new Rect();
		labelRect = new Rect();
	}

	private void log(String s) {
	}

	private int dp(int dp) {
		return (int) (dp * density + .5f);
	}

	private int duration = 600;

	public PolylineChartView setDuration(int duration) {
		this.duration = duration < 600 ? 600 : duration;
		return this;
	}

	/**
	 * Dates arrive in seconds, hence the factor of 1000, and are formatted as month/day labels in
	 * the default time zone.
	 */
	public void setDataWithDates(float[] values, long[] dates) {
		if (null == values || null == dates || 0 >= values.length || values.length != dates.length)
			return;
		if (null == dateFormat)
			dateFormat = new SimpleDateFormat("M/d");
		String[] labels = new String[dates.length];
		for (int i = 0; i < dates.length; i++)
			labels[i] = dateFormat.format(new Date(dates[i] * 1000));
		setData(values, labels);
	}

	/**
	 * Input is ignored unless both arrays are non-null, non-empty and of equal length. Only two or
	 * more values are animated. requestLayout makes onMeasure rebuild the points for the new data.
	 */
	public void setData(float[] values, String[] labels) {
		if (null == values || null == labels || 0 >= values.length || values.length != labels.length)
			return;
		this.values = values;
		this.labels = labels;
		if (values.length > 1) {
			ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
			anim.setDuration(duration);
			anim.addUpdateListener(this);
			anim.start();
		}

		requestLayout();
	}

	public PolylineChartView setStrokeWidth(int width) {
		this.strokeWidth = dp(width);
		return this;
	}

	private int lineColor = Color.WHITE;

	public PolylineChartView setLineColor(int color) {
		this.lineColor = color;
		return this;
	}

	public PolylineChartView setDotRadius(int radius) {
		this.dotRadius = dp(radius);
		return this;
	}

	public PolylineChartView setTextSize(int textSize) {
		this.textSize = dp(textSize);
		return this;
	}

	/**
	 * progress is the animated fraction from 0 to 1; lineLength is set by computePoints.
	 */
	private float progress, lineLength;

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		progress = (Float) animation.getAnimatedValue();
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		axisPaint.setStrokeWidth(2);
		axisPaint.setColor(Color.WHITE);
		canvas.drawLine(0, getHeight(), getWidth(), getHeight(), axisPaint);
		int size = points.size();

		// With no points, draws the empty-state picture and a thick white line across the middle
		// of chartRect. Five dots sit on that line, spaced (width - 20) / 4 apart starting at x
		// 10, and a message is drawn below the centre.
		if (size == 0) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.abilitys_empty_icon);
			canvas.drawBitmap(bitmap, getWidth() / 2 - bitmap.getWidth() / 2, chartRect.bottom / 2-bitmap.getHeight()-20, axisPaint);
			axisPaint.setStrokeWidth(dp(3));
			axisPaint.setColor(Color.WHITE);
			canvas.drawLine(0, chartRect.bottom / 2, getWidth(), chartRect.bottom / 2, axisPaint);

			int width = (getWidth()-20) / 4;
			for (int i = 0; i < 5; i++) {
				canvas.drawCircle(width*i+10, chartRect.bottom / 2, 10, dotPaint);
			}

			textPaint.setTextSize(28);
			textPaint.setColor(Color.WHITE);
			textPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(getResources().getString(R.string.tk_ablity_weak_empty), labelRect.centerX(), getHeight() / 2 + 60, textPaint);
			return;
		}else if(points.size()==1){
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(textSize);
			textPaint.setTextAlign(Paint.Align.CENTER);
			Point point = points.get(0);
			canvas.drawCircle(point.x, point.y, 10, dotPaint);
			canvas.drawText(""+values[0], point.x, point.y-20, textPaint);
			canvas.drawText(labels[0], point.x, viewHeight-12, textPaint);
			return;
		}


		axisPaint.setStrokeWidth(strokeWidth);
		axisPaint.setColor(lineColor);
		segmentPath.reset();
		// progress times lineLength gives how far along the line to draw; getSegment copies that
		// part into segmentPath, beginning with a moveTo.
		float len = progress * lineLength;
		pathMeasure.getSegment(0, len, segmentPath, true);
		canvas.drawPath(segmentPath, axisPaint);

		Point point = points.get(0);
		float[] pos = { 0, 0 };
		// pos receives the x and y of the line's current end, which limits both the fill and which
		// dots are shown.
		pathMeasure.getPosTan(len, pos, null);
		fillPath.reset();
		// The fill runs down from the line's end to labelRect.bottom, back along the bottom to the
		// left edge, and up to the first point; filling closes the shape. It is skipped until the
		// line has moved past the first point.
		if (pos[0] > point.x) {
			fillPath.set(segmentPath);
			fillPath.lineTo(pos[0], labelRect.bottom);
			fillPath.lineTo(labelRect.left, labelRect.bottom);
			fillPath.lineTo(labelRect.left, point.y);

			// The gradient fades from white at the top of the view to transparent at
			// labelRect.bottom.
			LinearGradient gradient = new LinearGradient(0, 0, 0, labelRect.bottom, new int[] {
				getResources().getColor(R.color.white), 0x00fe806d
			}, null, Shader.TileMode.MIRROR);
			gradientPaint.setShader(gradient);
			canvas.drawPath(fillPath, gradientPaint);
		}

		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(textSize);
		for (int i = 0; i < size; i++) {
			point = points.get(i);
			// Dots, values and labels appear only for points the line's end has reached, with 1 px
			// of slack for float positions.
			if (point.x <= pos[0] + 1.f) {
				canvas.drawCircle(point.x, point.y, dotRadius, dotPaint);
				textPaint.setColor(Color.WHITE);
				canvas.drawText(formatValue(values[i]), point.x, point.y-20, textPaint);
				canvas.drawText(labels[i], point.x, viewHeight-32, textPaint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		chartRect.set(paddingLeft, paddingTop + getPaddingTop(), viewWidth - paddingLeft, viewHeight - paddingBottom
				- getPaddingBottom());

		labelRect.set(chartRect.left, chartRect.top+paddingLeft-20, chartRect.right, chartRect.bottom-20);
		computePoints();
	}

}
