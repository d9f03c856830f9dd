/*
 * Stand-in for the ESB container's initialization context, which is not rebuilt here: the names
 * under which the container deploys the service.
 */
package com.bradetec.esb.service.common;

import com.bradetec.xq.XQInitContext;

public class SFCInitializationContext
{
    private final String domainName_;
    private final String containerName_;
    private final String serviceName_;
    private final XQInitContext xqInitContext_;

    public SFCInitializationContext(String domainName_, String containerName_, String serviceName_, XQInitContext xqInitContext_)
    {
        this.domainName_ = domainName_;
        this.containerName_ = containerName_;
        this.serviceName_ = serviceName_;
        this.xqInitContext_ = xqInitContext_;
    }

    public String getDomainName()
    {
        return domainName_;
    }

    public String getMFContainerName()
    {
        return containerName_;
    }

    public String getServiceName()
    {
        return serviceName_;
    }

    public XQInitContext getXQInitContext()
    {
        return xqInitContext_;
    }
}
