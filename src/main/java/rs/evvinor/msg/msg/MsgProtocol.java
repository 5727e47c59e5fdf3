package rs.evvinor.msg.msg;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;

import rs.evvinor.globals.PzSettings;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * The program's JMS client (ActiveMQ at the setting msg.broker; a vm:// address starts a broker
 * inside the program). Each user has a queue of his own; chat texts and action messages are text
 * messages whose property "tip" is "CHAT" or "AKCIJA".
 */
public class MsgProtocol {

    private static MsgProtocol instance;
    /**
     * started is separate from instance, so an empty or failed setup is not retried; later calls
     * keep returning null.
     */
    private static boolean started;

    private final Session session;

    private MsgProtocol(String brokerUrl) throws JMSException {
        Connection connection = new ActiveMQConnectionFactory(brokerUrl).createConnection();
        connection.start();
        // The session is non-transacted with auto-acknowledge, so each send takes effect at once.
        session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    /**
     * Connects on the first call. Returns null when msg.broker is empty or the broker cannot be
     * reached (the error is shown once), so nothing is sent.
     */
    public static synchronized MsgProtocol getInstance() {
        if (!started) {
            started = true;
            String url = PzSettings.get("msg.broker");
            if (!url.isEmpty()) {
                try {
                    instance = new MsgProtocol(url);
                } catch (JMSException e) {
                    PzMysqlExceptionHandler.handle(e);
                }
            }
        }
        return instance;
    }

    /** The user's own queue; name and surname do not take part, the username is unique. */
    public static String getQueueNameFromUserName(String username, String ime, String prezime) {
        // Example: username "user1" gives queue "pz.user.user1".
        return "pz.user." + username;
    }

    /**
     * Calls are synchronized because one JMS Session is shared and a JMS session is meant for one
     * thread at a time.
     */
    public synchronized Destination createDestinationFromQueueName(String queue) throws JMSException {
        return session.createQueue(queue);
    }

    public void sendChatTextMessageToQueue(String queue, String text) throws JMSException {
        send(createDestinationFromQueueName(queue), text, "CHAT");
    }

    /** Sends an action message such as "ID:3;CORNER:DD;MESSAGE:text". */
    public void sendActionMessageToDestination(Destination destination, String message) throws JMSException {
        send(destination, message, "AKCIJA");
    }

    private synchronized void send(Destination destination, String text, String tip) throws JMSException {
        TextMessage m = session.createTextMessage(text);
        // Receivers tell chat texts from action messages by the property "tip".
        m.setStringProperty("tip", tip);
        MessageProducer producer = session.createProducer(destination);
        try {
            producer.send(m);
        } finally {
            // The producer is made per message and closed even when send fails.
            producer.close();
        }
    }
}
