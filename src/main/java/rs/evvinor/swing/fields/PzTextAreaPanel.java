package rs.evvinor.swing.fields;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * Scrollable multi-line text entry (word-wrapped {@link JTextArea}).
 */
public class PzTextAreaPanel extends JPanel {

    private final JTextArea area = new JTextArea();

    public PzTextAreaPanel() {
        super(new BorderLayout());
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        add(new JScrollPane(area), BorderLayout.CENTER);
    }

    public JTextArea getArea() {
        return area;
    }

    /** The text of the area, never null. */
    public String getVal() {
        return area.getText();
    }

    /** With true, Enter moves the focus to the next component instead of starting a new line. */
    public void setTransferFocusOnEnter(boolean transfer) {
        // false puts back the standard JTextArea "insert-break" binding, so Enter again starts a
        // new line.
        area.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), transfer ? "pzNext" : "insert-break");
        // The action is registered on every call but is reached only while Enter maps to it.
        area.getActionMap().put("pzNext", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                area.transferFocus();
            }
        });
    }

    /** Focuses the text area. */
    @Override
    public boolean requestFocusInWindow() {
        // The panel forwards focus to the area, since typing goes to the area and not the panel.
        return area.requestFocusInWindow();
    }
}
