/*
 * Converts between epoch milliseconds and formatted date text using SimpleDateFormat, with shared
 * pattern constants for callers. Each dateToString overload passes its work to the one that takes
 * a formatter, and that method returns an empty string for a zero timestamp instead of formatting
 * the epoch. stringToDateTime parses text back into a Date and uses Locale.US when no locale is
 * given. Every helper that takes a pattern builds its own SimpleDateFormat for that call.
 */
package se.elnolia.crbs.common;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeHelper {
    public static final String DATE_FORMAT_2 = "yyyy-MM-dd HH:mm:ss";

    public static final String DATE_FORMAT_1 = "yyyy-MM-dd";

    public static final String DATE_FORMAT_4 = "yyyy-MM-dd HH:mm";

    public static final String DATE_FORMAT_5 = "yyyyMMdd";

    /**
     * MMM is the short month name, so output and parsing depend on the locale in use.
     */
    public static final String DATE_FORMAT_6 = "MMM dd HH:mm";

    public static final String DATE_FORMAT_7 = "MMM dd yyyy";

    public static final String DATE_FORMAT_8 = "yyyy-MM-dd HH:mm:ss.SSS";

    public static final String DATE_FORMAT_9 = "yyyyMMdd'T'HHmmss";

    public static final String DATE_FORMAT_10 = "yyyyMMdd_HHmmss";

    public static final String DATE_FORMAT_11 = "yyMMdd_HHmmss";

    public static final String DATE_FORMAT_12 = "yyyy-MM-dd'T'HH:mm:ssZ";

    public static final String DATE_FORMAT_13 = "yyMMdd'_'HHmm";

    public static final String DATE_FORMAT_14 = "EEE MMM d HH:mm:ss yyyy";

    public static final String DATE_FORMAT_15 = "yyyy-MM-dd'T'HH:mm:ss z";

    public static final String DATE_FORMAT_16 = "yyMMdd'_'HHmmss";

    public static final String DATE_FORMAT_17 = "yyyy-MM-dd HH:mm:ss zzz";

    public static final String DATE_FORMAT_18 = "yyyyMMdd'T'HHmmss'Z'";

    public static final String DATE_FORMAT_3 = "HH:mm:ss";

    public static final String DATE_FORMAT_19 = "yyyy";

    public static final String DATE_FORMAT_20 = "MMM";

    public static final String DATE_FORMAT_21 = "d";

    public static final String DATE_FORMAT_22 = "MMMM";

    public static final String DATE_FORMAT_23 = "EEEE";

    public static final String DATE_FORMAT_24 = "dd";

    public static final String DATE_FORMAT_25 = "HH";

    public static final String DATE_FORMAT_26 = "mm";

    public static final String DATE_FORMAT_27 = "z (zzzz)";

    public static final String DATE_FORMAT_28 = "MMM d yyyy";

    public static final String DATE_FORMAT_29 = "MMM d HH:mm";

    public static final String DATE_FORMAT_30 = "yyyy_MM_dd_HHmmss";

    public static final String TIME_ZONE_FORMAT_1 = "z";

    public static final String TIME_FORMAT_1 = "HH:mm:ss";

    public static final String TIME_FORMAT_2 = "HH:mm";

    public static final String TIME_FORMAT_3 = "HH:mm:ss.SSS";

    /**
     * Uses DATE_FORMAT_1 in the JVM default locale, while the overloads that take a pattern
     * default to Locale.US instead.
     */
    public static String dateToString(long millisSince1970) {
        return dateToString(millisSince1970, new SimpleDateFormat(DATE_FORMAT_1, Locale.getDefault()));
    }

    public static String dateToString(long millisSince1970, String dateFormatAsString) {
        return dateToString(millisSince1970, dateFormatAsString, Locale.US);
    }

    public static String dateToString(long millisSince1970, String dateFormatAsString, Locale locale) {
        return dateToString(millisSince1970, new SimpleDateFormat(dateFormatAsString, locale));
    }

    /**
     * Zero means "no date" and yields an empty string; any other value, including negative times
     * before 1970, is formatted. The caller's formatter is used as it stands, so its time zone and
     * locale decide the output.
     */
    public static String dateToString(long millisSince1970, SimpleDateFormat dateFormatter) {
        String res = "";
        if (millisSince1970 != 0) {
            Date date = new Date(millisSince1970);
            res = dateFormatter.format(date);
        }

        return res;
    }

    /**
     * Gives the current time as a four-digit year, month and day, then HHmmss, all separated by
     * underscores, in the default locale and time zone.
     */
    public static String getDateTime() {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_30, Locale.getDefault());
        return formatter.format(new Date(Calendar.getInstance().getTimeInMillis()));
    }

    public static Date stringToDateTime(String date_time, String format) {
        return stringToDateTime(date_time, format, Locale.US);
    }

    /**
     * The locale matters only for text fields such as MMM or EEE. The two-argument overload fixes
     * it to Locale.US, so English month names parse whatever the JVM default is.
     */
    public static Date stringToDateTime(String date_time, String format, Locale locale) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, locale);
        formatter.applyPattern(format);
        // Parsing starts at index 0. Unlike parse(String), this variant returns null rather than
        // throwing when the text does not match, and it ignores any text left after a match.
        return formatter.parse(date_time, new ParsePosition(0));
    }
}
