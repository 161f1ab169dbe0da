/*
 * Checks the identification text that What.main prints. System.out goes to a buffer for the call
 * and is restored in finally, then the captured lines are matched against fixed patterns.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class WhatTest {

    @Test
    public void printsTwoIdentificationLinesAndABlankLine() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            What.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // Limit -1 keeps the trailing empty string, so two lines, a blank line and the closing
        // newline make four elements.
        String[] lines = out.toString().split("\n", -1);
        assertEquals(4, lines.length);
        assertTrue(lines[0].startsWith("@(#)/"));
        assertTrue(lines[1], lines[1].matches("@\\(#\\)\\S+ R\\w+ \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\w+ [-\\d]+"));
        assertEquals("", lines[2]);
    }
}
