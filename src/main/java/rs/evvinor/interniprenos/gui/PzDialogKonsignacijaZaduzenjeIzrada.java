/*
 * Swing dialog that builds or edits an internal document of type ZADUZENJE_NASE_KONSIGNACIJE, a
 * header that moves goods from an output RJ to an input RJ, together with its item lines shown in
 * a table. For a new document, shouldBeShown asks for both RJs, checks the pair and saves the
 * header before any item exists. When editing, the document is the row selected in the caller's
 * document table. Toolbar buttons all go through actionPerformed: delete is handled right here in
 * its own transaction, while add, edit and archive open Dodavanje or Arhiviranje with the item
 * table and the document. After each action the status-bar item count and the two read-only totals
 * are read again from the document.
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
import rs.evvinor.interniprenos.gui.konsignacijaZaduzenje.Arhiviranje;
import rs.evvinor.interniprenos.gui.konsignacijaZaduzenje.Dodavanje;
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

/**
 * Dialog za izradu zaduženja naše konsignacije.
 */
public class PzDialogKonsignacijaZaduzenjeIzrada extends PzDialogInsert {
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
    private PzTable tableInterni;
    /**
     * The document being built or edited. The table below is built over its item list, and the
     * delete branch and the sub-dialogs change its totals in place.
     */
    private Interniracun konsignacijaZaduzenje;
    private boolean izmena; // izmena je true ako se dokument edituje
    private Radnajedinica izlaznaRJ;
    private PzToolBarIcon icnBrisanje;
    private Radnajedinica ulaznaRJ;
    private PzTable table;
    /**
     * Stock row of the deleted item's product in the output RJ, looked up fresh on every delete.
     */
    private Stanje stanjeIzlaz;
    private List<Artikalinterniracun> artintiracuns;
    /**
     * Document-list dialog that opened this one; finish delegates to it before closing.
     */
    private PzDialogDokumentiKonsignacijaZaduzenje parent;
    private Brojacrj brojac;
    private PzPanel mainPanel;
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    /**
     * Shows the current number of item rows; refresh writes the table's row count here.
     */
    private final JLabel brDok = new JLabel();

    /**
     * Only creates an empty document; this constructor itself calls neither initGUI nor refresh,
     * so the table and fields remain unset by it.
     */
    public PzDialogKonsignacijaZaduzenjeIzrada(JFrame frame) {
        super(frame);
        this.konsignacijaZaduzenje=new Interniracun();
    }

