/*
 * Supplies an endless, forward-only ViewPager of one-week calendar rows, starting at the week that
 * contains today. Position 0 shows today's week from the month grid built in the constructor. Each
 * later position takes the date seven days after the previous position's date, builds or reuses
 * the grid for that month, and shows the week holding that date. Only three GridViews exist; they
 * are reused by position % 3 and each gets a fresh CalendarAdapter when instantiated. The adapter
 * also listens to its own pager, so a newly selected page rebinds its cells.
 */
package com.belrefen.glive.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.belrefen.common.ui.ScrollLessGridView;
import com.belrefen.glive.calendar.model.CalendarDay;
import com.belrefen.glive.calendar.util.CalendarUtils;
import com.belrefen.util.ui.listener.CalendarListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 日历页面Adapter
 */
public class CalendarPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    protected Context context;
    private ViewPager pager;

    /**
     * Three reusable grids keyed 0 to 2; page n always uses the grid at n % 3.
     */
    private SparseArray<View> pageViews;
    /**
     * Date that each page position stands for; entry 0 is today and entry n is seven days after
     * entry n - 1.
     */
    private SparseArray<CalendarDay> dateCache;
    /**
     * Month grids built for later pages, keyed by the concatenated year, month and day of the
     * page's date.
     */
    private ArrayMap<String, List<CalendarDay>> monthCache;

    private List<CalendarDay> days;
    private Map<Integer, List> weekMap;
    private CalendarDay today;
    /**
     * Key in weekMap of the week containing today, which is the week shown at position 0.
     */
    private int todayPosition;
    private CalendarListener listener;

    public CalendarPagerAdapter(Context context, CalendarListener listener, ViewPager pager) {
        this.context = context;
        this.listener = listener;
        this.pager = pager;
        // Registers itself so that onPageSelected runs when the user swipes.
        this.pager.addOnPageChangeListener(this);
        pageViews = new SparseArray<>();
        dateCache = new SparseArray<>();
        monthCache = new ArrayMap<>();

        // today must be set before loadMonth, which searches for its week, and before dateCache is
        // seeded with it.
        initToday();
        loadMonth(today);
        dateCache.put(0, today);
        for (int i = 0; i < 3; i++) {
            pageViews.put(i, createGridView());
        }
    }

    // 同一星期的下一周日期，超出本月天数时顺延到下个月
    private CalendarDay nextWeek(CalendarDay day, int index) {
        int year = day.year;
        int month = day.month;
        int today = day.day;
        today = today + 7;
        int totalDay = CalendarUtils.getDaysInMonth(day);
        int weekDay = today;
        // Adds seven days and rolls into the next month when the result passes the month's end:
        // day 28 of a 30-day month gives 35, which exceeds 30, so the result is day 5 of the
        // following month. Month 12 rolls to month 1 of the next year.
        if (totalDay >= weekDay) {
            return new CalendarDay(year, month, today);
        } else {
            weekDay = today - totalDay;
            if (month < 12) {
                month = month + 1;
            } else {
                year = year + 1;
                month = 1;
            }
            return new CalendarDay(year, month, weekDay);
        }
    }

    private void initToday() {
        // Pattern letters M and d give unpadded numbers, so splitting on '-' yields the year, a
        // 1-based month and the day of the month.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
        Date date = new Date();
        String str = format.format(date);
        int year = Integer.parseInt(str.split("-")[0]);
        int month = Integer.parseInt(str.split("-")[1]);
        int dayOfMonth = Integer.parseInt(str.split("-")[2]);
        today = new CalendarDay(year, month, dayOfMonth);
        // Also publishes today as the starting value of SelectedDate.selected.
        SelectedDate.selected = today;
    }

    private void loadMonth(CalendarDay day) {
        // Sets days, weekMap and todayPosition, which instantiateItem reads for position 0.
        days = CalendarUtils.buildMonthGrid(day);
        weekMap = CalendarUtils.splitIntoWeeks(days);
        todayPosition = CalendarUtils.findWeekIndex(weekMap, today);
    }

    private GridView createGridView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ScrollLessGridView gridView = new ScrollLessGridView(context);
        // Seven columns give one cell per day of the week; the transparent selector suppresses the
        // default press highlight.
        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setLayoutParams(params);

        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(container);
    }

    @Override
    public int getCount() {
        // Effectively unbounded, so pages can be swiped forward week by week without reaching an
        // end.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same three grids cycle: positions 0, 3 and 6 share one grid.
        GridView gridView = (GridView) pageViews.get(position % 3);
        List day;
        if (position == 0) {
            day = weekMap.get(todayPosition);
        } else {
            CalendarDay key = dateCache.get(position);
            if (key == null) {
                // Needs the date of position - 1 to be cached already. Position 0 is seeded in the
                // constructor and each reached position caches its own date, so the chain holds
                // while pages are created one step at a time.
                key = nextWeek(dateCache.get(position - 1), position);
                dateCache.put(position, key);
            }
            StringBuffer sb = new StringBuffer();
            // For year Y, month 3 and day 12 the key is Y followed by 312.
            sb.append(key.year).append(key.month).append(key.day);

            List<CalendarDay> cache = monthCache.get(sb.toString());
            if (cache == null) {
                cache = CalendarUtils.buildMonthGrid(key);
                monthCache.put(sb.toString(), cache);
            }

            // Splits the month grid into weeks and picks the week that holds key.
            Map<Integer, List> m = CalendarUtils.splitIntoWeeks(cache);
            day = m.get(CalendarUtils.findWeekIndex(m, key));

        }

        CalendarAdapter adapter = new CalendarAdapter(context, today, day, listener);
        gridView.setAdapter(adapter);

        // With three children attached, the reused grid may still be in the container from its
        // earlier position, so it is detached before being added again.
        if (container.getChildCount() == 3) {
            container.removeView(gridView);
        }

        container.addView(gridView, position % 3);
        return gridView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the grid itself as the page key.
        return view == (View) object;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        GridView gridView = (GridView) pageViews.get(position % 3);
        // Forces the newly shown grid to rebind its cells from its current adapter.
        CalendarAdapter adapter = (CalendarAdapter) gridView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
