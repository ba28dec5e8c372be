/*
 * Turns server time strings into display text: three fixed patterns share one private formatter,
 * and Builder gives a relative age that falls back to the date pattern once the age passes the
 * unit its type allows.
 */
package com.obbetix.eim.util;

import com.obbetix.eim.bean.DateFormatType;
import com.obbetix.mzlibs.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the server's date strings (see DateUtil.parseTime) on screen, in local time.
 */
public class DateFormatter {

    private static String format(String time, String pattern) {
        // Null gives an empty string; each call makes a new SimpleDateFormat, which uses the
        // device's default time zone.
        return time == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(new Date(DateUtil.parseTime(time)));
    }

    /** "yyyy-MM-dd HH:mm" */
    public static String format(String time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    /** "yyyy-MM-dd" */
    public static String formatDate(String time) {
        return format(time, "yyyy-MM-dd");
    }

    public static String getDatePart(String time) {
        return formatDate(time);
    }

    /** "HH:mm" */
    public static String formatTime(String time) {
        return format(time, "HH:mm");
    }

    /**
     * How long ago: "刚刚", "N分钟前", "N小时前", "N天前", "N个月前", up to the unit of the type
     * (DAY by default); older times show the date.
     */
    public static class Builder {

        public String format(String time) {
            return format(time, DateFormatType.DAY);
        }

        public String format(String time, DateFormatType type) {
            if (time == null) {
                return "";
            }
            // Counts whole minutes by integer division; a time in the future gives a negative
            // count and shows as 刚刚.
            long minutes = (System.currentTimeMillis() - DateUtil.parseTime(time)) / 60000;
            if (minutes < 1) {
                return "刚刚";
            }
            if (minutes < 60) {
                return minutes + "分钟前";
            }
            if (type == DateFormatType.MIN) {
                return formatDate(time);
            }
            long hours = minutes / 60;
            if (hours < 24) {
                return hours + "小时前";
            }
            if (type == DateFormatType.HOUR) {
                return formatDate(time);
            }
            long days = hours / 24;
            if (days < 30) {
                return days + "天前";
            }
            // For example, 45 days old gives 45/30 = 1 and '1个月前' under any type other than MIN,
            // HOUR or DAY; at 365 days or more, every type shows the date.
            if (type == DateFormatType.DAY || days >= 365) {
                return formatDate(time);
            }
            return days / 30 + "个月前";
        }
    }
}
