/*
 * Converts between dates and text with the caller's pattern in the default locale.
 */
package net.ralrodex.frameworks.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * @return the date, or null when the text does not match the pattern
     */
    public static Date parseDate(String pattern, String text) {
        if (text == null) {
            return null;
        }
        try {
            // A new formatter is made for each call because SimpleDateFormat is not thread-safe;
            // parse(String) reads from the start of the text and ignores anything left after a
            // match.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(String pattern, Date date) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
