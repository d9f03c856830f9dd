/*
 * Holds one log entry: the host, a location made of container, top-level process, process, step
 * and service, a tracking id, named extra fields and the message text. The three-argument
 * constructor builds an entry from a table of values, reading the location and id from service or
 * initialization contexts stored under fixed keys. toString renders the entry as fields joined by
 * DELIMITER, and the one-string constructor parses such a line back into its parts, so the two act
 * as a round trip.
 */
package com.bradetec.esbx.utils;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.xq.XQProcessContext;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Class holds all relevant data for writing to the log. The insert hostName, container, topLvlProc,
 * Proc, step, service and (JMS)ID. It also has the message (of course) and a well defined set of
 * additional fields that are available in the methods {@link LogMessage#getFieldNames()} and
 * {@link LogMessage#getFieldValue(String)}
 */
public class LogMessage implements Serializable
{
    /**
     * Separates the parts of a rendered line, for example
     * host.$$$.(c,t,p,s,v).$$$.id.$$$.name=value.$$$.message.
     */
    private static String DELIMITER = ".$$$.";
    /**
     * The same delimiter with its dots and dollar signs escaped, because String.split takes a
     * regular expression.
     */
    private static String DELIMITER_EXP = "\\.\\$\\$\\$\\.";
 
    /**
     * The local host name, which messages made here carry; a parsed message keeps the host of its
     * own line.
     */
    private static String localHostName_ = null;
    /**
     * Instance initializers run after the static block, so every new entry starts with the local
     * host name or "unknown host".
     */
    private String hostName_ = localHostName_;

    private String processName_ = "";
    private String stepName_ = "";
    private String topLvlProcess_ = "";
    private String serviceName_ = "";
    private String containerName_ = "";
    private String id_ = null;
    private String message_ = "";
    
    /**
     * Gives the order in which toString writes the extra fields; fieldValues_ holds their values
     * and may also hold the context objects.
     */
    private List fieldNames_ = null;
    private Hashtable fieldValues_ = null;
    
    
    static
    {
        // Kept as the fallback when the host lookup below throws.
        localHostName_ = "unknown host";
        
        try
        {
            localHostName_ = InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e)
        {
            
        }
    }
    
    private LogMessage()
    {
        
    }
    
    public LogMessage(String str_, List fieldNames_, Hashtable fieldValues_)
    {
        this.message_ = str_;
        this.fieldNames_ = fieldNames_;
        this.fieldValues_ = fieldValues_;
        
        
        // A service context fills the container and service names, and the process names and
        // tracking id only when a process context is present.
        if (fieldValues_.containsKey("svcCtxt"))
        {
            SFCServiceContext ctxt = (SFCServiceContext)fieldValues_.get("svcCtxt");
            
            containerName_ = ctxt.getMFContainerName();
            serviceName_ = ctxt.getServiceName();
    
            XQProcessContext pCtxt = ctxt.getProcessContext();
            if (pCtxt != null)
            {
                processName_ = pCtxt.getName();
                stepName_ = pCtxt.getStepName();
                topLvlProcess_ = pCtxt.getTopProcessName();
                id_ = pCtxt.getTrackingID();
            }
        }
        
        // Checked after the service context, so an initialization context overrides the container
        // and service names and marks all three process names as "Initialising" without setting an
        // id.
        if (fieldValues_.containsKey("initCtxt"))
        {
            SFCInitializationContext ctxt = (SFCInitializationContext)fieldValues_.get("initCtxt");
            
            containerName_ = ctxt.getMFContainerName();
            serviceName_ = ctxt.getServiceName();
            topLvlProcess_ = "Initialising";
            stepName_ = "Initialising";
            processName_ = "Initialising";
        }        

        // When no process context gave an id, the first key present in this order wins:
        // trackingID, JMSCorrelationID, JMSMessageID, otherwise "UnknownID".
        if (id_ == null)
        {
            if (fieldValues_.containsKey("trackingID"))
            {
                id_ = (String)fieldValues_.get("trackingID");
            }
            else if (fieldValues_.containsKey("JMSCorrelationID"))
            {
                id_ = (String)fieldValues_.get("JMSCorrelationID");
            }
            else if (fieldValues_.containsKey("JMSMessageID"))
            {
                id_ = (String)fieldValues_.get("JMSMessageID");
            }            
            else
            {
                id_ = "UnknownID";
            }
        }
    }
    
    public LogMessage(String logLine_)
    {
        fieldNames_ = new ArrayList();
        fieldValues_ = new Hashtable();
        
        // The limit of -1 keeps trailing empty tokens, so an empty message after the last
        // delimiter still gives its own final token.
        String[] tokens = logLine_.split(DELIMITER_EXP, -1);
        // A line without any delimiter is taken as the bare message text, and the other fields
        // keep their defaults.
        if (tokens.length == 1)
        {
            message_ = tokens[0];
        }
        else
        {
            // first token is always host name
            hostName_ = tokens[0];
            
            // second token is always bracketed with parts of the location
            String location = tokens[1];
            // Drops the surrounding parentheses; an empty location part stays in its own field.
            location = location.substring(1, location.length()-1);
            // Fields are filled left to right, so with fewer than five location parts the later
            // fields keep their empty defaults.
            String[] locs = location.split(",", -1);
            if (locs.length > 0) containerName_ = locs[0];
            if (locs.length > 1) topLvlProcess_ = locs[1];
            if (locs.length > 2) processName_ = locs[2];
            if (locs.length > 3) stepName_ = locs[3];
            if (locs.length > 4) serviceName_ = locs[4];
            
            // third token is always the id
            id_ = tokens[2];
            
            // scan the additional fields and values for the additional log entry fields
            for (int i=3; i<tokens.length-1; i++)
            {
                // Each middle token is expected to look like name=value; the name ends at the
                // first '=', so a value may contain further '=' signs.
                String pair = tokens[i];
                int pos = pair.indexOf("=");
                String name = pair.substring(0, pos);
                String value= "";
                if (pair.length() > pos)
                {
                    value = pair.substring(pos+1);
                }
                fieldNames_.add(name);
                fieldValues_.put(name, value);
            }
            
            // Whatever follows the last delimiter is the message, even if it is empty.
            message_ = tokens[tokens.length-1];
        }
    }

    public String getID()
    {
        return id_;
    }

    public String getContainerName()
    {
        return containerName_;
    }

    public String getProcessName()
    {
        return processName_;
    }
    
    public String getTopLevelProcess()
    {
        return topLvlProcess_;
    }
    
    public String getStepName()
    {
        return stepName_;
    }
    
    public String getServiceName()
    {
        return serviceName_;
    }



    public String getMessage()
    {
        return message_;
    }
    
    public String toString()
    {
        StringBuffer erg = new StringBuffer();
        erg.append(getHostName());
        erg.append(DELIMITER);
        erg.append("(");
        erg.append(getContainerName());
        erg.append(",");
        erg.append(getTopLevelProcess());
        erg.append(",");
        erg.append(getProcessName());
        erg.append(",");
        erg.append(getStepName());
        erg.append(",");
        erg.append(getServiceName());
        erg.append(")");
        erg.append(DELIMITER);
        erg.append(getID());
        erg.append(DELIMITER);
        
        // Only the names in fieldNames_ are written, so context objects stored in the table under
        // other keys never appear in the line.
        Iterator it = fieldNames_.iterator();
        while (it.hasNext())
        {
            String name = (String)it.next();
            String value = "";
            
            try
            {
                // A name with no stored value makes get return null, and the exception from
                // toString is caught, so the field is written with an empty value.
                value = fieldValues_.get(name).toString();
            }
            catch (Exception e)
            {
                //pass
            }
            
            erg.append(name);
            erg.append("=");
            erg.append(value);
            erg.append(DELIMITER);            
        }
        erg.append(getMessage());
        
        return erg.toString();
    }

    /**
     * Returns the string form of the value stored for name_; the name must have a stored value.
     */
    public String getFieldValue(String name_)
    {
        return fieldValues_.get(name_).toString();
    }

    public List getFieldNames()
    {
        return fieldNames_;
    }

    public String getHostName()
    {
        return hostName_;
    }
}
