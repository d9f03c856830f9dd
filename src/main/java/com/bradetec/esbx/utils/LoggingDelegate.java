package com.bradetec.esbx.utils;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

import progress.message.jclient.Queue;
import progress.message.jclient.Topic;

/*
 * LoggingDelegate sends the log4j messages to a JMS destination (topic/queue) at SonicMQ
 */
public class LoggingDelegate implements Runnable {
	
	/**
	 * Wait in milliseconds between drain passes of the sending thread, and the delay before a
	 * failed event is tried again.
	 */
	private static long								DEFAULT_INTERVAL 	= 5000;
	
	private String									name				= null;
	private String									destinationBase		= null;
	private boolean									useQueue			= false;
	private boolean									persistent			= false;
	private boolean 								appendLoggerName	= false;
	private long 									retryInterval		= DEFAULT_INTERVAL;
	private JMSConnectionHandler					connHandler			= null;
	/**
	 * FIFO queue of pending events; guarded by this instance's monitor, shared by appender threads
	 * and the sending thread.
	 */
	private List									entries				= null;
	/**
	 * Counts the appenders holding the singleton; raised in getInstance and lowered in stop.
	 * When it drops to 0 the sending thread ends, and the next getInstance starts a new delegate.
	 */
	private static int								refCount			= 0;
	private static Object							semaphore			= null;
	private volatile boolean						stopped				= false;
	
	private static LoggingDelegate						theInstance		= null;
	
	/*
	 * This class implements the Singleton pattern
	 * @return theInstance	the Singleton instance
	 */
	public static LoggingDelegate getInstance() {
		
		// The null check and creation are not synchronized, so two threads calling at once could
		// each create an instance and start a thread.
		if(theInstance == null) {
			
			// The semaphore is created in the same step as the instance, so stop() only works
			// after getInstance() has run once.
			semaphore = new Object();
			theInstance = new LoggingDelegate();
			// The single background thread that drains the queue starts here; every appender
			// shares it.
			new Thread(theInstance).start();
			LogLog.debug("LoggingDelegate started.");
		}
		
		synchronized (semaphore) {
			
			refCount++;
			LogLog.debug("LoggingDelegate RefCount = " + refCount);
		}
		
		return theInstance;
	}
	
	
	private LoggingDelegate() {
		connHandler	= new JMSConnectionHandler();
		entries		= new ArrayList();
	}
	
	
	public synchronized void addLogEvent(LoggingEvent event) {
		entries.add(event);
		LogLog.debug("Entries size : "+entries.size());
	}
	
	private synchronized LoggingEvent getLoggingEvent() {
		
		LoggingEvent event = null;
		
		if(!entries.isEmpty()) {
			event = (LoggingEvent) entries.get(0);
			entries.remove(0);
			LogLog.debug("Entries size : "+entries.size());
		}
		
		return event;
	}
	
	public void run() {
		
		// Runs until the last appender is closed and every queued event is sent.
		while(!stopped || !entries.isEmpty()) {
			
			LoggingEvent logEvent = getLoggingEvent();
			
			while(logEvent != null) {
				// On the first failure the event goes back to the head of the queue and draining
				// stops. Order is kept and the failed event is sent first on the next pass.
				if(!sendEvent(logEvent)) {
					// could not send
					// re-add at beginning of list
					// will retry after a interval
				
					LogLog.debug("Event not sent, readding...");
					synchronized (this) {
						entries.add(0,logEvent);
						LogLog.debug("Entries size : "+entries.size());
					}
					
					break;
				} 
				logEvent = getLoggingEvent();
			}
			
			try {
				
				LogLog.debug("Logging thread sleeping for " + getRetryInterval() + "ms");
				// The thread sleeps after every pass, even one that emptied the queue, so new
				// events can wait up to one retryInterval, 5000 ms by default, before being sent.
				Thread.sleep(getRetryInterval());
			} catch(InterruptedException ie) {
				
			}
		}
		LogLog.debug("LoggingDelegate stopped.");
		connHandler.cleanupJMSConnection();
	}
	
