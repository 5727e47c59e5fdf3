/*
 * Lists Interniracun documents fetched by PZDBF.getDokumenti for the logged-in user with the type
 * string "POVRATNICA", and lets the user add, edit or delete them from the toolbar or with Enter
 * on a row. The full constructors run initGUI to build the panel, toolbar and status bar, then
 * postInit to load a PzTable into the scroll pane and show its count. Insert and edit open
 * PzDialogIzradaPovratnice through showDialog and reload the table afterwards. Delete runs one JPA
 * transaction that adjusts Stanje rows before removing the document. getInterniRacunUPripermi
 * reuses the dialog as a modal picker and passes the chosen row out through the static field
 * selected.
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

public class PzDialogDokumentiPovratnica extends PzDialog {
    /**
     * Handoff slot for getInterniRacunUPripermi: the picker's Enter action writes the chosen
     * document here, and the static method reads and clears it once the modal dialog closes. Being
     * static, it is shared by every instance of this class.
     */
    protected static Interniracun selected;
    private static final long serialVersionUID = 1L;

    private JToolBar toolbar;
    private PzToolBarIcon icnBrisanjePovratnice;
    private PzToolBarIcon icnIzmenaPovratnice;
    private PzToolBarIcon icnDododavanjePovratnice;
    private JScrollPane scrollPane;
    private PzTable table;
    private PzPanel mainPanel;

    private PzComponentGroup kIcnGroup;
    private PzComponentGroup fIcnGroup;
    /**
     * Target of the current delete command, taken from the table's selection each time delete is
     * chosen.
     */
    private Interniracun povratnicaBrisanje;
    /**
     * Stanje row loaded in the delete loop; it is overwritten for each article line.
     */
    private Stanje stanje;
    /**
     * Filter passed to PZDBF.getDokumenti and compared in postInit. Constructors that call
     * postInit need it non-null, because equalsIgnoreCase is called on it.
     */
    private String parameter;
    private PzStatusBar statusBar;
    /**
     * Fixed caption, followed by the count label that refresh fills.
     */
    private final JLabel jlStatusBar = new JLabel();
    private final JLabel brDok = new JLabel();

    /**
     * Builds only the layout, toolbar and status bar. postInit is not called, so no table is
     * created and parameter stays null.
     */
    public PzDialogDokumentiPovratnica(JFrame frame) {
        super(frame);
        initGUI();
    }

    /**
     * initGUI must run first, because postInit fills the scroll pane and hides icons from a group
     * that initGUI creates.
     */
    public PzDialogDokumentiPovratnica(JFrame frame, String parameter) {
        super(frame);
        this.parameter = parameter;
        initGUI();
        postInit();

    }

    /**
     * Same setup as the frame variant, but owned by another dialog; getInterniRacunUPripermi
     * builds its picker through this constructor.
     */
    public PzDialogDokumentiPovratnica(PzDialog dialog, String parameter) {
        super(dialog);
        this.parameter = parameter;
        initGUI();
        postInit();
    }

    private void postInit() {
        // The comparison ignores case, so a parameter of "interniracun" also hides the fIcnGroup
        // icons.
        if (parameter.equalsIgnoreCase(Interniracun.class.getSimpleName())) {
            fIcnGroup.hideAll();
        } else if (parameter.equalsIgnoreCase("")) {

        }
        // The two zeros and the type string go straight to getDokumenti; the table holds
        // Interniracun entities.
        table = new PzTable(PZDBF.getDokumenti(PzExtensionLoader.getLoggedUser(), parameter, 0, 0, "POVRATNICA"),
                Interniracun.class);
        table.setEnterAction(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // getSelectedRow returns -1 when no row is selected, and in that case Enter does
                // nothing.
                if (table.getSelectedRow() != -1) {
                    showDialog(PzDialogIzradaPovratnice.class, true, table, table.getSelectedEntity());
                }
            }
        });

        scrollPane.setViewportView(table);

        // Sets the count label once the table exists.
        refresh();
    }

    /**
     * Queues the label update on the Swing event thread, so it runs after the current handler
     * finishes. For example, it runs after removeSelectedEntity or refreshData in actionPerformed.
     * The count comes from table.getDataSize().
     */
    private void refresh() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                brDok.setText(Integer.toString(table.getDataSize()));

            }
        });
    }

    /**
     * A GridBagLayout of four rows and four columns holds the toolbar in row 0 and the scroll pane
     * over rows 1 to 3.
     */
    private void initGUI() {
        try {

            {
                mainPanel = new PzPanel();
                GridBagLayout mainPanelLayout = new GridBagLayout();
                getContentPane().add(mainPanel, BorderLayout.CENTER);

                // Row 0 has weight 0 and a 110-pixel minimum height. Extra height goes to rows 1
                // to 3 at 0.1 each, where the table sits. The constraints carry weight 0.0, so
                // these arrays alone decide how space is shared.
                mainPanelLayout.rowWeights = new double[] { 0.0, 0.1, 0.1, 0.1 };
                mainPanelLayout.rowHeights = new int[] { 110, 7, 7, 7 };
                mainPanelLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
                mainPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };

                mainPanel.setLayout(mainPanelLayout);
                mainPanel.setPreferredSize(new java.awt.Dimension(992, 339));

                {
                    scrollPane = new JScrollPane();
                    // gridx 0, gridy 1, width 4, height 3: the table area covers every column of
                    // rows 1 to 3, with a 10-pixel margin.
                    mainPanel.add(scrollPane, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
                }
                {
                    toolbar = new JToolBar();

                    mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

                    FlowLayout toolbarLayout = new FlowLayout();
                    toolbar.setLayout(toolbarLayout);
                    toolbarLayout.setAlignment(FlowLayout.LEFT);

                    // All three toolbar icons below join kIcnGroup.
                    kIcnGroup = new PzComponentGroup();
                    fIcnGroup = new PzComponentGroup();

                    toolbar.setOpaque(false);
                    {
                        icnDododavanjePovratnice = new PzToolBarIcon();
                        kIcnGroup.add(icnDododavanjePovratnice);
                        toolbar.add(icnDododavanjePovratnice);
                        icnDododavanjePovratnice.setText("Nova|povratnica|(Insert)");
                        icnDododavanjePovratnice.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                "rs/evvinor/interniprenos/resource/img/document_add.png")));
                        // Clicks go to this dialog's actionPerformed, which tells the icons apart
                        // by the action command set next.
                        icnDododavanjePovratnice.addActionListener(this);
                        // This must match the string tested in actionPerformed; an unmatched
                        // command ends in the insert path there.
                        icnDododavanjePovratnice.setActionCommand("insert_povratnica");
                        icnDododavanjePovratnice.setShortcut("insert");
                    }
                    {
                        icnIzmenaPovratnice = new PzToolBarIcon();
                        kIcnGroup.add(icnIzmenaPovratnice);
                        toolbar.add(icnIzmenaPovratnice);
                        icnIzmenaPovratnice.setText("Izmena|povratnice|(F3)");
                        icnIzmenaPovratnice.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                "rs/evvinor/interniprenos/resource/img/document_edit.png")));
                        icnIzmenaPovratnice.setActionCommand("update_povratnica");
                        icnIzmenaPovratnice.addActionListener(this);
                        icnIzmenaPovratnice.setShortcut("f3");
                    }
                    {
                        icnBrisanjePovratnice = new PzToolBarIcon();
                        kIcnGroup.add(icnBrisanjePovratnice);
                        toolbar.add(icnBrisanjePovratnice);
                        icnBrisanjePovratnice.setText("Brisanje|povratnice|(Delete)");
                        icnBrisanjePovratnice.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                "rs/evvinor/interniprenos/resource/img/document_delete.png")));
                        icnBrisanjePovratnice.addActionListener(this);
                        icnBrisanjePovratnice.setActionCommand("delete_povratnica");
                        icnBrisanjePovratnice.setShortcut("delete");
                    }
                }
            }
            {
                statusBar = new PzStatusBar();
                getContentPane().add(statusBar, BorderLayout.SOUTH);
                statusBar.add(jlStatusBar);
                jlStatusBar.setText("  Broj dokumenata");
                statusBar.add(brDok);
                brDok.setFocusable(false);
                brDok.setOpaque(false);
            }

            setSize(1000, 600);
            setMinimumSize(new Dimension(800, 600));
            setTitle("Povratnice u pripremi");
        } catch (Exception e) {
            // Any exception thrown while building stops the remaining steps, such as setSize and
            // setTitle. It is reported through PzMysqlExceptionHandler with this dialog as parent.
            PzMysqlExceptionHandler.handle(this, e);
        }

    }

    /**
     * The source is cast to PzToolBarIcon, so only such icons may have this dialog as listener.
     * Insert and edit share the code after the if chain, with izmena false for insert and true for
     * edit.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = ((PzToolBarIcon) e.getSource()).getActionCommand();
        boolean izmena = false;

        // Insert needs no preparation; izmena stays false.
        if (actionCommand.equals("insert_povratnica")) {

        } else if (actionCommand.equals("update_povratnica")) {
            // Edit with no selected row does nothing.
            if (table.getSelectedRow() == -1) {
                return;
            }
            izmena = true;
        } else if (actionCommand.equals("delete_povratnica")) {
            povratnicaBrisanje = (Interniracun) table.getSelectedEntity();
            // A null entity means nothing is selected, and the delete stops before asking for
            // confirmation.
            if (povratnicaBrisanje == null) {
                return;
            }

            int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Da li ste sigurni?", "Brisanje", null,
                    false);
            // Only a YES answer continues; any other result cancels.
            if (rez != JOptionPane.YES_OPTION) {
                return;
            }
            // The EntityManager is obtained after the null and confirmation checks, so the early
            // returns need not close it.
            EntityManager em = PzEntityManager.getEm();
            try {
                // The stock updates and the document removal share one transaction, so a failure
                // anywhere in this block keeps none of them.
                em.getTransaction().begin();
                // For each article line, the Stanje row keyed by the product code and the
                // document's izlaznaRJ is loaded and merged back.
                for (Artikalinterniracun aintrac : povratnicaBrisanje.getArtikalinterniracuns()) {
                    stanje = em.find(Stanje.class, new StanjePK(aintrac.getId().getSfrProizvod(), povratnicaBrisanje
                            .getIzlaznaRJ()));
                    // The parameter is read on every pass. When it equals "true", the line's
                    // quantity is taken off the allocated quantity; for example, alocKolicina 10
                    // and kolicina 3 leave 7. With any other value, the row is merged unchanged.
                    if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")) {
                        stanje.setAlocKolicina(stanje.getAlocKolicina() - aintrac.getKolicina());

                    }
                    em.merge(stanje);
                }
                // JPA remove accepts only an instance managed by this EntityManager, so the
                // document is looked up again by getIdDok instead of passing the table's object.
                em.remove(em.find(Interniracun.class, povratnicaBrisanje.getIdDok()));
                em.getTransaction().commit();
                // The row leaves the table only after commit, so a failed delete keeps it listed.
                // The return below skips the showDialog call; finally still closes the
                // EntityManager.
                table.removeSelectedEntity(false, false);
                refresh();
                return;
            } catch (Exception e1) {

                // Rollback is tried only while the transaction is active. If removeSelectedEntity
                // or refresh throws after a successful commit, the deletion stays committed.
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }

                PzMysqlExceptionHandler.handle(this, e1);
                return;
            } finally {
                em.close();
            }
        }

        // Reached for insert and edit only; a delete returns whether it succeeded or failed.
        showDialog(PzDialogIzradaPovratnice.class, izmena, table, null);
        // Reloads the rows after showDialog returns, then updates the count.
        table.refreshData();
        refresh();

    }

    /**
     * Returns an instance made by the empty Boolean constructor, so it has no components, table or
     * toolbar.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogDokumentiPovratnica(Boolean.FALSE);
    }

    /**
     * Skips initGUI and postInit entirely; the argument is not read.
     */
    public PzDialogDokumentiPovratnica(Boolean initGUI) {

    }

    /**
     * Drops the selected row from the table through the same call used after a delete, with no
     * database work here. The dialog must come from a constructor that runs postInit, since that
     * is where table is created.
     */
    public void finish() {
        table.removeSelectedEntity(false, false);
    }

    /**
     * Opens the list as a modal picker. The Enter action set here replaces the edit action from
     * postInit. setVisible blocks until dispose because the dialog is modal, so selected is read
     * only after the choice. Clearing it then keeps a later call from seeing this result, and
     * closing without Enter yields null.
     */
    public static Interniracun getInterniRacunUPripermi(PzDialog parent, String parameter) {
        final PzDialogDokumentiPovratnica dlg = new PzDialogDokumentiPovratnica(parent, parameter);
        // shouldBeShown returns true in this class, so this return is taken only if a subclass
        // overrides it.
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
     * Turns on gradient painting of the main panel as a side effect and always returns true.
     */
    public boolean shouldBeShown() {
        mainPanel.setPaintGradient(true);
        return true;
    }
}
