/*
 * Stand-in for the ESB container's envelope, which is not rebuilt here: it only carries a message.
 */
package com.bradetec.xq;

public class XQEnvelope
{
    private final XQMessage message_;

    public XQEnvelope(XQMessage message_)
    {
        this.message_ = message_;
    }

    public XQMessage getMessage()
    {
        return message_;
    }

    public String toString()
    {
        return "XQEnvelope" + message_;
    }
}
