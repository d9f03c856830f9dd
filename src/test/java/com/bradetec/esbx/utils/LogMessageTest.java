/*
 * Round-trips log lines between LogMessageFactory, which builds them from a message, its service
 * context and a list of header names, and LogMessage, which parses a line back into its parts. A
 * line joins the host, the parenthesized container, top process, process, step and service names,
 * the ID, each listed field as name=value, and the text, with .$$$. between parts.
 */
package com.bradetec.esbx.utils;

import static org.junit.Assert.*;

import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQProcessContext;

import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;

public class LogMessageTest
{
    @Test
    public void factoryLineIsParsedBack() throws Exception
    {
        XQMessage message = new XQMessage("body");
        message.setStringHeader("customer", "c1");
        message.setStringHeader("ignored", "x");
        SFCServiceContext context = new SFCServiceContext("cont", "svc", new XQProcessContext("Top", "Proc", "Step", "track"));
        // Only headers named in this list appear in the line: ignored is left out, and missing,
        // which the message lacks, is written with an empty value.
        LogMessageFactory factory = new LogMessageFactory(Arrays.asList("customer", "missing"), message, context);

        String line = factory.createMessage("hello").toString();
        String host = InetAddress.getLocalHost().getHostName();
        assertEquals(host + ".$$$.(cont,Top,Proc,Step,svc).$$$.track.$$$.customer=c1.$$$.missing=.$$$.hello", line);

        LogMessage parsed = new LogMessage(line);
        assertEquals(host, parsed.getHostName());
        assertEquals("cont", parsed.getContainerName());
        assertEquals("Top", parsed.getTopLevelProcess());
        assertEquals("Proc", parsed.getProcessName());
        assertEquals("Step", parsed.getStepName());
        assertEquals("svc", parsed.getServiceName());
        // With a process context the ID is its tracking ID.
        assertEquals("track", parsed.getID());
        assertEquals(Arrays.asList("customer", "missing"), parsed.getFieldNames());
        assertEquals("c1", parsed.getFieldValue("customer"));
        assertEquals("hello", parsed.getMessage());
        // toString of a parsed line rebuilds the same text.
        assertEquals(line, parsed.toString());
    }

    @Test
    public void parsedLineKeepsItsOwnHost() throws Exception
    {
        LogMessage first = new LogMessage("hostA.$$$.(c1,T,P,S,svc).$$$.ID1.$$$.hello");
        // Parsing a second line must not change the host of the first.
        new LogMessage("hostB.$$$.(c2,T,P,S,svc).$$$.ID2.$$$.world");
        assertEquals("hostA", first.getHostName());
        // A factory built from null alone still stamps the local host name.
        assertEquals(InetAddress.getLocalHost().getHostName(), new LogMessageFactory(null).createMessage("x").getHostName());
    }

    @Test
    public void emptyPartsOfALineStayInPlace()
    {
        LogMessage noProcess = new LogMessage("hostA.$$$.(c1,,,,svc).$$$.ID1.$$$.hello");
        assertEquals("c1", noProcess.getContainerName());
        assertEquals("", noProcess.getTopLevelProcess());
        assertEquals("", noProcess.getProcessName());
        assertEquals("", noProcess.getStepName());
        assertEquals("svc", noProcess.getServiceName());

        // A line ending in the separator gives an empty message while the field before it still
        // parses.
        LogMessage noMessage = new LogMessage("hostA.$$$.(c1,T,P,S,svc).$$$.ID1.$$$.a=1.$$$.");
        assertEquals(Arrays.asList("a"), noMessage.getFieldNames());
        assertEquals("1", noMessage.getFieldValue("a"));
        assertEquals("", noMessage.getMessage());
    }

    @Test
    public void idFallsBackToHeadersWithoutProcessContext() throws Exception
    {
        XQMessage message = new XQMessage("body");
        message.setStringHeader("JMSCorrelationID", "corr");
        message.setStringHeader("JMSMessageID", "msg");
        SFCServiceContext context = new SFCServiceContext("cont", "svc", null);
        // Without a process context the ID comes from a header in the field list: corr, although
        // JMSMessageID is listed first, and UnknownID when neither header is listed, even though
        // the message carries both.
        assertEquals("corr", new LogMessageFactory(Arrays.asList("JMSMessageID", "JMSCorrelationID"), message, context).createMessage(null).getID());
        assertEquals("UnknownID", new LogMessageFactory(Arrays.asList("customer"), message, context).createMessage(null).getID());
    }
}
