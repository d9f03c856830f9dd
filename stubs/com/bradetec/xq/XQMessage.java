/*
 * Stand-in for the ESB container's message, which is not rebuilt here: a body and named headers
 * kept in the order they were set.
 */
package com.bradetec.xq;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class XQMessage
{
    private final Map headers_ = new LinkedHashMap();
    private final String body_;

    public XQMessage(String body_)
    {
        this.body_ = body_;
    }

    public Iterator getHeaderNames()
    {
        return headers_.keySet().iterator();
    }

    public Object getHeaderValue(String name_) throws XQMessageException
    {
        if (!headers_.containsKey(name_))
        {
            throw new XQMessageException("No header " + name_);
        }
        return headers_.get(name_);
    }

    public String getStringHeader(String name_) throws XQMessageException
    {
        Object value = getHeaderValue(name_);
        return value == null ? null : value.toString();
    }

    public void setStringHeader(String name_, String value_) throws XQMessageException
    {
        headers_.put(name_, value_);
    }

    public String toString()
    {
        return headers_ + " " + body_;
    }
}
