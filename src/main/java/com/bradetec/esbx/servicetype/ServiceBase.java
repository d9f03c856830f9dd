package com.bradetec.esbx.servicetype;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.esb.service.common.impl.AbstractSFCServiceImpl;
import com.bradetec.esbx.utils.LogMessageFactory;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQProcessContext;
import com.bradetec.xq.XQServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * This is the base class for services and uses Log4J for logging.<br/>
 * <br/>
 * Log4J is configured from {@link #LOG4J_PROPERTIES_URL}, service specific
 * properties are read from {@link #SVC_PROPERTIES_URL}. Properties are looked up
 * by the names of the implementing class and its superclasses as prefix.
 */
public abstract class ServiceBase extends AbstractSFCServiceImpl
{
    /**
     * Set only in doInit and used unguarded by doService and initFieldNames, so both must run
     * after doInit.
     */
    private Logger logger_ = null;
    private SFCInitializationContext initContext_ = null;
    private Properties serviceProps_ = null;

    // thread-local contexts of the currently processed request
    private ThreadLocal processCtxt_ = new ThreadLocal();
    /**
     * A ThreadLocal lets concurrent doService calls on one instance each see their own context; it
     * holds a value only between the two setSFCServiceContext calls in doService.
     */
    private ThreadLocal serviceCtxt_ = new ThreadLocal();
    
    /**
     * The location of the service properties file.
     */
    public static final String SVC_PROPERTIES_URL = "sonicfs:///Resources/servicebase.properties";
    
    /**
     * The location of the log4j properties file.
     */    
    public static final String LOG4J_PROPERTIES_URL = "sonicfs:///Resources/log4j.properties";

    /**
     * Null until doInit runs initFieldNames; after that it is never null, only possibly empty.
     */
    private List logFieldNames_;

    /**
     * The property name of the field names for log messages.
     */
    public static final String PROP_FIELDNAMES = "fieldNames";    

    public ServiceBase()
    {
        super();
        // Gives getServiceProperties a non-null value before doInit; loadServiceProperties later
        // replaces this instance.
        serviceProps_ = new Properties();
    }

    /**
     * Performs business specific initialization before the
     * message processing has started
     *
     * @exception XQServiceException when initializing state
     */
    protected void svcInit(LogMessageFactory lmf_) throws XQServiceException
    {
        // The default drops the factory, so subclasses may override either overload; overriding
        // this one and not calling super skips the no-argument svcInit.
        svcInit();
    }

    /**
     * Performs business specific initialization before the
     * message processing has started
     *
     * @exception XQServiceException when initializing state
     */
    protected void svcInit() throws XQServiceException
    {
        // leave this empty - overwrite in subclass
    }


    /**
     * Handle the envelope and - by default - send it to the next service in the
     * flow.
     *
     * @param inEnv_ the incoming envelope  
     * @exception XQServiceException on message duplication/forwarding errors
     */
    protected XQEnvelope handleEnvelope(XQEnvelope inEnv_, SFCServiceContext svcCtxt_) throws XQServiceException
    {
    	// Returning null from any override means doService adds no outgoing envelope.
    	return inEnv_;
    }

    /**
     * Handle the envelope and - by default - send it to the next service in the
     * flow.
     *
     * @param inEnv_ the incoming envelope  
     * @exception XQServiceException on message duplication/forwarding errors
     */
    protected XQEnvelope handleEnvelope(XQEnvelope inEnv_, SFCServiceContext svcCtxt_, LogMessageFactory lmf_) throws XQServiceException
    {
        // Same delegation as svcInit: overriding this overload without calling super bypasses the
        // two-argument handleEnvelope.
        return handleEnvelope(inEnv_, svcCtxt_);
    }

    protected void svcStart()
    {
        // leave this empty - overwrite in subclass
    }

    protected void svcStop()
    {
        // leave this empty - overwrite in subclass
    }
	
    protected void svcDestroy()
    {
	// leave this empty - overwrite in subclass
	}

	/**
	 * calls inMessage_.getHeaderNames() and for every name returned
	 * it calls outMessage_.setStringHeader(name, inMessage_.getStringHeader(name))
	 *
	 * @param inMessage_ the XQMessage from which the headers should be copied
	 * @param outMessage_ the XQMessage to which the headers should be copied
	 * @return the number of copied headers
	 */
	protected final int copyHeaders(XQMessage inMessage_, XQMessage outMessage_) throws Exception
	{
	    int count = 0;
	
	    Iterator inHeaders = inMessage_.getHeaderNames();
	
	    String  headerName = null;
	    String  headerValue = null;
	
	    while (inHeaders.hasNext())
	    {
	        // A failure on one header is printed and skipped, so the count returned can be less
	        // than the number of header names.
	        try
	        {
	            headerName = (String)inHeaders.next();
	            headerValue = inMessage_.getStringHeader(headerName);
	            outMessage_.setStringHeader(headerName, headerValue);
	            count++;
	        }
	        catch (XQMessageException ex)
	        {
	            ex.printStackTrace();
	        }
	    }
	    
	    return count;
	}

    /**
     * Returns the initialization context passed to doInit.
     */
    public final SFCInitializationContext getXQInitialContext()
    {
        return initContext_;
    }

    /**
     *
     * Returns the service context associated with the calling thread
     * this method should be called only in context of the processing methods:
     * doService
     *
     * The Service Context will not be set after the doService method has returned.
     *
     * The function will return null if called from any other of the interface
     * functions in this class: doInit, doStart, doStop, etc ..
     *
     * @return  the XQServiceContext command instance
     */
    public final SFCServiceContext getSFCServiceContext()
    {
        return (SFCServiceContext)serviceCtxt_.get();
    }

    /**
     * Returns the current process context associated with the caller
     * thread. <br>
     * <br>
     * The function will return null if called from any other of the interface
     * functions in this class: doInit, doStart, doStop, etc.
     * <p>
     * The Process Context is not valid after the doService method has returned.
     * </p>
     *
     * @return the process context associated with the calling thread
     */
    public final XQProcessContext getXQProcessContext()
    {
        return (XQProcessContext)processCtxt_.get();
    }

    /**
     * Sets the service context for the current thread.
     *
     * should not be called explicitly.
     */
    public void setSFCServiceContext(SFCServiceContext ctxt_)
    {
        // Passing null also clears the process context, so after doService both getters return
        // null on this thread.
        serviceCtxt_.set(ctxt_);

        if (ctxt_ == null)
        {
            processCtxt_.set(null);
        }
        else
        {
            processCtxt_.set(ctxt_.getProcessContext());  
        }
    }

    protected String getLogPrefix()
    {
        // Builds "domain.container.service"; throws NullPointerException if called before doInit
        // sets initContext_.
        return initContext_.getDomainName() + "." + initContext_.getMFContainerName() + "." + initContext_.getServiceName();
    }
    
    /**
     * Returns a logger that has been initialized with a container specific prefix.
     */
    protected final Logger getLogger()
    {
        // Log4j caches loggers by name, so every call with the same prefix returns the same
        // Logger.
        return Logger.getLogger(getLogPrefix());
    }    
    
    protected final Properties getServiceProperties()
    {
        return serviceProps_;
    }
    
    protected final List getLogFieldNames()
    {
        return logFieldNames_;
    }
    
    private void loadServiceProperties()
    {
        // If the file is missing or unreadable, props stays empty and the service gets no
        // properties, with no error raised.
        Properties props = new Properties();
        InputStream is = null;        
        
        // try to find the container specific configuration file
        try
        {
            URL url = null;

            try
            {
                url = new URL(SVC_PROPERTIES_URL);                
                is = url.openStream();
            }
            catch (MalformedURLException mfe)
            {
                mfe.printStackTrace();
            }

            if (is != null)
            {
                try
                {
                    props.load(is);
                }
                finally
                {
                    is.close();
                }
            }
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        
        // Reset before the loop so extractProperties can test for "already set" against only this
        // run's keys.
        serviceProps_ = new Properties();
        // Walks from the concrete class up to Object; the subclass is visited first, so its keys
        // take precedence over superclass keys with the same suffix.
        for (Class runner = this.getClass();runner != null;runner = runner.getSuperclass())
        {
            // The trailing dot makes "com.x.Svc." match only this class's keys, not
            // "com.x.SvcOther.".
            extractProperties(props, runner.getName() + ".");
        }
    }
    
    private void extractProperties(Properties allProps_, String baseName_)
    {
        Enumeration en = allProps_.keys();
        while (en.hasMoreElements())
        {
            String key = (String)en.nextElement();
            // Only keys whose last dot ends the prefix count, so "pkg.Cls.a" yields "a" but
            // "pkg.Cls.a.b" is ignored.
            if (key.startsWith(baseName_) && (key.lastIndexOf(".") == baseName_.length()-1))
            {
                // properties of more specific classes take precedence
                if (getServiceProperties().getProperty(key.substring(baseName_.length())) == null)
                {
                    // put stores the raw value, which is not trimmed beyond what Properties.load
                    // already did.
                    getServiceProperties().put(key.substring(baseName_.length()), allProps_.get(key));
                }
            }
        }    
    }
    
    private void initFieldNames()
    {
        logFieldNames_ = new ArrayList();
        
        String pr = getServiceProperties().getProperty(PROP_FIELDNAMES);
         
        if (pr != null)
        {
            logger_.debug("Initializing fieldnames to [" + pr + "]");
            // "a, b ,c" gives ["a","b","c"]; an empty entry such as "a,,b" adds an empty name.
            String[] values = pr.split(",");
            for (int i=0;i<values.length;i++)
            {
                logFieldNames_.add(values[i].trim());
            }           
        }
    }

    

    /**
     * Initializing log4j.<br/> 
     * <br/>
     * Files ending with ".xml" are read by the DOMConfigurator, all others
     * by the PropertyConfigurator.
     */
    protected final void initLog4j() 
    {
        String propFile = LOG4J_PROPERTIES_URL;
        URL url = null;
        try
        {
            // and if "propFile" is a valid URL    	  
           	url = new URL(propFile);
        }
        catch (Exception e)
        {
            // else "propFile" is no URL
           	url = null;
        }
        
        // The test is case-insensitive, so ".XML" also selects the DOMConfigurator.
        if (propFile.toLowerCase().endsWith(".xml"))
        {
            if (url == null)
            {
            	DOMConfigurator.configure(propFile);
            }
            else
            {
	            DOMConfigurator.configure(url);
            }
        }
        else
        {
            if (url == null)
            {
            	PropertyConfigurator.configure(propFile);
            }
            else
            {
        	    PropertyConfigurator.configure(url);
            }
            
        }
    }
    
    /**
     * Common initialization code of the service.
     * Initializes log4j, loads the service properties and the log field names
     * and then calls svcInit.
     *
     * @param initCtx_ the initialization context of the service
     * @exception XQServiceException when there are errors generated during
     *           initialization.
     */
    public final void doInit(SFCInitializationContext initCtx_) throws XQServiceException
    {
        // Must be stored before getLogger, which reads the names from this context.
        initContext_ = initCtx_;

        LogMessageFactory lmf = new LogMessageFactory(initCtx_);

        // Log4j has to be configured before getLogger so the logger picks up the configured
        // levels.
        initLog4j(); 

        logger_ = getLogger();     
        // write to previous logger engine
        initCtx_.getXQInitContext().getLog().logDebug("Continue logging with log4j logger: " + logger_.getName());

        // List all log4j loggers with their effective level
        if (getXQInitialContext().getXQInitContext().getLog().isDebugLoggingEnabled()) {
            getXQInitialContext().getXQInitContext().getLog().logDebug("Available log4j logger");
            getXQInitialContext().getXQInitContext().getLog().logDebug("------------------------------------------------------------------------------");
            Logger logger;

            for (Enumeration e = LogManager.getCurrentLoggers() ; e.hasMoreElements();) {
               logger = (Logger)e.nextElement();
               getXQInitialContext().getXQInitContext().getLog().logDebug("logger: " + logger.getName()
                                      + " level: " + logger.getEffectiveLevel());
               }
            getXQInitialContext().getXQInitContext().getLog().logDebug("------------------------------------------------------------------------------");
        }

        
        // Properties are loaded before initFieldNames, which reads PROP_FIELDNAMES from them.
        loadServiceProperties();
        
        initFieldNames();
		
        // Runs last, so subclasses can rely on the logger, properties and field names being ready.
        svcInit(lmf); 
    }

    /**
     * The doStart() - as it implements the XQService.doStart() is a common
     * starting point for all the services. This code is executed for all the
     * service instances after the initialization (doInit() has completed
     * successfully). During starting this code will perform the actual start up
     * of the particular service.
     *
     * @exception XQServiceException is thrown if there is a start-up problem.
     */
    public final void doStart() throws XQServiceException
    {
        svcStart();
    }

    /**
     * The doService method (implements the XQService.doService method) is a
     * common starting point for all the services.
     *
     * @param inEnv_ the envelope to be processed.
     * @exception XQServiceException when processing a single envelope fails.
     */
    public final void doService(SFCServiceContext svcCtxt_, XQEnvelope inEnv_) throws XQServiceException
    {
        // Must come before handleEnvelope so getSFCServiceContext and getXQProcessContext work
        // during processing.
        setSFCServiceContext(svcCtxt_);

        // One factory per envelope; the header values for the configured field names are captured
        // now.
        LogMessageFactory lmf = new LogMessageFactory(logFieldNames_, inEnv_.getMessage(),svcCtxt_);
        logger_.debug(lmf.createMessage("Executing Service : " + svcCtxt_.getServiceName()));

        try
        {
            XQEnvelope outEnv;
            logger_.debug(lmf.createMessage("process message ..."));
            
            long tStart = System.currentTimeMillis();            

            outEnv = handleEnvelope(inEnv_, svcCtxt_, lmf);
            if (outEnv != null) {
                svcCtxt_.addOutgoing(outEnv);
            }

            long tFinish = System.currentTimeMillis();            
            long elapsed = tFinish - tStart;

            logger_.debug(lmf.createMessage("... process message finished (in " + elapsed + " millies)"));
        }
        catch (Throwable t_)
        {
            logger_.error(lmf.createMessage("Service cannot process request"), t_);
            throw new XQServiceException(t_);
        }
        finally
        {
            // Cleared on success and on failure, so the thread keeps no context of this request.
            setSFCServiceContext(null);
        }
    }

    /**
     * Stops the subclass service.
     *
     * Derived classes should implement the protected method svcStop within their class models.
     */
    public final void doStop() throws XQServiceException
    {
        svcStop();
    }
    
    
	/**
	* calls svcDestroy
	*/    
    public final void doDestroy()
  	{
  	    svcDestroy();
  	}
  	
}
