package com.tornetia.um.travel.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatting helpers.
 */
public class DateUtils {

    private static final String[] WEEKDAYS_ZH = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * The calendar's instant formatted with the pattern in GMT, e.g. "yyyyMMddHH0000" for the
     * CIMISS "times" parameter.
     */
    public static String formatGmtDate(Calendar calendar, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(calendar.getTime());
    }

    /**
     * 星期一 … 星期日 for the calendar's day of week.
     */
    public static String getWeekdayZh(Calendar calendar) {
        return WEEKDAYS_ZH[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }
}
