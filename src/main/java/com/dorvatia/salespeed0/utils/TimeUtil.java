package com.dorvatia.salespeed0.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time formats used by the app and its gateway:
 * protocol times (request/reply Time, refund times) are yyyyMMddHHmmss;
 * dates (Order.date, the purge cutoff) are yyyyMMdd;
 * the date label and picker use yyyy-MM-dd;
 * gmt_Time and Update_Time arrive in the display form yyyy-MM-dd HH:mm:ss.
 */
public class TimeUtil {

    private static final String TIME = "yyyyMMddHHmmss";
    private static final String DATE = "yyyyMMdd";
    private static final String DATE_LABEL = "yyyy-MM-dd";
    private static final String DISPLAY = "yyyy-MM-dd HH:mm:ss";

    /** A reply's Time, or a push against its trade time, may be this far off. */
    private static final long TOLERANCE_MS = 5 * 60 * 1000L;

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** Strict parse; throws IllegalArgumentException on text not in the pattern. */
    private static Date parse(String pattern, String text) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date date = text == null ? null : format.parse(text, pos);
        if (date == null || pos.getIndex() != text.length()) {
            throw new IllegalArgumentException("not " + pattern + ": " + text);
        }
        return date;
    }

    public static String getNowTime() {
        return getNowTime(TIME);
    }

    public static String getNowTime(String pattern) {
        return format(pattern, new Date());
    }

    /** yyMMddHHmmss, the time part of an Out_trade_no. */
    public static String getNowTime12() {
        return getNowTime("yyMMddHHmmss");
    }

    /** Now plus the given seconds, yyyyMMddHHmmss. */
    public static String getTime(int seconds) {
        return format(TIME, new Date(System.currentTimeMillis() + seconds * 1000L));
    }

    public static String getNowTimeAddMinute(int minutes) {
        return getTime(minutes * 60);
    }

    public static String getNowDate() {
        return getNowTime(DATE);
    }

    /**
     * yyyy-MM-dd: the name of the day's log file, and the date button's text (read back by
     * getCalendarFromDate).
     */
    public static String getNowDateLabel() {
        return getNowTime(DATE_LABEL);
    }

    /** yyyyMMdd to yyyy-MM-dd. */
    public static String formatDate(String date) {
        return format(DATE_LABEL, parse(DATE, date));
    }

    /** yyyy-MM-dd to a Calendar on that day. */
    public static Calendar getCalendarFromDate(String date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parse(DATE_LABEL, date));
        return calendar;
    }

    /** Display form (yyyy-MM-dd HH:mm:ss) to yyyyMMddHHmmss; throws on other text. */
    public static String formatTime(String time) {
        return format(TIME, parse(DISPLAY, time));
    }

    /** Display form to the list's form with 上午/下午; other text is returned as it is. */
    public static String formatTimeAmPm(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd a hh:mm:ss", Locale.TRADITIONAL_CHINESE)
                    .format(parse(DISPLAY, time));
        } catch (Exception e) {
            return time;
        }
    }

    /** A rate's UPDATE_TIME (yyyyMMddHHmmss) to yyyy-MM-dd HH:mm; other text is returned as it is. */
    public static String formatTimeToMinute(String time) {
        try {
            return format("yyyy-MM-dd HH:mm", parse(TIME, time));
        } catch (Exception e) {
            return time;
        }
    }

    /** A day's first second, yyyyMMdd000000. */
    public static String getDayStartTime(String date) {
        return date + "000000";
    }

    /** A day's last second, yyyyMMdd235959. */
    public static String getDayEndTime(String date) {
        return date + "235959";
    }

    private static String monthsAgo(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -months);
        return format(DATE, calendar.getTime());
    }

    /** The same day one month ago, yyyyMMdd: older rows are purged. */
    public static String getLastMonthDay() {
        return monthsAgo(1);
    }

    /** A yyyyMMdd date from one month ago up to today. */
    public static boolean isInaMonth(String date) {
        return isInnMonth(date, 1);
    }

    /** A yyyyMMdd date from n months ago up to today; false for other text. */
    public static boolean isInnMonth(String date, int n) {
        try {
            parse(DATE, date);
        } catch (Exception e) {
            return false;
        }
        return date.compareTo(monthsAgo(n)) >= 0 && date.compareTo(getNowDate()) <= 0;
    }

    /** A reply's Time (yyyyMMddHHmmss) within TOLERANCE_MS of now. */
    public static boolean isTimeCorrect(String time) {
        try {
            return Math.abs(parse(TIME, time).getTime() - System.currentTimeMillis()) <= TOLERANCE_MS;
        } catch (Exception e) {
            return false;
        }
    }

    /** A push's Time (yyyyMMddHHmmss) within TOLERANCE_MS of its trade's gmt_Time (display form). */
    public static boolean isPushTimeCorrect(String pushTime, String gmtTime) {
        try {
            return Math.abs(parse(TIME, pushTime).getTime() - parse(DISPLAY, gmtTime).getTime()) <= TOLERANCE_MS;
        } catch (Exception e) {
            return false;
        }
    }
}