    /**
     * The casts require parent to be a PzDialogDokumentiKonsignacijaZaduzenje and data1 to be the
     * PzTable of documents, otherwise a ClassCastException is thrown here.
     */
    public PzDialogKonsignacijaZaduzenjeIzrada(PzDialog parent, boolean izmena,
            Object data1, Object data2) {
        super(parent);
        this.parent=(PzDialogDokumentiKonsignacijaZaduzenje) parent;
        this.tableInterni=(PzTable) data1;
        // The document and izmena must be set before initGUI, because initGUI reads both to build
        // the title and fill the value fields.
        if (izmena)
          this.konsignacijaZaduzenje=(Interniracun) tableInterni.getSelectedEntity();
        else
          this.konsignacijaZaduzenje=new Interniracun();
        this.izmena=izmena;
        initGUI();
        refresh();
    }
    /**
     * Posts the update to the event thread, so the label reads the row count after the pending
     * table changes; with three items the label shows "3".
     */
    private void refresh(){
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                brDok.setText(table.getRowCount()+"");
            }
        });
    }
    /**
     * Builds the layout: row 0 holds the toolbar, row 1 the two totals, and row 2 the item table,
     * which is the only row with weight and so takes any extra height.
     */
    protected void initGUI() {
        try {
            // Only an edited document already has both RJs here; for a new one shouldBeShown sets
            // the same title after the RJs are picked.
            if (izmena)
                setTitle("ZADUŽENJE     Izlazna RJ: "+konsignacijaZaduzenje.getIzlaznaRJ().getId().getOznRj()+
                        "("+konsignacijaZaduzenje.getIzlaznaRJ().getgTip()+") "+konsignacijaZaduzenje.getIzlaznaRJ().getNaziv()+
                        "        Ulazna RJ: "+konsignacijaZaduzenje.getUlaznaRJ().getId().getOznRj()+
                        "("+konsignacijaZaduzenje.getUlaznaRJ().getgTip()+") "+konsignacijaZaduzenje.getUlaznaRJ().getNaziv());
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            {
                mainPanel = new PzPanel();
                mainPanel.setPaintGradient(true);
                GridBagLayout mainPanelLayout = new GridBagLayout();
                mainPanelLayout.columnWidths = new int[] {7, 7};
                mainPanelLayout.rowHeights = new int[] {60, 63, 7};
                mainPanelLayout.columnWeights = new double[] {0.0, 0.1};
                mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.1};
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                mainPanel.setLayout(mainPanelLayout);
                {
                    pzPanelN = new PzPanel();
                    mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0,
                            0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    GridBagLayout pzPanelNLayout = new GridBagLayout();
                    pzPanelNLayout.rowWeights = new double[] {0.0, 0.0, 0.1};
                    pzPanelNLayout.rowHeights = new int[] {8, 25, 7};
                    pzPanelNLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pzPanelNLayout.columnWidths = new int[] {117, 150, 26, 96, 150, 99, 124};
                    pzPanelN.setLayout(pzPanelNLayout);
                    pzPanelN.setOpaque(false);
                    {
                        jLabel1 = new JLabel();
                        pzPanelN.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                new Insets(0, 10, 0, 0), 0, 0));
                        jLabel1.setText("Vrednost na izlazu");
                    }
                    {
                        vrednostIzlaz = new PzDoubleField();
                        pzPanelN.add(vrednostIzlaz, new GridBagConstraints(1, 1, 1, 1, 0.0,
                                0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        vrednostIzlaz.setEditable(false);
                        // The totals are copied into the fields only once here; actionPerformed
                        // sets them again after every change.
                        vrednostIzlaz.setVal(konsignacijaZaduzenje.getVredNaIzlazu());
                        vrednostIzlaz.setFocusable(false);
                    }
                    {
                        jLabel2 = new JLabel();
                        pzPanelN.add(jLabel2, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        jLabel2.setText("Vrednost na ulazu");
                    }
                    {
                        vrednostUlaz = new PzDoubleField();
                        pzPanelN.add(vrednostUlaz, new GridBagConstraints(4, 1, 1, 1, 0.0,
                                0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        vrednostUlaz.setEditable(false);
                        vrednostUlaz.setVal(konsignacijaZaduzenje.getVredNaUlazu());
                        vrednostUlaz.setFocusable(false);
                    }
                }
                {
                    pzPanelC = new PzPanel();
                    GridBagLayout pzPanelCLayout = new GridBagLayout();
                    mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pzPanelC.setLayout(pzPanelCLayout);
                    pzPanelC.setBounds(1030, 0, 8, 604);
                    pzPanelCLayout.rowWeights = new double[] {0.1};
                    pzPanelCLayout.rowHeights = new int[] {7};
                    pzPanelCLayout.columnWeights = new double[] {0.1};
                    pzPanelCLayout.columnWidths = new int[] {7};
                    pzPanelC.setOpaque(false);
                    {
                        jScrollPane = new JScrollPane();
                        pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0,
                                GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
                        // A document with no item list gets an empty one, so the table always has
                        // a list to show and new items land in the document's own list.
                        if (konsignacijaZaduzenje.getArtikalinterniracuns() == null)
                          konsignacijaZaduzenje.setArtikalinterniracuns(new IndirectList());
                        table=new PzTable(konsignacijaZaduzenje.getArtikalinterniracuns(), Artikalinterniracun.class);
                        // Enter in the table acts like pressing the add button; icnDodavanje is
                        // created further down, but it is only read when Enter is pressed.
                        table.setEnterAction(new AbstractAction() {

                            @Override
                            public void actionPerformed(ActionEvent e) {
                              icnDodavanje.doClick();
                                
                            }
                        });
                        jScrollPane.setViewportView(table);
                    }
                }
                {
                    jToolBar = new JToolBar();
                    mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER,
                            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    FlowLayout jToolBarLayout = new FlowLayout();
                    jToolBar.setLayout(jToolBarLayout);
                    jToolBarLayout.setAlignment(FlowLayout.LEFT);
                    jToolBarLayout.setHgap(10);
                    jToolBar.setOpaque(false);
                    {
                        icnDodavanje = new PzToolBarIcon();
                        jToolBar.add(icnDodavanje);
                        icnDodavanje.setText("Dodavanje|stavke|(Insert)");
                        icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                "rs/evvinor/interniprenos/resource/img/product_add.png")));
                        // The action commands set on the four buttons must match the strings
                        // compared in actionPerformed, which is how a click is routed.
                        icnDodavanje.setActionCommand("Dodavanje");
                        icnDodavanje.addActionListener(this);
                        icnDodavanje.setShortcut("insert");
                    }
                    {
                        icnIzmena = new PzToolBarIcon();
                        jToolBar.add(icnIzmena);
                        icnIzmena.setText("Izmena|stavke|(F3)");
                        icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                "rs/evvinor/interniprenos/resource/img/product_edit.png")));
                        icnIzmena.setActionCommand("Izmena");
                        icnIzmena.addActionListener(this);
                        icnIzmena.setShortcut("f3");
                    }
                    {
                        icnBrisanje = new PzToolBarIcon();
                        jToolBar.add(icnBrisanje);
                        icnBrisanje.setText("Brisanje|stavke|(Delete)");
                        icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                "rs/evvinor/interniprenos/resource/img/product_delete.png")));
                        icnBrisanje.setActionCommand("Brisanje");
                        icnBrisanje.addActionListener(this);
                        icnBrisanje.setShortcut("delete");
                    }
                    {
                        icnArhiva = new PzToolBarIcon();
                        jToolBar.add(icnArhiva);
                        icnArhiva.setText("Arhiva|i štampa|(Ctrl+W)");
                        icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                "rs/evvinor/interniprenos/resource/img/printer_preferences.png")));
                        icnArhiva.setActionCommand("Arhiviranje");
                        icnArhiva.addActionListener(this);
                        icnArhiva.setShortcut("ctrl+w");
                    }
                }
                statusBar = new PzStatusBar();
                getContentPane().add(statusBar, BorderLayout.SOUTH);
                statusBar.add(jlStatusBar);
                jlStatusBar.setText("  Broj stavki");
                statusBar.add(brDok);
                brDok.setFocusable(false);
                brDok.setOpaque(false);
            }
            // The minimum size equals the starting size, so the dialog can grow but never get
            // smaller than 900 by 550.
            this.setSize(900, 550);
            this.setMinimumSize(new Dimension(900, 550));
        } catch (Exception e) {
            // Any failure while building is passed to the handler, so the dialog may remain partly
            // built.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A new EntityManager is taken for each click and is closed in the finally block on every
        // path, including the early returns.
        EntityManager em = PzEntityManager.getEm();
        // The totals before a delete, put back and shown again when it fails.
        BigDecimal[] vrednosti = {konsignacijaZaduzenje.getVredNaIzlazu(), konsignacijaZaduzenje.getVredNaUlazu(),
                konsignacijaZaduzenje.getCvProdajnaUkupno()};
        try {
            boolean izmena = false;
            Object data1 = null;
            Object data2 = null;
            Class action = Dodavanje.class;
            // The cast assumes every event comes from a PzButton; the command string chooses the
            // branch, and add is the default action.
            String actionCommand = ((PzButton) e.getSource()).getActionCommand();

            // Delete needs a selected row and a yes in the confirm dialog; only then does the
            // transaction begin.
            if (actionCommand.equals("Brisanje")) {
                if (table.getSelectedEntity() == null) {
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(this),
                            "Niste odabrali stavku za brisanje.",
                            "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                boolean result = (JOptionPane.showConfirmDialog(this,
                        "Da li ste sigurni?", "Brisanje",
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
                if (!result) {
                    return;
                }
                em.getTransaction().begin();
                Artikalinterniracun artintrac=(Artikalinterniracun) table.getSelectedEntity();
                // Each total loses the line's share: for example, an output price of 12.5 times a
                // quantity of 4 gives 50, converted by BDConverter.getIznos and subtracted from
                // the output value. The input value and the sales total are reduced the same way.
                konsignacijaZaduzenje.setVredNaIzlazu(konsignacijaZaduzenje.getVredNaIzlazu()
                        .subtract(BDConverter.getIznos(artintrac.getIzlCena()*artintrac.getKolicina())));
                konsignacijaZaduzenje.setVredNaUlazu(konsignacijaZaduzenje.getVredNaUlazu()
                        .subtract(BDConverter.getIznos(artintrac.getUlCena()*artintrac.getKolicina())));
                konsignacijaZaduzenje.setCvProdajnaUkupno(konsignacijaZaduzenje.getCvProdajnaUkupno()
                        .subtract(BDConverter.getIznos(artintrac.getKolicina()*artintrac.getCvProdajnaIznos())));
                // The header is loaded again in this EntityManager so the new totals are written
                // in this transaction; it needs getIdDok to be set, which is the case after
                // shouldBeShown has saved the header or when editing.
                Interniracun intrac=em.find(Interniracun.class, konsignacijaZaduzenje.getIdDok());
                intrac.setVredNaIzlazu(konsignacijaZaduzenje.getVredNaIzlazu());
                intrac.setVredNaUlazu(konsignacijaZaduzenje.getVredNaUlazu());
                intrac.setCvProdajnaUkupno(konsignacijaZaduzenje.getCvProdajnaUkupno());
                // The stock row is keyed by the product code and the output RJ; its allocated
                // quantity is reduced only when the parameter INT_NAL_FORM_ALOC equals "true".
                stanjeIzlaz=em.find(Stanje.class,new StanjePK(artintrac.getId().getSfrProizvod(),konsignacijaZaduzenje.getIzlaznaRJ()));
                if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true"))
                  stanjeIzlaz.setAlocKolicina(stanjeIzlaz.getAlocKolicina()-artintrac.getKolicina());
                vrednostIzlaz.setVal(konsignacijaZaduzenje.getVredNaIzlazu());
                vrednostUlaz.setVal(konsignacijaZaduzenje.getVredNaUlazu());
                // The row is removed through the same EntityManager inside the transaction.
                // commitRemove runs only after the commit returns, so when the commit throws it is
                // skipped and the catch restores the totals.
                table.removeSelectedEntity(false,em);
                em.getTransaction().commit();
                table.commitRemove();
                refresh();
                // Delete returns here, so it never reaches showDialog below.
                return;
            } else if (actionCommand.equals("Izmena")) {
                // Edit reuses the Dodavanje dialog and only passes izmena as true.
                izmena = true;
                actionCommand = "Dodavanje";
                action = Dodavanje.class;
            } else if (actionCommand.equals("Arhiviranje")){
                // Archiving needs at least one item row; with an empty table only a notice is
                // shown.
                if (table.getRowCount() == 0){
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(this),
                                                  "Nije uneta nijedna stavka na zaduženju.",
                                                  "Obaveštenje",
                                                  JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                action = Arhiviranje.class;
            }
            // Add, edit and archive all get the item table and the document; the sub-dialog may
            // change both, so the count and the totals are read again once showDialog returns.
            data1 = table;
            data2 = konsignacijaZaduzenje;
            showDialog(action, izmena, data1, data2);
            refresh();
            vrednostIzlaz.setVal(konsignacijaZaduzenje.getVredNaIzlazu());
            vrednostUlaz.setVal(konsignacijaZaduzenje.getVredNaUlazu());
        } catch (Exception ex) {
            // A failed delete is rolled back, and the totals are reset from the snapshot taken
            // before the try: if the output value was 100 and a line of 50 was being removed, it
            // goes back to 100 in the document and in the field.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            konsignacijaZaduzenje.setVredNaIzlazu(vrednosti[0]);
            konsignacijaZaduzenje.setVredNaUlazu(vrednosti[1]);
            konsignacijaZaduzenje.setCvProdajnaUkupno(vrednosti[2]);
            vrednostIzlaz.setVal(vrednosti[0]);
            vrednostUlaz.setVal(vrednosti[1]);
            PzMysqlExceptionHandler.handle(this, ex);
        } finally {
            em.close();
        }
    }

    protected void onInsert() {
    }

    protected void onUpdate() {
    }

    /**
     * Decides whether the dialog opens. Documents being edited always open. For a new one the user
     * picks the output RJ, then the input RJ, and the pair is checked. If it is valid the header
     * is saved at once, so items can be attached to an existing document. It returns false on
     * cancel, on an invalid pair, when the first dialog is closed, or when the header is not saved.
     */
    public boolean shouldBeShown() {
        // An edited document already has its RJs and header, so no choice is asked for.
        if (izmena)
          return true;
        boolean result=false;
         // The output RJ may only be of type V, VR, VS or G and the input RJ only K or N. Closing
         // the second chooser leaves result false, so the method returns false without a message.
         izlaznaRJ=PzDialogRJ.getRJ(this, new String[]{"V","VR","VS","G"});
         if (izlaznaRJ==null)
           return false;
         ulaznaRJ=PzDialogRJ.getRJ(this, new String[]{"K","N"});
         if (ulaznaRJ!=null){
           // Same warehouse means the same branch code and the same RJ code.
           if (izlaznaRJ.getId().getOznOgranak().equals(ulaznaRJ.getId().getOznOgranak())&&
                   izlaznaRJ.getId().getOznRj().equals(ulaznaRJ.getId().getOznRj())){
             JOptionPane.showMessageDialog(SwingUtilities.getRoot(this),
                       "Izabrali ste isti magacin i za ulazni i za izlazni",
                       "Obaveštenje",
                       JOptionPane.INFORMATION_MESSAGE);
               return false;
           }
           // Type V may only go to K, and G only to N. VR and VS units have gTip V, so they are
           // held to K as well.
           if (izlaznaRJ.getgTip().equals("V")&&!ulaznaRJ.getgTip().equals("K")){
             JOptionPane.showMessageDialog(SwingUtilities.getRoot(this),
                       "Ulazni magacin NIJE konsignacija trgovačke robe",
                       "Obaveštenje",
                       JOptionPane.INFORMATION_MESSAGE);
               return false;
           }
           if (izlaznaRJ.getgTip().equals("G")&&!ulaznaRJ.getgTip().equals("N")){
             JOptionPane.showMessageDialog(SwingUtilities.getRoot(this),
                       "Ulazni magacin NIJE konsignacija sopstvenih proizvoda",
                       "Obaveštenje",
                       JOptionPane.INFORMATION_MESSAGE);
               return false;
           }
           // result becomes true before the save. If snimiDokument or the commit throws, the error
           // is shown and the dialog does not open.
           result=true;
           setTitle("ZADUŽENJE     Izlazna RJ: "+izlaznaRJ.getId().getOznRj()+
                   "("+izlaznaRJ.getgTip()+") "+izlaznaRJ.getNaziv()+
                   "        Ulazna RJ: "+ulaznaRJ.getId().getOznRj()+
                   "("+ulaznaRJ.getgTip()+") "+ulaznaRJ.getNaziv());
           // The header is saved with its own EntityManager, separate from the ones used by
           // actionPerformed.
           EntityManager em=PzEntityManager.getEm();
           try {
               if (konsignacijaZaduzenje==null)
                 konsignacijaZaduzenje=new Interniracun();
               konsignacijaZaduzenje.setStorno(0);
               konsignacijaZaduzenje.setArhiviran((short)0);
               // The type string marks this internal document as a consignment debit.
               konsignacijaZaduzenje.setTip("ZADUZENJE_NASE_KONSIGNACIJE");
               em.getTransaction().begin();
               konsignacijaZaduzenje.setIzlaznaRJ(izlaznaRJ);
               konsignacijaZaduzenje.setUlaznaRJ(ulaznaRJ);
               // The date is today's date, built as a java.sql.Date from the current time in
               // milliseconds.
               konsignacijaZaduzenje.setDatum(new Date(new java.util.Date().getTime()));
               konsignacijaZaduzenje.setProknjizen((short)0);
               konsignacijaZaduzenje.setProcRabata(0d);
               // Every total starts at 0.00; the delete branch later subtracts from these values,
               // so they must not be null.
               konsignacijaZaduzenje.setVredNaIzlazu(new BigDecimal("0.00"));
               konsignacijaZaduzenje.setVredNaUlazu(new BigDecimal("0.00"));
               konsignacijaZaduzenje.setPdvIznos(new BigDecimal("0.00"));
               konsignacijaZaduzenje.setCvProdajnaUkupno(new BigDecimal("0.00"));
               konsignacijaZaduzenje.setRjIzlaz(izlaznaRJ.getPunNaziv());
               konsignacijaZaduzenje.setRjUlaz(ulaznaRJ.getPunNaziv());
               // The header is saved in the open transaction and committed right after, so an id
               // exists before any item is added.
               PzDokumentManager.getInstance().snimiDokument(konsignacijaZaduzenje, true, null,em);
               em.getTransaction().commit();
               // The new document is added to the caller's list only after the commit has
               // succeeded, so a failed save leaves that list unchanged.
               tableInterni.insert(konsignacijaZaduzenje, false);
               } catch (Exception e) {
               if (em.getTransaction().isActive()){
                 em.getTransaction().rollback();
               }
               result=false;
               PzMysqlExceptionHandler.handle(this, e);
           } finally {
               em.close();
           }
         }
        return result;
    }

  public void setEntity(PzEntity entity, Component component) {
  }

  protected void setHeaderOnInsert() {
    
  }

  protected void setHeaderOnUpdate() {
    
  }
  /**
   * Returns an instance from the Boolean constructor, which runs no setup of its own, so no
   * component and no document is created.
   */
  public static Object getGUIBuilderInstance() {
    return new PzDialogKonsignacijaZaduzenjeIzrada(Boolean.FALSE);
  }

  /**
   * Pomocni prazni konstruktor za GUI Builder
   *
   * @param initGUI
   *            (uvek false)
   */
  public PzDialogKonsignacijaZaduzenjeIzrada(Boolean initGUI) {
  }

    /**
     * The parent dialog's finish runs first, and this dialog is disposed only after it returns.
     */
    public void finish() {
        parent.finish();
        this.dispose();
    }
}
