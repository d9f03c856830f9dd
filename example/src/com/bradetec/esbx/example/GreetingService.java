package com.bradetec.esbx.example;

import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.esbx.servicetype.ServiceBase;
import com.bradetec.esbx.utils.LogMessageFactory;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQServiceException;

/**
 * A service as a service writer makes it: it sets the header "greeting" from its property of that
 * name and hands the envelope on.
 */
public class GreetingService extends ServiceBase
{
    protected XQEnvelope handleEnvelope(XQEnvelope inEnv_, SFCServiceContext svcCtxt_, LogMessageFactory lmf_) throws XQServiceException
    {
        // A missing property gives null, and the header then reads "null, customer1".
        String greeting = getServiceProperties().getProperty("greeting");
        try
        {
            inEnv_.getMessage().setStringHeader("greeting", greeting + ", " + inEnv_.getMessage().getStringHeader("customer"));
        }
        catch (XQMessageException e)
        {
            // The stub message throws here when the customer header is absent.
            throw new XQServiceException(e);
        }
        // The logged line carries the request's context and log fields, as LogMessageTest shows
        // for the factory.
        getLogger().info(lmf_.createMessage("greeted"));
        return inEnv_;
    }
}
