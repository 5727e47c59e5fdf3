package rs.evvinor.service.msg.chat.textComponent.notification;

/**
 * A notification inside a chat text: the chat shows text between the marks as a notification
 * instead of a message typed by a user.
 */
public class NotificationText {

    private static final String POCETAK = "<notifikacija>";
    private static final String KRAJ = "</notifikacija>";

    public static String codeNotification(String text) {
        // The text goes between the marks unchanged, e.g. "x" gives
        // "<notifikacija>x</notifikacija>".
        return POCETAK + text + KRAJ;
    }
}
