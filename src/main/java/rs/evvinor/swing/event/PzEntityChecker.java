package rs.evvinor.swing.event;

import rs.evvinor.db.PzEntity;

/**
 * Finds the entity for the key typed in a foreign-key field
 * ({@link rs.evvinor.swing.fields.PzTextField#setEntityChecker}).
 */
public interface PzEntityChecker {

    /** The entity for the field's current key, or null when there is none. */
    PzEntity check() throws Exception;
}
