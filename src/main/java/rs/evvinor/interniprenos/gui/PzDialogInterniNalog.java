/*
 * Edits one internal transfer order (an Interniracun) and its item lines (Artikalinterniracun),
 * moving goods from an outgoing work unit to an incoming one, each a Radnajedinica. The order
 * comes from the parent document dialog's table: in edit mode it is that table's selected entity.
 * For a new order, shouldBeShown asks for both work units, checks that their types fit, saves an
 * empty header with zero totals and inserts it into the parent table. Toolbar commands go through
 * actionPerformed. Deleting a line is done here in one transaction that lowers the order's totals
 * and, under a parameter, the allocated stock. Adding, editing, archiving and filling from sales
 * open sub-dialogs that share the same item table and order object.
 */
package rs.evvinor.interniprenos.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.indirection.IndirectList;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikalinterniracun;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.interniprenos.gui.interniNalog.Arhiviranje;
import rs.evvinor.interniprenos.gui.interniNalog.Dodavanje;
import rs.evvinor.interniprenos.gui.interniNalog.Dopuna;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Each toolbar icon's action command is matched by a string in actionPerformed, so a renamed
 * command silently falls through to the add-line dialog.
 */
public class PzDialogInterniNalog extends PzDialogInsert {

    private PzPanel pzPanelN;
    private JScrollPane jScrollPane;
    private PzToolBarIcon icnDopuna;
    private PzToolBarIcon icnProbnoListanje;
    private PzToolBarIcon icnArhiva;
    private PzToolBarIcon icnDodavanje;
    private PzToolBarIcon icnIzmena;
    private PzDoubleField vrednostUlaz;
    private JLabel jLabel2;
    private PzDoubleField vrednostIzlaz;
    private JLabel jLabel1;
    private PzPanel pzPanelC;
    private JToolBar jToolBar;
    private PzTable tableInterni;
    /**
     * The order being edited; the item table, the value fields and every sub-dialog read and
     * change this same object.
     */
    private Interniracun interninalog;
    /**
     * True when editing an order picked in the parent table; false when shouldBeShown must create
     * and save a new one first.
     */
    private boolean izmena;
    /**
     * Set only in shouldBeShown, from the outgoing work unit chosen for a new order.
     */
    private Radnajedinica izlaznaRJ;
    private PzToolBarIcon icnBrisanje;
    /**
     * Set only in shouldBeShown, from the incoming work unit chosen for a new order.
     */
    private Radnajedinica ulaznaRJ;
    /**
     * Item lines of the order, backed by the order's own line list, so rows added or removed here
     * are the order's lines.
     */
    private PzTable table;
    /**
     * Stock row of the deleted line's product in the outgoing work unit, looked up in each delete.
     */
    private Stanje stanjeIzlaz;
    private List<Artikalinterniracun> artintiracuns;
    /**
     * Set only by the four-argument constructor; finish depends on it.
     */
    private PzDialogDokumenti parent;
    private PzPanel mainPanel;
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    /**
     * Shows the number of item rows, written by refresh.
     */
    private final JLabel brDok = new JLabel();

    /**
     * This constructor does not build the components and does not set the parent dialog.
     */
    public PzDialogInterniNalog(JFrame frame) {
        super(frame);
        interninalog = new Interniracun();
    }

    /**
     * The table passed in is the parent's list of orders. In edit mode its selected entity is the
     * order to edit, so a row must be selected before this dialog is opened with izmena true.
     */
    public PzDialogInterniNalog(PzDialog parent, boolean izmena, Object selectedTable, Object extraData) {
        super(parent);
        this.parent = (PzDialogDokumenti) parent;
        tableInterni = (PzTable) selectedTable;
        if (izmena) {
            interninalog = (Interniracun) tableInterni.getSelectedEntity();
        } else {
            interninalog = new Interniracun();
        }
        this.izmena = izmena;
        // initGUI runs before refresh because refresh reads the item table that initGUI creates.
        initGUI();
        refresh();
    }

