package com.talrobex.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Day formatting for the statistics requests.
 */
public final class DateUtil {

    private static final String DAY_PATTERN = "yyyy-MM-dd";

    private DateUtil() {
    }

    /** Formats the date as yyyy-MM-dd. */
    public static String format(Date date) {
        return new SimpleDateFormat(DAY_PATTERN, Locale.ENGLISH).format(date);
    }

    /** Parses text with the pattern; an unparsable text gives the current time. */
    public static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
        } catch (ParseException | NullPointerException e) {
            return new Date();
        }
    }
}
