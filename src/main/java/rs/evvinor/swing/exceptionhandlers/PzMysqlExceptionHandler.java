package rs.evvinor.swing.exceptionhandlers;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.sql.SQLException;

import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Reports an exception to the user in a modal error message and returns, so the caller can go on.
 * A database error (an {@link SQLException} anywhere in the cause chain) is shown with its MariaDB
 * message and error code. The stack trace always goes to stderr.
 */
public final class PzMysqlExceptionHandler {

    private PzMysqlExceptionHandler() {
    }

    public static void handle(Exception e) {
        handle(null, e);
    }

    public static void handle(Component parent, Exception e) {
        e.printStackTrace();
        Throwable root = e;
        SQLException sql = null;
        // The t != t.getCause() test stops on a cause pointing at itself; root ends as the deepest
        // cause.
        for (Throwable t = e; t != null && t != t.getCause(); t = t.getCause()) {
            root = t;
            // The outermost SQLException wins, so a wrapper's error code is shown over one nested
            // deeper.
            if (sql == null && t instanceof SQLException) {
                sql = (SQLException) t;
            }
        }
        String poruka = sql != null
                ? "Greška u radu sa bazom podataka (" + sql.getErrorCode() + "):\n" + sql.getMessage()
                : "Došlo je do greške:\n" + (root.getMessage() != null ? root.getMessage() : root.toString());
        // With no display only the stack trace is left.
        if (!GraphicsEnvironment.isHeadless()) {
            PzSwingUtility.showErrorMessage(parent, poruka);
        }
    }
}
