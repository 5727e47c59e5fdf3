/*
 * Shows a modal dialog with one button per PzChoice, stacked on a gradient panel, and hands back
 * the value of the button pressed. A click stores that value in result and disposes the dialog.
 * Because the dialog is modal, setVisible in showPzDialogChoice blocks until then, so result is
 * read only after the window is gone. Escape or closing the window disposes it without setting
 * result.
 */
package rs.evvinor.swing;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Modal dialog offering a button per choice.
 */
public class PzDialogChoice extends PzDialog {

    private static final long serialVersionUID = 1L;
    /**
     * Stays null unless a choice button is clicked, so a choice whose value is null cannot be told
     * apart from no choice.
     */
    private Object result;

    private PzDialogChoice(PzDialog parent, PzChoice[] choices, String title) {
        super(parent);
        setTitle(title);
        setModal(true);
        PzPanel panel = new PzPanel();
        panel.setPaintGradient(true);
        // Zero rows and one column: the grid gains a row per button, with 8 pixel gaps between
        // them.
        panel.setLayout(new GridLayout(0, 1, 8, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(15, 20, 15, 20));
        for (final PzChoice c : choices) {
            PzButton b = new PzButton();
            b.setText(c.label);
            b.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    result = c.value;
                    dispose();
                }
            });
            panel.add(b);
        }
        getContentPane().add(panel);
        // Enter picks the focused choice, Escape closes without a choice.
        getRootPane().registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Enter does nothing while the focus is anywhere other than a choice button.
                if (getFocusOwner() instanceof PzButton) {
                    ((PzButton) getFocusOwner()).doClick();
                }
            }
        }, KeyStroke.getKeyStroke("ENTER"), JComponent.WHEN_IN_FOCUSED_WINDOW);
        getRootPane().registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        }, KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_IN_FOCUSED_WINDOW);
        pack();
    }

    /**
     * Shows the choices and returns the value of the one picked, or {@code null} when the dialog
     * is closed without a choice.
     */
    public static Object showPzDialogChoice(PzDialog parent, PzChoice[] choices, String title) {
        PzDialogChoice d = new PzDialogChoice(parent, choices, title);
        d.setLocationRelativeTo(parent);
        d.setVisible(true);
        return d.result;
    }
}
