package com.solvidor.infrastructure.util;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Date helpers for the roaming service period and for timing logs.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * The end of a period that starts at startSecond (epoch seconds) and lasts durationDays.
     */
    public static Calendar calculateExpiration(long startSecond, int durationDays) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startSecond * 1000L);
        cal.add(Calendar.DAY_OF_YEAR, durationDays);
        return cal;
    }

    public static Calendar getExpirationCalendar(long startSecond, int durationDays) {
        return calculateExpiration(startSecond, durationDays);
    }

    /**
     * The date in the device's medium date format, e.g. "Jan 5, 2015".
     */
    public static String formatDate(Calendar cal) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(cal.getTime());
    }

    /**
     * The time between two millisecond timestamps as "m:ss.SSS".
     */
    public static String getElapsedTime(java.util.Date start, java.util.Date end) {
        return getElapsedTime(start.getTime(), end.getTime());
    }

    public static String getElapsedTime(long startMillis, long endMillis) {
        long ms = endMillis - startMillis;
        return String.format("%d:%02d.%03d", ms / 60000, (ms / 1000) % 60, ms % 1000);
    }
}
