package rs.evvinor.reports;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Report data over the rows of a table as shown (in the view's order; hidden columns included) and
 * header beans. A row field is named by the model column's caption (e.g. "Dokument", "iddok") or
 * {@code COLUMN_<index>} (model index, from 0); other names resolve on the header beans as in
 * {@link PzDataSource} ({@code hN.path}, or the first header bean having the property).
 */
public class PzTableDataSource extends PzDataSource {

    private final JTable table;
    private final TableModel model;

    /**
     * @param table the table (a PzScrollableTable) whose model holds the rows
     * @param headerBeans e.g. the chosen Radnajedinica and the firm
     */
    public PzTableDataSource(JTable table, List<?> headerBeans) {
        // No rows are passed to the superclass; rows come from the table through rowCount and
        // rowValue.
        super(headerBeans, List.of());
        this.table = table;
        model = table.getModel();
    }

    @Override
    protected int rowCount() {
        // This counts the rows the view shows, so rows the view filters out are not reported.
        return table.getRowCount();
    }

    @Override
    protected Object rowValue(String name) {
        // The first column whose caption or COLUMN_ index matches wins. A caption such as
        // "COLUMN_3" on column 0 is found before column 3.
        for (int c = 0; c < model.getColumnCount(); c++)
            if (name.equals(model.getColumnName(c)) || name.equals("COLUMN_" + c))
                return model.getValueAt(table.convertRowIndexToModel(row), c);
        return NONE;
    }
}
