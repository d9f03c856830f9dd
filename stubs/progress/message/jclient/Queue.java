/*
 * Replacement for the message broker's client queue, which is not served: a named queue that
 * ActiveMQ's client sends to as its own queue of that name.
 */
package progress.message.jclient;

public class Queue implements javax.jms.Queue
{
    private final String name_;

    public Queue(String name_)
    {
        this.name_ = name_;
    }

    public String getQueueName()
    {
        return name_;
    }

    public String toString()
    {
        return name_;
    }
}
