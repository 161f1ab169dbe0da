package se.elnolia.crbs.common;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import se.elnolia.cello.moframework.AttrList;
import se.elnolia.cello.moframework.MoNotFoundException;
import se.elnolia.cello.moframework.NotHandledAttributeTypeException;

/**
 * This class contains different string related functions.
 */
public class StringHelper {

    private static final char INDENT_CHAR = ' ';
    private static StringHelper theStringHelper = null;

    /*
     * Adds quotes around the given value
     */

    public static final String quote(String strToQuote) {
        // A null argument is appended as the text null, giving 'null'.
        StringBuffer quotedString = new StringBuffer("'").append(strToQuote).append("'");
        return quotedString.toString();
    }

    public static final String doubleQuote(String strToDoubleQuote) {
        StringBuffer doubleQuotedString = new StringBuffer("\"").append(strToDoubleQuote).append("\"");
        return doubleQuotedString.toString();
    }

    /*
     * If the string is quoted a string without quotes is returned, otherwise
     * the whole string is returned.
     */

    public final String unQuote(String stringToUnQuote) {
        // The two-argument call never throws here, because false is passed. An unquoted input
        // comes back unchanged.
        String result = stringToUnQuote;
        try {
            result = unQuote(stringToUnQuote, false);
        } catch (IllegalArgumentException ignore) {
        }
        return result;

    }

    /*
     * If the string is quoted a string without quotes is returned. The
     * parameter exceptionIfNotQuoted forces an exception to be thrown if true.
     */

    public final String unQuote(String stringToUnQuote, boolean exceptionIfNotQuoted) {
        String result = stringToUnQuote;
        if (isQuoted(stringToUnQuote)) {
            // Strips exactly one quote character from each end. Example: "'ab'" gives "ab".
            result = stringToUnQuote.substring(1, stringToUnQuote.length() - 1);
        } else if (exceptionIfNotQuoted) {
            throw new IllegalArgumentException(new StringBuffer().append("The string ").append(stringToUnQuote).append(" is not quoted.").toString());
        }
        return result;
    }

    /*
     * Returns true if the parameter string is quoted
     */

    private final boolean isQuoted(String string) {
        return isSingleQuoted(string) || isDoubleQuoted(string);
    }

    /*
     * Returns true if the parameter string is double quoted.
     */

    private final boolean isDoubleQuoted(String string) {
        // Length must be above 1, so a lone quote character is not taken as quoted. Only the first
        // and last characters are checked, and inner quotes are kept.
        return string.length() > 1 && string.indexOf('\"') == 0 && string.lastIndexOf('\"') == string.length() - 1;
    }

    /*
     * Returns true if the parameter string is single quoted.
     */

    private final boolean isSingleQuoted(String string) {
        return string.length() > 1 && string.indexOf('\'') == 0 && string.lastIndexOf('\'') == string.length() - 1;
    }

    /**
     * removes a string from a stringbuffer.
     * 
     * @param stringBufferToFilter
     * @param stringToRemove
     */
    public static void removeString(StringBuffer stringBufferToFilter, String stringToRemove) {
        // The search restarts from the beginning after each removal, so an occurrence formed by
        // joining the remaining text is also removed. Example: removing "ab" from "aabb" leaves
        // "ab", and then an empty buffer.
        int iLocation = stringBufferToFilter.indexOf(stringToRemove);
        while (iLocation != -1) {
            for (int i = 0; i < stringToRemove.length(); i++) {
                stringBufferToFilter.deleteCharAt(iLocation);
            }
            iLocation = stringBufferToFilter.indexOf(stringToRemove);
        }
    }

    /**
     * Returns an indented string using the parameters.
     * 
     * @param stringToBeIndented
     * @param indentLevel
     * @return An indented string
     */
    public static String indentString(String stringToBeIndented, int indentLevel) {
        return new StringBuffer().append(createIndentString(indentLevel)).append(stringToBeIndented).toString();
    }

    /**
     * Returns a string filled with spaces, resulting string length=indentLevel*2
     * 
     * @param indentLevel
     * @return An indent string
     */
    public static String createIndentString(int indentLevel) {
        // Two spaces per level. Example: level 3 gives 6 spaces.
        return createFilledString(INDENT_CHAR, 2 * indentLevel);
    }

    /**
     * Returns String with replaced content Replaces oldValue with newValue in stringToBeReplace
     * 
     * @param stringToBeReplace
     * @param oldValue
     * @param newValue
     * @return String
     */
    public static String replaceInString(String stringToBeReplace, String oldValue, String newValue) {
        int currentIndex = 0;
        int startIndex = 0;
        StringBuffer strBuf = new StringBuffer(stringToBeReplace);
        while (currentIndex != -1) {
            currentIndex = strBuf.indexOf(oldValue, startIndex);
            if (currentIndex > -1) {
                strBuf.replace(currentIndex, currentIndex + oldValue.length(), newValue);
                // The search resumes after the inserted text, so a newValue that contains oldValue
                // is not replaced again. Example: "a" replaced by "aa" in "xa" gives "xaa".
                startIndex = currentIndex + newValue.length();
            }
        }
        return strBuf.toString();
    }

