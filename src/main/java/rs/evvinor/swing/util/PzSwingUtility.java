package rs.evvinor.swing.util;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Standard message boxes of the framework (modal {@link JOptionPane}s with Serbian texts).
 */
public final class PzSwingUtility {

    /**
     * The order gives the return value: 0 is "Da", 1 is "Ne".
     */
    private static final Object[] DA_NE = {"Da", "Ne"};

    private PzSwingUtility() {
    }

    /**
     * Modal yes/no question with the buttons "Da" and "Ne".
     *
     * @param icon           icon of the message, or null for the standard question icon
     * @param podrazumevanoNe true makes "Ne" the initially focused button (for risky actions)
     * @return 0 for "Da", 1 for "Ne", -1 when the box is closed without an answer
     */
    public static int daNeDijalog(Component parent, String message, String title, Icon icon, boolean podrazumevanoNe) {
        // The initial value chooses the focused button. Closing the box returns
        // JOptionPane.CLOSED_OPTION, -1.
        return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE, icon, DA_NE, DA_NE[podrazumevanoNe ? 1 : 0]);
    }

    /** Modal error message titled "Greška". */
    public static void showErrorMessage(Component parent, String message) {
        JOptionPane.showMessageDialog(parent, message, "Greška", JOptionPane.ERROR_MESSAGE);
    }
}
