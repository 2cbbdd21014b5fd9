/*
 * Draws a bar chart of time values in seconds, animated left to right after setData, with labels
 * under each bar and optional dashed recommended and average lines. setData stores the arrays,
 * starts a 0-to-1 ValueAnimator and requests layout. onMeasure then derives chartRect and
 * plotRect, and updatePoints turns the values into x positions and a polyline measured by
 * PathMeasure. Each animation frame stores the fraction and redraws, and onDraw shows only bars
 * whose x lies up to the point reached along that polyline. Bar heights and Y-axis ticks scale
 * against maxTime, which falls back to 7200 seconds.
 */
package com.belrefen.util.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.udesk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用 View 显示等间距的图表，
 * <br/>
 * o 设置数据后以动画方式显示
 * <br/>
 */
public class LineChartView extends View implements ValueAnimator.AnimatorUpdateListener {

    // o 文本的标题
    private String[] labels;
    // o 数据值
    private float[] values;
    // o 线条宽度
    private int lineWidth;
    // o 在线之间增加的距离
    private int gapSize;
    // o 文本的 paint
    private Paint textPaint;
    // o 文本的显示的字体大小
    private int labelTextSize;
    // o 坐标轴的 paint
    private Paint axisPaint;
    // o 辅助线的 paint
    private Paint guidePaint;
    // o 阴影的 paint
    private Paint shadowPaint;
    // o 坐标轴的区域
    private Rect chartRect;
    // o 坐标轴上点所在的区域
    private Rect plotRect;
    // o 维护的所有坐标点
    private List<Point> points;
    // --- 图表左右的内边距
    private int chartInset;
    // --- 上边距
    private int topInset;
    // --- 下边距
    private int bottomInset;
    // --- 当前视图宽度
    private int viewWidth;
    // --- 当前视图高度
    private int viewHeight;

    /**
     * Top of the scale in seconds for bars, ticks and lines; onDraw replaces values below 1.
     */
    private int maxTime;

    /**
     * Length of the reveal animation in milliseconds.
     */
    private int animationDuration = 600;

    private float density;
    private Path clipPath;
    /**
     * Latest animator value, from 0 to 1. With a single value no animator starts, and onDraw then
     * skips the reveal check.
     */
    private float animationFraction;

    /* --- 加载路径坐标转换 --- */
    private Path linePath;

    private PathMeasure pathMeasure;

    /**
     * Length of linePath, recomputed in updatePoints only when there are two or more values.
     */
    private float pathLength;

    private Path segmentPath;

    // 平均值线的值
    private int averageLineValue;
    // 平均值线的文字
    private String averageText;

    // 推荐的学习时间
    private int recommendLineValue;
    // 特定点
    private int specialPosition;
    // 推荐的学习时间目标标签
    private String recommendText;

    // 实体线颜色，
    private int dataLineColor = 0XFFE6E6E6;

    public LineChartView(Context context) {
        super(context);
        initView(context);
    }

