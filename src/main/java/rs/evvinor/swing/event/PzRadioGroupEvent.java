package rs.evvinor.swing.event;

import java.util.EventObject;

/**
 * Change of one button of a radio group: the value of that button and whether it became
 * selected or deselected ({@code ItemEvent.SELECTED} / {@code ItemEvent.DESELECTED}).
 */
public class PzRadioGroupEvent extends EventObject {

    private final Object value;
    private final int stateChange;

    /**
     * The state change is stored as given, not checked against the two ItemEvent constants.
     */
    public PzRadioGroupEvent(Object source, Object value, int stateChange) {
        super(source);
        this.value = value;
        this.stateChange = stateChange;
    }

    /** {@code ItemEvent.SELECTED} or {@code ItemEvent.DESELECTED}. */
    public int getStateChange() {
        return stateChange;
    }

    /** The value of the button whose state changed. */
    public Object getValue() {
        return value;
    }
}
