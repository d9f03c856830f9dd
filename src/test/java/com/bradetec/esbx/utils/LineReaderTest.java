/*
 * Checks that LineReader enumerates the lines of a byte stream without their newlines, keeping
 * empty inner lines and yielding no extra line after a trailing newline or for empty input.
 */
package com.bradetec.esbx.utils;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class LineReaderTest
{
    private static List<Object> lines(String text_)
    {
        // LineReader is an Enumeration, so Collections.list drains it into a list.
        return Collections.list(new LineReader(new ByteArrayInputStream(text_.getBytes())));
    }

    @Test
    public void enumeratesLines()
    {
        assertEquals(List.of("a", "", "b"), lines("a\n\nb"));
        assertEquals(List.of("a"), lines("a\n"));
        assertEquals(List.of(), lines(""));

        LineReader reader = new LineReader(new ByteArrayInputStream(new byte[0]));
        try
        {
            reader.nextElement();
            fail("no exception");
        }
        catch (NoSuchElementException e)
        {
            // After the failed nextElement the reader must still report nothing left.
            assertFalse(reader.hasMoreElements());
        }
    }

    @Test
    public void linesLongerThanOneReadStayWhole()
    {
        // A 250-character line must come back whole even though it spans more than one read.
        String longLine = "x".repeat(250);
        assertEquals(List.of(longLine, "short"), lines(longLine + "\nshort"));
        // the two bytes of the umlaut come in two reads of 200 bytes
        String umlaut = "a".repeat(199) + "\u00fc tail";
        assertEquals(List.of(umlaut, "next"), lines(umlaut + "\nnext"));
    }
}
