/*
 * Tests StringHelper's text utilities: quoting and unquoting, replacing and removing substrings,
 * indenting, and defaulting empty text. It also tests how attribute lists and maps render, one
 * "Attribute: name=value" line per entry, with arrays expanded and nulls shown as NULL.
 */
package se.elnolia.crbs.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.TreeMap;

import org.junit.Test;

import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.crbs.omf.mao.commonmo.AttrListImpl;
import se.elnolia.crbs.omf.mao.wrappers.MoRepositoryWrapper;

public class StringHelperTest {

    private final StringHelper helper = StringHelper.getStringHelper();

    @Test
    public void quotesAndUnquotesOnlyWhenBothEndsCarryAQuote() {
        assertEquals("'a'", StringHelper.quote("a"));
        assertEquals("a", helper.unQuote(StringHelper.doubleQuote("a")));
        // Only the outer pair is stripped; an inner quote stays.
        assertEquals("a'b", helper.unQuote("'a'b'"));
        // A single quote character is not taken as both an opening and a closing quote.
        assertEquals("'", helper.unQuote("'"));
        // Different quote kinds at the two ends are left in place.
        assertEquals("'a\"", helper.unQuote("'a\""));
        try {
            // With the flag true, text without enclosing quotes is rejected with
            // IllegalArgumentException.
            helper.unQuote("a", true);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void replacesAndRemovesEveryOccurrence() {
        assertEquals("a+b+c", StringHelper.replaceInString("a-b-c", "-", "+"));
        // Inserted text is not searched again, so "xa" turns into "xaa" and stops there.
        assertEquals("xaa", StringHelper.replaceInString("xa", "a", "aa"));
        StringBuffer text = new StringBuffer("aabb-ab");
        // One pass over "aabb-ab" would leave "ab-". The expected "-" shows that removal repeats
        // on occurrences that earlier removals join up.
        StringHelper.removeString(text, "ab");
        assertEquals("-", text.toString());
    }

    @Test
    public void indentsAndDefaultsOnlyNullOrEmpty() {
        // Level 2 gives four spaces, two per level.
        assertEquals("    x", StringHelper.indentString("x", 2));
        assertEquals("d", StringHelper.emptyStringToDefault("", "d"));
        assertEquals("d", StringHelper.emptyStringToDefault(null, "d"));
        // Only null or empty text takes the default; whitespace is kept.
        assertEquals(" ", StringHelper.emptyStringToDefault(" ", "d"));
    }

    @Test
    public void rendersAttributesSortedMapsArraysAndMissingMos() {
        // A proxy that answers "Gone=1" to every call. The expected text shows such an MO value
        // rendered after an error marker.
        ManagedObject gone = (ManagedObject) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { ManagedObject.class }, (p, m, a) -> "Gone=1");
        AttrListImpl attrs = new AttrListImpl(new MoRepositoryWrapper());
        attrs.addAttribute("a", new String[] { "x", null });
        attrs.addAttribute("mo", gone);
        attrs.addAttribute("b", new boolean[] { true, false });
        String text = StringHelper.toString(attrs);
        assertTrue(text, text.startsWith("Attribute: a=(class java.lang.String[]) {x,NULL}\n!!! Error !!! Gone=1"));
        assertTrue(text, text.endsWith("Attribute: b=(boolean[]) {true,false}\n"));
        // A TreeMap puts y before z, and nested arrays render inside the outer array's braces.
        TreeMap map = new TreeMap();
        map.put("z", new Object[] { new int[] { 1, 2 }, new long[] { 3 } });
        map.put("y", null);
        assertEquals("Attribute: y=NULL\nAttribute: z=(class java.lang.Object[]) {(int[]) {1,2},(long[]) {3}}\n",
                StringHelper.toString(map));
    }
}