	/*
	 * This method sends the Logging event to the given destination
	 * @return true if sent successfully, false otherwise
	 */
	private boolean sendEvent(LoggingEvent event) {

		// A null connection or session means the broker is not reachable yet. The event then
		// counts as unsent and will be retried.
		Connection 	jms_conn 	= connHandler.getConnection();
		Session		jms_sess 	= null;

		try {

			if(jms_conn == null) {
				return false;
			}

			jms_sess 			= connHandler.getSession();

			if(jms_sess == null) {
				return false;
			}

			// The producer is made without a destination, so one producer can send to the queue or
			// topic chosen for each event.
			MessageProducer 	jms_prod = jms_sess.createProducer(null);

			// The whole LoggingEvent is sent as a serialized object, not as formatted text.
			Message				msg		= jms_sess.createObjectMessage(event);
			
			String destName = getDestinationBase();
			if(isAppendLoggerName()) {
				
				// For example, base "app.log" and logger "com.x.Foo" give the destination
				// "app.log.com.x.Foo".
				destName = destName + "."+ event.getLoggerName();
			}
			
			Destination			dest	= null;
			if(isUseQueue()) {
				dest = new Queue(destName);
			} else {
				dest = new Topic(destName);
			}

			int deliveryMode 	= DeliveryMode.NON_PERSISTENT;
			if(isPersistent()) {
				deliveryMode 	= DeliveryMode.PERSISTENT;
			} 
			
			// The JMS defaults: priority 4, and a time-to-live of 0, which means the message never
			// expires.
			jms_prod.send(dest, msg, deliveryMode, Message.DEFAULT_PRIORITY, Message.DEFAULT_TIME_TO_LIVE);	// normal priority, no expiration
			jms_prod.close();

			LogLog.debug("Log Message sent succesfully to Destenation "+destName
		    			+ " at Sonic MQ by "+name+".");
			
			return true;
		} catch(JMSException e) {
			
			// Any JMS error drops the connection, so the next try starts again with a fresh
			// connection and session.
			connHandler.cleanupJMSConnection();
			return false;
		}
	}
	
	/**
	 * Lowers the reference count; at 0 the sending thread ends and closes its connection.
	 */
	public void stop() {
		LogLog.debug("LoggingDelegate stop called.");
		synchronized (semaphore) {
			refCount--;
			LogLog.debug("LoggingDelegate RefCount = " + refCount);
			if(refCount == 0) {
				stopped = true;
				theInstance = null;
			}
		}
	}
	

	public String getConnectionURLs() {
		return connHandler.getConnectionURLs();
	}


	public void setConnectionURLs(String connectionURLs) {
		connHandler.setConnectionURLs(connectionURLs);
	}


	public String getDestinationBase() {
		return destinationBase;
	}


	public void setDestinationBase(String destinationBase) {
		this.destinationBase = destinationBase;
	}


	public String getPassword() {
		return connHandler.getPassword();
	}


	public void setPassword(String password) {
		connHandler.setPassword(password);
	}


	public String getUser() {
		return connHandler.getUser();
	}


	public void setUser(String user) {
		connHandler.setUser(user);
	}


	public boolean isFaultTolerant() {
		return connHandler.isFaultTolerant();
	}


	public void setFaultTolerant(boolean faultTolerant) {
		connHandler.setFaultTolerant(faultTolerant);
	}


	public boolean isUseQueue() {
		return useQueue;
	}


	public void setUseQueue(boolean useQueue) {
		this.useQueue = useQueue;
	}


	/**
	 * @return the retryInterval
	 */
	public long getRetryInterval() {
		return retryInterval;
	}


	/**
	 * @param retryInterval the retryInterval to set
	 */
	public void setRetryInterval(long retryInterval) {
		this.retryInterval = retryInterval;
	}


	/**
	 * @return the persistent
	 */
	public boolean isPersistent() {
		return persistent;
	}


	/**
	 * @param persistent the persistent to set
	 */
	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}


	/**
	 * @return the appendLoggerName
	 */
	public boolean isAppendLoggerName() {
		return appendLoggerName;
	}


	/**
	 * @param appendLoggerName the appendLoggerName to set
	 */
	public void setAppendLoggerName(boolean appendLoggerName) {
		this.appendLoggerName = appendLoggerName;
	}


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
}
