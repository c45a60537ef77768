/*
 * Gives each thread one reused Calendar set to the requested time; the same instance comes back on
 * every call from that thread.
 */
package com.weibo.planetvideo.utils;

import java.util.Calendar;
import java.util.Locale;

public class CalendarUtil {

    private static ThreadLocal<Calendar> calendarCache = new ThreadLocal<>();

    private static Calendar getThreadCalendar() {
        Calendar calendar = calendarCache.get();
        if (calendar != null) {
            return calendar;
        }

        synchronized (Thread.currentThread()) {
            calendar = Calendar.getInstance(Locale.getDefault());
            calendarCache.set(calendar);
            return calendar;
        }
    }

    // 获取当前日历
    public static Calendar now() {
        return getCalendarForMillis(System.currentTimeMillis());
    }

    /**
     * Returns the shared per-thread instance, so the next call on that thread overwrites it; copy
     * it to keep its value.
     */
    public static Calendar getCalendarForMillis(long millis) {
        Calendar calendar = getThreadCalendar();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

}
