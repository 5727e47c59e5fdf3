package rs.evvinor.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.KeyStroke;

/**
 * Button with a keyboard shortcut that works anywhere in its window.
 */
public class PzButton extends JButton {

    private static final long serialVersionUID = 1L;

    /**
     * Binds a key such as "insert", "F3", "ctrl+w" or "Alt+S" (case-insensitive) to a click of
     * this button while it is showing and enabled in the focused window.
     */
    public void setShortcut(String key) {
        // WHEN_IN_FOCUSED_WINDOW fires the key while focus is on any component of the window, not
        // only this button.
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(keyStroke(key), "pzShortcut");
        // A second call replaces the action under the same name. A key bound earlier stays in the
        // input map and clicks too.
        getActionMap().put("pzShortcut", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                doClick();
            }
        });
    }

    /** Parses "[ctrl+][alt+][shift+]key", e.g. "Ctrl+W" gives the key stroke "ctrl W". */
    static KeyStroke keyStroke(String key) {
        // Spaces around '+' are dropped, e.g. " Alt + s " gives "Alt" and "s".
        String[] parts = key.trim().split("\\s*\\+\\s*");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length - 1; i++) {
            String m = parts[i].toLowerCase();
            // Modifiers are lowercased and "control" becomes "ctrl", the form getKeyStroke
            // expects.
            sb.append(m.equals("control") ? "ctrl" : m).append(' ');
        }
        // The key is uppercased to match names such as INSERT or F3, e.g. "Ctrl+w" gives "ctrl W".
        KeyStroke ks = KeyStroke.getKeyStroke(sb.append(parts[parts.length - 1].toUpperCase()).toString());
        // getKeyStroke returns null for a string it cannot parse.
        if (ks == null) {
            throw new IllegalArgumentException("Nepoznata prečica: " + key);
        }
        return ks;
    }
}
