package rs.evvinor.interniprenos.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PZDBF;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikalinterniracun;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.interniprenos.PzExtensionLoader;
import rs.evvinor.interniprenos.gui.interniNalog.PosaljiDrugomUSERu;
import rs.evvinor.interniprenos.gui.interniNalog.UzmiOdDrugogUSERa;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.UserLockUtility;

/**
 * Lists the "INTERNI_NALOG" documents in preparation of the logged-in user, and can run as a
 * modal picker that returns the document chosen with Enter. While it is open it holds the lock
 * "fup" of the logged-in user, so UzmiOdDrugogUSERa elsewhere cannot take his orders away.
 */
public class PzDialogDokumenti extends PzDialog {
    private static final long serialVersionUID = 1L;
    /** Holds the pick between the Enter action and the return in getInterniRacunUPripermi. */
    private static Interniracun selected;

    private JScrollPane scrollPane;
    private PzTable table;
    private PzPanel mainPanel;
    private String parameter;
    /**
     * This is true only when this dialog took the lock. dispose() then releases only a lock this
     * instance holds, never the one kept by the other computer.
     */
    private boolean locked;
    private final JLabel brDok = new JLabel();

    public PzDialogDokumenti(JFrame frame, String parameter) {
        super(frame);
        this.parameter = parameter;
        initGUI();
        // postInit must run after initGUI, because it puts the table into scrollPane, which
        // initGUI creates.
        postInit();
    }

    public PzDialogDokumenti(PzDialog dialog, String parameter) {
        super(dialog);
        this.parameter = parameter;
        initGUI();
        // The picker constructor uses the same order as above.
        postInit();
    }

