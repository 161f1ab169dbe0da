// Stand-in for the host MAO support's conversion of a week-of-year production date.
package se.elnolia.cello.mao;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;

public class ConvertWeekOfYearToDate {

    /**
     * "syyww" (a letter, the year 20yy, the ISO week) to "yyyyMMdd" of that week's Monday.
     */
    public static String weekOfYearToDate(String weekOfYear) {
        int year = 2000 + Integer.parseInt(weekOfYear.substring(1, 3));
        int week = Integer.parseInt(weekOfYear.substring(3, 5));
        LocalDate monday = LocalDate.of(year, 1, 4).with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, week)
                .with(DayOfWeek.MONDAY);
        return monday.format(DateTimeFormatter.BASIC_ISO_DATE);
    }
}
