package rs.evvinor.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.globals.PzSettings;

/**
 * Locks on a user's object (e.g. "fup", the documents in preparation) that every program on the
 * same database sees: a MariaDB named lock {@code <database>.<object>:<username>} held on its own connection
 * until {@link #unLockObject}. A crashed program's connection closes and its locks vanish.
 */
public class UserLockUtility {

    /** Thrown when another connection already holds the lock. */
    public static class UserLockException extends Exception {
        public UserLockException(String message) {
            super(message);
        }
    }

    /**
     * Lock name to the connection that holds it; the lock lasts only as long as that connection.
     * Only used inside the synchronized methods.
     */
    private static final Map<String, Connection> LOCKS = new HashMap<>();

    public static synchronized void lockObject(String username, String object) throws UserLockException {
        String name = name(username, object);
        Connection c = null;
        try {
            c = PzEntityManager.openConnection();
            // Timeout 0 returns at once: 1 when acquired, 0 when another connection holds it, NULL
            // on error (read as 0).
            try (PreparedStatement ps = c.prepareStatement("SELECT GET_LOCK(?, 0)")) {
                ps.setString(1, name);
                try (ResultSet rs = ps.executeQuery()) {
                    // A second lockObject for the same name fails, since the first connection
                    // still holds the lock.
                    if (rs.next() && rs.getInt(1) == 1) {
                        // The connection stays open on purpose; closing it would release the lock.
                        LOCKS.put(name, c);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            close(c);
            throw new UserLockException("Zaključavanje nije uspelo: " + e.getMessage());
        }
        // Lock not obtained: the new connection is closed, and the exception names the lock.
        close(c);
        throw new UserLockException("Objekat " + name + " je zaključan.");
    }

    public static synchronized void unLockObject(String username, String object) {
        String name = name(username, object);
        // Unlocking a name not locked here does nothing.
        Connection c = LOCKS.remove(name);
        if (c == null) {
            return;
        }
        try (PreparedStatement ps = c.prepareStatement("SELECT RELEASE_LOCK(?)")) {
            ps.setString(1, name);
            ps.executeQuery().close();
        } catch (Exception e) {
            // closing the connection below releases the lock anyway
        }
        close(c);
    }

    /** Named locks are server-wide, so the name carries the database's. */
    private static String name(String username, String object) {
        // For example, object "fup" and user "test" give "<db.name>.fup:test".
        return PzSettings.get("db.name") + "." + object + ":" + username;
    }

    private static void close(Connection c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            // nothing left to release
        }
    }
}
