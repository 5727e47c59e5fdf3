package rs.evvinor.swing;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

import rs.evvinor.swing.data.models.PzScrollableTableModel;
import rs.evvinor.swing.fields.PzDoubleField;

/**
 * Table of the rows of a native query read through an EclipseLink ScrollableCursor (see
 * {@link PzScrollableTableModel}). Columns hidden by name stay hidden when new rows are read.
 */
public class PzScrollableTable extends JXTable {

    private static final long serialVersionUID = 1L;
    /**
     * A term is an optional sign then $n$, e.g. "$3$ - $5$" gives +$3$ and -$5$. Other text
     * between terms is ignored.
     */
    private static final Pattern TERM = Pattern.compile("([+-]?)\\s*\\$(\\d+)\\$");

    /**
     * Names are kept so read can hide them again on the new model.
     */
    private final Set<String> hidden = new LinkedHashSet<String>();
    private final List<PzDoubleField> expressionFields = new ArrayList<PzDoubleField>();
    private final List<String> expressions = new ArrayList<String>();

    public PzScrollableTable() {
        super(new PzScrollableTableModel());
        setEditable(false);
        // F2 (start editing) is left to the window, where buttons bind it.
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F2"), "none");
    }

    public PzScrollableTable(ScrollableCursor cursor, String[] columnNames) {
        this();
        read(cursor, columnNames);
    }

    /** Loads every row of the cursor (then closed), captioning the columns with the names. */
    public void read(ScrollableCursor cursor, String[] columnNames) {
        // A new model rebuilds the columns and shows every one again, so the remembered names are
        // hidden once more below.
        setModel(new PzScrollableTableModel(cursor, columnNames));
        for (String name : hidden) {
            hide(name);
        }
    }

    /**
     * Hides the column, matched by caption or result-set label ignoring case, from the view (the
     * model keeps it) now and after later reads. No-op when there is no such column.
     */
    public void hideColumnByName(String name) {
        // The name is recorded even when no column matches yet, so a later read that brings the
        // column hides it.
        hidden.add(name);
        hide(name);
    }

    private void hide(String name) {
        int index = ((PzScrollableTableModel) getModel()).getColumnIndexByName(name);
        // getColumns(true) includes hidden columns, so hiding a hidden column again changes
        // nothing.
        for (TableColumn c : getColumns(true)) {
            // An unknown name gives -1, so no column is hidden.
            if (index >= 0 && c.getModelIndex() == index) {
                ((TableColumnExt) c).setVisible(false);
            }
        }
    }

    /** Enter in the table runs this action (replacing the previous one). */
    public void setEnterAction(Action action) {
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "pzEnter");
        getActionMap().put("pzEnter", action);
    }

    /** The model index of the selected row, or -1. */
    public int getRealSelectedRowIndex() {
        int row = getSelectedRow();
        // The index is converted so it holds under sorting; the first shown row may be a later
        // model row.
        return row < 0 ? -1 : convertRowIndexToModel(row);
    }

    /**
     * A read-only field showing an expression of column totals: "$n$" is the total of model
     * column n over all rows, and terms may be joined with + or -. See {@link #calculateFields()}.
     */
    public PzDoubleField createExpresionField(String expression) {
        PzDoubleField field = new PzDoubleField();
        field.setEditable(false);
        // Fields and expressions are paired by list index.
        expressionFields.add(field);
        expressions.add(expression);
        return field;
    }

    /** Recomputes the expression fields from the current rows. */
    public void calculateFields() {
        for (int i = 0; i < expressionFields.size(); i++) {
            BigDecimal value = BigDecimal.ZERO;
            Matcher m = TERM.matcher(expressions.get(i));
            while (m.find()) {
                BigDecimal total = columnTotal(Integer.parseInt(m.group(2)));
                // Terms apply left to right from zero, e.g. "$1$ - $2$" with totals 100 and 30
                // gives 70.
                value = "-".equals(m.group(1)) ? value.subtract(total) : value.add(total);
            }
            expressionFields.get(i).setVal(value);
        }
    }

    private BigDecimal columnTotal(int column) {
        BigDecimal total = BigDecimal.ZERO;
        // A column past the model's last one totals 0. Every model row counts, whatever the view
        // filters.
        if (column < getModel().getColumnCount()) {
            for (int row = 0; row < getModel().getRowCount(); row++) {
                Object v = getModel().getValueAt(row, column);
                if (v != null) {
                    // Each value is parsed from toString, so a null cell adds nothing and text
                    // that is not a decimal number throws NumberFormatException.
                    total = total.add(new BigDecimal(v.toString()));
                }
            }
        }
        return total;
    }
}
