/*
 * Stand-in for the ESB container's service exception, which is not rebuilt here.
 */
package com.bradetec.xq;

public class XQServiceException extends Exception
{
    public XQServiceException(Throwable cause_)
    {
        super(cause_);
    }
}
