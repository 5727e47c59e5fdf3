package rs.evvinor.swing;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters a dialog hands to the dialogs it opens. A dialog built with a PzDialog owner shares
 * the owner's session; a dialog without one starts a new session. Values are kept by reference.
 */
public class PzSession {

    /**
     * A HashMap, so null keys and values are accepted; getParameter returns null alike for a
     * stored null and an absent key.
     */
    private final Map<String, Object> parameters = new HashMap<String, Object>();

    /** Stores the value under the key; {@code null} is allowed. */
    public void putParameter(String key, Object value) {
        parameters.put(key, value);
    }

    /** The value stored under the key, or {@code null} when there is none. */
    public Object getParameter(String key) {
        return parameters.get(key);
    }
}
