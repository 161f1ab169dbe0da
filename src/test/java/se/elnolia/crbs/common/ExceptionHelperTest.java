/*
 * Tests ExceptionHelper's text forms of exceptions. These are a message with a quoted reason and
 * cause chain appended, MO framework exceptions shown with their message and variables, a stack
 * trace as text, and the error text cut out of such a message.
 */
package se.elnolia.crbs.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.moframework.NoSuchAttributeException;

public class ExceptionHelperTest {

    /**
     * The expected rendering of NoSuchAttributeException("speed", "Unit"): its quoted message,
     * followed directly by its quoted variable list.
     */
    private static final String MO_TEXT = "\"No such attribute speed in Unit\""
            + "\"\"attributeName\" = \"speed\", \"moType\" = \"Unit\"\"";

    @Test
    public void reasonHasMessageThenCausesWithMoTagAndVariables() {
        Exception e = new RuntimeException("outer", new NoSuchAttributeException("speed", "Unit"));
        // The plain outer exception contributes only its quoted message; each cause follows after
        // ", Caused by: ".
        assertEquals("failed Reason: \"outer\", Caused by: " + MO_TEXT, ExceptionHelper.appendReason("failed", e));
    }

    @Test
    public void moExceptionCarriesItsCauseAndNullMessageIsQuotedNull() {
        MoAccessException mo = new NoSuchAttributeException("speed", "Unit");
        mo.initCause(new IllegalStateException());
        // An MO exception's own cause is still appended, and a cause whose message is null renders
        // as the word null in quotes.
        assertEquals(MO_TEXT + ", Caused by: \"null\"", ExceptionHelper.getExceptionMessage(mo));
    }

    @Test
    public void stackTraceTextHasExceptionAndFrames() {
        String text = ExceptionHelper.convertToString(new IllegalStateException("boom"));
        assertTrue(text.startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(text.contains("\tat " + getClass().getName() + ".stackTraceTextHasExceptionAndFrames("));
    }

    @Test
    public void errorStringIsTheTextBetweenTheMarkers() {
        // The result runs from after "Error text: " up to the quote that closes that value.
        assertEquals("bad value", ExceptionHelper.getErrorString("x, Error text: bad value\", \"result\" = \"1\""));
    }
}
