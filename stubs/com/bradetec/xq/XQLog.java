/*
 * Stand-in for the ESB container's log, which is not rebuilt here: debug lines go to standard
 * output when debug logging is on.
 */
package com.bradetec.xq;

public class XQLog
{
    private final boolean debug_;

    public XQLog(boolean debug_)
    {
        this.debug_ = debug_;
    }

    public boolean isDebugLoggingEnabled()
    {
        return debug_;
    }

    public void logDebug(String message_)
    {
        if (debug_)
        {
            System.out.println("[container] " + message_);
        }
    }
}
