package rs.evvinor.swing;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Status line at the bottom of a dialog; the components added to it are laid out left to right.
 */
public class PzStatusBar extends JPanel {

    private static final long serialVersionUID = 1L;

    public PzStatusBar() {
        // Components flow from the left with 5 pixel gaps between them and 2 pixels above and
        // below.
        super(new FlowLayout(FlowLayout.LEFT, 5, 2));
        // A 1 pixel gray line on the top edge only sets the bar apart from the dialog above it.
        setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
    }
}
