package com.bradetec.esbx.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Stack;

/*
 * Writes indented XML to a string or an external PrintWriter.
 */
public class XMLGenerator {

    private StringWriter sw = null;
    private PrintWriter out = null;
    private Stack stack = null;


    public XMLGenerator() {
        stack = new Stack();
        sw = new StringWriter();
        out = new PrintWriter(sw);
        // The header names the JVM's default encoding, falling back to ISO-8859-1. The text is
        // written to a StringWriter, so the real byte encoding is chosen by whoever writes out the
        // result of toString().
        String encoding = System.getProperty("file.encoding", "ISO-8859-1");
        out.println("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
    }

    /**
     * Pass in a print writer to make XMLGenerator work with an external output stream
     *
     * @param pw PrintWriter
     */
    public XMLGenerator(PrintWriter pw) {
        stack = new Stack();
        this.out = pw;
        // With an external writer, the declared encoding should match that writer's encoding.
        String encoding = System.getProperty("file.encoding", "ISO-8859-1");
        out.println("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
    }

    /*
     * Creates XML like <tag/>. 
     */
    public void tag(String tag) {
        tag(tag, null);
    }

    /**
     * Creates XML like <tag>contents</tag>
     */
    public void tag(String tag, String contents) {
        // Each open tag on the stack adds two spaces of indent. This method pushes nothing, so its
        // element closes itself.
        for (int i = 0; i < stack.size(); i++) {
            out.print("  ");
        }

        if (contents == null) {
            out.println("<" + tag + "/>");
        } else {
            // Tag names, attribute values and contents are written as given, with no escaping of
            // special XML characters.
            out.println("<" + tag + ">" + contents + "</" + tag + ">");
        }
    }

    /**
     * Creates XML like <tag attr=value ...>contents</tag>
     */
    public void tag(String tag, Properties attrs, String contents) {
        // No indent is written before the closing tag because it goes on the same line as the
        // contents.
        open(tag, attrs);
        if (contents != null) {
            out.write(contents);
        }
        out.println("</" + stack.pop() + ">");
    }

    /**
     * Creates XML like <tag>
     */
    public void open(String tag) {
        for (int i = 0; i < stack.size(); i++) {
            out.print("  ");
        }

        out.println("<" + tag + ">");
        stack.push(tag);
    }

    /**
     * Creates XML like <tag attr1=val1 attr2=val2 ...>
     */
    public void open(String tag, Properties attrs) {
        for (int i = 0; i < stack.size(); i++) {
            out.print("  ");
        }

        out.print("<" + tag + " ");

        // Attributes come out in Hashtable key order, which is not the order they were added.
        // Every key must be a String or the cast fails.
        Enumeration en = attrs.keys();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            out.print(key + "=\"" + attrs.getProperty(key) + "\" ");
        }
        out.println(">");
        stack.push(tag);
    }

    /**
     * Closes last pushed XML tag
     */
    public void close() {
        // The indent uses size - 1 so the closing tag lines up with its opening tag, whose indent
        // was taken before the push.
        for (int i = 0; i < stack.size() - 1; i++) {
            out.print("  ");
        }
        // Calling close with no open tags throws EmptyStackException.
        out.println("</" + stack.pop() + ">");
    }

    /**
     * Closes tags until tag is found; closes all open tags if tag
     * is not found
     */
    public void close(String tag) {
        while (!stack.isEmpty()) {
            for (int i = 0; i < stack.size() - 1; i++) {
                out.print("  ");
            }
            String s = (String) stack.pop();
            out.println("</" + s + ">");
            // The matching tag is closed as well. If it is never found, every open tag is closed.
            if (s.equals(tag)) {
                break;
            }
        }
    }

    /**
     * Closes all pushed tags
     */
    public void closeall() {
        while (!stack.isEmpty()) {
            close();
        }
    }

    public void finish() {
        closeall();
        out.flush();
    }

    public String toString() {
        // With an external PrintWriter, sw is null, so the output is only in that writer and this
        // returns "".
        if (sw != null) {
            return sw.toString();
        } else {
            return "";
        }
    }
}
