package rs.evvinor.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * A set of components that can be hidden together.
 */
public class PzComponentGroup {

    private final List<JComponent> components = new ArrayList<JComponent>();

    public void add(JComponent c) {
        components.add(c);
    }

    /**
     * Each component is hidden once; components added afterwards keep their own visibility.
     */
    public void hideAll() {
        for (JComponent c : components) {
            c.setVisible(false);
        }
    }
}
