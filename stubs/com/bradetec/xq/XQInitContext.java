/*
 * Stand-in for the ESB container's own initialization context, which is not rebuilt here: the
 * container's log and the service's parameters.
 */
package com.bradetec.xq;

public class XQInitContext
{
    private final XQLog log_;
    private final XQParameters parameters_ = new XQParameters();

    public XQInitContext(XQLog log_)
    {
        this.log_ = log_;
    }

    public XQLog getLog()
    {
        return log_;
    }

    public XQParameters getParameters()
    {
        return parameters_;
    }
}
