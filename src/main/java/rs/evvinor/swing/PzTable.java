package rs.evvinor.swing;

import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Transient;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * Table of entities over a live list (the list given is the table's data, not a copy). The
 * columns are the String, number and date fields of the entity class in declaration order,
 * captioned with the field names, unless a PzEntityFilter is set. Changes take three forms:
 * {@code false} changes only the table; {@code true} also writes the entity in its own
 * transaction; an EntityManager writes it through the caller's transaction (insert shows and
 * selects the row at once, update and remove reach the table at commitUpdate/commitRemove).
 * An optional check-box column marks rows.
 */
public class PzTable extends JTable {

    private static final long serialVersionUID = 1L;
    private static final int PERSIST = 0, MERGE = 1, REMOVE = 2;

    private List<PzEntity> data = new ArrayList<PzEntity>();
    private PzEntityFilter classFilter = new ClassFilter(null);
    private PzEntityFilter filter;
    private int checkColumn = -1;
    /**
     * Marks follow the entity object itself, not equals, so an equal but distinct instance is not
     * marked.
     */
    private final Set<PzEntity> checked = Collections.newSetFromMap(new IdentityHashMap<PzEntity, Boolean>());
    /**
     * Keyed by model row index; a later list change can leave the key pointing at another entity.
     */
    private final Map<Integer, PzEntity> pendingUpdates = new LinkedHashMap<Integer, PzEntity>();
    private final List<PzEntity> pendingRemoves = new ArrayList<PzEntity>();
    private final Model model = new Model();

    /** An empty table; see {@link #setData}. */
    public PzTable() {
        setModel(model);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Typing on a row does not open a cell editor; only the check-box column is editable
        // anyway.
        putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
        // F2 (start editing) is left to the window, where buttons bind it.
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F2"), "none");
    }

    public PzTable(List<? extends PzEntity> data, Class<? extends PzEntity> entityClass) {
        this();
        setData(data, entityClass);
    }

    /** Shows the list (kept live) with the columns of the entity class. */
    @SuppressWarnings("unchecked")
    public void setData(List<? extends PzEntity> data, Class<? extends PzEntity> entityClass) {
        // The caller's list itself is kept, so rows added here also appear in that list.
        this.data = data != null ? (List<PzEntity>) data : new ArrayList<PzEntity>();
        classFilter = new ClassFilter(entityClass);
        // Marks referred to entities of the previous list, so they are dropped.
        checked.clear();
        model.fireTableStructureChanged();
    }

    /** Takes the column captions and row values from the filter. */
    public void setFilter(PzEntityFilter filter) {
        this.filter = filter;
        model.fireTableStructureChanged();
    }

    public List<PzEntity> getAllEntities() {
        return data;
    }

    public int getDataSize() {
        return data.size();
    }

