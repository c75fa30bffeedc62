/*
 * Formats a long timestamp into a date string, with or without the time part. It goes through
 * java.util.Date and the default locale and time zone.
 */
package com.torsavo.boanjie.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @desc 日期格式化
 */
public class DateUtils {

    /**
     * 格式化为 yyyy-MM-dd HH:mm:ss
     */
    public static String formatDate(long time) {
        return format(time, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * type为1时格式化为 yyyy-MM-dd，否则为 yyyy-MM-dd HH:mm:ss
     */
    public static String formatDate(long time, int type) {
        // Only a type of exactly 1 gives the date alone; 0, 2 or any other value falls through to
        // the full date and time.
        return type == 1 ? format(time, "yyyy-MM-dd") : formatDate(time);
    }

    private static String format(long time, String pattern) {
        // A new SimpleDateFormat is built on each call, so no formatter state is shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(new Date(time));
    }
}
