package com.obbetix.mzlibs.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times as the server writes them ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" in UTC, or times of day such as
 * "08:00") and as the screens show them.
 */
public class DateUtil {

    /**
     * Milliseconds since the epoch; a time of day gives its time on 1970-01-01 (local), so times of
     * day compare with each other. Null or an unknown form gives 0.
     */
    public static long parseTime(String time) {
        if (time == null) {
            return 0;
        }
        // Tried in order, longest first: parse may stop early, so "yyyy-MM-dd" first would read
        // "2020-01-02 08:00" as midnight.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm"};
        for (String pattern : patterns) {
            // A new format on each try, since each one keeps its own zone and parse state.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            if (pattern.endsWith("'Z'")) {
                // Only forms ending in a literal Z are UTC; the others are read in the device's
                // zone.
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            try {
                return format.parse(time).getTime();
            } catch (ParseException e) {
                // try the next form
            }
        }
        return 0;
    }

    public static Date now() {
        return new Date();
    }

    /**
     * The time of day, "HH:mm".
     */
    public static String formatTime(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }

    public static String formatTime(long time, SimpleDateFormat format) {
        return format.format(new Date(time));
    }

    public static String format(long time, SimpleDateFormat format) {
        return formatTime(time, format);
    }

    /**
     * "HH:mm" for a time today, "yyyy-MM-dd HH:mm" otherwise.
     */
    public static String formatTimestamp(Date date) {
        // Divided to seconds because isSameDay takes seconds.
        boolean today = isSameDay(date.getTime() / 1000, System.currentTimeMillis() / 1000);
        return new SimpleDateFormat(today ? "HH:mm" : "yyyy-MM-dd HH:mm", Locale.US).format(date);
    }

    public static String formatTimestamp(long time) {
        return formatTimestamp(new Date(time));
    }

    /**
     * Both times in seconds.
     */
    public static boolean isSameDay(long time1, long time2) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Compares calendar days in the device's zone, e.g. 23:59 and 00:01 the next morning are
        // different days.
        return day.format(new Date(time1 * 1000)).equals(day.format(new Date(time2 * 1000)));
    }

    /**
     * Whether the end time has passed; no end time never expires.
     */
    public static boolean isExpired(String end) {
        // An end that cannot be parsed gives 0, so it counts as expired.
        return end != null && parseTime(end) < System.currentTimeMillis();
    }

    /**
     * "HH:mm:ss" of the time, local.
     */
    public static String toTimeString(String time) {
        // Null or an unknown form gives 0, shown as the local time at the epoch.
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(parseTime(time)));
    }
}
