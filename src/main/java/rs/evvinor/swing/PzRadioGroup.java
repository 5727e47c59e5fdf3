package rs.evvinor.swing;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;

/**
 * Panel of radio buttons, one per value (labelled with the value's text), of which one is
 * selected. Every change is reported to the listeners as a DESELECTED event for the old value and
 * a SELECTED event for the new one.
 */
public class PzRadioGroup<T> extends JPanel {

    private static final long serialVersionUID = 1L;

    private final T[] values;
    private final List<JRadioButton> buttons = new ArrayList<JRadioButton>();
    private final List<PzRadioGroupListener> listeners = new ArrayList<PzRadioGroupListener>();

    public PzRadioGroup(T[] values) {
        this.values = values;
        ButtonGroup group = new ButtonGroup();
        for (final T value : values) {
            // The label uses String.valueOf, so a null value shows as "null".
            JRadioButton b = new JRadioButton(String.valueOf(value));
            // The buttons are not opaque, so the panel's background shows behind them.
            b.setOpaque(false);
            b.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Selecting the button that is already selected changes no state and sends no
                    // events.
                    PzRadioGroupEvent evt = new PzRadioGroupEvent(PzRadioGroup.this, value, e.getStateChange());
                    // A copy is iterated, so a listener may add listeners while being notified.
                    for (PzRadioGroupListener l : new ArrayList<PzRadioGroupListener>(listeners)) {
                        l.selectionChanged(evt);
                    }
                }
            });
            group.add(b);
            buttons.add(b);
            add(b);
        }
    }

    /** Selects the button of the value (compared with equals) and notifies the listeners. */
    public void setSelectedValue(T value) {
        for (int i = 0; i < values.length; i++) {
            // Values are matched null-aware; a value not in the array changes nothing.
            if (values[i] == null ? value == null : values[i].equals(value)) {
                // If the array holds the value twice, the last match ends up selected, because the
                // ButtonGroup deselects the earlier one.
                buttons.get(i).setSelected(true);
            }
        }
    }

    /** The value of the selected button, or {@code null} when none is selected. */
    public T getSelectedValue() {
        for (int i = 0; i < values.length; i++) {
            if (buttons.get(i).isSelected()) {
                return values[i];
            }
        }
        // This happens before any selection, since a new ButtonGroup selects nothing.
        return null;
    }

    public void addRadioGroupListener(PzRadioGroupListener l) {
        listeners.add(l);
    }

    /** Also enables or disables the buttons. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The buttons field is still null if this runs from the superclass constructor, before the
        // field is set.
        if (buttons != null) {
            for (JRadioButton b : buttons) {
                b.setEnabled(enabled);
            }
        }
    }

    /** Also makes the buttons focusable or not. */
    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        // The buttons field is still null if this runs from the superclass constructor.
        if (buttons != null) {
            for (JRadioButton b : buttons) {
                b.setFocusable(focusable);
            }
        }
    }
}
