/*
 * Lists Interniracun documents returned by PZDBF.getDokumenti for the logged-in user with the type
 * string "PRIMO_PREDAJNICA", and lets the user create, edit or delete them. initGUI builds the
 * panel, toolbar and status bar; postInit then puts a PzTable into the scroll pane and shows its
 * row count. Create and edit go to PzDialogPrimopredajnicaIzrada through showDialog, followed by a
 * reload. Delete runs one JPA transaction that may lower allocated Stanje quantities before
 * removing the document. getInterniRacunUPripermi turns the same list into a modal picker that
 * returns the chosen row through the static field selected.
 */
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
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogDokumentiPrimopredajnica extends PzDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Set by the picker's Enter action, then read and cleared by getInterniRacunUPripermi after
     * the modal dialog closes. It is static, so all instances of this class share it, apart from
     * the field of the same name in PzDialogDokumentiPovratnica.
     */
    protected static Interniracun selected;
    private JToolBar toolbar;
    private PzToolBarIcon icnBrisanjePrimopredajnicee;
    private PzToolBarIcon icnIzmenaPrimopredajnice;
    private PzToolBarIcon icnDodavanjePrimopredajnice;
    private JScrollPane scrollPane;
    private PzTable table;
    private PzPanel mainPanel;

    private PzComponentGroup kIcnGroup;
    private PzComponentGroup fIcnGroup;
    /**
     * Target of the current delete command, taken from the table selection.
     */
    private Interniracun primopredajnicaBrisanje;
    private Stanje stanje;
    /**
     * Document filter for getDokumenti. postInit calls equalsIgnoreCase on it, so constructors
     * that run postInit need it non-null.
     */
    private String parameter;
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    /**
     * Row count label that refresh fills from table.getRowCount().
     */
    private final JLabel brDok = new JLabel();

    /**
     * Layout only: without postInit no table is created and parameter is left null.
     */
    public PzDialogDokumentiPrimopredajnica(JFrame frame) {
        super(frame);
        initGUI();
    }

    /**
     * initGUI must come first because postInit uses the scroll pane and icon groups it creates.
     */
    public PzDialogDokumentiPrimopredajnica(JFrame frame, String parameter) {
        super(frame);
        this.parameter = parameter;
        initGUI();
        postInit();

    }

    /**
     * Owned by another dialog; getInterniRacunUPripermi uses this constructor.
     */
    public PzDialogDokumentiPrimopredajnica(PzDialog dialog, String parameter) {
        super(dialog);
        this.parameter = parameter;
        initGUI();
        postInit();

    }

    private void postInit() {
        // The comparison ignores case, so "interniracun" also hides the fIcnGroup icons.
        if (parameter.equalsIgnoreCase(Interniracun.class.getSimpleName())) {
            fIcnGroup.hideAll();
        } else if (parameter.equalsIgnoreCase("")) {

        }
        // Same query as PzDialogDokumentiPovratnica except for the type string.
        table = new PzTable(PZDBF.getDokumenti(PzExtensionLoader.getLoggedUser(), parameter, 0, 0, "PRIMO_PREDAJNICA"),
                Interniracun.class);
        table.setEnterAction(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // With no selected row (-1), Enter returns before opening the edit dialog.
                if (table.getSelectedRow() == -1) {
                    return;
                }
                showDialog(PzDialogPrimopredajnicaIzrada.class, true, table, table.getSelectedEntity());
            }
        });

        scrollPane.setViewportView(table);
        refresh();
    }

    /**
     * Runs on the Swing event thread after the current event completes, so the count reflects a
     * row just removed or a reload in actionPerformed. Unlike PzDialogDokumentiPovratnica, it
     * counts with getRowCount rather than getDataSize.
     */
    private void refresh() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                brDok.setText(String.valueOf(table.getRowCount()));
            }
        });
    }

    private void initGUI() {
        try {
            {
                mainPanel = new PzPanel();
                GridBagLayout ppPanelLayout = new GridBagLayout();
                getContentPane().add(mainPanel, BorderLayout.CENTER);

                // Row 0 holds the toolbar; it gets no extra height and keeps at least 96 pixels.
                // Rows 1 to 3 share extra height at 0.1 each. The constraints carry weight 0.0, so
                // these arrays alone decide stretching.
                ppPanelLayout.rowWeights = new double[] { 0.0, 0.1, 0.1, 0.1 };
                ppPanelLayout.rowHeights = new int[] { 96, 7, 7, 7 };
                ppPanelLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
                ppPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };

                mainPanel.setLayout(ppPanelLayout);

                {
                    scrollPane = new JScrollPane();
                    mainPanel.add(scrollPane, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
                }
                {
                    toolbar = new JToolBar();

                    // The toolbar spans all four columns of row 0; with HORIZONTAL fill, it
                    // stretches in width only.
                    mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

                    FlowLayout toolbarLayout = new FlowLayout();
                    toolbar.setLayout(toolbarLayout);
                    toolbarLayout.setAlignment(FlowLayout.LEFT);

                    // All three icons below are added to kIcnGroup.
                    kIcnGroup = new PzComponentGroup();
                    fIcnGroup = new PzComponentGroup();

                    toolbar.setOpaque(false);
                    {
                        icnDodavanjePrimopredajnice = new PzToolBarIcon();
                        kIcnGroup.add(icnDodavanjePrimopredajnice);
                        toolbar.add(icnDodavanjePrimopredajnice);
                        icnDodavanjePrimopredajnice.setText("Nova|primopredajnica|(Insert)");
                        icnDodavanjePrimopredajnice.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                "rs/evvinor/interniprenos/resource/img/document_add.png")));
                        // Clicks reach this dialog's actionPerformed, which branches on the action
                        // command.
                        icnDodavanjePrimopredajnice.addActionListener(this);
                        // This must equal the string tested in actionPerformed; an unmatched
                        // command ends in the insert path.
                        icnDodavanjePrimopredajnice.setActionCommand("insert_primopredajnica");
                        icnDodavanjePrimopredajnice.setShortcut("insert");
                    }
                    {
                        icnIzmenaPrimopredajnice = new PzToolBarIcon();
                        kIcnGroup.add(icnIzmenaPrimopredajnice);
                        toolbar.add(icnIzmenaPrimopredajnice);
                        icnIzmenaPrimopredajnice.setText("Izmena|primopredajnice|(F3)");
                        icnIzmenaPrimopredajnice.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                "rs/evvinor/interniprenos/resource/img/document_edit.png")));
                        icnIzmenaPrimopredajnice.setActionCommand("update_primopredajnica");
                        icnIzmenaPrimopredajnice.addActionListener(this);
                        icnIzmenaPrimopredajnice.setShortcut("f3");
                    }
                    {
                        icnBrisanjePrimopredajnicee = new PzToolBarIcon();
                        kIcnGroup.add(icnBrisanjePrimopredajnicee);
                        toolbar.add(icnBrisanjePrimopredajnicee);
                        icnBrisanjePrimopredajnicee.setText("Brisanje|primopredajnice|(Delete)");
                        icnBrisanjePrimopredajnicee.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                "rs/evvinor/interniprenos/resource/img/document_delete.png")));
                        icnBrisanjePrimopredajnicee.addActionListener(this);
                        icnBrisanjePrimopredajnicee.setActionCommand("delete_primopredajnica");
                        icnBrisanjePrimopredajnicee.setShortcut("delete");
                    }
                }
            }
            {
                statusBar = new PzStatusBar();
                getContentPane().add(statusBar, BorderLayout.SOUTH);
                statusBar.add(jlStatusBar);
                jlStatusBar.setText("  Broj stavki");
                statusBar.add(brDok);
                brDok.setFocusable(false);
                brDok.setOpaque(false);
            }

            // pack sizes the window to its contents' preferred size, enlarged to at least 1006 by
            // 600. For example, a preferred width of 900 gives 1006. The table is added only in
            // postInit, after this, so it does not count toward that size.
            setMinimumSize(new Dimension(1006, 600));
            setTitle("Primopredajnice u pripremi");
            pack();
        } catch (Exception e) {
            // Any exception stops the remaining build steps, such as pack, and is reported with
            // this dialog as parent.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * The source must be a PzToolBarIcon because of the cast. Create and edit fall through to the
     * shared code at the end, with izmena false or true; delete returns inside its branch.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = ((PzToolBarIcon) e.getSource()).getActionCommand();
        boolean izmena = false;
        if (actionCommand.equals("insert_primopredajnica")) {

        } else if (actionCommand.equals("update_primopredajnica")) {
            // Edit needs a selected row.
            if (table.getSelectedRow() == -1) {
                return;
            }
            izmena = true;
        } else if (actionCommand.equals("delete_primopredajnica")) {
            primopredajnicaBrisanje = (Interniracun) table.getSelectedEntity();
            // With nothing selected, the delete stops before the confirmation.
            if (primopredajnicaBrisanje == null) {
                return;
            }

            int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Da li ste sigurni?", "Brisanje", null,
                    false);
            // Any answer other than YES cancels.
            if (rez != JOptionPane.YES_OPTION) {
                return;
            }
            EntityManager em = PzEntityManager.getEm();
            try {
                // One transaction covers all Stanje updates and the document removal, so a failure
                // keeps none of them.
                em.getTransaction().begin();
                // Each article line maps to the Stanje row for its product code at the document's
                // izlaznaRJ.
                for (Artikalinterniracun aintrac : primopredajnicaBrisanje.getArtikalinterniracuns()) {
                    stanje = em.find(Stanje.class, new StanjePK(aintrac.getId().getSfrProizvod(),
                            primopredajnicaBrisanje.getIzlaznaRJ()));
                    // With INT_NAL_FORM_ALOC set to "true", the line quantity comes off the
                    // allocated quantity; for example, alocKolicina 12 and kolicina 5 become 7.
                    // With any other value, the row is merged unchanged.
                    if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")) {
                        stanje.setAlocKolicina(stanje.getAlocKolicina() - aintrac.getKolicina());

                    }
                    em.merge(stanje);
                }
                // Looked up again by id because JPA remove accepts only entities managed by this
                // EntityManager.
                em.remove(em.find(Interniracun.class, primopredajnicaBrisanje.getIdDok()));
                em.getTransaction().commit();
                // Only after a successful commit is the row removed from the table and the count
                // updated.
                table.removeSelectedEntity(false, false);
                refresh();
                return;
            } catch (Exception e1) {

                // Rollback happens only while the transaction is active. If the failure came after
                // commit, the deletion stays committed.
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }

                PzMysqlExceptionHandler.handle(this, e1);
                return;
            } finally {
                // Runs after either return, so the EntityManager is closed on both paths.
                em.close();
            }
        }

        // Reached for insert and edit only.
        showDialog(PzDialogPrimopredajnicaIzrada.class, izmena, table, null);
        // Reloads the rows after the child dialog returns, then recounts.
        table.refreshData();
        refresh();

    }

    /**
     * Returns an instance from the empty Boolean constructor, so no components are built.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogDokumentiPrimopredajnica(Boolean.FALSE);
    }

    /**
     * Does not call initGUI or postInit; the argument is ignored.
     */
    public PzDialogDokumentiPrimopredajnica(Boolean initGUI) {

    }

    /**
     * Removes the selected row from the table only. It needs a table, so the instance must come
     * from a constructor that runs postInit.
     */
    public void finish() {
        table.removeSelectedEntity(false, false);
    }

    /**
     * Modal picker: replaces postInit's edit action with one that stores the selected entity in
     * selected and disposes the dialog. setModal(true) comes before setVisible(true), so the call
     * blocks until the dialog closes. The value is then read and selected reset to null, so
     * closing without Enter yields null.
     */
    public static Interniracun getInterniRacunUPripermi(PzDialog parent, String parameter) {

        final PzDialogDokumentiPrimopredajnica dlg = new PzDialogDokumentiPrimopredajnica(parent, parameter);
        // shouldBeShown returns true here, so this branch applies only to an overriding subclass.
        if (!dlg.shouldBeShown()) {
            return null;
        }
        dlg.table.setEnterAction(new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                selected = (Interniracun) dlg.table.getSelectedEntity();
                dlg.dispose();
            }
        });

        dlg.restoreSize();
        dlg.setModal(true);
        dlg.setVisible(true);
        Interniracun res = selected;
        selected = null;
        return res;
    }

    /**
     * Enables the main panel's gradient painting and always returns true.
     */
    public boolean shouldBeShown() {
        mainPanel.setPaintGradient(true);
        return true;
    }
}
