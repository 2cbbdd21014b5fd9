/*
 * Binds a grid of calendar days, marking today, highlighting the date held in
 * SelectedDate.selected and greying days before today. A tap on a day that is not past makes it
 * the shared selection, rebinds every cell with notifyDataSetChanged and reports the year, month
 * and day to the listener with event code 377. A tap on a past day only shows a hint toast. Each
 * cell's TextView tag carries the past flag from bindView to the click handler.
 */
package com.belrefen.glive.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import cn.udesk.R;

import com.belrefen.common.stat.ToastUtil;
import com.belrefen.glive.calendar.adapter.BaseViewAdapter;
import com.belrefen.glive.calendar.model.CalendarDay;
import com.belrefen.util.ui.listener.CalendarListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 日历设置adapter
 */
public class CalendarAdapter extends BaseViewAdapter {

    private int normalTextColor;

    private int selectedTextColor;

    private int pastTextColor;

    private int dotColor;

    private Drawable selectedBackground;

    private CalendarDay today;

    /**
     * Same list passed to the base class; the click handler reads it by position.
     */
    List<CalendarDay> days;

    private CalendarListener clickListener;

    public CalendarAdapter(Context context, CalendarDay today, List<CalendarDay> days,
                           CalendarListener clickListener) {
        super(context, days);
        this.days = days;
        this.today = today;
        this.clickListener = clickListener;
        // Colors and the selected background are resolved once here and reused for every bound
        // cell.
        Resources res = context.getResources();
        normalTextColor = res.getColor(R.color.gen_txt_title);
        selectedTextColor = 0xFFFFFFFF;
        dotColor = 0xFFFFA492;
        pastTextColor = res.getColor(R.color.gen_txt_tint_content);
        selectedBackground = res.getDrawable(com.ixberix.tiku.yhzp.R.drawable.glive_calendar_selected_oval);
    }

    @Override
    public int getLayoutId() {
        return com.ixberix.tiku.yhzp.R.layout.glive_item_calendar;
    }

    @Override
    public View bindView(final int position, View contentView, ViewHolder holder) {
        final CalendarDay day = (CalendarDay) getItem(position);
        TextView tv = (TextView) holder.findView(com.ixberix.tiku.yhzp.R.id.tv_calendar_day);
        View cornerMark = holder.findView(com.ixberix.tiku.yhzp.R.id.corner_mark_iv);

        tv.setText(String.valueOf(day.day));
        //判断是否是当天日期
        if (day.isSameDate(today)) {
            cornerMark.setVisibility(View.VISIBLE);
        } else {
            cornerMark.setVisibility(View.GONE);
        }
        //受否被选中
        if (day.isSameDate(SelectedDate.selected)) {
            tv.setTextColor(selectedTextColor);
            tv.setBackgroundDrawable(selectedBackground);
            // A selected cell is tagged false so its click path never shows the past-date toast.
            tv.setTag(false);
        } else {
            //是否是过去的日期
            boolean isPast = false;
            // Both dates are written as year-month-day text and parsed with the same pattern, so
            // two midnights are compared and the time of day plays no part; if parsing fails,
            // isPast stays false and the day is shown as normal.
            StringBuffer sb = new StringBuffer();
            sb.append(day.year).append("-").append(day.month).append("-").append(day.day);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
            try {
                long dateTime = sdf.parse(sb.toString()).getTime();
                sb = new StringBuffer();
                sb.append(today.year).append("-").append(today.month).append("-").append(today.day);
                long tTime = sdf.parse(sb.toString()).getTime();
                if (tTime > dateTime)
                    isPast = true;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tv.setTag(isPast);
            if (isPast) {
                tv.setTextColor(pastTextColor);
                tv.setBackgroundDrawable(null);
            } else {
                tv.setBackgroundDrawable(null);
                tv.setTextColor(normalTextColor);
            }
        }
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reference comparison: tapping the object that is already selected does nothing.
                if (SelectedDate.selected != days.get(position)) {

                    // Reads the Boolean tag set in bindView for this cell.
                    if ((Boolean) v.getTag()) {
                        ToastUtil toastUtil = new ToastUtil(context);
                        toastUtil.showToast(com.ixberix.tiku.yhzp.R.string.glive_hint_goto_past_live);
                    } else {
                        SelectedDate.selected = days.get(position);
                        notifyDataSetChanged();
                        if (clickListener != null) {
                            clickListener.onEvent((short) 377, day.year, day.month, day.day);
                        }
                    }
                }
            }
        });


        return contentView;
    }

}
