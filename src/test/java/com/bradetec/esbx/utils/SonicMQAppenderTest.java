/*
 * Sends log4j events through SonicMQAppender to an in-memory ActiveMQ broker and reads them back
 * with a plain JMS consumer. Each test configures one logger, appender.test, with that appender
 * alone, logs a line, and expects the LoggingEvent as an ObjectMessage on a queue or topic named
 * from the appender's settings. The queue test also watches the broker until producers and the
 * appender's connection are closed once the appender goes, then checks that a newly configured
 * appender sends again.
 */
package com.bradetec.esbx.utils;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.BrokerService;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SonicMQAppenderTest
{
    private static final String BROKER = "vm://localhost?broker.persistent=false";

    private Connection connection_;
    private Session session_;

    @Before
    public void connect() throws Exception
    {
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(BROKER);
        // ActiveMQ only deserializes ObjectMessage bodies from trusted packages, and LoggingEvent
        // needs these three.
        factory.setTrustedPackages(List.of("org.apache.log4j", "java.util", "java.lang"));
        connection_ = factory.createConnection();
        connection_.start();
        session_ = connection_.createSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    @After
    public void disconnect() throws Exception
    {
        connection_.close();
    }

    private static void configure(String useQueue, String appendLoggerName)
    {
        Properties props = new Properties();
        props.setProperty("log4j.logger.appender.test", "INFO, broker");
        // With additivity off, the events reach only this appender and not any appender of the
        // root logger.
        props.setProperty("log4j.additivity.appender.test", "false");
        props.setProperty("log4j.appender.broker", SonicMQAppender.class.getName());
        props.setProperty("log4j.appender.broker.connectionURLs", BROKER);
        props.setProperty("log4j.appender.broker.destinationBase", "test.log");
        props.setProperty("log4j.appender.broker.useQueue", useQueue);
        props.setProperty("log4j.appender.broker.appendLoggerName", appendLoggerName);
        // A short retry interval lets the appender's sending thread pass soon after each event is
        // logged.
        props.setProperty("log4j.appender.broker.retryInterval", "50");
        PropertyConfigurator.configure(props);
    }

    private LoggingEvent receive(Destination destination_, String text_) throws Exception
    {
        // The consumer is created before logging, so a nondurable topic subscription already
        // exists when the event is published.
        MessageConsumer consumer = session_.createConsumer(destination_);
        Logger.getLogger("appender.test").info(text_);
        ObjectMessage received = (ObjectMessage)consumer.receive(10000);
        consumer.close();
        assertNotNull("nothing arrived on " + destination_, received);
        return (LoggingEvent)received.getObject();
    }

    private static void waitFor(String what_, Callable<Boolean> condition_) throws Exception
    {
        // Polls up to 100 times at 100 ms, about 10 s, then asserts the condition once more so a
        // failure names what never happened.
        for (int i = 0; i < 100 && !condition_.call(); i++)
        {
            Thread.sleep(100);
        }
        assertTrue(what_, condition_.call());
    }

    @Test
    public void eventArrivesOnQueue() throws Exception
    {
        configure("true", "false");
        LoggingEvent event = receive(session_.createQueue("test.log"), "to the queue");
        assertEquals("to the queue", event.getRenderedMessage());
        assertEquals("appender.test", event.getLoggerName());

        BrokerService broker = BrokerRegistry.getInstance().lookup("localhost");
        waitFor("producers left open", () -> broker.getAdminView().getDynamicDestinationProducers().length == 0);
        // closing the last appender ends the sending thread and its connection; a new appender starts anew
        Logger.getLogger("appender.test").removeAllAppenders();
        // One client left means only the test's own connection remains on the broker.
        waitFor("appender's connection left open", () -> broker.getBroker().getClients().length == 1);
        configure("true", "false");
        assertEquals("again", receive(session_.createQueue("test.log"), "again").getRenderedMessage());
    }

    @Test
    public void topicNameGetsLoggerNameAppended() throws Exception
    {
        configure("false", "true");
        // With appendLoggerName set, the destination is destinationBase, a dot, then the logger
        // name.
        LoggingEvent event = receive(session_.createTopic("test.log.appender.test"), "to the topic");
        assertEquals("to the topic", event.getRenderedMessage());
    }
}
