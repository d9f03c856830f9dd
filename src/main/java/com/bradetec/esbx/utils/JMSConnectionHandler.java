package com.bradetec.esbx.utils;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.log4j.helpers.LogLog;

import progress.message.jclient.ConnectionFactory;

public final class JMSConnectionHandler
{                      
    private String connectionURLs_ = null;
    private String user_ = null;
    private String password_ = null;
    private String clientId_ = null;
    private String connectionId_ = null;
    private boolean faultTolerant_ = false;
     
    private ConnectionFactory connF_ = null;

    /**
     * Create JMS connection handler object with default settings.
     */
    public JMSConnectionHandler()
    {
        // Used only by the no-argument constructor; the user name is also passed on as the local
        // store directory in checkJMSConnection.
        this("tcp://localhost:2506", "Administrator", "Administrator");
    }
    
    /**
     * Create JMS connection handler object.
     * 
     * @param urls_ URLs of MQ.
     * @param user_ User name for MQ connection.
     * @param password_ User password for MQ connection.
     */
    public JMSConnectionHandler(String urls_, String user_, String password_)
    {            
        this.connectionURLs_ = urls_;
        this.user_ = user_;
        this.password_ = password_;	 
    }
    

    

    public String getConnectionURLs()
    {
        return connectionURLs_;
    }

    public void setConnectionURLs(String connectionURLs_)
    {
        this.connectionURLs_ = connectionURLs_;
    }

    public String getPassword()
    {
        return password_;
    }

    public void setPassword(String password_)
    {
        this.password_ = password_;
    }

    public String getUser()
    {
        return user_;
    }

    public void setUser(String user_)
    {
        this.user_ = user_;
    }
    
    public boolean isFaultTolerant()
    {
        return this.faultTolerant_;
    }
    
    public void setFaultTolerant(boolean b_)
    {
        this.faultTolerant_ = b_;
    }
    
    /**
     * Get JMS connection. Ensure that JMS connection has been established.
     * 
     * @return JMS connection.
     */
    public Connection getConnection()
    {
        // Connects lazily; if connecting fails this returns null, not an exception.
        if (jmsConn_ == null)
        {
            checkJMSConnection();
        }
        
        return jmsConn_;
    }
    
    
    /**
     * Get JMS session. Ensure that JMS connection and session has been established.
     * 
     * @return JMS session.
     */
    public Session getSession()
    {
        if (jmsSess_ == null)
        {
            // The session is created together with the connection, so either both fields are set
            // or both are null.
            checkJMSConnection();
        }
        
        return jmsSess_;
    }
    
    
    /**
     * @return clientId for MQ connection
     */
    public String getClientId()
    {
        return clientId_;
    }

    /**
     * @param clientId_ clientId for MQ connection
     */
    public void setClientId(String clientId_)
    {
        this.clientId_ = clientId_;
    }

    /**
     * @return connectionId for MQ connection
     */
    public String getConnectionId()
    {
        return connectionId_;
    }

    /**
     * @param connectionId_ connectionId for MQ connection
     */
    public void setConnectionId(String connectionId_)
    {
        this.connectionId_ = connectionId_;
    }

    /**
     * Close JMS connection.
     */
    public void cleanupJMSConnection()
    {
        LogLog.debug("Cleaning up JMS connection.");
        if (jmsConn_ != null)
        {
            try
            {
                jmsConn_.close();
            }
            catch (JMSException e)
            {
                LogLog.error("Error closing JMS connection.", e);
            }
            finally
            {
                // Cleared in finally so the next get call tries to reconnect even if close failed.
                jmsSess_ = null;
                jmsConn_ = null;
            }
        }
    }
    
    /**
     * Open JMS connection.
     */
    private void checkJMSConnection()
    {
        // The factory is built once; setters called after the first connect have no effect on it.
        if (connF_ == null)
        {
            try
            {
              connF_ = new ConnectionFactory();
              connF_.setConnectionURLs(getConnectionURLs());
              // Credentials are applied only when both user and password are non-null.
              if (getUser() != null && getPassword() != null)
              {
                  connF_.setDefaultUser(getUser());
                  connF_.setDefaultPassword(getPassword());
              }
            
              connF_.setFaultTolerant(Boolean.valueOf(isFaultTolerant()));
              
              if (getClientId() != null) {
                  connF_.setClientID(getClientId());                  
              }
              
              if (getConnectionId() != null) {
                  connF_.setConnectID(getConnectionId());
              }

              connF_.setLocalStoreDirectory(getUser());
              
              
            }
            catch (JMSException e)
            {
                LogLog.error("Error creating JMS Connection Factory for Sonic MQ.", e);
                // Built again on the next call, so a half-configured factory is never used.
                connF_ = null;
                return;
            }
        }
        
        if (jmsConn_ == null)
        {
            try
            {
                LogLog.debug("Trying to establish JMS Connection.");
                jmsConn_ = connF_.createConnection();
                jmsSess_ = jmsConn_.createSession(false, Session.AUTO_ACKNOWLEDGE);
                // Start comes after the session is created; a failure at any step is handled by
                // cleanupJMSConnection, which leaves both fields null.
                jmsConn_.start();
                LogLog.debug("Established JMS Connection.");
            }
            catch (JMSException e)
            {
                LogLog.error("Error establishing JMS Connection.", e);
                cleanupJMSConnection();
            }
        }
    }
    
  //
  // JMS connection
  //
  private Connection jmsConn_ = null;
  private Session jmsSess_ = null;    
}