    // 日志显示工具
    private void log(String str) {
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private String formatNumber(float f) {
        String value;
        // Whole numbers print without a decimal part: 3.0f gives "3" and 2.5f gives "2.5".
        if ((int) f == f) {
            value = (int) f + "";
        } else {
            value = f + "";
        }
        return value;
    }

    // dp 转换为 px
    private int dp(int dp) {
        // Rounds to the nearest pixel: 3 dp at density 2.75 gives (int) 8.75 = 8.
        return (int) (dp * density + 0.5f);
    }

    // 初始化操作
    private void initView(Context context) {
        // density must be set before the dp-based insets and the setters below convert their
        // sizes.
        density = getResources().getDisplayMetrics().density;
        chartInset = dp(20);
        topInset = dp(12);
        bottomInset = dp(26);
        // 初始设置
        setLabelTextSize(12).setGapSize(4).setLineWidth(2);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setStyle(Paint.Style.STROKE);
        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setColor(0XFFE6E6E6);
        guidePaint.setStrokeWidth(20);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(0x20000000);

        points = new ArrayList<>(6);
        linePath = new Path();
        pathMeasure = new PathMeasure();
        segmentPath = new Path();
        clipPath = new Path();
        chartRect = new Rect();
        plotRect = new Rect();
    }

    // 设置线条宽度
    public LineChartView setLineWidth(int lineWidth) {
        this.lineWidth = dp(lineWidth);
        return this;
    }

    // 两条线之间的间距
    public LineChartView setGapSize(int gapSize) {
        this.gapSize = dp(gapSize);
        return this;
    }

    // 设置字体大小
    public LineChartView setLabelTextSize(int labelTextSize) {
        this.labelTextSize = dp(labelTextSize);
        return this;
    }

    /**
     * values和labels的长度必须一样
     *
     * @param values 数据值
     * @param labels 每个数据的标签
     */
    public void setData(float[] values, String[] labels) {
        // Null, empty or mismatched arrays are ignored, and the previous data stays.
        if (values == null || labels == null || values.length <= 0 || values.length != labels.length) {
            return;
        }
        this.values = values;
        this.labels = labels;

        // 这里将值改变后，执行动画，并将实时刷新显示
        if (values.length > 1) {
            // One value is drawn at once without animation, because no path length exists for a
            // single point.
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(animationDuration);
            animator.addUpdateListener(this);
            animator.start();
        }
        // The layout pass reaches onMeasure, which rebuilds the points for the new values.
        requestLayout();
    }

    // 更新路径动画，
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        animationFraction = (float) animation.getAnimatedValue();
        // Schedules onDraw for each animation frame.
        postInvalidate();
    }

