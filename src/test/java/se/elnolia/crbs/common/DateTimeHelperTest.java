/*
 * Tests DateTimeHelper's formatting of epoch milliseconds with its named formats, its current-time
 * stamp and its parsing of text into dates. Expected values are built with GregorianCalendar in
 * the default time zone.
 */
package se.elnolia.crbs.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.GregorianCalendar;

import org.junit.Test;

public class DateTimeHelperTest {

    /**
     * GregorianCalendar months count from zero, so this is 2020-03-04 05:06:07 local time.
     */
    private final long t = new GregorianCalendar(2020, 2, 4, 5, 6, 7).getTimeInMillis();

    @Test
    public void formatsMillisAndZeroAsEmpty() {
        assertEquals("2020-03-04", DateTimeHelper.dateToString(t));
        assertEquals("Mar 04 05:06", DateTimeHelper.dateToString(t, DateTimeHelper.DATE_FORMAT_6));
        assertTrue(DateTimeHelper.dateToString(t, DateTimeHelper.DATE_FORMAT_17).startsWith("2020-03-04 05:06:07 "));
        // A time of zero gives an empty string rather than a formatted epoch.
        assertEquals("", DateTimeHelper.dateToString(0, DateTimeHelper.DATE_FORMAT_2));
    }

    @Test
    public void stampIsTheCurrentTimeInSortableForm() {
        String before = DateTimeHelper.dateToString(System.currentTimeMillis(), DateTimeHelper.DATE_FORMAT_30);
        String stamp = DateTimeHelper.getDateTime();
        String after = DateTimeHelper.dateToString(System.currentTimeMillis(), DateTimeHelper.DATE_FORMAT_30);
        assertTrue(stamp, stamp.matches("\\d{4}_\\d\\d_\\d\\d_\\d{6}"));
        // Fixed-width digit fields make string order match time order, so the stamp must sort
        // between the two taken around it.
        assertTrue(before.compareTo(stamp) <= 0 && stamp.compareTo(after) <= 0);
    }

    @Test
    public void parsesGoodTextIgnoresTrailingTextAndGivesNullForBadText() {
        // Parsing stops after the date, so the trailing text is ignored, and with no time given
        // the result is midnight.
        assertEquals(new GregorianCalendar(2020, 2, 4).getTime(), DateTimeHelper.stringToDateTime("Mar 04 2020xyz", DateTimeHelper.DATE_FORMAT_7));
        // Text that cannot be parsed gives null rather than an exception.
        assertNull(DateTimeHelper.stringToDateTime("not a date", DateTimeHelper.DATE_FORMAT_1));
    }
}
