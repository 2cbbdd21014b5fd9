/*
 * Formats timestamps as display strings, using fixed patterns or one given by the caller.
 * formatDateTime and formatDotDate take milliseconds. formatWithPattern, formatSeconds,
 * formatSecondsCompact and formatSecondsPlain take seconds and multiply by 1000 first. Each call
 * builds a new SimpleDateFormat, so output follows the device's default time zone and locale.
 */
package com.belrefen.common.stat;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类描述：将long格式转化为 获取特定格式的日期 <br>
 */
public final class DateFormatUtil {

    /**
     * 将long格式转化为日期显示
     */
    @SuppressLint("SimpleDateFormat")
    public static final String formatDateTime(long when) {
        // The input is milliseconds since the epoch, not seconds.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String s = f.format(new Date(when));
        return s;
    }

    /**
     * 获取指定格式的日期
     *
     * @param when   秒
     * @param format 格式如：yyyy-MM-dd
     */
    @SuppressLint("SimpleDateFormat")
    public static final String formatWithPattern(long when, String format) {
        // The pattern comes from the caller; an invalid one makes the SimpleDateFormat constructor
        // throw an IllegalArgumentException.
        SimpleDateFormat f = new SimpleDateFormat

                (format);

        // when is in seconds; e.g. 90 becomes 90000 ms. Values above Long.MAX_VALUE / 1000
        // overflow the multiplication.
        String s = f.format(new Date(when * 1000));

        return s;
    }

    /**
     * 将秒转化为日期显示
     */
    @SuppressLint("SimpleDateFormat")
    public static final String formatSeconds(long s) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        s *= 1000;
        String d = f.format(new Date(s));
        return d;
    }

    /**
     * 获取指定格式的时间显示 yyyy.MM.dd
     */
    @SuppressLint("SimpleDateFormat")
    public static final String formatDotDate(long when) {
        // Takes milliseconds, like formatDateTime, unlike the second-based methods around it.
        SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd");
        String s = f.format(new Date(when));
        return s;
    }

    /**
     * 将秒转化为日期显示
     */
    @SuppressLint("SimpleDateFormat")
    public static final String formatSecondsCompact(long when) {
        // Single-letter M and d drop leading zeros, so month 3 prints as 3 rather than 03.
        SimpleDateFormat f = new SimpleDateFormat("yyyy年M月d日");
        long s = when * 1000;
        String date = f.format(new Date(s));
        return date;
    }

    /**
     * 将秒转化为日期显示
     */
    @SuppressLint("SimpleDateFormat")
    public static final String formatSecondsPlain(long when) {
        // The year is left out; month and day print without leading zeros.
        SimpleDateFormat f = new SimpleDateFormat("M月d日");
        long s = when * 1000;
        String date = f.format(new Date(s));
        return date;
    }


}
