package rs.evvinor.swing;

/**
 * One option of a {@link PzDialogChoice}: the label shown and the value returned.
 */
public class PzChoice {

    final String label;
    /**
     * This is returned as is when picked. A null value reads the same as closing without a choice.
     */
    final Object value;

    public PzChoice(String label, Object value) {
        this.label = label;
        this.value = value;
    }
}
