/*
 * Drives a ViewPager of 38 monthly sign-in calendars, starting twelve months before the current
 * month. The constructor fills dateTable with each page's year and month, then registers itself as
 * listener and adapter and opens page 12, the current month. createPageView tags each page view
 * with an id that encodes its position. onClick decodes that id, stores the picked day and reports
 * any activity on that date. onPageSelected reports every sixth page to the listener.
 */
package com.belrefen.option.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.belrefen.common.adapter.BasePagerAdapter;
import com.belrefen.option.model.ActivityInfo;
import com.belrefen.option.model.SignDay;
import com.belrefen.option.view.CustCalendarView;
import com.belrefen.util.ui.listener.CalendarListener;
import com.ixberix.tiku.yhzp.R;

import java.util.Calendar;
import java.util.Map;

/**
 * @category 每月签到信息
 */
public final class CalendarAdapter extends BasePagerAdapter implements
		View.OnClickListener {

	/**
	 * selectedIndex is the page of the last picked date; a negative value means no pick.
	 */
	private int startYear, startMonth, selectedIndex;

	private CalendarListener pickListener;

	// four ints per page: year, month, picked day, unused
	private int[] dateTable;

	private Map<String, SignDay> signInfoMap;
	private Map<String, ActivityInfo> activityInfoMap;

    /**
     * @param holder 日签到数据
     * @param activityInfoMap 日活动数据
     * */
	public CalendarAdapter(ViewPager pager, Map<String, SignDay> holder,
			Map<String, ActivityInfo> activityInfoMap) {
		this.signInfoMap = holder;
		this.activityInfoMap = activityInfoMap;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());

		// Calendar.MONTH is zero-based, so +1 gives the current month as 1–12 on a year-earlier
		// start. For example, month 3 of year Y makes page 0 Y-1/3 and page 12 Y/3.
		startYear = c.get(Calendar.YEAR) - 1;
		startMonth = c.get(Calendar.MONTH) + 1;

		dateTable = new int[getCount() * 4];

		for (int i = 0; i < dateTable.length; i += 4) {
			dateTable[i + 0] = startYear;
			dateTable[i + 1] = startMonth;

			// Months run 1–12: after 12 the year advances and the month restarts at 1.
			if (startMonth < Calendar.DECEMBER + 1) {
				startMonth++;
			} else {
				startYear++;
				startMonth = 1;
			}
		}

		pager.addOnPageChangeListener(this);

		pager.setAdapter(this);

		// jump to now
		pager.setCurrentItem(12, false);
	}


	@SuppressLint("InflateParams")
	@Override
	protected final View createPageView(Context context, View convertView,
			int position) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.op_sign_page_month, null);
		}

		// Shifting left by 2 multiplies by 4, the number of ints per page.
		int index = position << 2;

		CustCalendarView locCalendar = (CustCalendarView) convertView;
		// The high bits mark the view, and the low bits hold the position that onClick recovers
		// with & 0xffff.
		locCalendar.setId(0xff0000 | position);
		locCalendar.setStudyData(dateTable[index], dateTable[index + 1],
				signInfoMap,activityInfoMap);
		if (selectedIndex < 0) {
			locCalendar.setPickDate(0, 0, 0);
		} else {
			int selectIndex = selectedIndex << 2;
			locCalendar.setPickDate(dateTable[selectIndex],
					dateTable[selectIndex + 1], dateTable[selectIndex + 2]);
		}

		locCalendar.setOnClickListener(this);

		return convertView;
	}

	public void setOnDateSelectListener(CalendarListener listener) {
		pickListener = listener;
	}

	@Override
	public final int getCount() {
		return 38;
	}

    /**
     * @see View.OnClickListener
     * */
	@Override
	public final void onClick(View v) {
		// Ids set in createPageView are 0xff0000 | position, so masking leaves the page position.
		selectedIndex = v.getId() & 0xffff;

		// Stores the day picked on that page, so later pages bound by createPageView show the same
		// pick.
		dateTable[(selectedIndex << 2) + 2] = ((CustCalendarView) v)
				.getPickDate();

		int index = selectedIndex << 2;
		int m = dateTable[index + 0];
		int d = dateTable[index + 1];
		int day = dateTable[index + 2];
		// Builds a key of year, two-digit month and two-digit day. Year Y, month 5, day 7 gives Y
		// followed by "0507".
		StringBuilder builder = new StringBuilder();
		builder.append(m);
		if(d<10){
			builder.append("0");
		}
		builder.append(d);
		if(day<10){
			builder.append("0");
		}
		builder.append(day);
		if(null != activityInfoMap){
			ActivityInfo activityInfo = activityInfoMap.get(builder.toString());
			if(null != pickListener&&null != activityInfo){
				pickListener.onEvent((short) 600,activityInfo);
			}
		}
	}

	@Override
	public final void onPageSelected(int position) {
		// Fires only on pages 6, 12, 18, 24, 30 and 36, passing that page's year and month. The
		// flag is true from page 12, the current month, onward.
		if (position > 0 && position % 6 == 0 && null != pickListener) {
			boolean navigate = position >= 12;
			pickListener.onEvent((short) 601, dateTable[(position << 2)],
					dateTable[(position << 2) + 1], navigate);
		}
	}

}
