/*
 * Formats and parses timestamps with a numeric offset, and compares calendars by day or by
 * milliseconds. parse and format share one pattern, so a formatted string parses back to the same
 * instant.
 */
package com.zalderia.staff.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils {
    public static String format(Calendar calendar) {
        // The Z pattern writes the offset as four digits without a colon, e.g. +0300, and parse
        // expects that same form.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        // Setting the calendar makes the output use that calendar's time zone instead of the
        // device default.
        dateFormat.setCalendar(calendar);
        return dateFormat.format(calendar.getTime());
    }

    public static Calendar parse(String str) throws ParseException {
        return parseWithFormat(str,"yyyy-MM-dd'T'HH:mm:ssZ");
    }

    public static Calendar parseWithFormat(String str, String format) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        // The result carries the device's default time zone: the parsed instant is kept, but the
        // offset written in the string is not.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFormat.parse(str));
        return calendar;
    }

    /**
     * Each field is read in its own calendar's time zone, so one instant can fall on different
     * days.
     */
    public static boolean isSameDay(Calendar calendar, Calendar calendar2) {
        if (calendar.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR))
            return false;
        if (calendar.get(Calendar.MONTH) != calendar2.get(Calendar.MONTH))
            return false;
        if (calendar.get(Calendar.DAY_OF_MONTH) != calendar2.get(Calendar.DAY_OF_MONTH))
            return false;

        return true;
    }

    /**
     * The result is positive when second is later: first at 1000 ms and second at 4000 ms gives
     * 3000.
     */
    public static long diffMillis(Calendar first, Calendar second) {
        return second.getTimeInMillis() - first.getTimeInMillis();
    }
}
