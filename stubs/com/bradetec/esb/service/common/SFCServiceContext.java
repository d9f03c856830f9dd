/*
 * Stand-in for the ESB container's service context, which is not rebuilt here: the request's
 * process context, and the envelopes the service hands on, which the container reads back with
 * getOutgoing.
 */
package com.bradetec.esb.service.common;

import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQProcessContext;

import java.util.ArrayList;
import java.util.List;

public class SFCServiceContext
{
    private final String containerName_;
    private final String serviceName_;
    private final XQProcessContext processContext_;
    private final List outgoing_ = new ArrayList();

    public SFCServiceContext(String containerName_, String serviceName_, XQProcessContext processContext_)
    {
        this.containerName_ = containerName_;
        this.serviceName_ = serviceName_;
        this.processContext_ = processContext_;
    }

    public XQProcessContext getProcessContext()
    {
        return processContext_;
    }

    public String getServiceName()
    {
        return serviceName_;
    }

    public String getMFContainerName()
    {
        return containerName_;
    }

    public void addOutgoing(XQEnvelope envelope_)
    {
        outgoing_.add(envelope_);
    }

    public List getOutgoing()
    {
        return outgoing_;
    }
}
