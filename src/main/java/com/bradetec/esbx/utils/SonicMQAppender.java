package com.bradetec.esbx.utils;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

/*
 * This class is the Appender for the Sonic Messaging Broker.
 * <p>Specifying this appender in one of the log4j configuration files will 
 * send log messages to the given destination(s) at SonicMQ</p>
 */
public class SonicMQAppender extends AppenderSkeleton {

	
	/**
	 * Every appender instance shares the one LoggingDelegate, so the settings of the last
	 * configured appender apply to all of them.
	 */
	private	LoggingDelegate smqLogger	= null;
	
	public SonicMQAppender() {
		smqLogger = LoggingDelegate.getInstance();
	}
	
	/* 
	 * This appender does not use a layout.  
	 */
	public boolean requiresLayout() 
	{
		// Events are sent as serialized objects, so a layout is never needed.
		return false;
	}
	
	public void activateOptions() 
	{
		
		// This only logs an error; the appender still takes events, and they stay queued until
		// sending works.
		if(getConnectionURLs() == null ||
			getDestinationBase() == null)
		{
			LogLog.error("The connection URL and the destination must be set for appender " +
						name + ".");
		}
	}
	

	public void setName(String name) {
		
		super.setName(name);
		// Passes the name down to the shared delegate, which uses it only in its debug output.
		smqLogger.setName(name);
	}
	
	public void append(LoggingEvent event) {
		
		LogLog.debug("Append called for Sonic Appender.");
		
		// Only queues the event. Sending happens later on the delegate's thread, so append does
		// not block on the broker.
		smqLogger.addLogEvent(event);
	}

	public void close() {
		// Lowers the shared reference count once, even when log4j closes the appender of
		// several loggers more than once; the sending thread ends after the last appender.
		if(!closed) {
			closed = true;
			smqLogger.stop();
		}
	}


	public String getConnectionURLs() {
		return smqLogger.getConnectionURLs();
	}


	public void setConnectionURLs(String connectionURLs) {
		smqLogger.setConnectionURLs(connectionURLs);
	}


	public String getDestinationBase() {
		return smqLogger.getDestinationBase();
	}


	public void setDestinationBase(String destinationBase) {
		smqLogger.setDestinationBase(destinationBase);
	}


	public String getPassword() {
		return smqLogger.getPassword();
	}


	public void setPassword(String password) {
		smqLogger.setPassword(password);
	}


	public String getUser() {
		return smqLogger.getUser();
	}


	public void setUser(String user) {
		smqLogger.setUser(user);
	}


	public boolean isFaultTolerant() {
		return smqLogger.isFaultTolerant();
	}


	public void setFaultTolerant(boolean faultTolerant) {
		smqLogger.setFaultTolerant(faultTolerant);
	}


	public boolean isUseQueue() {
		return smqLogger.isUseQueue();
	}


	public void setUseQueue(boolean useQueue) {
		smqLogger.setUseQueue(useQueue);
	}


	/**
	 * @return the retryInterval
	 */
	public long getRetryInterval() {
		return smqLogger.getRetryInterval();
	}


	/**
	 * @param retryInterval the retryInterval to set
	 */
	public void setRetryInterval(long retryInterval) {
		smqLogger.setRetryInterval(retryInterval);
	}


	/**
	 * @return the persistent
	 */
	public boolean isPersistent() {
		return smqLogger.isPersistent();
	}


	/**
	 * @param persistent the persistent to set
	 */
	public void setPersistent(boolean persistent) {
		smqLogger.setPersistent(persistent);
	}


	/**
	 * @return the appendLoggerName
	 */
	public boolean isAppendLoggerName() {
		return smqLogger.isAppendLoggerName();
	}


	/**
	 * @param appendLoggerName the appendLoggerName to set
	 */
	public void setAppendLoggerName(boolean appendLoggerName) {
		smqLogger.setAppendLoggerName(appendLoggerName);
	}
}
