package rs.evvinor.core.transformation;

/**
 * A transformation that cannot be done; the message is shown to the user.
 */
public class TransformationException extends Exception {

    private static final long serialVersionUID = 1L;

    public TransformationException(String message) {
        super(message);
    }
}