    /** Takes the lock and builds the table; Enter opens the selected order for editing. */
    private void postInit() {
        try {
            UserLockUtility.lockObject(PzExtensionLoader.getLoggedUser().getPzusername(), "fup");
            // This is reached only when lockObject returned without throwing.
            locked = true;
        } catch (UserLockUtility.UserLockException e) {
            // The same user has this screen open on another computer; that one keeps the lock.
        }
        table = new PzTable(PZDBF.getDokumenti(PzExtensionLoader.getLoggedUser(), parameter, 0, 0, "INTERNI_NALOG"),
                Interniracun.class);
        table.setEnterAction(new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // -1 means no row is selected; Enter on an empty selection does nothing.
                if (table.getSelectedRow() != -1) {
                    // The edit dialog is modal. Once it returns, the list is reloaded and the
                    // count updated.
                    showDialog(PzDialogInterniNalog.class, true, table, table.getSelectedEntity());
                    table.refreshData();
                    refresh();
                }
            }
        });
        scrollPane.setViewportView(table);
        refresh();
    }

    /** The count is set on the event thread, after pending table updates. */
    private void refresh() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                brDok.setText(Integer.toString(table.getDataSize()));
            }
        });
    }

    private void initGUI() {
        try {
            {
                mainPanel = new PzPanel();
                GridBagLayout mainPanelLayout = new GridBagLayout();
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                // Row 0, the toolbar, has weight 0 and a 110 px height, so it does not grow. Rows
                // 1 to 3 share the extra height.
                mainPanelLayout.rowWeights = new double[] { 0.0, 0.1, 0.1, 0.1 };
                mainPanelLayout.rowHeights = new int[] { 110, 7, 7, 7 };
                mainPanelLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
                mainPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };
                mainPanel.setLayout(mainPanelLayout);
                {
                    scrollPane = new JScrollPane();
                    // The table spans all 4 columns and rows 1 to 3. It grows through the layout's
                    // weights, since its own weights are 0.
                    mainPanel.add(scrollPane, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
                }
                {
                    JToolBar toolbar = new JToolBar();
                    mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    FlowLayout toolbarLayout = new FlowLayout();
                    toolbar.setLayout(toolbarLayout);
                    toolbarLayout.setAlignment(FlowLayout.LEFT);
                    toolbar.setOpaque(false);
                    // Each action command must match a branch in actionPerformed, or the click
                    // falls through to the "new order" call.
                    icon(toolbar, "Novi|interni nalog|(Insert)", "document_add", "insert_nalog", "insert");
                    icon(toolbar, "Izmena|internog naloga|(F3)", "document_edit", "update_nalog", "f3");
                    icon(toolbar, "Brisanje|internog naloga|(Delete)", "document_delete", "delete_nalog", "delete");
                    // Sending and taking have no keyboard shortcut.
                    icon(toolbar, "Pošalji|drugom korisniku", "document_refresh", "posalji", null);
                    icon(toolbar, "Uzmi od|drugog korisnika", "documentsearch", "uzmi", null);
                }
            }
            {
                PzStatusBar statusBar = new PzStatusBar();
                getContentPane().add(statusBar, BorderLayout.SOUTH);
                statusBar.add(new JLabel("  Broj dokumenata"));
                statusBar.add(brDok);
                brDok.setFocusable(false);
                brDok.setOpaque(false);
            }
            setSize(1000, 600);
            setMinimumSize(new Dimension(800, 600));
            setTitle("Interni nalozi u pripremi");
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    private void icon(JToolBar toolbar, String text, String img, String command, String shortcut) {
        PzToolBarIcon icn = new PzToolBarIcon();
        toolbar.add(icn);
        icn.setText(text);
        // The image must exist at this classpath path; for a missing file getResource returns
        // null.
        icn.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                "rs/evvinor/interniprenos/resource/img/" + img + ".png")));
        icn.setActionCommand(command);
        icn.addActionListener(this);
        if (shortcut != null) {
            icn.setShortcut(shortcut);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only PzToolBarIcon sources are registered, so the cast holds.
        String actionCommand = ((PzToolBarIcon) e.getSource()).getActionCommand();
        boolean izmena = false;
        // "insert_nalog" falls through to the showDialog call below with izmena false.
        if (actionCommand.equals("insert_nalog")) {

        } else if (actionCommand.equals("update_nalog")) {
            if (table.getSelectedRow() == -1) {
                return;
            }
            // "update_nalog" falls through to the same call with izmena true.
            izmena = true;
        } else if (actionCommand.equals("delete_nalog")) {
            obrisi();
            return;
        } else if (actionCommand.equals("posalji")) {
            if (table.getSelectedRow() == -1) {
                return;
            }
            // PosaljiDrugomUSERu reads the order from the session in its constructor and reloads
            // this list through initializeTable.
            getSession().putParameter("racun", table.getSelectedEntity());
            showDialog(PosaljiDrugomUSERu.class);
            return;
        } else if (actionCommand.equals("uzmi")) {
            // UzmiOdDrugogUSERa reloads this list through refreshTable.
            showDialog(UzmiOdDrugogUSERa.class);
            return;
        }
        // After the modal dialog closes, the list is reloaded from the database and recounted.
        showDialog(PzDialogInterniNalog.class, izmena, table, null);
        table.refreshData();
        refresh();
    }

    /**
     * Deletes the selected order after confirmation. With INT_NAL_FORM_ALOC "true" each item's
     * quantity is first released from the allocated stock of the issuing unit.
     */
    private void obrisi() {
        Interniracun nalog = (Interniracun) table.getSelectedEntity();
        // With no row selected there is nothing to delete.
        if (nalog == null) {
            return;
        }
        // Only YES goes on; No or closing the question cancels the delete.
        if (PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Da li ste sigurni?", "Brisanje", null,
                false) != JOptionPane.YES_OPTION) {
            return;
        }
        EntityManager em = PzEntityManager.getEm();
        try {
            // The stock updates and the delete share one transaction, so either both are saved or
            // neither is.
            em.getTransaction().begin();
            for (Artikalinterniracun aintrac : nalog.getArtikalinterniracuns()) {
                // The stock row is that of the issuing unit, izlaznaRJ, for each item's article.
                Stanje stanje = em.find(Stanje.class, new StanjePK(aintrac.getId().getSfrProizvod(),
                        nalog.getIzlaznaRJ()));
                // The value must be exactly "true" (case-sensitive); any other value leaves the
                // allocation untouched.
                if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")) {
                    // Example: an allocated 10 and an item quantity of 3 give 7.
                    stanje.setAlocKolicina(stanje.getAlocKolicina() - aintrac.getKolicina());
                }
                em.merge(stanje);
            }
            // The order is looked up again in this EntityManager, because remove() accepts only an
            // instance managed by it.
            em.remove(em.find(Interniracun.class, nalog.getIdDok()));
            em.getTransaction().commit();
            // The row leaves the table only after the commit succeeded.
            table.removeSelectedEntity(false, false);
            refresh();
        } catch (Exception e1) {
            // Rollback runs only if the transaction is still active; a failed commit may already
            // have ended it.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e1);
        } finally {
            // This EntityManager is used only here and is closed on every path.
            em.close();
        }
    }

    /** Reloads the list from the database (after an order was sent to another user). */
    public void initializeTable() {
        table.setData(PZDBF.getDokumenti(PzExtensionLoader.getLoggedUser(), parameter, 0, 0, "INTERNI_NALOG"),
                Interniracun.class);
        refresh();
    }

    /** Reloads the list from the database (after orders were taken from another user). */
    public void refreshTable() {
        initializeTable();
    }

    /** Removes the selected row (the archived order) from the table, not from the database. */
    public void finish() {
        table.removeSelectedEntity(false, false);
    }

    /** Releases the lock "fup" on every way the dialog closes. */
    @Override
    public void dispose() {
        // locked is cleared before unlocking, so a second dispose() does not unlock again.
        if (locked) {
            locked = false;
            UserLockUtility.unLockObject(PzExtensionLoader.getLoggedUser().getPzusername(), "fup");
        }
        super.dispose();
    }

    /**
     * Shows a modal picker and returns the order chosen with Enter, or null if the dialog is
     * closed another way.
     */
    public static Interniracun getInterniRacunUPripermi(PzDialog parent, String parameter) {
        // The constructor already takes the lock; disposing the dialog releases it.
        final PzDialogDokumenti dlg = new PzDialogDokumenti(parent, parameter);
        if (!dlg.shouldBeShown()) {
            return null;
        }
        // This replaces the edit action, so in picker mode Enter returns the row instead of
        // opening it.
        dlg.table.setEnterAction(new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                selected = (Interniracun) dlg.table.getSelectedEntity();
                // dispose() ends the modal setVisible below and releases the lock.
                dlg.dispose();
            }
        });
        dlg.restoreSize();
        dlg.setModal(true);
        // This blocks until the dialog closes.
        dlg.setVisible(true);
        Interniracun res = selected;
        // selected is static and cleared after reading, so a later picker closed without Enter
        // returns null, not this pick.
        selected = null;
        return res;
    }

    /** Always true; switches on gradient painting before the dialog is shown. */
    @Override
    public boolean shouldBeShown() {
        mainPanel.setPaintGradient(true);
        return true;
    }
}
