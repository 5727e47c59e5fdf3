package rs.evvinor.swing.event;

import java.util.EventListener;

/**
 * Listener of a {@link rs.evvinor.swing.PzRadioGroup}: told of every change of the selected value.
 */
public interface PzRadioGroupListener extends EventListener {

    /**
     * Called once with {@code ItemEvent.DESELECTED} for the old value and once with
     * {@code ItemEvent.SELECTED} for the new one.
     */
    void selectionChanged(PzRadioGroupEvent evt);
}
