package rs.evvinor.swing.data.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.eclipse.persistence.internal.helper.DatabaseField;
import org.eclipse.persistence.queries.ScrollableCursor;

/**
 * Read-only table model holding every row of an EclipseLink ScrollableCursor. Column i is
 * captioned with the i-th given name; the cursor's result-set column labels are also kept, so a
 * column can be looked up by either.
 */
public class PzScrollableTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final String[] names;
    private final String[] labels;
    private final List<Object[]> rows = new ArrayList<Object[]>();

    /** An empty model without columns. */
    public PzScrollableTableModel() {
        // Captions and labels share one empty array.
        names = new String[0];
        labels = names;
    }

    /**
     * Reads all rows of the cursor and closes it. The cursor's size is read first, so
     * {@code cursor.size()} keeps working after the close.
     */
    public PzScrollableTableModel(ScrollableCursor cursor, String[] columnNames) {
        names = columnNames;
        List<DatabaseField> fields = cursor.getFields();
        // A cursor without field metadata gives no labels, so lookups use captions only.
        labels = new String[fields == null ? 0 : fields.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = fields.get(i).getName();
        }
        cursor.size();
        while (cursor.hasNext()) {
            Object row = cursor.next();
            // Map rows take the map's iteration order; any other single object becomes a
            // one-column row.
            rows.add(row instanceof Object[] ? (Object[]) row
                    : row instanceof Map ? ((Map<?, ?>) row).values().toArray() : new Object[] { row });
        }
        cursor.close();
    }

    /**
     * The model index of the column whose caption or result-set label equals the name, ignoring
     * case; -1 when there is none.
     */
    public int getColumnIndexByName(String name) {
        for (String[] list : new String[][] { names, labels }) {
            // Captions are searched before labels, so a caption match wins; labels past the
            // caption count are never matched.
            for (int i = 0; i < list.length && i < names.length; i++) {
                if (list[i].equalsIgnoreCase(name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return names.length;
    }

    @Override
    public String getColumnName(int column) {
        return names[column];
    }

    /** The class of the column's first non-null value, so numbers and dates sort as such. */
    @Override
    public Class<?> getColumnClass(int column) {
        for (Object[] row : rows) {
            // Rows too short for the column and null cells are skipped; a column with no value
            // reports Object.
            if (column < row.length && row[column] != null) {
                return row[column].getClass();
            }
        }
        return Object.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Object[] r = rows.get(row);
        // A row shorter than the column count shows null in the missing cells.
        return column < r.length ? r[column] : null;
    }
}
