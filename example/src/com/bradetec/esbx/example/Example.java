package com.bradetec.esbx.example;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.esbx.utils.LogMessage;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQInitContext;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQProcessContext;

import java.util.List;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Does the container's part for GreetingService: runs its life cycle on two envelopes, prints
 * what it hands on, then reads the log events back from the broker's queue esbx.log.
 * Start it with -Dsonicfs.root=example, so that sonicfs:///Resources/... are the files in
 * example/Resources.
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        GreetingService service = new GreetingService();
        // With debug off, the stub XQLog prints none of the container's debug lines.
        service.doInit(new SFCInitializationContext("Domain1", "container1", "Greeter", new XQInitContext(new XQLog(false))));
        service.doStart();
        // Two requests with different tracking IDs, so the queue carries events that can be told
        // apart.
        for (int i = 1; i <= 2; i++)
        {
            XQMessage message = new XQMessage("<order id=\"" + i + "\"/>");
            // GreetingService reads this header. Without it, the stub message throws and doService
            // fails.
            message.setStringHeader("customer", "customer" + i);
            message.setStringHeader("orderID", "order" + i);
            // The tracking ID "track-1" or "track-2" becomes the ID part of each log line.
            SFCServiceContext context = new SFCServiceContext("container1", "Greeter",
                new XQProcessContext("OrderFlow", "OrderFlow.greet", "greetStep", "track-" + i));
            service.doService(context, new XQEnvelope(message));
            // Holds the envelope the service handed on, or nothing when it replied null.
            System.out.println("outgoing: " + context.getOutgoing());
        }
        service.doStop();
        service.doDestroy();

        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://localhost?broker.persistent=false");
        // ActiveMQ deserializes ObjectMessage bodies only from trusted packages, and a
        // LoggingEvent needs classes from these three.
        factory.setTrustedPackages(List.of("org.apache.log4j", "java.util", "java.lang"));
        Connection connection = factory.createConnection();
        connection.start();
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        MessageConsumer consumer = session.createConsumer(session.createQueue("esbx.log"));
        // The sending thread's first pass comes after its default retry interval of 5 s.
        Message received;
        // After the first event a 2 s silence ends the loop, since the remaining events come in
        // the same pass.
        long wait = 10000;
        while ((received = consumer.receive(wait)) != null)
        {
            wait = 2000;
            // Assumes every message on esbx.log is an ObjectMessage holding a LoggingEvent;
            // anything else throws ClassCastException.
            LoggingEvent event = (LoggingEvent)((ObjectMessage)received).getObject();
            LogMessage line = new LogMessage(event.getRenderedMessage());
            System.out.println("from broker: " + event.getLevel() + " host=" + line.getHostName()
                + " container=" + line.getContainerName() + " process=" + line.getTopLevelProcess()
                + "/" + line.getProcessName() + "/" + line.getStepName() + " service=" + line.getServiceName()
                + " id=" + line.getID() + " fields=" + line.getFieldNames() + " message=" + line.getMessage());
        }
        connection.close();
        // LoggingDelegate's sending thread runs until the log4j appenders are closed.
        System.exit(0);
    }
}
