/*
 * Stand-in for the ESB container's own initialization context, which is not rebuilt here: the
 * container's log.
 */
package com.bradetec.xq;

public class XQInitContext
{
    private final XQLog log_;

    public XQInitContext(XQLog log_)
    {
        this.log_ = log_;
    }

    public XQLog getLog()
    {
        return log_;
    }
}
