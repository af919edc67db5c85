package com.neusoft.gopayyt.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing, formatting and arithmetic on the app's date patterns.
 */
public class DateUtil {

    public static final String dateFormatYMDHMS = "yyyy-MM-dd HH:mm:ss";
    public static final String dateFormatYMDHM = "yyyy-MM-dd HH:mm";
    public static final String dateFormatYMD = "yyyy-MM-dd";

    private static final String[] WEEK_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * Parses a date text in the given pattern; null when it does not parse.
     */
    public static Date getDateByFormat(String strDate, String format) {
        if (strDate == null) {
            return null;
        }
        try {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe.
            // Parsing is lenient, so month 13 rolls into the next year, and text after the pattern
            // is ignored.
            return new SimpleDateFormat(format, Locale.CHINA).parse(strDate);
        } catch (ParseException e) {
            LogUtil.e(DateUtil.class, e.getMessage());
            return null;
        }
    }

    /**
     * Formats a date in the given pattern; "" for no date.
     */
    public static String getStringByFormat(Date date, String format) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    /**
     * Re-formats a date text written in dateFormatYMDHMS into the given pattern; "" when it does
     * not parse.
     */
    public static String getStringByFormat(String strDate, String format) {
        // Only full dateFormatYMDHMS text is accepted. A date-only text gives "".
        return getStringByFormat(getDateByFormat(strDate, dateFormatYMDHMS), format);
    }

    public static String getCurrentDate(String format) {
        return getStringByFormat(new Date(), format);
    }

    /**
     * Moves a date text (in the given pattern) by offset units of a Calendar field and writes it
     * back in the same pattern, e.g. one day back from the 1st is the last day of the month before.
     */
    public static String getStringByOffset(String strDate, String format, int calendarField, int offset) {
        Date date = getDateByFormat(strDate, format);
        if (date == null) {
            // Text that does not parse, null included, comes back unchanged.
            return strDate;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(calendarField, offset);
        return getStringByFormat(calendar.getTime(), format);
    }

    /**
     * The weekday of a date text in the given pattern, e.g. "星期一"; "" when it does not parse.
     */
    public static String getWeekNumber(String strDate, String inFormat) {
        Date date = getDateByFormat(strDate, inFormat);
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes WEEK_NAMES from 星期日.
        return WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Calendar days from the second time to the first (both in milliseconds): 0 on the same day,
     * 1 when the first is tomorrow, negative when it has passed.
     */
    public static int getOffectDay(long date1, long date2) {
        // Rounded, so a day that is an hour longer or shorter (daylight saving) still counts as one.
        return (int) Math.round((startOfDay(date1) - startOfDay(date2)) / (24d * 60 * 60 * 1000));
    }

    /**
     * Returns midnight in the default time zone. For example, 23:30 and 00:10 the next morning are
     * 40 minutes apart, yet getOffectDay counts them one day apart.
     */
    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * A date text (dateFormatYMDHMS) as people say it: "今天 HH:mm", "昨天 HH:mm", "前天 HH:mm", or
     * the date in outFormat for older dates.
     */
    public static String formatDateStr2Desc(String strDate, String outFormat) {
        Date date = getDateByFormat(strDate, dateFormatYMDHMS);
        if (date == null) {
            return "";
        }
        // This is now minus the date, so 1 means the date was yesterday. Future dates (negative)
        // and dates three or more days back fall through to outFormat.
        int days = getOffectDay(System.currentTimeMillis(), date.getTime());
        String time = getStringByFormat(date, "HH:mm");
        if (days == 0) {
            return "今天 " + time;
        } else if (days == 1) {
            return "昨天 " + time;
        } else if (days == 2) {
            return "前天 " + time;
        }
        return getStringByFormat(date, outFormat);
    }
}
