/*
 * Drives ServiceBase through a test subclass whose handleEnvelope records the service context it
 * can see, may throw a preset RuntimeException, and returns either its input or null. setUp
 * initializes a fresh service for each test with sonicfs.root pointed at src/test/resources. It
 * also builds an envelope carrying one customer header and a context with a full process context.
 * The tests check what doInit loads, what doService puts on the context's outgoing list, that the
 * per-call contexts are cleared afterwards even on failure, and header copying.
 */
package com.bradetec.esbx.servicetype;

import static org.junit.Assert.*;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQInitContext;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQProcessContext;
import com.bradetec.xq.XQServiceException;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Before;
import org.junit.Test;

public class ServiceBaseTest
{
    public static class TestService extends ServiceBase
    {
        boolean forward_ = true;
        RuntimeException failure_;
        SFCServiceContext seenContext_;

        protected XQEnvelope handleEnvelope(XQEnvelope inEnv_, SFCServiceContext svcCtxt_) throws XQServiceException
        {
            // Read during the call so the test can compare it with the context passed to doService
            // after the base has cleared its own.
            seenContext_ = getSFCServiceContext();
            if (failure_ != null)
            {
                throw failure_;
            }
            // Returning null is how the test asks for nothing to be forwarded.
            return forward_ ? inEnv_ : null;
        }
    }

    private TestService service_;
    private SFCServiceContext context_;
    private XQEnvelope envelope_;

    @Before
    public void setUp() throws Exception
    {
        System.setProperty("sonicfs.root", "src/test/resources");
        service_ = new TestService();
        service_.doInit(new SFCInitializationContext("D", "C", "S", new XQInitContext(new XQLog(false))));
        XQMessage message = new XQMessage("body");
        message.setStringHeader("customer", "c1");
        envelope_ = new XQEnvelope(message);
        context_ = new SFCServiceContext("C", "S", new XQProcessContext("T", "P", "St", "track"));
    }

    @Test
    public void initReadsSonicfsResourcesByClassNamePrefix()
    {
        // Besides loading properties, doInit is expected to leave the root log4j logger at FATAL.
        assertEquals(Level.FATAL, Logger.getRootLogger().getLevel());
        assertEquals("subclass", service_.getServiceProperties().getProperty("mode"));
        assertEquals("30", service_.getServiceProperties().getProperty("timeout"));
        // Keys deep.key and other must stay unset, so not every entry the resources hold becomes a
        // service property.
        assertNull(service_.getServiceProperties().getProperty("deep.key"));
        assertNull(service_.getServiceProperties().getProperty("other"));
        assertEquals(Arrays.asList("customer", "orderID"), service_.getLogFieldNames());
    }

    @Test
    public void serviceForwardsTheReplyOfHandleEnvelope() throws Exception
    {
        service_.doService(context_, envelope_);
        assertEquals(List.of(envelope_), context_.getOutgoing());
        assertSame(context_, service_.seenContext_);
        assertNull(service_.getSFCServiceContext());
        assertNull(service_.getXQProcessContext());

        service_.forward_ = false;
        // A context with no process context must still be accepted.
        SFCServiceContext other = new SFCServiceContext("C", "S", null);
        service_.doService(other, envelope_);
        assertTrue(other.getOutgoing().isEmpty());
    }

    @Test
    public void copyHeadersCopiesEveryHeader() throws Exception
    {
        envelope_.getMessage().setStringHeader("orderID", "o1");
        XQMessage copy = new XQMessage("copy");
        // Two headers are copied: customer from setUp and orderID set just above; the return value
        // is that count.
        assertEquals(2, service_.copyHeaders(envelope_.getMessage(), copy));
        assertEquals("o1", copy.getStringHeader("orderID"));
        assertEquals("c1", copy.getStringHeader("customer"));
    }

    @Test
    public void failureInHandleEnvelopeBecomesServiceException()
    {
        IllegalStateException failure = new IllegalStateException("broken");
        service_.failure_ = failure;
        try
        {
            service_.doService(context_, envelope_);
            fail("no exception");
        }
        catch (XQServiceException e)
        {
            // The RuntimeException from handleEnvelope must be the direct cause of the service
            // exception.
            assertSame(failure, e.getCause());
        }
        assertTrue(context_.getOutgoing().isEmpty());
        assertNull(service_.getSFCServiceContext());
        assertNull(service_.getXQProcessContext());
    }
}
