/*
 * Builds month grids for a calendar using months 1 to 12 and weekdays 0 (Sunday) to 6 (Saturday).
 * buildMonthGrid takes a month's days and pads them with the end of the previous month and the
 * start of the next, so the list starts on a Sunday and ends on a Saturday. splitIntoWeeks cuts
 * that list into rows of seven, and findWeekIndex finds the row holding a date.
 */
package com.belrefen.glive.calendar.util;

import com.belrefen.glive.calendar.model.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CalendarUtils {
	private static int daysInMonth = 0;
	private static int firstWeekday = 0;
	private static int cachedValue = 0;

	/**
	 * 获取月份中的天数
	 *
	 * @param day 日期对象
	 * @return 天数
	 */
	public static int getDaysInMonth(CalendarDay day) {
		switch (day.month) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12: {
				daysInMonth = 31;
			}
			break;

			case 2: {
				if (isLeapYear(day.year)) {
					daysInMonth = 29;
				} else {
					daysInMonth = 28;
				}
			}
			break;

			case 4:
			case 6:
			case 9:
			case 11:
				daysInMonth = 30;
				break;

			default:
				break;
		}
		return daysInMonth;
	}

	/**
	 * 获取指定日期对应的周
	 *
	 * @param weeks 周
	 * @param date  日期
	 * @return 周
	 */
	public static int findWeekIndex(Map<Integer, List> weeks, CalendarDay date) {
		// Rows are counted in map iteration order, which for the LinkedHashMap from splitIntoWeeks
		// is week order; matching ignores the year, and a date found in no row yields 0.
		int weekIndex = -1;
		for (Map.Entry<Integer, List> entry : weeks.entrySet()) {
			weekIndex++;
			List week = entry.getValue();
			for (int j = 0; j < week.size(); j++) {
				if (((CalendarDay) week.get(j)).day == date.day && ((CalendarDay) week.get(j)).month == date.month) {
					return weekIndex;
				}
			}
		}
		return 0;
	}

	/**
	 * 分割成多个周
	 *
	 * @param days 周中的天
	 * @return 周
	 */
	public static Map<Integer, List> splitIntoWeeks(List<CalendarDay> days) {
		Map<Integer, List> data = new LinkedHashMap<>();
		// Integer division drops a tail shorter than seven; a grid from buildMonthGrid is always
		// whole weeks, since its padding runs from Sunday to Saturday.
		int weeks = days.size() / 7;
		List<CalendarDay> week;
		for (int i = 0; i < weeks; i++) {
			week = new ArrayList<>();
			for (int j = i * 7; j < i * 7 + 7; j++) {
				week.add(days.get(j));
				data.put(i, week);
			}
		}
		return data;
	}

	/**
	 * 是否为闰年
	 *
	 * @param year 年
	 * @return true：闰年，false：平年
	 */
	public static boolean isLeapYear(int year) {
		// A century year must divide by 400; any other year is leap when it divides by 4.
		return (year % 100 == 0 && year % 400 == 0) || (year % 100 != 0 && year % 4 == 0);
	}

	/**
	 * 获取指定日期前一天对应的星期
	 *
	 * @param weekday 当前星期
	 * @return 前一天的星期
	 */
	public static int previousWeekday(int weekday) {
		return weekday == 0 ? 6 : weekday - 1;
	}

	/**
	 * 获取指定日期所在月第一天的星期
	 *
	 * @param date 日期
	 * @return 星期
	 */
	public static int getFirstWeekday(CalendarDay date) {
		// Calendar months are zero-based, hence month - 1; DAY_OF_WEEK runs 1 (Sunday) to 7, so
		// subtracting one gives the 0 to 6 range.
		Calendar cal = Calendar.getInstance();
		// 设为第一天
		cal.set(date.year, date.month - 1, 1);
		// 获取第一天对应的星期
		firstWeekday = cal.get(Calendar.DAY_OF_WEEK) - 1;
		return firstWeekday;
	}

	/**
	 * 获取下一天对应的星期
	 *
	 * @param weekday 当前星期
	 * @return 下一天的星期
	 */
	public static int nextWeekday(int weekday) {
		return weekday == 6 ? 0 : weekday + 1;
	}

	/**
	 * 获取最后一天对应的星期
	 *
	 * @param date 日期
	 * @return 最后一天对应的星期
	 */
	public static int getLastWeekday(CalendarDay date) {
		// The weekday before the first of the next month is the weekday of this month's last day.
		return previousWeekday(getFirstWeekday(getNextMonth(date)));
	}

	/**
	 * 获取日历表格
	 *
	 * @param date 日期
	 * @return 日历表格
	 */
	public static List<CalendarDay> buildMonthGrid(CalendarDay date) {
		List<CalendarDay> days = new ArrayList<>();
		int firstWeekday = getFirstWeekday(date);
		int lastWeekday = getLastWeekday(date);
		days.addAll(getMonthDays(date));
		// Example: a 31-day month starting on Wednesday (3) gets 3 leading days; its last day is a
		// Friday (5), so 6 - 5 = 1 trailing day, giving 35 cells or five weeks. Each leading day
		// is built from the current first element and inserted at the front.
		for (int i = 0; i < firstWeekday; i++) {
			CalendarDay myDay = getPreviousMonthDay(days.get(0));
			myDay.isLastMonthDay = true;
			days.add(0, myDay);
		}
		for (int i = 0; i < 6 - lastWeekday; i++) {
			CalendarDay myDay = getNextMonthDay(days.get(days.size() - 1));
			myDay.isNextMonthDay = true;
			days.add(myDay);
		}
		return days;
	}

	/**
	 * 获取月份中的日期
	 *
	 * @param date 日期
	 */
	public static List<CalendarDay> getMonthDays(CalendarDay date) {
		List<CalendarDay> days = new ArrayList<>();
		int daysInMonth = getDaysInMonth(date);
		for (int i = 0; i < daysInMonth; i++) {
			days.add(new CalendarDay(date.year, date.month, i + 1));
		}
		return days;
	}

	/**
	 * 获取前一天的日期
	 *
	 * @param date 日期
	 * @return 前一天的日期
	 */
	public static CalendarDay getPreviousMonthDay(CalendarDay date) {
		CalendarDay myDay = new CalendarDay();
		myDay.week = previousWeekday(date.week);
		CalendarDay previousMonth = getPreviousMonth(date);
		// On the first of a month the day before is the previous month's last day;
		// getPreviousMonth wraps month 1 to month 12 of the prior year.
		if (date.day == 1) {
			myDay.day = CalendarUtils.getDaysInMonth(previousMonth);
			myDay.month = previousMonth.month;
			myDay.year = previousMonth.year;
		} else {
			myDay.day = date.day - 1;
			myDay.month = date.month;
			myDay.year = date.year;
		}
		return myDay;
	}

	/**
	 * 获取后一天的日期
	 *
	 * @param date 日期
	 * @return 后一天的日期
	 */
	public static CalendarDay getNextMonthDay(CalendarDay date) {
		CalendarDay myDay = new CalendarDay();
		CalendarDay nextMonth = getNextMonth(date);
		myDay.week = nextWeekday(date.week);
		// On a month's last day the next day is the 1st of the next month, e.g. day 30 of month 4
		// becomes day 1 of month 5.
		if (date.day == CalendarUtils.getDaysInMonth(date)) {
			myDay.day = 1;
			myDay.month = nextMonth.month;
			myDay.year = nextMonth.year;
		} else {
			myDay.day = date.day + 1;
			myDay.month = date.month;
			myDay.year = date.year;
		}
		return myDay;
	}

	/**
	 * 获取下个月
	 *
	 * @param date 日期
	 * @return 下个月
	 */
	public static CalendarDay getNextMonth(CalendarDay date) {
		// Only month and year move; the day is copied as is and may not exist in the new month, so
		// callers use just month and year or reset the day.
		CalendarDay myDay = new CalendarDay();
		if (date.month == 12) {
			myDay.month = 1;
			myDay.year = date.year + 1;
			myDay.day = date.day;
		} else {
			myDay.month = date.month + 1;
			myDay.year = date.year;
			myDay.day = date.day;
		}
		return myDay;
	}

	/**
	 * 获取上个月
	 *
	 * @param date 日期
	 * @return 上个月
	 */
	public static CalendarDay getPreviousMonth(CalendarDay date) {
		// Mirror of getNextMonth: month 1 wraps to month 12 of the previous year, with the day
		// unchanged.
		CalendarDay myDay = new CalendarDay();
		if (date.month == 1) {
			myDay.month = 12;
			myDay.year = date.year - 1;
			myDay.day = date.day;
		} else {
			myDay.month = date.month - 1;
			myDay.year = date.year;
			myDay.day = date.day;
		}
		return myDay;
	}
}
