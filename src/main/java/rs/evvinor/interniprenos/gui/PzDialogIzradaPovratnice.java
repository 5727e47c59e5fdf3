/*
 * A Swing dialog that builds or edits an Interniracun of type POVRATNICA, which moves items from
 * an exit work unit to an entry work unit. For a new document, shouldBeShown first asks for both
 * units, checks that they are compatible, saves the header and adds it to the calling dialog's
 * table. The constructor then builds the item table on the document's item list. Toolbar buttons
 * and their shortcuts all go through actionPerformed. Deleting an item is handled in place, inside
 * a transaction that also lowers the document totals and the allocated stock. The other buttons
 * open a sub-dialog that receives the item table and the document.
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
import rs.evvinor.db.entity.Brojacrj;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.interniprenos.gui.povratnica.Arhiviranje;
import rs.evvinor.interniprenos.gui.povratnica.Dodavanje;
import rs.evvinor.interniprenos.gui.povratnica.Dopuna;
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
 * The document is kept in povratnica, and its items are shown in table; the two value fields
 * mirror its exit and entry totals.
 */
public class PzDialogIzradaPovratnice extends PzDialogInsert {

    private PzPanel pzPanelN;
    private JScrollPane jScrollPane;
    private PzToolBarIcon icnArhiva;
    private PzToolBarIcon icnDodavanje;
    private PzToolBarIcon icnIzmena;
    private PzDoubleField vrednostUlaz;
    private JLabel jLabel2;
    private PzDoubleField vrednostIzlaz;
    private JLabel jLabel1;
    private PzPanel pzPanelC;
    private JToolBar jToolBar;
    /**
     * The calling dialog's list of documents; in edit mode its selected row supplies the document,
     * and a newly saved header is inserted into it.
     */
    private PzTable tableInterni;
    private Interniracun povratnica;
    /**
     * When true the dialog works on an existing document, so shouldBeShown skips unit selection
     * and initGUI sets the title itself.
     */
    private boolean izmena;
    /**
     * Chosen in shouldBeShown for a new document only; in edit mode this and ulaznaRJ stay null
     * and the units are read from povratnica.
     */
    private Radnajedinica izlaznaRJ;
    private PzToolBarIcon icnBrisanje;
    private Radnajedinica ulaznaRJ;
    /**
     * Item table bound to the document's item list; row count, selection and removal all go
     * through it.
     */
    private PzTable table;
    /**
     * Stock row of the deleted item's product in the exit unit, loaded during a delete.
     */
    private Stanje stanjeIzlaz;
    private List<Artikalinterniracun> artintiracuns;
    /**
     * Receives finish() before this dialog is disposed.
     */
    private PzDialogDokumentiPovratnica parent;
    private Brojacrj brojac;
    private PzPanel mainPanel;
    private PzToolBarIcon icnDopuna;
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    /**
     * Shows the number of item rows, set by refresh().
     */
    private final JLabel brDok = new JLabel();

    /**
     * Creates an empty document but builds no GUI and leaves table, tableInterni and parent null,
     * so actionPerformed and finish cannot run on an instance made this way.
     */
    public PzDialogIzradaPovratnice(JFrame frame) {
        super(frame);
        povratnica = new Interniracun();
    }

    /**
     * parent must be a PzDialogDokumentiPovratnica and table a PzTable, otherwise the casts throw
     * ClassCastException. initGUI runs before refresh because refresh reads the item table that
     * initGUI creates.
     */
    public PzDialogIzradaPovratnice(PzDialog parent, boolean izmena, Object table, Object povratnica) {
        super(parent);
        this.parent = (PzDialogDokumentiPovratnica) parent;
        tableInterni = (PzTable) table;
        if (izmena) {
            this.povratnica = (Interniracun) tableInterni.getSelectedEntity();
        } else {
            this.povratnica = new Interniracun();
        }
        this.izmena = izmena;
        initGUI();
        refresh();
    }

