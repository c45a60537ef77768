/*
 * Formats dates and durations for display using SimpleDateFormat instances that are shared across
 * threads. getCachedFormat keeps one formatter per pattern string, and every method here that uses
 * a shared formatter locks it first, because SimpleDateFormat keeps mutable state while it parses
 * or formats. formatRelativeTime accepts a date string, epoch milliseconds or a Date, and turns
 * the gap from now into a just-now, minutes, hours, yesterday or days label, or a plain date.
 * formatDuration and formatDurationSeconds render elapsed time as clock-style strings.
 */
package com.weibo.planetvideo.framework.utils;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DateUtils {
    /**
     * These formatters are public and shared, so anyone using them should lock each one as
     * formatDotDateTime and formatSlashDateTime do.
     */
    public static final SimpleDateFormat slashDateTimeFormat = new SimpleDateFormat(
            "yyyy/MM/dd HH:mm:ss", Locale.CHINA);
    public static final SimpleDateFormat dotDateTimeFormat = new SimpleDateFormat(
            "yyyy.MM.dd HH:mm:ss", Locale.CHINA);
    public static final SimpleDateFormat chineseMonthDayFormat = new SimpleDateFormat("MM月dd日", Locale.CHINA);
    /**
     * The US locale keeps day and month names in English whatever the device language is.
     */
    public static final SimpleDateFormat gmtDateFormat = new SimpleDateFormat(
            "EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.US);
    private static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);
    private static String monthDayPattern = "MM-dd";
    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Holds one formatter per pattern. getCachedFormat fills it, and nothing here ever removes an
     * entry.
     */
    private static Map<String, SimpleDateFormat> formatCache = new HashMap<>();
    /**
     * Scratch calendars for formatRelativeTime. They are only modified while that method holds the
     * lock on the yyyy-MM-dd formatter.
     */
    private static Calendar dateDayCalendar = Calendar.getInstance();
    private static Calendar todayCalendar = Calendar.getInstance();

    private static int counterA = 0;
    private static int counterB = 0;

    /**
     * Parses with the cached English, GMT formatter. An empty or unparsable string gives a null
     * Date, which formatRelativeTime turns into an empty string.
     */
    public static String formatRelativeTime(String time) {
        return formatRelativeTime(parseDate(time, "EEE MMM dd HH:mm:ss z yyyy"));
    }

    public static String formatRelativeTime(long time) {
        return formatRelativeTime(new Date(time));
    }

    public static Date parseDate(String dateStr, String format) {
        // Null or empty input returns null without touching the cache.
        if (dateStr == null || "".equals(dateStr)) {
            return null;
        }

        SimpleDateFormat f = getCachedFormat(format);
        try {
            // Locks the cached formatter because the same instance is handed to every caller that
            // asks for this pattern.
            synchronized (f) {
                return f.parse(dateStr);
            }
        } catch (ParseException e) {
        }
        return null;
    }

    /**
     * The method is synchronized so that two threads cannot each create and store a formatter for
     * the same pattern. The string-date pattern gets the English locale and GMT so that English
     * day and month names and the zone parse the same way on any device.
     */
    public static synchronized SimpleDateFormat getCachedFormat(String pattern) {
        SimpleDateFormat format = formatCache.get(pattern);

        if (format == null) {
            if ("EEE MMM dd HH:mm:ss z yyyy".equals(pattern)) {
                format = new SimpleDateFormat(pattern, Locale.ENGLISH);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
            } else {
                format = new SimpleDateFormat(pattern);
            }
            formatCache.put(pattern, format);
        }

        return format;
    }

    /**
     * A null date returns an empty string. The minute count uses integer division, so 59,999 ms
     * counts as 0 minutes. A date in the future has a negative diff and also falls into the first
     * branch.
     */
    public static String formatRelativeTime(Date date) {
        Date now = new Date();
        String output = "";
        long diff = 0;

        if (date != null) {
            diff = now.getTime() - date.getTime();
            if (Math.floor(diff / (1000 * 60)) < 1) {
                output = "刚刚"; // 一分钟
            } else if (Math.floor(diff / (1000 * 60)) < 60) {
                output = (int)Math.floor(diff / (1000 * 60)) + " 分钟前"; // 一小时
            } else {
                SimpleDateFormat dayFormat = getCachedFormat("yyyy-MM-dd");
                long dateCurrentDay;
                long dateToday;
                // This lock also guards the two shared calendars, which formatRelativeTime only
                // modifies inside it.
                synchronized (dayFormat) {
                    output = dayFormat.format(date);
                    // Both calendars are set to midnight, so dividing their difference by one day
                    // counts calendar days rather than 24-hour spans.
                    dateDayCalendar.set(date.getYear(), date.getMonth(), date.getDate(), 0, 0, 0);
                    todayCalendar.set(now.getYear(), now.getMonth(), now.getDate(), 0, 0, 0);
                    dateCurrentDay = dateDayCalendar.getTime().getTime();
                    dateToday = todayCalendar.getTime().getTime();
                }
                long daycount = (dateToday - dateCurrentDay) / (1000 * 60 * 60 * 24);
                // Example: a time 90 minutes earlier on the same day gives daycount 0 and
                // 5,400,000 / 3,600,000 = 1 hour. A time at 23:00 seen at 00:30 the next day gives
                // daycount 1, the yesterday label.
                if (daycount == 0) {
                    output = (int)(diff / (1000 * 60 * 60)) + "小时前";
                } else if (daycount == 1) {
                    output = "昨天";
                } else if (daycount < 3) {
                    output = daycount + "天前";
                } else {
                    if (date.getYear() == now.getYear()) {
                        // Drops the leading year and dash from yyyy-MM-dd and keeps MM-dd. Dates
                        // from other years keep the full form.
                        output = output.substring(5); // 只返回月、日
                    }
                }
            }
        }

        return output;
    }

    /**
     * Example: 3,725,000 ms is 3725 s, which gives 5 s, 2 min and 1 h and so "01:02:05". Under an
     * hour, 65,000 ms gives " 1:05", with the minutes padded by a space.
     */
    public static String formatDuration(long milliseconds) {
        String mDurationBuf = "";
        try {
            int totalduration = (int) (milliseconds / 1000);
            int hours;
            int mins;
            int secs;
            secs = totalduration % 60;
            mins = (totalduration / 60) % 60;
            hours = (totalduration / 3600);
            if (hours != 0) {
                mDurationBuf = String.format("%02d:%02d:%02d", hours, mins,
                        secs);
            } else {
                mDurationBuf = String.format("%2d:%02d", mins, secs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDurationBuf;
    }

    public static String formatDotDateTime(long milliseconds) {
        // The FieldPosition is only required by this format overload. The whole formatted text is
        // appended to sb.
        StringBuffer sb = new StringBuffer();
        Date date = new Date(milliseconds);
        synchronized (dotDateTimeFormat) {
            dotDateTimeFormat.format(date, sb, new FieldPosition(
                    DateFormat.YEAR_FIELD));
        }
        return sb.toString();
    }

    public static String formatSlashDateTime(long milliseconds) {
        StringBuffer sb = new StringBuffer();
        Date date = new Date(milliseconds);
        synchronized (slashDateTimeFormat) {
            slashDateTimeFormat.format(date, sb, new FieldPosition(
                    DateFormat.YEAR_FIELD));
        }
        return sb.toString();
    }

    /**
     * The fraction is truncated, so 3725.9 gives " 1:02:05", with hours under 10 padded by a
     * space. 600 gives "10:00" and 59 gives " 0:59".
     */
    public static String formatDurationSeconds(double durationSeconds) {
        long totalduration = (long) durationSeconds;
        long hours;
        long mins;
        long secs;
        secs = totalduration % 60;
        mins = (totalduration / 60) % 60;
        hours = (totalduration / 3600);
        if (hours != 0) {
            return String.format(hours < 10 ? "%2d:%02d:%02d" : "%02d:%02d:%02d", hours, mins, secs);
        }
        return String.format(mins < 10 ? "%2d:%02d" : "%02d:%02d", mins, secs);
    }
}
