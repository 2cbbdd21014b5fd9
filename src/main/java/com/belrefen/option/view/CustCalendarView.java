/*
 * Draws a one-month calendar: a title row with left and right arrow images, a row of weekday
 * names, then six rows of seven day cells. initMonth, called directly or through setStudyData,
 * must run before drawing. setStudyData also attaches per-day sign and study maps, and onDraw
 * draws nothing until one of the two has run. The sizes array holds layout metrics and dateState
 * holds today, the chosen day, the first-cell offset, the year, the zero-based month and the day
 * count. onDraw fills in the cell sizes that onTouchEvent then uses to map a tap to a day, store
 * it as the chosen day and call performClick.
 */
package com.belrefen.option.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belrefen.option.model.ActivityInfo;
import com.belrefen.option.model.SignDay;
import com.ixberix.tiku.yhzp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * 自定义日历显示
 */
public final class CustCalendarView extends View {
	
	private final static int HEAD_H = 0;// 头 年月 
	private final static int WEEK_H = 1;// 星期
	private final static int VERT_H = 2;// 天
	private final static int HORZ_W = 3;// 列宽
	private final static int LEFT_W = 4;// 左边距
	private final static int TOP_H = 5;// 上边距
	private final static int NUM_SIZE = 6;// 天 文字比例
	private final static int MARK_RADIUS = 7;// 标记圆半径
	private final static int STUDY_MARK_RADIUS = 8;// 学习标记圆半径

	
	/**
	 * Indexes into dateState; slots 3 and 4 hold the year and the zero-based month without named
	 * constants.
	 */
	private final static int TODAY = 0;// 当天日期
	private final static int DAY_CHOOSED = 1;// 选中日期
	private final static int FIRST_DATE = 2; // 月开始天数
	private final static int LAST_DATE = 5;// 月结束天数
	
	private int[] sizes;
	private int dayColor;// 日历日期文字颜色
	
	private int lineColor;// 每一行分割线颜色
	private int bgColor;// 页面背景色
	private int signColor; // 已签到颜色
	private int todayColor; //当天日期颜色
	
	// 当天、选中日期、月首偏移、年、月、月天数
	private int[] dateState;
	
	public CustCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustCalendarView(Context context) {
		super(context);
	}

	private Resources resources;
	private Calendar calendar;
	private Paint paint;
	private final static int[] MONTH_DAYS = { 31, 28, 31, 30, 31, 30,
			31, 31, 30, 31, 30, 31 };

	private float density;

	private float markRadius;