    private void refresh() {
        // The count is written through invokeLater, so it shows the row count after the current
        // event has finished changing the table.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                brDok.setText(table.getRowCount() + "");
            }
        });
    }

    @Override
    protected void initGUI() {
        try {
            // A new order gets its title in shouldBeShown once both work units are known; here
            // only an existing order, which already has them, is titled.
            if (izmena) {
                setTitle("INTERNI NALOG     Izlazna RJ: "
                        + interninalog.getIzlaznaRJ().getId().getOznRj() + "(" + interninalog.getIzlaznaRJ().getgTip() + ") " + interninalog.getIzlaznaRJ().getNaziv()
                        + "        Ulazna RJ: " + interninalog.getUlaznaRJ().getId().getOznRj() + "(" + interninalog.getUlaznaRJ().getgTip() + ") " + interninalog.getUlaznaRJ().getNaziv());
            }
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);

            {
                mainPanel = new PzPanel();
                mainPanel.setPaintGradient(true);
                GridBagLayout mainPanelLayout = new GridBagLayout();
                mainPanelLayout.columnWidths = new int[]{7};
                // Row 0 holds the toolbar, row 1 the value panel and row 2 the item table; the row
                // weight of 20 gives row 2 all the extra height when the dialog grows.
                mainPanelLayout.rowHeights = new int[]{97, 45, 7};
                mainPanelLayout.columnWeights = new double[]{0.1};
                mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 20.0};
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                mainPanel.setLayout(mainPanelLayout);
                {
                    pzPanelN = new PzPanel();
                    mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    GridBagLayout pzPanelNLayout = new GridBagLayout();
                    pzPanelNLayout.rowWeights = new double[]{0.0, 0.0, 0.1};
                    pzPanelNLayout.rowHeights = new int[]{14, 25, 7};
                    pzPanelNLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pzPanelNLayout.columnWidths = new int[]{113, 99, 20, 98, 123, 99, 324};
                    pzPanelN.setLayout(pzPanelNLayout);
                    pzPanelN.setBounds(0, 777, 1008, 22);
                    pzPanelN.setOpaque(false);
                    {
                        jLabel1 = new JLabel();
                        pzPanelN.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        jLabel1.setText("Vrednost na izlazu");
                    }
                    {
                        vrednostIzlaz = new PzDoubleField();
                        pzPanelN.add(vrednostIzlaz, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        vrednostIzlaz.setEditable(false);
                        // Both value fields are read-only and skip focus; they only show the
                        // order's totals and are set again after each action that may change them.
                        vrednostIzlaz.setVal(interninalog.getVredNaIzlazu());
                        vrednostIzlaz.setFocusable(false);
                    }
                    {
                        jLabel2 = new JLabel();
                        pzPanelN.add(jLabel2, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        jLabel2.setText("Vrednost na ulazu");
                    }
                    {
                        vrednostUlaz = new PzDoubleField();
                        pzPanelN.add(vrednostUlaz, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        vrednostUlaz.setEditable(false);
                        vrednostUlaz.setVal(interninalog.getVredNaUlazu());
                        vrednostUlaz.setFocusable(false);
                    }
                }
                {
                    pzPanelC = new PzPanel();
                    GridBagLayout pzPanelCLayout = new GridBagLayout();
                    mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pzPanelC.setLayout(pzPanelCLayout);
                    pzPanelC.setBounds(1030, 0, 8, 604);
                    pzPanelCLayout.rowWeights = new double[]{0.1};
                    pzPanelCLayout.rowHeights = new int[]{7};
                    pzPanelCLayout.columnWeights = new double[]{0.1};
                    pzPanelCLayout.columnWidths = new int[]{7};
                    pzPanelC.setOpaque(false);
                    {
                        jScrollPane = new JScrollPane();
                        pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
                        {
                            // A new order has no line list yet. An empty IndirectList gives the
                            // table a list to bind to, and rows inserted through the table then
                            // land in the order itself.
                            if (interninalog.getArtikalinterniracuns() == null) {
                                interninalog.setArtikalinterniracuns(new IndirectList());
                            }
                            table = new PzTable(interninalog.getArtikalinterniracuns(), Artikalinterniracun.class);
                            // Pressing Enter in the item table acts like the add-line icon.
                            table.setEnterAction(new AbstractAction() {

                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    icnDodavanje.doClick();
                                }
                            });
                            jScrollPane.setViewportView(table);
                        }
                    }
                }
                {
                    jToolBar = new JToolBar();
                    mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    FlowLayout toolbarLayout = new FlowLayout();
                    jToolBar.setLayout(toolbarLayout);
                    toolbarLayout.setAlignment(FlowLayout.LEFT);
                    toolbarLayout.setHgap(10);
                    jToolBar.setOpaque(false);
                    {
                        icnDodavanje = new PzToolBarIcon();
                        jToolBar.add(icnDodavanje);
                        icnDodavanje.setText("Dodavanje|stavke|(Insert)");
                        icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/product_add.png")));
                        icnDodavanje.setActionCommand("Dodavanje");
                        icnDodavanje.addActionListener(this);
                        icnDodavanje.setShortcut("insert");
                    }
                    {
                        icnIzmena = new PzToolBarIcon();
                        jToolBar.add(icnIzmena);
                        icnIzmena.setText("Izmena|stavke|(F3)");
                        icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/product_edit.png")));
                        icnIzmena.setActionCommand("Izmena");
                        icnIzmena.addActionListener(this);
                        icnIzmena.setShortcut("f3");
                    }
                    {
                        icnBrisanje = new PzToolBarIcon();
                        jToolBar.add(icnBrisanje);
                        icnBrisanje.setText("Brisanje|stavke|(Delete)");
                        icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/product_delete.png")));
                        icnBrisanje.setActionCommand("Brisanje");
                        icnBrisanje.addActionListener(this);
                        icnBrisanje.setShortcut("delete");
                    }
                    {
                        icnProbnoListanje = new PzToolBarIcon();
                        jToolBar.add(icnProbnoListanje);
                        icnProbnoListanje.setText("Probno|listanje|(F7)");
                        icnProbnoListanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/presentation_chart.png")));
                        icnProbnoListanje.setActionCommand("listanje");
                        icnProbnoListanje.addActionListener(this);
                        icnProbnoListanje.setShortcut("F7");
                    }
                    {
                        icnDopuna = new PzToolBarIcon();
                        jToolBar.add(icnDopuna);
                        icnDopuna.setText("Dopuna po|prodaji|(F10)");
                        icnDopuna.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/product_text.png")));
                        icnDopuna.setActionCommand("Dopuna");
                        icnDopuna.addActionListener(this);
                        icnDopuna.setShortcut("F10");
                    }
                    {
                        icnArhiva = new PzToolBarIcon();
                        jToolBar.add(icnArhiva);
                        icnArhiva.setText("Arhiva|i štampa|(Ctrl+W)");
                        icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/printer_preferences.png")));
                        icnArhiva.setActionCommand("Arhiviranje");
                        icnArhiva.addActionListener(this);
                        icnArhiva.setShortcut("ctrl+w");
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
            // 900 by 550 is both the starting and the minimum size, so the dialog can grow but not
            // shrink below its toolbar and value rows.
            this.setSize(900, 550);
            this.setMinimumSize(new Dimension(900, 550));
        } catch (Exception e) {
            // Any failure while building is handed to the shared handler, and the dialog may then
            // be only partly built.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A fresh entity manager serves each command and the finally block closes it, also on the
        // early returns.
        EntityManager em = PzEntityManager.getEm();
        try {
            // The defaults make a plain "Dodavanje" command, and any command not matched below,
            // open the add-line dialog in insert mode.
            boolean editMode = false;
            Class dialogClass = Dodavanje.class;
            String actionCommand = ((PzButton) e.getSource()).getActionCommand();
            if (actionCommand.equals("Brisanje")) {
                // Delete needs a selected line and a Yes answer; otherwise nothing changes and no
                // transaction is started.
                if (table.getSelectedEntity() == null) {
                    return;
                }
                int rez = PzSwingUtility.daNeDijalog(
                        SwingUtilities.getRoot(null),
                        "Da li ste sigurni?",
                        "Brisanje",
                        null,
                        false);
                if (rez != JOptionPane.YES_OPTION) {
                    return;
                }
                //Sklanjanje iz grida
                em.getTransaction().begin();
                Artikalinterniracun artintrac = (Artikalinterniracun) table.getSelectedEntity();
                // The managed copy found by id takes the new totals and the open transaction writes
                // them; the in-memory copy, which feeds the value fields, gets them after commit.
                Interniracun intrac=em.find(rs.evvinor.db.entity.Interniracun.class, interninalog.getIdDok());
                // Each line's value is its price times its quantity as a double, turned into an
                // amount by BDConverter.getIznos and subtracted from the current total. For
                // example, with izlCena 12.5 and kolicina 4 the product 50.0 is converted and
                // taken off the outgoing total; the incoming total uses ulCena the same way.
                intrac.setVredNaIzlazu(interninalog.getVredNaIzlazu().subtract((BDConverter.getIznos(artintrac.getIzlCena() * artintrac.getKolicina()))));
                intrac.setVredNaUlazu(interninalog.getVredNaUlazu().subtract((BDConverter.getIznos(artintrac.getUlCena() * artintrac.getKolicina()))));

                //uzimamo stanje za izlaznu rj
                stanjeIzlaz = em.find(
                        Stanje.class,
                        new StanjePK(artintrac.getId().getSfrProizvod(), interninalog.getIzlaznaRJ()));
                // Allocated quantity is lowered only when the INT_NAL_FORM_ALOC parameter is the
                // text "true". The stock row is managed by this entity manager, so the change is
                // written at the commit below.
                if(PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")){
                    stanjeIzlaz.setAlocKolicina(stanjeIzlaz.getAlocKolicina()-artintrac.getKolicina());
                }

                // The row is removed through the same entity manager, so its deletion joins this
                // transaction with the new totals and stock.
                table.removeSelectedEntity(false, em);
                em.getTransaction().commit();
                interninalog.setVredNaIzlazu(intrac.getVredNaIzlazu());
                interninalog.setVredNaUlazu(intrac.getVredNaUlazu());
                vrednostIzlaz.setVal(interninalog.getVredNaIzlazu());
                vrednostUlaz.setVal(interninalog.getVredNaUlazu());
                // commitRemove runs only after a successful commit; an exception before it goes to
                // the catch block, which rolls back and skips this step.
                table.commitRemove();
                refresh();
                return;
            } else if (actionCommand.equals("Izmena")) {
                // Editing needs a selected row. It reuses the add-line dialog with editMode true.
                if (table.getSelectedRow() == -1) {
                    return;
                }
                editMode = true;
                actionCommand = "Dodavanje";
                dialogClass = Dodavanje.class;
            } else if (actionCommand.equals("listanje")) {
                // No report is built for an order without lines.
                if (table.getDataSize() == 0) {
                    return;
                }
                PzReportManager.createAndShowReport(this, interninalog);
                return;
            } else if(actionCommand.equals("Arhiviranje")){
                // Archiving is refused with a notice while the order has no lines.
                if(table.getRowCount()==0){
                    JOptionPane.showMessageDialog(
                            SwingUtilities.getRoot(this),
                            "Nije uneta nijedna stavka na internom nalogu!",
                            "Obaveštenje",
                            JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                dialogClass=Arhiviranje.class;
            } else if(actionCommand.equals("Dopuna")){
                // Filling from sales is allowed only when the outgoing work unit's gTip is "V";
                // any other type gets a notice and returns.
                if(!interninalog.getIzlaznaRJ().getgTip().equals("V")){
                    JOptionPane.showMessageDialog(
                            SwingUtilities.getRoot(this),
                            "Izlazna RJ nije velikoprodaja. Dopuna nije moguća!",
                            "Obaveštenje",
                            JOptionPane.INFORMATION_MESSAGE);
                    return ;
                }
                dialogClass=Dopuna.class;
            }
            // The sub-dialog gets the item table and the order itself. Afterward the row count and
            // both totals are read again from the order, so changes the sub-dialog made show up
            // here.
            showDialog(dialogClass, editMode, table, interninalog);
            refresh();
            vrednostIzlaz.setVal(interninalog.getVredNaIzlazu());
            vrednostUlaz.setVal(interninalog.getVredNaUlazu());

        } catch (Exception e1) {
            // The transaction is active only if the failure came during a delete, so rollback is
            // attempted only then.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e1);
        } finally {
            em.close();
        }
    }

    @Override
    protected void onInsert() {
    }

    @Override
    protected void onUpdate() {
    }

    @Override
    public boolean shouldBeShown() {
        // An order being edited already exists with both work units, so no choice or save is
        // needed.
        if (izmena) {
            return true;
        }
        boolean result = false;
        // A null result means the choice was cancelled, and the dialog is then not shown.
        izlaznaRJ = PzDialogRJ.getRJ(this, new String[]{"V", "VR","VS", "T", "G",}, "Izbor izlazne radne jedinice");
        if (izlaznaRJ == null) {
            return false;
        }
        // If the incoming choice is cancelled, result stays false and nothing is saved.
        ulaznaRJ = PzDialogRJ.getRJ(this, new String[]{"EL", "EV", "ET", "ELK", "EP", "EW", "ELR",}, "Izbor ulazne radne jedinice");
        if (ulaznaRJ != null) {
            // Outgoing units are checked by gTip and incoming units by pTip. An outgoing "V" unit
            // may not send to incoming pTip "P", "W" or "T". For example, outgoing gTip "V" with
            // incoming pTip "W" shows the first notice and returns false.
            if (izlaznaRJ.getgTip().equals("V") && (ulaznaRJ.getpTip().equals("P") || ulaznaRJ.getpTip().equals("W")||ulaznaRJ.getpTip().equals("T"))) {
                JOptionPane.showMessageDialog(
                        SwingUtilities.getRoot(this),
                        "Prodavnica ulaza nije prodavnica TRGOVAČKE ROBE!",
                        "Obaveštenje",
                        JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
            // An outgoing "T" unit may send only to an incoming pTip "T". For example, outgoing
            // "T" with incoming "P" is rejected here.
            if(izlaznaRJ.getgTip().equals("T")&&!ulaznaRJ.getpTip().equals("T")){
                JOptionPane.showMessageDialog(
                        SwingUtilities.getRoot(this),
                        "Prodavnica ulaza nije KONSIGNACIONA prodavnica!",
                        "Obaveštenje",
                        JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
            result = true;
            // A new order is titled here, in the same form initGUI uses for orders being edited.
            setTitle("INTERNI NALOG     Izlazna RJ: "
                    + izlaznaRJ.getId().getOznRj() + "(" + izlaznaRJ.getgTip() + ") " + izlaznaRJ.getNaziv()
                    + "        Ulazna RJ: " + ulaznaRJ.getId().getOznRj() + "(" + ulaznaRJ.getgTip() + ") " + ulaznaRJ.getNaziv());
            EntityManager em = PzEntityManager.getEm();
            try {
                // The four-argument constructor has already made an empty order, so normally this
                // is skipped.
                if (interninalog == null) {
                    interninalog = new Interniracun();
                }
                // The new header starts not cancelled, not archived and not posted, with zero
                // discount. It also gets zero totals with two decimal places and the current date
                // as a java.sql.Date.
                interninalog.setStorno(0);
                interninalog.setArhiviran((short) 0);
                interninalog.setTip("INTERNI_NALOG");
                em.getTransaction().begin();
                interninalog.setIzlaznaRJ(izlaznaRJ);
                interninalog.setUlaznaRJ(ulaznaRJ);
                interninalog.setDatum(new Date(new java.util.Date().getTime()));
                interninalog.setProknjizen((short)0);
                interninalog.setProcRabata(0.0);
                interninalog.setVredNaIzlazu(new BigDecimal("0.00"));
                interninalog.setVredNaUlazu(new BigDecimal("0.00"));
                interninalog.setPdvIznos(new BigDecimal("0.00"));
                // The full names of both work units are copied into the header as text alongside
                // the entity links.
                interninalog.setRjIzlaz(izlaznaRJ.getPunNaziv());
                interninalog.setRjUlaz(ulaznaRJ.getPunNaziv());
                // The header is saved inside this manager's transaction, so a failure here rolls
                // it back in the catch below.
                PzDokumentManager.getInstance().snimiDokument(interninalog, true, null, em);
                em.getTransaction().commit();
                // The new order is added to the parent list only after commit; if saving fails,
                // the exception is handled here and the dialog does not open.
                tableInterni.insert(interninalog, false);
            } catch (Exception e) {
                // On failure the dialog is not shown, and the parent table does not get the order.
                result = false;
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                PzMysqlExceptionHandler.handle(this, e);
            } finally {
                em.close();
            }
        }
        // This is true only when both work units were chosen, passed the type checks and the
        // header was saved and committed.
        return result;
    }

    public void setEntity(PzEntity entity, Component component) {
    }

    @Override
    protected void setHeaderOnInsert() {
    }

    @Override
    protected void setHeaderOnUpdate() {
    }

    /**
     * The instance comes from the Boolean constructor, which builds no components and leaves every
     * field unset.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogInterniNalog(Boolean.FALSE);
    }

    public PzDialogInterniNalog(Boolean initGUI) {
    }
    public void finish(){
        // The parent document dialog finishes before this dialog is disposed. The parent exists
        // only when the four-argument constructor built this dialog.
        parent.finish();
        this.dispose();
    }
}
