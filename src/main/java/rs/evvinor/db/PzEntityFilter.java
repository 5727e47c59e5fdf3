package rs.evvinor.db;

/**
 * Decides which columns a table of entities shows and the values of each row.
 */
public interface PzEntityFilter {

    /** Column captions, in display order. */
    String[] getColumnNames();

    /** The row values of one entity, in the order of {@link #getColumnNames()}. */
    Object[] getValues(PzEntity entity);
}
