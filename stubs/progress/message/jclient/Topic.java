/*
 * Replacement for the message broker's client topic, which is not served: a named topic that
 * ActiveMQ's client sends to as its own topic of that name.
 */
package progress.message.jclient;

public class Topic implements javax.jms.Topic
{
    private final String name_;

    public Topic(String name_)
    {
        this.name_ = name_;
    }

    public String getTopicName()
    {
        return name_;
    }

    public String toString()
    {
        return name_;
    }
}
