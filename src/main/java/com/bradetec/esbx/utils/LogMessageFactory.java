/*
 * Collects the values that every log entry of one request or one initialization shares, then
 * stamps out LogMessage objects from them. The request constructor reads one message header for
 * each configured field name and stores the service context. The initialization constructor stores
 * only the initialization context. Each message made by one factory gets the same list and table.
 */
package com.bradetec.esbx.utils;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.xq.XQMessage;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Helper object, that will be used in lots of services - so initilise this object's values and
 * then use it for creating LogMessages for each log operation.
 */
public class LogMessageFactory 
{
    private List fieldNames_ = null;
    private Hashtable fieldValues_ = null;
    

    
    public LogMessageFactory(List fieldNames_, XQMessage msg_, SFCServiceContext ctxt_)
    {
        this.fieldNames_ = fieldNames_;
        this.fieldValues_ = new Hashtable();
        addFieldValues(msg_);
        
        if (ctxt_ != null)
        {
            // Stored under the key that LogMessage checks to fill the container, service, process
            // names and tracking id.
            this.fieldValues_.put("svcCtxt", ctxt_);
        }

    }

    public LogMessageFactory(SFCInitializationContext ctxt_)
    {
        this.fieldNames_ = new ArrayList();
        this.fieldValues_ = new Hashtable();
        
        if (ctxt_ != null)
        {
            // Stored under the key that makes LogMessage mark the process names as "Initialising".
            this.fieldValues_.put("initCtxt", ctxt_);
        }

    }
    
    public LogMessage createMessage(Object msg_)
    {
        return new LogMessage(msg_ != null ? msg_.toString() : "",
                              fieldNames_, 
                              fieldValues_);
    }


    private void addFieldValues(XQMessage msg_)
    {
        Iterator it = fieldNames_.iterator();
        while (it.hasNext())
        {
            String name = (String)it.next();
            try
            {
                // A header whose lookup throws, or whose value is null, which Hashtable rejects,
                // is skipped, so toString writes that field with an empty value.
                fieldValues_.put(name, msg_.getHeaderValue(name));
            }
            catch (Exception e)
            {
                
            }
        }
    }    
}
