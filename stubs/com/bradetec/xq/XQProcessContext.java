/*
 * Stand-in for the ESB container's process context, which is not rebuilt here: the names of the
 * process step that runs the service and the tracking ID of the request.
 */
package com.bradetec.xq;

public class XQProcessContext
{
    private final String topProcessName_;
    private final String name_;
    private final String stepName_;
    private final String trackingID_;

    public XQProcessContext(String topProcessName_, String name_, String stepName_, String trackingID_)
    {
        this.topProcessName_ = topProcessName_;
        this.name_ = name_;
        this.stepName_ = stepName_;
        this.trackingID_ = trackingID_;
    }

    public String getTopProcessName()
    {
        return topProcessName_;
    }

    public String getName()
    {
        return name_;
    }

    public String getStepName()
    {
        return stepName_;
    }

    public String getTrackingID()
    {
        return trackingID_;
    }
}