    /** Enter in the table runs this action (replacing the previous one). */
    public void setEnterAction(Action action) {
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "pzEnter");
        getActionMap().put("pzEnter", action);
    }

    /** The entity of the selected row, or {@code null}. */
    public PzEntity getSelectedEntity() {
        int row = selectedModelRow();
        // selectedModelRow maps the view row to the model row, so a sorted table still returns the
        // right entity.
        return row < 0 ? null : data.get(row);
    }

    private int selectedModelRow() {
        int row = getSelectedRow();
        // The selection can point past the last row right after rows are removed; that counts as
        // no selection.
        return row < 0 || row >= getRowCount() ? -1 : convertRowIndexToModel(row);
    }

    public void insert(PzEntity e, boolean persist) {
        // With persist the row appears only after the commit succeeded; a failure leaves the table
        // unchanged.
        if (!persist || write(e, PERSIST)) {
            add(e);
        }
    }

    /** Adds and selects the row, then persists the entity through em. */
    public void insert(PzEntity e, EntityManager em) {
        // The row is shown and selected before the caller commits the transaction.
        add(e);
        apply(em, e, PERSIST);
    }

    /** Confirms the inserts made through an EntityManager; their rows are already shown. */
    public void commitInsert() {
        repaint();
    }

    public void updateSelectedEntity(PzEntity e, boolean persist) {
        int row = selectedModelRow();
        if (row >= 0 && (!persist || write(e, MERGE))) {
            set(row, e);
        }
    }

    /** Merges the entity through em; the row takes it at {@link #commitUpdate()}. */
    public void updateSelectedEntity(PzEntity e, EntityManager em) {
        int row = selectedModelRow();
        if (row >= 0) {
            apply(em, e, MERGE);
            pendingUpdates.clear(); // an update whose commit failed leaves its row as it was
            pendingUpdates.put(row, e);
        }
    }

    public void commitUpdate() {
        for (Map.Entry<Integer, PzEntity> u : pendingUpdates.entrySet()) {
            // Rows removed since the merge may have shortened the list; an index past its end is
            // skipped.
            if (u.getKey() < data.size()) {
                set(u.getKey(), u.getValue());
            }
        }
        pendingUpdates.clear();
    }

    /** Removes the selected row; with {@code persist} also deletes it from the database. */
    public void removeSelectedEntity(boolean unused, boolean persist) {
        PzEntity e = getSelectedEntity();
        if (e != null && (!persist || write(e, REMOVE))) {
            remove(e);
        }
    }

    /** Deletes the selected entity through em; the row leaves at {@link #commitRemove()}. */
    public void removeSelectedEntity(boolean unused, EntityManager em) {
        PzEntity e = getSelectedEntity();
        if (e != null) {
            apply(em, e, REMOVE);
            pendingRemoves.clear(); // a remove whose commit failed stays in the table
            pendingRemoves.add(e);
        }
    }

    public void commitRemove() {
        for (PzEntity e : pendingRemoves) {
            remove(e);
        }
        pendingRemoves.clear();
    }

    /** Redisplays the rows of the list, keeping the selection. */
    public void refreshData() {
        // A view index; it is reselected only if it still exists after the refresh.
        int row = getSelectedRow();
        model.fireTableDataChanged();
        if (row >= 0 && row < getRowCount()) {
            setRowSelectionInterval(row, row);
        }
    }

    private void add(PzEntity e) {
        data.add(e);
        int row = data.size() - 1;
        model.fireTableRowsInserted(row, row);
        // -1 when a row sorter filters the new row out; then the selection is left as it was.
        int view = convertRowIndexToView(row);
        if (view >= 0) {
            setRowSelectionInterval(view, view);
            scrollRectToVisible(getCellRect(view, 0, true));
        }
    }

    private void set(int row, PzEntity e) {
        data.set(row, e);
        model.fireTableRowsUpdated(row, row);
    }

    private void remove(PzEntity e) {
        for (int i = 0; i < data.size(); i++) {
            // Identity comparison, matching the identity set of marks.
            if (data.get(i) == e) {
                data.remove(i);
                checked.remove(e);
                model.fireTableRowsDeleted(i, i);
                if (getRowCount() > 0) {
                    // Selects the row that moved into the removed index, or the new last row;
                    // removing index 4 of 5 rows selects index 3.
                    int view = Math.min(i, getRowCount() - 1);
                    setRowSelectionInterval(view, view);
                }
                return;
            }
        }
    }

    /** Writes the entity in its own transaction; a failure is shown and gives {@code false}. */
    private boolean write(PzEntity e, int op) {
        // Each write uses a fresh EntityManager, closed in finally whether or not the commit
        // succeeded.
        EntityManager em = PzEntityManager.getEm();
        try {
            em.getTransaction().begin();
            apply(em, e, op);
            em.getTransaction().commit();
            return true;
        } catch (Exception ex) {
            // Roll back only while the transaction is still active; a failed commit may already
            // have ended it.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, ex);
            return false;
        } finally {
            em.close();
        }
    }

    private static void apply(EntityManager em, PzEntity e, int op) {
        if (op == PERSIST) {
            em.persist(e);
        } else if (op == MERGE) {
            em.merge(e);
        } else {
            // remove needs a managed instance and e may be detached, so it is looked up by id;
            // when none is found nothing is deleted and no error is raised.
            Object id = em.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(e);
            Object managed = em.find(e.getClass(), id);
            if (managed != null) {
                em.remove(managed);
            }
        }
    }

    /**
     * Adds a check-box column at the given position and binds, in the focused window, keys that
     * toggle the current row, check all, uncheck all and invert the marks.
     */
    public void setCheckboxColumn(int column, KeyStroke toggle, KeyStroke checkAll, KeyStroke uncheckAll,
            KeyStroke invert) {
        // A table column index; every entity column at or after it moves one to the right.
        checkColumn = column;
        model.fireTableStructureChanged();
        bind(toggle, "pzSwitch", 0);
        bind(checkAll, "pzCheckAll", 1);
        bind(uncheckAll, "pzUncheckAll", 2);
        bind(invert, "pzInvert", 3);
    }

    private void bind(KeyStroke ks, String name, final int what) {
        // Bound for the whole focused window, so the keys work even while the table lacks focus.
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(ks, name);
        getActionMap().put(name, new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // The codes 0 to 3 follow the order of the bind calls in setCheckboxColumn.
                if (what == 0) {
                    switchIt();
                } else if (what == 1) {
                    checkAll();
                } else if (what == 2) {
                    unCheckAll();
                } else {
                    inverseCheck();
                }
            }
        });
    }

    public void checkAll() {
        checked.addAll(data);
        repaintChecks();
    }

    public void unCheckAll() {
        checked.clear();
        repaintChecks();
    }

    public void inverseCheck() {
        for (PzEntity e : data) {
            // remove returns false for an unmarked entity, which is then marked, so each row's
            // mark flips.
            if (!checked.remove(e)) {
                checked.add(e);
            }
        }
        repaintChecks();
    }

    /** Toggles the mark of the selected row. */
    public void switchIt() {
        int row = selectedModelRow();
        if (row >= 0) {
            setRowChecked(row, !checked.contains(data.get(row)));
        }
    }

    /** Marks or unmarks the row with the given model index. */
    public void setRowChecked(int modelRow, boolean check) {
        if (check) {
            checked.add(data.get(modelRow));
        } else {
            checked.remove(data.get(modelRow));
        }
        model.fireTableRowsUpdated(modelRow, modelRow);
    }

    /** The marked entities, in table order. */
    public List<PzEntity> getCheckedEntities() {
        List<PzEntity> list = new ArrayList<PzEntity>();
        for (PzEntity e : data) {
            if (checked.contains(e)) {
                list.add(e);
            }
        }
        return list;
    }

    private void repaintChecks() {
        if (!data.isEmpty()) {
            // All rows are redrawn, since any of their check boxes may have changed.
            model.fireTableRowsUpdated(0, data.size() - 1);
        }
    }

    private PzEntityFilter filter() {
        return filter != null ? filter : classFilter;
    }

    private class Model extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        private int field(int column) {
            // Maps a table column to an entity column; with checkColumn 1, columns 0, 2 and 3 read
            // entity columns 0, 1 and 2.
            return checkColumn >= 0 && column > checkColumn ? column - 1 : column;
        }

        @Override
        public int getRowCount() {
            return data.size();
        }

        @Override
        public int getColumnCount() {
            return filter().getColumnNames().length + (checkColumn >= 0 ? 1 : 0);
        }

        @Override
        public String getColumnName(int column) {
            return column == checkColumn ? "" : filter().getColumnNames()[field(column)];
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // Boolean makes the JTable draw and edit the column as check boxes.
            return column == checkColumn ? Boolean.class : Object.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column == checkColumn;
        }

        @Override
        public Object getValueAt(int row, int column) {
            PzEntity e = data.get(row);
            return column == checkColumn ? checked.contains(e) : filter().getValues(e)[field(column)];
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            if (column == checkColumn) {
                // Any value other than Boolean.TRUE, null included, unmarks the row.
                setRowChecked(row, Boolean.TRUE.equals(value));
            }
        }
    }

    /** Columns from the simple persistent fields (String, number, date) of an entity class. */
    private static class ClassFilter implements PzEntityFilter {

        private final List<Field> fields = new ArrayList<Field>();
        private final String[] names;

        ClassFilter(Class<?> c) {
            collect(c);
            names = new String[fields.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = fields.get(i).getName();
            }
        }

        private void collect(Class<?> c) {
            // Recursing into the superclass first puts inherited fields before the class's own.
            if (c == null || c == Object.class) {
                return;
            }
            collect(c.getSuperclass());
            for (Field f : c.getDeclaredFields()) {
                Class<?> t = f.getType();
                int m = f.getModifiers();
                // Numeric primitives count as simple; boolean and char do not.
                boolean simple = t == String.class || Number.class.isAssignableFrom(t)
                        || java.util.Date.class.isAssignableFrom(t)
                        || (t.isPrimitive() && t != boolean.class && t != char.class);
                if (simple && !Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()
                        && !f.isAnnotationPresent(Transient.class) && !f.getName().startsWith("_persistence")) {
                    // Private fields must be readable by getValues.
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }

        @Override
        public String[] getColumnNames() {
            return names;
        }

        @Override
        public Object[] getValues(PzEntity entity) {
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) {
                try {
                    values[i] = fields.get(i).get(entity);
                } catch (IllegalAccessException e) {
                    // Not expected once the field is accessible; turned into an unchecked
                    // exception for the table model.
                    throw new IllegalStateException(e);
                }
            }
            return values;
        }
    }
}
