/*
 * Builds a small document with XMLGenerator and compares it with the exact expected text.
 */
package com.bradetec.esbx.utils;

import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.Test;

public class XMLGeneratorTest
{
    @Test
    public void writesIndentedXml()
    {
        XMLGenerator gen = new XMLGenerator();
        Properties attrs = new Properties();
        attrs.setProperty("id", "7");
        gen.open("root");
        gen.open("list", attrs);
        gen.tag("a", "1");
        gen.tag("b");
        gen.tag("c", attrs, "text");
        gen.open("inner");
        // Closing list also closes inner, which was left open, and finish then closes root.
        gen.close("list");
        gen.tag("d", "2");
        gen.finish();

        String nl = System.lineSeparator();
        // The declaration names the platform's file.encoding. Each level indents two spaces,
        // attributes end with a space before the bracket, an empty tag self-closes, and text after
        // attributes starts on a new line.
        assertEquals("<?xml version=\"1.0\" encoding=\"" + System.getProperty("file.encoding") + "\"?>" + nl
            + "<root>" + nl
            + "  <list id=\"7\" >" + nl
            + "    <a>1</a>" + nl
            + "    <b/>" + nl
            + "    <c id=\"7\" >" + nl + "text</c>" + nl
            + "    <inner>" + nl
            + "    </inner>" + nl
            + "  </list>" + nl
            + "  <d>2</d>" + nl
            + "</root>" + nl, gen.toString());
    }
}
