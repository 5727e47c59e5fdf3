/*
 * Shows a dialog header as one label holding both the icon and the title, in bold 16-point text
 * with a 12 pixel gap after the icon. The label fills the BorderLayout centre inside an empty
 * margin of 8 pixels at the top and bottom and 10 at the sides.
 */
package rs.evvinor.swing;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Header strip of a dialog: an icon and a title.
 */
public class PzPanelHeader extends JPanel {

    private static final long serialVersionUID = 1L;
    private final JLabel label = new JLabel();

    public PzPanelHeader() {
        super(new BorderLayout());
        label.setFont(label.getFont().deriveFont(Font.BOLD, 16f));
        label.setIconTextGap(12);
        setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
        add(label, BorderLayout.CENTER);
    }

    public void setIcon(Icon icon) {
        label.setIcon(icon);
    }

    public void setTitle(String title) {
        label.setText(title);
    }
}
