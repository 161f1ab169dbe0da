/*
 * Turns exceptions into text for logs and messages. getExceptionMessage builds a one-line
 * description by recursing down the cause chain, and appendReason puts caller text in front of
 * that description. convertToString returns the full stack trace. getErrorString pulls the error
 * text out of a message that contains both the error text and result markers.
 */
package se.elnolia.crbs.common;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import se.elnolia.cello.moframework.MoAccessException;

public class ExceptionHelper {

    protected static final String REASON_STR = " Reason: ";
    private static final String MATCH_ERROR_TEXT = ", Error text: ";
    private static final String MATCH_RESULT_TEXT = "result\" = \"";

    /**
     * Prints the stack trace into an in-memory buffer. The flush makes sure all output is in the
     * buffer before it is read, and the platform default charset is used both ways.
     */
    public static String convertToString(Throwable t) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        t.printStackTrace(ps);
        ps.flush();
        return baos.toString();
    }

    /**
     * The outer exception comes first. For message a caused by message b, the result is "a",
     * Caused by: "b". Cause text is appended first, and the exception's own parts are then
     * inserted at the front.
     */
    public static String getExceptionMessage(Throwable e) {
        StringBuffer exceptionMessage = new StringBuffer();

        if (e instanceof MoAccessException) {
            MoAccessException moAccessException = (MoAccessException) e;
            if (moAccessException.getCause() != null) {
                exceptionMessage.append(", Caused by: ").append(getExceptionMessage(moAccessException.getCause()));
            }
            exceptionMessage.insert(0, StringHelper.doubleQuote(moAccessException.getVariablesAsString()));
            // Both parts are inserted at position 0, so the reason tag ends up before the
            // variables, as "tag""vars", with no separator between them.
            exceptionMessage.insert(0, StringHelper.doubleQuote(moAccessException.getReasonTag()));

        } else {
            if (e.getCause() != null) {
                exceptionMessage.append(", Caused by: ").append(getExceptionMessage(e.getCause()));
            }
            // A null message becomes "null" in quotes, because doubleQuote appends the value as it
            // is.
            exceptionMessage.insert(0, StringHelper.doubleQuote(e.getMessage()));
        }

        return exceptionMessage.toString();
    }

    /**
     * For example, "Load failed" with an exception whose message is msg gives Load failed Reason:
     * "msg".
     */
    public static String appendReason(String msgToAppendTo, Throwable e) {
        return new StringBuffer().append(msgToAppendTo).append(REASON_STR).append(getExceptionMessage(e)).toString();

    }

    public static String getErrorString(String exceptionMessage) {
        // Extracts the text between the error text marker and the closing quote before the result marker
        // Both markers must be present. The error text ends at the quote-comma-space-quote
        // sequence just before the result marker. Example: x, Error text: bad", "result" = "1
        // gives bad.
        int startIdx = exceptionMessage.indexOf(MATCH_ERROR_TEXT) + MATCH_ERROR_TEXT.length();
        int endIdx = exceptionMessage.indexOf(MATCH_RESULT_TEXT) - "\", \"".length();
        return exceptionMessage.substring(startIdx,endIdx);
    }

}