    /**
     * Returns null if the input-value is empty/null; else-value
     * 
     * @param value
     * @return String
     */
    public static String emptyStringToNull(String value) {
        return emptyStringToDefault(value, null);
    }

    /**
     * Returns the default value if the input-value is empty/null; else-value
     * 
     * @param value
     * @param defValue
     * @return String
     */
    public static String emptyStringToDefault(String value, String defValue) {
        String returnValue = value;
        // Only null and "" count as empty. Whitespace-only strings are returned as they are.
        if (value == null || value.equals("")) {
            returnValue = defValue;
        }
        return returnValue;
    }

    /**
     * Get a StringHelper instance
     * 
     * @return A StringHelper instance
     */
    public static StringHelper getStringHelper() {
        // Lazy creation without synchronization. Concurrent first calls may each create an
        // instance, and a StringHelper holds no fields.
        if (theStringHelper == null) {
            theStringHelper = new StringHelper();
        }
        return theStringHelper;
    }

    /**
     * Returns a string of length= 'length' including 'charToBeFilledIntoString' elements
     * 
     * @param charToBeFilledIntoString
     *            The character that shall be in a string
     * @param length
     *            The length of the string that is returned
     * @return A String filled with elements of 'charToBeFilledIntoString'
     */
    public static String createFilledString(char charToBeFilledIntoString, int length) {
        // Each char is cast to a byte and decoded with the default charset, so single-byte
        // characters such as the space indent come out as given. A negative length throws
        // NegativeArraySizeException.
        byte[] byteArray = new byte[length];
        Arrays.fill(byteArray, (byte) charToBeFilledIntoString);
        return new String(byteArray);
    }

    public static String toString(AttrList attrList) {
        String str = "";
        for (int i = 0; i < attrList.size(); i++) {
            try {
                str += "Attribute: " + attrList.getName(i) + '=' + objToString(attrList.getValue(i)) + '\n';
            } catch (NotHandledAttributeTypeException e) {
                str += "!!! Error !!! " + e.getMessage();
            } catch (MoNotFoundException e) {
                str += "!!! Error !!! " + e.getMessage();
            }
        }
        return str;
    }

    public static String toString(Map map) {
        String str = "";
        // A TreeSet sorts the keys so the output order is stable. Keys must be mutually
        // comparable; a null key or keys of mixed types make it throw.
        Set keys = new TreeSet(map.keySet());
        for (Iterator it = keys.iterator(); it.hasNext();) {
            Object key = it.next();
            str += "Attribute: " + key + '=' + objToString(map.get(key)) + '\n';
        }
        return str;
    }

    public static String objToString(Object value) {
        // Null is rendered as NULL. Non-array values use their own toString.
        String result = (value == null) ? "NULL" : value.toString();
        if ((value != null) && (value.getClass().isArray())) {
            StringBuffer sb = new StringBuffer();
            if (value instanceof int[]) {
                sb.append("(int[]) {");
                int[] intArray = (int[]) value;
                for (int i = 0; i < intArray.length; i++) {
                    sb.append((i == 0) ? "" : ",").append(intArray[i]);
                }
                sb.append('}');
            } else if (value instanceof long[]) {
                sb.append("(long[]) {");
                long[] longArray = (long[]) value;
                for (int i = 0; i < longArray.length; i++) {
                    sb.append((i == 0) ? "" : ",").append(longArray[i]);
                }
                sb.append('}');
            } else if (value instanceof boolean[]) {
                sb.append("(boolean[]) {");
                boolean[] booleanArray = (boolean[]) value;
                for (int i = 0; i < booleanArray.length; i++) {
                    sb.append((i == 0) ? "" : ",").append(booleanArray[i]);
                }
                sb.append('}');
            } else if (value instanceof Object[]) {
                // The component type prints with its "class " prefix, for example "(class
                // java.lang.String[]) {a,b}". Elements recurse, so nested arrays and null elements
                // are rendered too.
                sb.append("(" + value.getClass().getComponentType() + "[]) {");
                Object[] objArray = (Object[]) value;
                for (int i = 0; i < objArray.length; i++) {
                    sb.append((i == 0) ? "" : ",").append(objToString(objArray[i]));
                }
                sb.append('}');
            } else {
                // The other primitive arrays, for example "(byte[]) {1,2}".
                sb.append("(" + value.getClass().getComponentType() + "[]) {");
                for (int i = 0; i < Array.getLength(value); i++) {
                    sb.append((i == 0) ? "" : ",").append(Array.get(value, i));
                }
                sb.append('}');
            }
            result = sb.toString();
        }
        return result;
    }

}