    // 画图 坐标轴、参考线、柱形 以及 相关声明信息
    @Override
    protected void onDraw(Canvas canvas) {
        axisPaint.setStrokeWidth(2);
        axisPaint.setColor(0XFFE6E6E6);

        //画X轴
        canvas.drawLine(chartRect.left, chartRect.bottom, chartRect.right, chartRect.bottom, axisPaint);
        textPaint.setColor(0XFFE6E6E6);
        textPaint.setTextSize(20);
        int pointSize = points.size();

        int height = chartRect.bottom - chartRect.top;

        // 画分割线
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0XFFE6E6E6);
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effects);

        // With no maxTime set, the scale falls back to 7200 seconds and the recommended value is
        // forced to 4320.
        if (maxTime < 1) {
            maxTime = 7200;
            recommendLineValue = 4320;
        }
        //画Y轴刻度文本
        int top_parent = maxTime / 5;
        // Six ticks from 0 to maxTime in fifths, printed in minutes, with tick i placed i fifths
        // above the bottom. With 7200 the labels read 0, 24, 48, 72, 96 and 120.
        for (int i = 0; i < 6; i++) {
            String s = (top_parent * i) / 60 + "";
            canvas.drawText(s, chartRect.left - 24, chartRect.top + height / 5 * (5 - i) + 5, textPaint);
        }
        // 画线的声明文字
        paint.setTextSize(20);
        // 画推荐图线
        if (recommendLineValue > 0 && maxTime > 0) {

            // h is measured down from chartRect.top. With height 500, recommended 4320 and max
            // 7200, h = 500 - 300 = 200.
            paint.setColor(0XFFFE954C);
            Path path = new Path();
            //max top * (1 - percent)
            int h = height - recommendLineValue * height / maxTime;
            // 先将画线的条目
            path.moveTo(chartRect.left, h + chartRect.top);
            path.lineTo(chartRect.right - chartRect.left, h + chartRect.top);
            canvas.drawPath(path, paint);
            // 画上配置的推荐字样
            if (recommendText != null) {
                canvas.drawText(recommendText, chartRect.right - chartRect.left, h + chartRect.top, paint);
            }
        }
        // 画平均图线
        if (averageLineValue > 0 && maxTime > 0) {
            // Placed by the same rule as the recommended line, using averageLineValue; its text
            // sits 10 px lower.
            paint.setColor(0XFFEEC6A6);
            Path path = new Path();
            //max top * (1 - percent)
            int h = height - averageLineValue * height / maxTime;
            // 先将画线的条目
            path.moveTo(chartRect.left, h + chartRect.top);
            path.lineTo(chartRect.right - chartRect.left, h + chartRect.top);

            canvas.drawPath(path, paint);
            // 画上平均值的文字
            canvas.drawText(averageText, chartRect.right - chartRect.left, h + chartRect.top + 10, paint);
        }

        // 实体图线 画线
        axisPaint.setStrokeWidth(lineWidth);
        axisPaint.setColor(dataLineColor);
        segmentPath.reset();

        // Distance along the polyline reached in this frame. getPosTan writes that point's x and y
        // into pos, and the x limits which bars are drawn.
        final float animRatio = pathLength * animationFraction;
        pathMeasure.getSegment(0, animRatio, segmentPath, true);
        final float[] pos = {0, 0};

        pathMeasure.getPosTan(animRatio, pos, null);
        clipPath.reset();
        // 画每个点的柱形和文字
        textPaint.setTextAlign(Paint.Align.CENTER);
        int color = getResources().getColor(R.color.app_main_color);
        textPaint.setColor(color);
        textPaint.setTextSize(labelTextSize);

        for (int index = 0; index < pointSize; index++) {
            Point point = points.get(index);
            // Bars more than 1 px right of the animated position are not drawn yet. With a single
            // point the check is skipped.
            if (pointSize > 1 && point.x > pos[0] + 1) {
                continue;
            }

            Paint pnt = new Paint();
            int aColor = index == specialPosition ? 0xFFFE954C : color;
            pnt.setColor(aColor);

            Path p = new Path();
            // The bar top follows the value's share of maxTime: height 500, value 3600 and max
            // 7200 give a top of chartRect.bottom - 250.
            int top_vla = (int) (chartRect.bottom - height * values[index] / maxTime);

            // Bars taller than the chart are clamped 2 px above chartRect.top. That exact value is
            // tested below to place the label at the clamped top.
            if (top_vla < chartRect.top) {
                // 最大值大不过表的高度
                top_vla = chartRect.top - 2;
            }

            // Bars are 10 dp wide with 5 dp rounding on the two top corners only; the radii array
            // lists x,y pairs for top-left, top-right, bottom-right and bottom-left.
            float mR = 5 * density;
            int mL = (int) (10 * density);
            p
                    .addRoundRect(
                            new RectF(point.x, top_vla, (point.x + mL), chartRect.bottom), new float[]{mR, mR,
                                    mR, mR, 0, 0, 0, 0},
                            Path.Direction.CCW);
            canvas.drawPath(p, pnt);
            pnt.setShader(null);

            textPaint.setColor(aColor);

            // Clamped bars get their minute label at the top edge; other bars get one 10 px above
            // only when the value is at least 60 seconds. (int) values[index] / 60 is integer
            // division, so 150 s prints 2.
            if (top_vla == chartRect.top - 2) {

                canvas.drawText(formatNumber((int) values[index] / 60), (point.x + (int) (5 * density)), top_vla + 2,
                        textPaint);
            } else if (values[index] / 60 >= 1) {

                canvas.drawText(formatNumber((int) values[index] / 60), point.x + (int) (5 * density), top_vla - 10,
                        textPaint);
            }

            // 特殊点的标签使用不同的颜色
            if (index == specialPosition) {
                textPaint.setColor(0xFFFF6700);
            } else {
                textPaint.setColor(color);
            }

            // Labels sit 16 px above the view's bottom, centred on the 10 dp bar because the text
            // align is CENTER.
            canvas.drawText(labels[index], point.x + 5 * density, viewHeight - 16, textPaint);

        }

    }

    /************************************************* 尺寸 *********************************************************/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // 表在控件里面的位置
        chartRect.set(chartInset + getPaddingLeft(), topInset + getPaddingTop(),
                viewWidth - chartInset - getPaddingRight(), viewHeight - bottomInset - getPaddingBottom());
        // chartRect is the view minus padding and insets of 20 dp at the sides, 12 dp at the top
        // and 26 dp at the bottom. plotRect shrinks it by another 20 dp on the left, right and top
        // and shares its bottom.
        plotRect.set(chartRect.left + chartInset, chartRect.top + chartInset, chartRect.right - chartInset,
                chartRect.bottom);
        updatePoints();
    }

    /**
     * 根据已知的数据，重新计算当前点的显示坐标，内部引用了 plotRect
     */
    private void updatePoints() {
        if (values == null || values.length == 0) {
            return;
        }
        linePath.reset();
        points.clear();
        int pointSize = values.length;
        int axisExtension = 20;
        // A single value is placed in a 20-wide band: for 35, max = (int)(55/20)*20 = 40 and min =
        // 20. No polyline is built in this case.
        if (pointSize == 1) {
            // 只有一个数据
            int max = (int) ((values[0] + axisExtension) / axisExtension) * axisExtension;
            int min = max - axisExtension;
            if (max == values[0]) {
                max += axisExtension;
                min -= axisExtension;
            }

            float step = (plotRect.bottom - plotRect.top) * 1f / (max - min);
            int y = plotRect.bottom - (int) ((values[0] - min) * step);
            Point point = new Point(plotRect.left, y);
            points.add(point);

        } else {
            // Both ends are rounded outward to integers while scanning. A value above max can
            // never be below min, so the else-if misses nothing.
            int max = (int) Math.ceil(values[0]);
            int min = (int) Math.floor(values[0]);
            for (int i = 1; i < values.length; i++) {
                if (values[i] > max) {
                    max = (int) Math.ceil(values[i]);
                } else if (values[i] < min) {
                    min = (int) Math.floor(values[i]);
                }
            }

            log("max = " + max + "; min = " + min);
            // Widens the range to multiples of 20: min 13 and max 47 become 0 and 60.
            max = (int) Math.ceil(max / (float) axisExtension) * axisExtension;
            min = (int) Math.floor(min / (float) axisExtension) * axisExtension;

            float step = (plotRect.bottom - plotRect.top) * 1f / (max - min);// 每个单位像素的长度
            // X spacing shares plotRect's width between points, minus 10 px per step. A width of
            // 600 with 4 points gives 600/3 - 10 = 190 px.
            float stepXX = (plotRect.right - plotRect.left) * 1f / (pointSize - 1) - 10;// X轴每个单位的长度
            for (int index = 0; index < values.length; index++) {
                int x = plotRect.left + (int) (index * stepXX);
                // The bars do not use y; it shapes the polyline whose length and positions drive
                // the reveal.
                int y = plotRect.bottom - (int) ((values[index] - min) * step);
                Point point = new Point(x, y);
                points.add(point);
                // line
                if (index == 0) {
                    linePath.moveTo(x, y);
                } else {
                    linePath.lineTo(x, y);
                }
            }
            // Measured once here, so each frame only samples the stored path.
            pathMeasure.setPath(linePath, false);
            pathLength = pathMeasure.getLength();
        }
    }

    // 设置Y坐标轴，平均值
    public void setAverageLineValue(int averageValue) {
        this.averageLineValue = averageValue;
    }

    // 设置Y坐标轴，平均值标示语句
    public void setAverageText(String title) {
        averageText = title;
    }

    /**
     * 动态 固定目标 单位 ：s
     */
    public void setMaxTime(int maxTime) {
        // In seconds; also sets the top of the Y axis and the bar scale.
        this.maxTime = maxTime;
    }

    /**
     * 设置推荐值
     */
    public void setRecommendLineValue(int recommendLineValue) {
        this.recommendLineValue = recommendLineValue;
    }

    /**
     * 推荐值的 声明文字
     */
    public void setRecommendText(String recommendText) {
        this.recommendText = recommendText;
    }

    /**
     * 设置特殊的点
     *
     * @param position 从 0开始计算
     */
    public void setSpecialPosition(int position) {
        // The bar and label at this index use the highlight colours. The default is 0, the first
        // bar.
        this.specialPosition = position;
    }
}
