package rs.evvinor.swing.fields;

/**
 * A field whose value can be set from a String, e.g. a foreign-key field that the owning dialog
 * fills in its {@code setEntity} callback.
 */
public interface PzFieldImpl {

    /**
     * Sets the field from a String; what the text means is up to the implementing field.
     */
    void setVal(String val);
}
