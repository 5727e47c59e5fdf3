/*
 * Shows a list of entities in a table and returns the one the user picks. The constructor builds
 * the model, table, sorter and key bindings, and a subclass then calls setRows. setRows keeps the
 * list and adds one model row per entity in the same order, so model row i always shows
 * rows.get(i). choose blocks in setVisible until the ok or cancel action disposes the dialog, then
 * returns whatever ok stored in selected. The filter and sorter only change the view order, and ok
 * converts back to the model index.
 */
package rs.evvinor.swing.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import rs.evvinor.db.PzEntity;

/**
 * Modal picker of one entity from a list: a filter field ("Traži") over a table, "U redu" (also
 * Enter and a double click) and "Odustani" (also Escape). Subclasses give the columns, fill the
 * rows with {@link #setRows} and say how an entity fills a row. The dialog is named after its
 * class's simple name.
 */
public abstract class PzLookupDialog<T extends PzEntity> extends JDialog {

    /**
     * Its rows line up one-to-one with the rows field; the ok action relies on this.
     */
    private final DefaultTableModel model;
    private final JTable table;
    private final TableRowSorter<DefaultTableModel> sorter;
    /**
     * Empty until setRows, so ok does nothing before then.
     */
    private List<? extends T> rows = List.of();
    /**
     * Set only by ok, so Odustani, Escape or closing the window makes choose return null.
     */
    private T selected;

    protected PzLookupDialog(Window owner, String title, String... columns) {
        super(owner, title, ModalityType.APPLICATION_MODAL);
        setName(getClass().getSimpleName());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        model = new DefaultTableModel(columns, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        table = new JTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        sorter = new TableRowSorter<>(model);
        table.setRowSorter(sorter);

        Action ok = new AbstractAction("U redu") {
            @Override
            public void actionPerformed(ActionEvent e) {
                int row = table.getSelectedRow();
                // With no selected row, as when the filter matches nothing, ok leaves the dialog
                // open.
                if (row >= 0) {
                    // The selection is a view index; e.g. if the filter leaves only model row 3,
                    // it is view row 0, converts to 3 and picks rows.get(3).
                    selected = rows.get(table.convertRowIndexToModel(row));
                    // Disposing ends the modal setVisible in choose, which then returns selected.
                    dispose();
                }
            }
        };
        Action cancel = new AbstractAction("Odustani") {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };
        JTextField filter = new JTextField(20);
        filter.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                applyFilter(filter.getText());
            }

            public void removeUpdate(DocumentEvent e) {
                applyFilter(filter.getText());
            }

            // Attribute changes do not change the text, so they need no refiltering.
            public void changedUpdate(DocumentEvent e) {
            }
        });
        // Enter in the filter field picks the selected row, which applyFilter keeps on the first
        // match.
        filter.addActionListener(ok);
        // Up and Down in the filter field move the selection in the table.
        filter.getInputMap().put(KeyStroke.getKeyStroke("UP"), "pzUp");
        filter.getInputMap().put(KeyStroke.getKeyStroke("DOWN"), "pzDown");
        filter.getActionMap().put("pzUp", move(-1));
        filter.getActionMap().put("pzDown", move(1));
        // Replaces the table's own Enter handling, which would move to the next row.
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "pzOk");
        table.getActionMap().put("pzOk", ok);
        // Bound on the root pane so Escape works whichever component has focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pzCancel");
        getRootPane().getActionMap().put("pzCancel", cancel);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    ok.actionPerformed(null);
                }
            }
        });

        JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT));
        north.add(new JLabel("Traži:"));
        north.add(filter);
        JPanel south = new JPanel();
        south.add(new JButton(ok));
        south.add(new JButton(cancel));
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(560, 320));
        getContentPane().add(north, BorderLayout.NORTH);
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
    }

    /** The cells of the row that shows {@code e}, one per column. */
    protected abstract Object[] cells(T e);

    /** Shows these entities, the first one selected. */
    protected void setRows(List<? extends T> list) {
        rows = list;
        // Clearing first makes a repeated call replace the rows instead of appending.
        model.setRowCount(0);
        for (T e : list) {
            model.addRow(cells(e));
        }
        selectFirst();
    }

    /** Shows the dialog modally; returns the picked entity, or null when cancelled. */
    public T choose() {
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
        return selected;
    }

    private void applyFilter(String text) {
        // The quoted, case-insensitive pattern is searched in every column; typing "a.1" matches
        // the literal text "a.1" but not "ab1". Blank text removes the filter.
        sorter.setRowFilter(text.isBlank() ? null : RowFilter.regexFilter("(?i)" + Pattern.quote(text.trim())));
        // Filtering can hide the selected row, so the selection moves back to the first visible
        // row.
        selectFirst();
    }

    private Action move(int step) {
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // With no selection getSelectedRow is -1, so Down selects row 0 and Up is ignored;
                // at the last row Down does nothing.
                int row = table.getSelectedRow() + step;
                if (row >= 0 && row < table.getRowCount()) {
                    table.setRowSelectionInterval(row, row);
                    table.scrollRectToVisible(table.getCellRect(row, 0, true));
                }
            }
        };
    }

    private void selectFirst() {
        // setRowSelectionInterval throws on an empty table, hence the check.
        if (table.getRowCount() > 0) {
            table.setRowSelectionInterval(0, 0);
        }
    }
}
