/*
 * Checks XMLHelper's path lookups on a parsed document, its handling of malformed input, and how
 * it reads and rewrites the encoding in the XML declaration.
 */
package com.bradetec.esbx.utils;

import static org.junit.Assert.*;

import org.junit.Test;
import org.w3c.dom.Element;

public class XMLHelperTest
{
    @Test
    public void findsElementsAndTextByPath()
    {
        XMLHelper helper = new XMLHelper("<config><db><host>localhost</host></db><name>svc</name></config>");
        Element root = helper.getDocument().getDocumentElement();
        assertEquals("localhost", XMLHelper.getElementAsText(root, "db/host"));
        // A path may start with the root's own name, as in config/name, or below it, as in
        // db/host.
        assertEquals("svc", XMLHelper.getElementAsText(root, "config/name"));
        assertSame(root, XMLHelper.getElementFromName(root, "config"));
        // A bare name finds host two levels down.
        assertEquals("host", XMLHelper.getElementFromName(root, "host").getTagName());
        assertNull(XMLHelper.getElementFromName(root, "db/port"));
        // A missing path gives null as an element but an empty string as text.
        assertEquals("", XMLHelper.getElementAsText(root, "db/port"));
        assertNull(helper.getErrorMessage());

        XMLHelper broken = new XMLHelper("<config>");
        // Unparsable input leaves no document and sets an error message instead.
        assertNull(broken.getDocument());
        assertNotNull(broken.getErrorMessage());
    }

    @Test
    public void readsAndReplacesTheEncoding()
    {
        assertEquals("ISO-8859-1", XMLHelper.getEncodingAttribute("<?xml version=\"1.0\" encoding='ISO-8859-1'?><a/>"));
        // Only the declaration counts: without an encoding there it reports UTF-8, ignoring the
        // attribute on the element.
        assertEquals("UTF-8", XMLHelper.getEncodingAttribute("<?xml version=\"1.0\"?><a encoding=\"x\"/>"));
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-16\"?><a/>",
            XMLHelper.replaceEncodingAttribute("<?xml version=\"1.0\" encoding=\"UTF-8\"?><a/>", "UTF-16"));
        // Replacing keeps the existing quotes; a declaration without encoding gets one in single
        // quotes, and text with no declaration gets a whole one in double quotes.
        assertEquals("<?xml version=\"1.0\" encoding='UTF-16'?><a/>",
            XMLHelper.replaceEncodingAttribute("<?xml version=\"1.0\"?><a/>", "UTF-16"));
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-16\"?><a/>", XMLHelper.replaceEncodingAttribute("<a/>", "UTF-16"));
    }
}
