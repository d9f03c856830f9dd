/*
 * Replacement for the message broker's client connection factory, which is not served: it hands
 * on to ActiveMQ. The URL list is tried in order; a fault-tolerant factory joins it into one
 * ActiveMQ failover URL, which reconnects after the connection has been made.
 */
package progress.message.jclient;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;

public class ConnectionFactory
{
    private List urls_ = null;
    private String user_ = null;
    private String password_ = null;
    private boolean faultTolerant_ = false;
    private String clientID_ = null;
    private String connectID_ = null;

    /**
     * @param urls_ comma separated broker URLs, such as "tcp://host1:2506,tcp://host2:2506"
     * @throws JMSException when the list is empty or a URL in it is malformed
     */
    public void setConnectionURLs(String urls_) throws JMSException
    {
        List parsed = new ArrayList();
        for (String url : (urls_ == null ? "" : urls_).split(","))
        {
            try
            {
                if (url.isBlank() || new URI(url.trim()).getScheme() == null)
                {
                    throw new URISyntaxException(url, "no broker URL");
                }
            }
            catch (URISyntaxException e)
            {
                JMSException jmse = new JMSException("Malformed connection URL list: " + urls_);
                jmse.setLinkedException(e);
                throw jmse;
            }
            parsed.add(url.trim());
        }
        this.urls_ = parsed;
    }

    public void setDefaultUser(String user_)
    {
        this.user_ = user_;
    }

    public void setDefaultPassword(String password_)
    {
        this.password_ = password_;
    }

    public void setFaultTolerant(Boolean faultTolerant_)
    {
        this.faultTolerant_ = faultTolerant_.booleanValue();
    }

    public void setClientID(String clientID_)
    {
        this.clientID_ = clientID_;
    }

    /** ActiveMQ begins the IDs of the connections it makes with this. */
    public void setConnectID(String connectID_)
    {
        this.connectID_ = connectID_;
    }

    /** ActiveMQ's client keeps no local store, so the directory is not used. */
    public void setLocalStoreDirectory(String directory_)
    {
    }

    public Connection createConnection() throws JMSException
    {
        if (urls_ == null)
        {
            throw new JMSException("No connection URLs set");
        }
        List tries = urls_;
        if (faultTolerant_)
        {
            tries = List.of("failover:(" + String.join(",", urls_) + ")?startupMaxReconnectAttempts=0");
        }
        JMSException failure = null;
        for (Object url : tries)
        {
            ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(user_, password_, (String)url);
            if (clientID_ != null)
            {
                factory.setClientID(clientID_);
            }
            if (connectID_ != null)
            {
                factory.setConnectionIDPrefix(connectID_);
            }
            try
            {
                return factory.createConnection();
            }
            catch (JMSException e)
            {
                failure = e;
            }
        }
        throw failure;
    }
}
