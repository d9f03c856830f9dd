/*
 * Stand-in for the ESB container's message exception, which is not rebuilt here.
 */
package com.bradetec.xq;

public class XQMessageException extends Exception
{
    public XQMessageException(String message_)
    {
        super(message_);
    }
}
