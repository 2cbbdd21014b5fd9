/*
 * Holds the calendar day chosen in CalendarAdapter, shared statically by all its instances.
 */
package com.belrefen.glive.adapter;

import com.belrefen.glive.calendar.model.CalendarDay;

/**
 * 记录当前的选中的日期
 */
public class SelectedDate {

    public static CalendarDay selected;

}
