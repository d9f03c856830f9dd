package com.bradetec.esbx.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helper class for XML operations, common tag searches etc.
 */
public class XMLHelper {

    protected Document m_config = null;
    protected InputSource m_is = null;
    protected String m_error = null;

    public XMLHelper(String xml) {
        // Text that does not start with "<" is read as a file name. If the file cannot be opened,
        // m_is stays null and getDocument returns null.
        if (!xml.startsWith("<")) {
            try {
                // no leading '<'? -> deal with filename
                FileInputStream is = new FileInputStream(xml);
                m_is = new InputSource(is);
            } catch (IOException ie) {
                m_error = ie.getMessage();
                System.out.println("Could not open the XML config file : " + xml);
            }
        } else {
            //parse xml from string
            m_is = new InputSource(new StringReader(xml));
        }
    }

    public Document getDocument() {
        // The parsed Document is cached, so an InputSource is only read once; on parse failure the
        // next call tries the spent source again.
        if (m_config != null || m_is == null) return m_config;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Turning off external entities and DTD loading stops parsing from reading outside
            // files or URLs.
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();

            m_config = db.parse(m_is);
        }
        catch (IOException ioe) {
            m_error = ioe.getMessage();
            System.out.println("IO Exception parsing XML");
        }
        catch (SAXException se) {
            m_error = se.getMessage();
            System.out.println("Error parsing XML");
        }
        catch (ParserConfigurationException pce) {
            m_error = pce.getMessage();
            System.out.println("Could not create DOM Parser.");
        }
        // Returns null on any failure; the reason is kept in m_error.
        return m_config;
    }


    /**
     * Parse the structure starting from elem and following path down,
     * tags seperated by '/'
     * @param elem The Element to start searching from
     * @param sPath The '/' tagged path to search for
     * @return Element with the result of the search or null if nothing was found
     */
    public static Element getElementFromName(Element elem, String sPath) {
        StringTokenizer st = new StringTokenizer(sPath, "/");

        // start at elem, follow the path down
        Element erg = elem;
        String t;
        while (st.hasMoreTokens()) {
            t = st.nextToken();

            // getElementsByTagName finds descendants at any depth, not just direct children, so
            // "a/b" can match a b nested deeper inside a.
            NodeList nl = erg.getElementsByTagName(t);
            if (nl.getLength() == 0) {
                // If nothing below matches, a token equal to the current element's own name still
                // matches and the path goes on from there, so a path may start with the name of
                // elem itself.
                if(erg.getTagName().equals(t))
                    continue;

                System.out.println("No config item found at : " + sPath + "(" + t + ")");
                return null;
            }
            if (nl.getLength() > 1) {
                System.out.println("Warning : non unique path to config item : " + sPath);
            }
            // When several elements match, the first in document order wins.
            erg = (Element) nl.item(0);
        }
        return erg;
    }

    /**
     * Looks up a value identified by the slash separated sPath and return it as text.
     * expects the value to be in one text child.
     *
     * @param elem The Element to start searching from
     * @param sPath Path to search for, parts of the path are seperated with '/'
     */
    public static String getElementAsText(Element elem, String sPath) {
        Element eParam = getElementFromName(elem, sPath);
        // Returns "" for both a missing element and an empty one, so the two cannot be told apart.
        if (eParam == null) return "";

        Node n = eParam.getFirstChild();
        // Only the first child's value is returned; for an element child the DOM gives null, not
        // text.
        if (n == null) return "";
        else return n.getNodeValue();
    }

    //-------------------------------------------------------------------------
    // error handling
    //-------------------------------------------------------------------------
    public String getErrorMessage() {
        return m_error;
    }

    //-------------------------------------------------------------
    // encoding helpers
    //-------------------------------------------------------------

    /**
     * <code>replaceEncodingAttribute</code> is used to insert an encoding-attribute into an XML-document
     * or replace an existing
     * @param data the XML-document which encoding attribute should be replaced
     * @param encoding the new encoding used in the XML-document
     * @return a changed XML-document with encoding=encoding
     */
    public static String replaceEncodingAttribute(String data, String encoding) {
        String xmlheader = "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>";
        int index = data.indexOf("<?xml");
        if (index != -1) {
            // The search starts after "<?xml" so it finds the end of that declaration.
            int endindex = data.indexOf("?>", index + 1);
            String quote = "'";
            // indexOf searches from the start of data, so the check encindex < endindex limits it
            // to the first declaration.
            int encindex = data.indexOf("encoding=");
            if (encindex != -1 && encindex < endindex) {
                // encindex + 9 is just past "encoding=", so this reads the opening quote, either '
                // or ".
                quote = data.substring(encindex + 9, encindex + 10);
                int endOfEnc = data.indexOf(quote, encindex + 10);
                // part1 starts at index, so any text before "<?xml", such as a byte-order mark, is
                // dropped.
                String part1 = data.substring(index, encindex);
                String part2 = data.substring(endOfEnc + 1);
                data = part1 + "encoding=" + quote + encoding + quote + part2;
            } else {
                String part1 = data.substring(0, endindex);
                String part2 = data.substring(endindex);
                // If there is no encoding attribute, one is added just before "?>" with single
                // quotes. Example: <?xml version="1.0"?> becomes <?xml version="1.0"
                // encoding='UTF-8'?>.
                data = part1 + " encoding=" + quote + encoding + quote + part2;
            }
        } else {
            // With no declaration at all, a full header with double quotes is put in front of the
            // text.
            data = xmlheader + data;
        }
        return data;
    }

    /**
     * <code>getEncodingAttribute</code> is used to retrieve the encoding an XML-document uses from headers encoding attribute
     * @param data the XML-document which should be checked
     * @return the encoding as a String, "UTF-8" if none is given
     */
    public static String getEncodingAttribute(String data) {
        int index = data.indexOf("<?xml");
        if (index != -1) {
            int endindex = data.indexOf("?>", index + 1);
            int encindex = data.indexOf("encoding=");
            if (encindex != -1 && encindex < endindex) {
                String quote = data.substring(encindex + 9, encindex + 10);
                int endOfEnc = data.indexOf(quote, encindex + 10);
                // The value runs from after the opening quote up to the next matching quote.
                // Example: encoding="ISO-8859-1" gives ISO-8859-1.
                return data.substring(encindex + 10, endOfEnc);
            }
        }
        return "UTF-8";
    }

}