	/**
	 * Returns a new bitmap turned by angle degrees; onDraw uses it to make the arrow image face
	 * the other way.
	 */
	private Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return bmp2;
	}
	/**
	 * 初始化日历
	 */
	public final void initMonth(int year, int month) {
		// Resources, strings and colours are loaded here rather than in the constructors, so the
		// view cannot draw until this runs.
		resources = getContext().getResources();
		density = resources.getDisplayMetrics().density;
		markRadius = resources.getDimensionPixelSize(R.dimen.rili_mark_radius);
		weeks = resources.getStringArray(R.array.WEEKS);
		months = resources.getStringArray(R.array.MONTHS);
		float st = resources.getDisplayMetrics().density;
		sizes = new int[9];// 日历 大小
		sizes[HEAD_H] = resources.getDimensionPixelSize(R.dimen.rili_headH);
		sizes[WEEK_H] =  resources.getDimensionPixelSize(R.dimen.rili_weekH);
		sizes[NUM_SIZE] = resources.getDimensionPixelSize(R.dimen.rili_font);
		// Shift binds looser than +, so this is (8 dp + font size) / 2, e.g. density 2 and font 28
		// give (16 + 28) >> 1 = 22.
		sizes[MARK_RADIUS] = (int)(8*st)  + sizes[NUM_SIZE]>>1;
		

		dayColor = resources.getColor(R.color.rili_day);// 中间数字颜色

		lineColor = resources.getColor(com.belrefen.tiku.R.color.rili_line);// 分割线
		highlightLineColor = resources.getColor(R.color.rili_hiline);// 
		bgColor = resources.getColor(R.color.rili_bg);
		signColor = resources.getColor(R.color.rili_sign);
		
		todayColor = resources.getColor(R.color.rili_current_date);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);// 设置绘制文本时的起点 X坐标
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);
		month--;// 0-11

		calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);

		// Turns Calendar's Sunday-first DAY_OF_WEEK into Monday = 1 through Sunday = 7.
		int sw = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		sw = sw == 0 ? 7 : sw;

		dateState = new int[8];
		dateState[3] = year;
		dateState[4] = month;
		// The day number shown in the first cell; a month starting in column 3 gives -1, so cells
		// -1 and 0 stay blank and day 1 lands in the third column.
		dateState[FIRST_DATE] = 1 - (sw - 1);

		title = 	year + weeks[7] + months[month];

		dateState[LAST_DATE] = MONTH_DAYS[month];

		// February has 29 days in years divisible by 4 but not by 100, or divisible by 400.
		if (month == 1 && (year % 4 == 0 && year % 100 != 0 || year % 400 == 0)) {
			dateState[LAST_DATE] = 29;
		}

		// calendar is reused to read the current date; today is marked only when the shown year
		// and month match, and 0 means no cell is today.
		calendar.setTimeInMillis(System.currentTimeMillis());
		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH);
		int dd = calendar.get(Calendar.DATE);

		if (y == year && m == month) {
			dateState[TODAY] = dd;
		} else {
			dateState[TODAY] = 0;
		}
		dateState[DAY_CHOOSED] = 0;
	}

	// 设置选中日期
	public final void setPickDate(int y, int m, int d) {
		// Calendar is lenient by default, so an out-of-range day rolls over; month 1 day 32
		// becomes February 1, fails the month check and clears the choice.
		calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(y, m - 1, d);

		int y1 = calendar.get(Calendar.YEAR);
		int m1 = calendar.get(Calendar.MONTH);
		int d1 = calendar.get(Calendar.DATE);

		if (y1 == dateState[3] && m1 == dateState[4]) {
			dateState[DAY_CHOOSED] = d1;
		} else {
			dateState[DAY_CHOOSED] = 0;
		}

		postInvalidate();
	}

	public final void setStudyData(int year, int month,Map<String, SignDay> signData, Map<String, ActivityInfo> studyData) {
		this.signData = signData;
		this.studyData = studyData;
		initMonth(year, month);
		// Builds key prefixes with a zero-padded 1-based month: signData is looked up with
		// yyyy-MM-dd keys and studyData with yyyyMMdd keys, e.g. month 3 day 7 gives -03-07 and
		// 0307 after the year.
		if (month < 10) {
			dateString = year + "-0" + month + "-";
			dateIntString = year + "0" + month;
		} else {
			dateString = year + "-" + month + "-";
			dateIntString = "" + year + month;
		}

		sizes[STUDY_MARK_RADIUS] = resources.getDimensionPixelSize(R.dimen.rili_mark_radius);
		
		studyNoColor = resources.getColor(R.color.rili_study_no);
		studyDuringColor = resources.getColor(R.color.rili_study_during);
		studyFinishColor = resources.getColor(R.color.rili_study_finish);

	}

	public final int getPickDate() {
		return dateState[DAY_CHOOSED];
	}
	private Map<String, SignDay> signData;
	private Map<String, ActivityInfo> studyData;
	private String dateString, dateIntString;
	private String title;
	private int highlightLineColor;// 学习日标记颜色
	private int studyNoColor;
	private int studyDuringColor;
	private int studyFinishColor;
	private long todayTime;
	private long lastTodayCheck;

	// 每五分钟重新计算一次当天零点时间
	public final long getTodayTime() {
		// The value is refreshed at most every five minutes; the first call always computes it
		// because lastTodayCheck starts at 0.
		long lt = System.currentTimeMillis();
		if (lt - lastTodayCheck > 1000 * 60 * 5) {
			lastTodayCheck = lt;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String date = sdf.format(new Date(lt));// 根据时间milis返回短日期字符串
			Date d = null;
			try {
				// Formatting and then parsing the date string drops the time of day, giving local
				// midnight; if parsing fails, the current time is used instead.
				d = sdf.parse(date);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			if (d != null) {
				todayTime = d.getTime();
			} else {
				todayTime = lt;// 异常情况
			}
		}
		return todayTime;
	}

	private String[] weeks;
	private String[] months;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected final void onDraw(Canvas canvas) {

		if (weeks == null) {
			return;
		}
		int H = getHeight();
		int W = getWidth();

		// Cell metrics depend on the view's current size, so they are recomputed on each draw and
		// kept in sizes for onTouchEvent.
		sizes[TOP_H] = sizes[HEAD_H] + sizes[WEEK_H];
		int vertH = (H - sizes[TOP_H]) / 6;

		sizes[VERT_H] = vertH;
		sizes[HORZ_W] = getWidth() / 7;
		// Centres the grid with half the width left after seven whole columns, e.g. W 1000 and
		// column 142 give (1000 - 994) >> 1 = 3.
		sizes[LEFT_W] = W - (sizes[HORZ_W] * 7) >> 1;

		int horzW = sizes[HORZ_W];
		int leftW = sizes[LEFT_W];

		paint.setTextSize(sizes[HEAD_H] / 2);
		int x = W >> 1;
		int y = sizes[HEAD_H] >> 1;
		y += (int) (paint.getTextSize() / 3);
		x = W >> 1;
		paint.setColor(highlightLineColor);
		
		int y1 = sizes[HEAD_H];
		
		paint.setColor(bgColor);
		canvas.drawText(title, x, y, paint);
		
		float arrowToLeft = 60*density;//距离左右箭头 距离
		
		Bitmap bitMap =BitmapFactory.decodeResource(resources, R.drawable.op_sign_calender_indicator);
		Bitmap rotateLeftBitmap = rotateBitmap(180,bitMap);
		
		// The arrow image sits left of centre and its 180-degree copy right of centre, each 60 dp
		// from the middle and vertically centred in the header.
		canvas.drawBitmap(bitMap, (W>>1)-arrowToLeft - bitMap.getWidth(), (y1 - bitMap.getHeight())/2, paint);
		canvas.drawBitmap(rotateLeftBitmap, arrowToLeft + (W>>1), (y1 - rotateLeftBitmap.getHeight())/2, paint);
		
		int sw = dateState[FIRST_DATE];
		boolean drawLine = false;
		paint.setTextSize(sizes[NUM_SIZE]);
		int x1 = 0;
		// Row 1 is the weekday header of height WEEK_H, rows 2 to 7 are day rows of height vertH,
		// and y1 tracks the top of each row.
		for (int h = 1; h < 8; h++) {
			int h1 = h == 1 ? sizes[WEEK_H] : vertH;

			x1 = leftW;
			// y1 为当前行顶部，文字垂直居中
			y = y1 + (int) (paint.getTextSize() / 3) + (h1 >> 1);
			for (int w = 0; w < 7; w++) {
				if (h == 1) {
					paint.setColor(dayColor);// 设置颜色
					canvas.drawText(weeks[w], x1 + (horzW >> 1), y, paint);
					x1 += horzW;
				} else {
					// sw advances for every cell, so cells before day 1 or after the last day stay
					// blank but still take up their column.
					if (sw > 0 && sw <= dateState[LAST_DATE]) {
						if(sw == dateState[TODAY]){
							paint.setColor(todayColor);
							// Today's circle sits near the bottom of its cell, while the sign and
							// study marks below are centred in the cell.
							canvas.drawCircle(x1 + (horzW >> 1), y1 + h1  - markRadius/2, markRadius, paint);
							paint.setStyle(Paint.Style.FILL);
							paint.setColor(dayColor);
						}else {
							paint.setColor(dayColor);
						}
						
						String selectDay = (sw < 10) ? dateString + "0" + sw : dateString + sw;
						String selectIntDay = (sw < 10) ? dateIntString + "0" + sw : dateIntString + sw;
						
						if(signData!=null || studyData!=null){
							
							SignDay signDay = null;
							if(signData!=null){
								signDay = signData.get(selectDay);
							}
							ActivityInfo activityInfo = null;
							if(studyData!=null){
								activityInfo = studyData.get(selectIntDay);
							}
							
							// A study entry takes precedence over a sign entry for the same day;
							// the number of a marked day is then drawn in the background colour
							// over the circle.
							if(activityInfo!=null){
								paint.setColor(highlightLineColor);
								canvas.drawCircle(x1 + (horzW >> 1), y1 + (vertH>>1), sizes[MARK_RADIUS], paint);
								paint.setColor(bgColor);
							}else if(signDay!=null){
								paint.setColor(signColor);
								canvas.drawCircle(x1 + (horzW >> 1), y1 + (vertH>>1), sizes[MARK_RADIUS], paint);
								paint.setColor(bgColor);
							}
						}
						
						canvas.drawText(String.valueOf(sw), x1 + (horzW >> 1), y, paint);
					}
					sw++;
					x1 += horzW;
				}
			}
			if (h == 8) {
				drawLine = true;
			}
			 if (h > 0 && drawLine) {
				 paint.setColor(lineColor);
				 // 画横线
				 canvas.drawLine(0, y1, W, y1, paint);
				 drawLine = false;
			 }
			y1 += h1;
		}

	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			x -= sizes[LEFT_W];
			y -= sizes[TOP_H];
			// Coordinates relative to the grid become a column and a row, and the cell index plus
			// FIRST_DATE gives the day, e.g. FIRST_DATE -1, row 1, column 2 gives 2 + 7 - 1 = 8.
			if (x > 0 && y > 0) {
				x /= sizes[HORZ_W];
				y /= sizes[VERT_H];
				if (x >= 0 && x < 7 && y >= 0 && y < 6) {
					x += y * 7;
					x += dateState[FIRST_DATE];
					if (x > 0 && x <= dateState[LAST_DATE]) {
						dateState[DAY_CHOOSED] = x;
						performClick();
					}
				}
			}
		}
		return true;
	}
}
