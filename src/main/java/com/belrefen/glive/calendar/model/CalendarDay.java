/*
 * Plain date value for calendar cells, with flags marking days borrowed from the neighbouring
 * months to fill the grid.
 */
package com.belrefen.glive.calendar.model;

/**
 * 日历数据bean
 */
public class CalendarDay {
	/**
	 * 年
	 */
	public int year;
	/**
	 * 月
	 */
	public int month;
	/**
	 * 日
	 */
	public int day;
	/**
	 * 星期
	 */
	public int week = -1;
	/**
	 * 是否为下月的日期
	 */
	public boolean isNextMonthDay = false;
	/**
	 * 是否为上月的日期
	 */
	public boolean isLastMonthDay = false;

	public CalendarDay() {
	}

	public CalendarDay(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public boolean isSameDate(CalendarDay data) {
		// Compares only year, month and day; week and the two flags are ignored, and null never
		// matches.
		return data != null && data.day == day && data.month == month && data.year == year;
	}

	@Override
	public String toString() {
		return "CalendarData{" +
				"year=" + year +
				", month=" + month +
				", day=" + day +
				", week=" + week +
				", isNextMonthDay=" + isNextMonthDay +
				", isLastMonthDay=" + isLastMonthDay +
				'}';
	}
}