    /**
     * The count is read inside the queued Runnable, so it reflects the table at the time the event
     * thread runs it, not at the time of the call.
     */
    private void refresh() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                brDok.setText(table.getRowCount() + "");
            }
        });

    }

    /**
     * Builds the toolbar, the totals row and the item table from the current povratnica. Any
     * exception is only printed, so a failure can leave the dialog partly built.
     */
    protected void initGUI() {
        try {

            setPreferredSize(new Dimension(1024, 786));
            // A new document has no units yet at this point; its title is set in shouldBeShown
            // once both units are chosen.
            if (izmena) {
                this.setTitle("POVRATNICA IZ MALOPRODAJE     Izlazna RJ: " + povratnica.getIzlaznaRJ().getId().getOznRj() + "(" + povratnica.getIzlaznaRJ().getgTip() + ") " + povratnica.getIzlaznaRJ().getNaziv()
                        + "        Ulazna RJ: " + povratnica.getUlaznaRJ().getId().getOznRj() + "(" + povratnica.getUlaznaRJ().getgTip() + ") " + povratnica.getUlaznaRJ().getNaziv());
            }

            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);


            mainPanel = new PzPanel();

            mainPanel.setPaintGradient(true);

            GridBagLayout mainPanelLayout = new GridBagLayout();
            mainPanelLayout.columnWidths = new int[]{7};
            mainPanelLayout.rowHeights = new int[]{109, 7, 7};
            mainPanelLayout.columnWeights = new double[]{0.1};
            // Row 0 (toolbar) never grows, and row 2 (items), with weight 20 against 0.5, takes
            // most extra height when the dialog is resized.
            mainPanelLayout.rowWeights = new double[]{0.0, 0.5, 20.0};
            getContentPane().add(mainPanel, BorderLayout.CENTER);
            mainPanel.setLayout(mainPanelLayout);

            pzPanelN = new PzPanel();
            mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            GridBagLayout pzPanelNLayout = new GridBagLayout();
            pzPanelNLayout.rowWeights = new double[]{0.0, 0.0, 0.1};
            pzPanelNLayout.rowHeights = new int[]{10, 25, 7};
            pzPanelNLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
            pzPanelNLayout.columnWidths = new int[]{118, 160, 20, 97, 160, 99, 324};
            pzPanelN.setLayout(pzPanelNLayout);
            pzPanelN.setBounds(0, 777, 1008, 22);
            pzPanelN.setOpaque(false);

            jLabel1 = new JLabel();
            pzPanelN.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
            jLabel1.setText("Vrednost na izlazu");

            vrednostIzlaz = new PzDoubleField();
            pzPanelN.add(vrednostIzlaz, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            vrednostIzlaz.setEditable(false);
            // Shows the total held at build time; actionPerformed rewrites both fields after each
            // action.
            vrednostIzlaz.setVal(povratnica.getVredNaIzlazu());
            vrednostIzlaz.setFocusable(false);

            jLabel2 = new JLabel();
            pzPanelN.add(jLabel2, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            jLabel2.setText("Vrednost na ulazu");

            vrednostUlaz = new PzDoubleField();
            pzPanelN.add(vrednostUlaz, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
            vrednostUlaz.setEditable(false);
            vrednostUlaz.setVal(povratnica.getVredNaUlazu());
            vrednostUlaz.setFocusable(false);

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

            jScrollPane = new JScrollPane();
            pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));

            // Guarantees a non-null item list before the table is built on it, so a document
            // without items still gets an empty table.
            if (povratnica.getArtikalinterniracuns() == null) {
                povratnica.setArtikalinterniracuns(new IndirectList());
            }
            table = new PzTable(povratnica.getArtikalinterniracuns(), Artikalinterniracun.class);
            // Enter in the table behaves like the add button, so adding from the keyboard takes
            // the same path through actionPerformed.
            table.setEnterAction(new AbstractAction() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    icnDodavanje.doClick();
                }
            });
            jScrollPane.setViewportView(table);

            jToolBar = new JToolBar();
            mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            FlowLayout jToolBarLayout = new FlowLayout();
            jToolBar.setLayout(jToolBarLayout);
            jToolBarLayout.setAlignment(FlowLayout.LEFT);
            jToolBarLayout.setHgap(10);

            jToolBar.setOpaque(false);

            // Each button's action command picks the branch in actionPerformed: Dodavanje, Izmena,
            // Brisanje, Dopuna or Arhiviranje.
            icnDodavanje = new PzToolBarIcon();
            jToolBar.add(icnDodavanje);
            icnDodavanje.setText("Dodavanje|stavke|(Insert)");
            icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/product_add.png")));
            icnDodavanje.setActionCommand("Dodavanje");
            icnDodavanje.addActionListener(this);
            icnDodavanje.setShortcut("insert");

            icnIzmena = new PzToolBarIcon();
            jToolBar.add(icnIzmena);
            icnIzmena.setText("Izmena|stavke|(F3)");
            icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/product_edit.png")));
            icnIzmena.setActionCommand("Izmena");
            icnIzmena.addActionListener(this);
            icnIzmena.setShortcut("f3");

            icnBrisanje = new PzToolBarIcon();
            jToolBar.add(icnBrisanje);
            icnBrisanje.setText("Brisanje|stavke|(Delete)");
            icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/product_delete.png")));
            icnBrisanje.setActionCommand("Brisanje");
            icnBrisanje.addActionListener(this);
            icnBrisanje.setShortcut("delete");

            icnDopuna = new PzToolBarIcon();
            jToolBar.add(icnDopuna);
            icnDopuna.setText("Dopuna po|prodaji|(F10)");
            icnDopuna.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/product_text.png")));
            icnDopuna.setActionCommand("Dopuna");
            icnDopuna.addActionListener(this);
            icnDopuna.setShortcut("F10");

            icnArhiva = new PzToolBarIcon();
            jToolBar.add(icnArhiva);
            icnArhiva.setText("Arhiva|i \u0161tampa|(Ctrl+W)");
            icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/printer_preferences.png")));
            icnArhiva.setActionCommand("Arhiviranje");
            icnArhiva.addActionListener(this);
            icnArhiva.setShortcut("ctrl+w");

            statusBar = new PzStatusBar();
            getContentPane().add(statusBar, BorderLayout.SOUTH);
            statusBar.add(jlStatusBar);
            jlStatusBar.setText("  Broj stavki");
            statusBar.add(brDok);
            brDok.setFocusable(false);
            brDok.setOpaque(false);

            // These calls come after setPreferredSize, so the dialog starts at 900 by 550 and
            // cannot be shrunk below that.
            setSize(900, 550);
            setMinimumSize(new Dimension(900, 550));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // A fresh EntityManager per button press; the finally block closes it on every path,
        // including the early returns.
        EntityManager em = PzEntityManager.getEm();
        // The totals as they were, put back when a delete fails.
        BigDecimal vredNaIzlazu = povratnica.getVredNaIzlazu();
        BigDecimal vredNaUlazu = povratnica.getVredNaUlazu();

        try {
            boolean izmenaFlag = false;
            Object tableArg = null;
            Object povratnicaArg = null;

            // Dodavanje is the default, so the add command needs no branch of its own and reaches
            // showDialog with izmenaFlag false.
            Class actionClass = Dodavanje.class;
            // Every source must be a PzButton, or the cast throws and the catch block handles the
            // error.
            String actionCommand = ((PzButton) e.getSource()).getActionCommand();

            if (actionCommand.equals("Brisanje")) {
                // With no row selected, or if the user does not confirm, nothing is changed.
                if (table.getSelectedEntity() == null) {
                    return;
                }
                int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Da li ste sigurni?", "Brisanje", null, false);
                if (rez != JOptionPane.YES_OPTION) {
                    return;
                }
                em.getTransaction().begin();
                Artikalinterniracun artintrac = (Artikalinterniracun) table.getSelectedEntity();
                // Both totals go down by price times quantity of the removed item. For example,
                // izlCena 12.5 and kolicina 4 take 50.00 off the exit value. The in-memory
                // document is changed before the database copy; a failure puts the old totals
                // back.
                povratnica.setVredNaIzlazu(povratnica.getVredNaIzlazu().subtract(BDConverter.getIznos(artintrac.getIzlCena() * artintrac.getKolicina())));
                povratnica.setVredNaUlazu(povratnica.getVredNaUlazu().subtract(BDConverter.getIznos(artintrac.getUlCena() * artintrac.getKolicina())));
                // The managed copy is found by id and given the new totals so that the commit
                // writes them.
                Interniracun intrac = em.find(Interniracun.class, povratnica.getIdDok());
                intrac.setVredNaIzlazu(povratnica.getVredNaIzlazu());
                intrac.setVredNaUlazu(povratnica.getVredNaUlazu());
                // Stock is keyed by product and exit unit. The allocated quantity drops only when
                // the parameter equals "true"; for example, allocated 10 with kolicina 4 leaves 6.
                stanjeIzlaz = em.find(Stanje.class, new StanjePK(artintrac.getId().getSfrProizvod(), povratnica.getIzlaznaRJ()));
                if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")) {
                    stanjeIzlaz.setAlocKolicina(stanjeIzlaz.getAlocKolicina() - artintrac.getKolicina());
                }
                vrednostIzlaz.setVal(povratnica.getVredNaIzlazu());
                vrednostUlaz.setVal(povratnica.getVredNaUlazu());
                // The row is removed through em inside the open transaction, and commitRemove is
                // called only after the commit succeeds, so a failed commit leaves the row on
                // screen.
                table.removeSelectedEntity(false, em);
                em.getTransaction().commit();
                table.commitRemove();
                refresh();
                return;
            } else if (actionCommand.equals("Izmena")) {
                izmenaFlag = true;
                actionCommand = "Dodavanje";
                actionClass = Dodavanje.class;
            } else if (actionCommand.equals("Arhiviranje")) {
                // Archiving needs at least one item; an empty table only shows a notice.
                if (table.getRowCount() == 0) {
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(this),
                            "Nije uneta nijadna stavka na povratnici.", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                actionClass = Arhiviranje.class;
            } else if (actionCommand.equals("Dopuna")) {
                // Completion is offered only when the entry unit's gTip is "V"; any other type
                // shows a notice and stops.
                if (!povratnica.getUlaznaRJ().getgTip().equals("V")) {
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(this),
                            "Ulazna RJ nije velikoprodaja. Dopuna nije moguća!", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                actionClass = Dopuna.class;
            }
            tableArg = table;
            povratnicaArg = povratnica;
            // After showDialog returns, the item count and both total fields are refreshed from
            // the table and the document.
            showDialog(actionClass, izmenaFlag, tableArg, povratnicaArg);
            refresh();
            vrednostIzlaz.setVal(povratnica.getVredNaIzlazu());
            vrednostUlaz.setVal(povratnica.getVredNaUlazu());
        } catch (Exception e1) {
            // A transaction is active only if the delete branch had begun one, so the rollback
            // runs only for a delete.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            // Puts back the totals captured before the try, both in the document and in the two
            // fields.
            povratnica.setVredNaIzlazu(vredNaIzlazu);
            povratnica.setVredNaUlazu(vredNaUlazu);
            vrednostIzlaz.setVal(vredNaIzlazu);
            vrednostUlaz.setVal(vredNaUlazu);
            PzMysqlExceptionHandler.handle(this, e1);
        } finally {
            em.close();
        }

    }

    /**
     * No insert or update work is done here; the header is saved in shouldBeShown.
     */
    @Override
    protected void onInsert() {
    }

    @Override
    protected void onUpdate() {
    }

    /**
     * Returns whether the dialog should open. A new document requires both unit choices, a
     * compatible pair and a successful save of the header.
     */
    @Override
    public boolean shouldBeShown() {
        if (izmena) {
            return true;
        }
        boolean result = false;
        // Only units of the listed types are offered; cancelling returns null and the dialog is
        // not shown.
        izlaznaRJ = PzDialogRJ.getRJ(this, new String[]{"EL", "EV", "ET", "ELK", "EP", "EW", "ELR"}, "Izbor izlazne radne jedinice");
        if (izlaznaRJ == null) {
            return false;
        }

        ulaznaRJ = PzDialogRJ.getRJ(this, new String[]{"V", "VR", "VS", "T", "G"}, "Izbor ulazne radne jedinice");
        if (ulaznaRJ == null) {
            return false;
        }
        // The exit unit's pTip decides the required entry gTip: V or L need V, P or W need G, and
        // T needs T. For example, pTip "P" with an entry gTip of "V" is rejected. Any other pTip
        // is accepted with any entry unit.
        if ((izlaznaRJ.getpTip().equals("V") || izlaznaRJ.getpTip().equals("L")) && !ulaznaRJ.getgTip().equals("V")) {
            JOptionPane.showMessageDialog(SwingUtilities.getRoot(this),
                    "Magacin ulaza nije magacin TRGOVACKE ROBE", "Obavestenje", JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else if ((izlaznaRJ.getpTip().equals("P") || izlaznaRJ.getpTip().equals("W")) && !ulaznaRJ.getgTip().equals("G")) {
            JOptionPane.showMessageDialog(SwingUtilities.getRoot(this),
                    "Magacin ulaza nije magacin GOTOVIH PROIZVODA", "Obavestenje", JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else if (izlaznaRJ.getpTip().equals("T") && !ulaznaRJ.getgTip().equals("T")) {
            JOptionPane.showMessageDialog(SwingUtilities.getRoot(this),
                    "Magain ulaza nije KONSIGNACIJA TUDJE ROBE", "Obavestenje", JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else {
            result = true;
            this.setTitle("POVRATNICA IZ MALOPRODAJE     Izlazna RJ: " + izlaznaRJ.getId().getOznRj() + "(" + izlaznaRJ.getgTip() + ") " + izlaznaRJ.getNaziv()
                    + "        Ulazna RJ: " + ulaznaRJ.getId().getOznRj() + "(" + ulaznaRJ.getgTip() + ") " + ulaznaRJ.getNaziv());
            // The header is saved immediately with zero totals and today's date, then inserted
            // into the parent table. If saving fails the error is handled and result becomes
            // false, so the dialog does not open.
            EntityManager em = PzEntityManager.getEm();
            try {
                // Covers a null document, since the totals and flags below are written into it
                // before saving.
                if (povratnica == null) {
                    povratnica = new Interniracun();
                }
                povratnica.setStorno(0);
                povratnica.setArhiviran((short) 0);
                povratnica.setTip("POVRATNICA");

                em.getTransaction().begin();
                povratnica.setIzlaznaRJ(izlaznaRJ);
                povratnica.setUlaznaRJ(ulaznaRJ);
                povratnica.setDatum(new Date(new java.util.Date().getTime()));
                povratnica.setProknjizen((short) 0);
                povratnica.setProcRabata(0.);
                povratnica.setVredNaIzlazu(new BigDecimal("0.00"));
                povratnica.setVredNaUlazu(new BigDecimal("0.00"));
                povratnica.setPdvIznos(new BigDecimal("0.00"));
                povratnica.setRjIzlaz(izlaznaRJ.getPunNaziv());
                povratnica.setRjUlaz(ulaznaRJ.getPunNaziv());
                PzDokumentManager.getInstance().snimiDokument(povratnica, true, null, em);
                em.getTransaction().commit();
                // Inserted into the calling table only after the commit, so a failed save never
                // appears there.
                tableInterni.insert(povratnica, false);
            } catch (Exception e) {

                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
              PzMysqlExceptionHandler.handle(this, e);
              result = false;
            } finally {
                em.close();
            }
        }
        return result;
    }

    @Override
    protected void setHeaderOnInsert() {
    }

    @Override
    protected void setHeaderOnUpdate() {
    }

    @Override
    public void setEntity(PzEntity entity, Component component) {
    }

    /**
     * Uses the Boolean constructor, which builds no GUI and sets no fields.
     */
    public static Object getGUIBuilderInstance() {

        return new PzDialogIzradaPovratnice(Boolean.FALSE);
    }

    /**
     * Does nothing beyond the superclass constructor: no document, no table and no GUI.
     */
    public PzDialogIzradaPovratnice(Boolean initGUI) {
    }

    @Override
    public void finish() {
        parent.finish();
        dispose();
    }
}
