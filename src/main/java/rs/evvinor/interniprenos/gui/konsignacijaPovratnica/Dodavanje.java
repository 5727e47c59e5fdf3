/*
 * Runs a dialog that adds a line to an Interniracun document, or edits the selected line, moving a
 * quantity of one article from the document's outgoing unit (izlazna RJ) to its incoming unit
 * (ulazna RJ). The user picks an article code. The code field's verifier then loads stock (Stanje)
 * for both units into read-only quantity and price fields and proposes an incoming price. The user
 * types the quantity to transfer and, when the field is enabled, the incoming price. On OK,
 * actionPerformed runs the insert or update branch, chosen by the action command that onInsert or
 * onUpdate set. That branch recomputes the line's prices and adjusts the document's three totals;
 * when the INT_NAL_FORM_ALOC parameter is "true" it also adjusts the outgoing stock's allocated
 * quantity, and it saves stock and line in one transaction. An update corrects totals and
 * allocation by the difference from values onUpdate records, and a failed save rolls back and
 * restores the table row and the totals.
 */
package rs.evvinor.interniprenos.gui.konsignacijaPovratnica;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalinterniracun;
import rs.evvinor.db.entity.ArtikalinterniracunPK;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.sifarnici.gui.PzArtikliBrowser;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.event.PzStanjeartikalChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzMathUtility;

public class Dodavanje
        extends PzDialogInsert {

    private PzPanel mainPanel;
    private PzPanel pnlNorth;
    private PzDoubleField kolicinaZaPrenos;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel nazivRobe;
    private JLabel radnaJedinica2;
    private PzTextField sifraArtikla;
    private JLabel jLabel7;
    private PzButton btnOk;
    private JLabel radnaJedinica1;
    private PzDoubleField cena2;
    private PzDoubleField cena1;
    private PzDoubleField kolicina1;
    private PzDoubleField kolicina2;
    private JLabel jLabel6;
    private JLabel jLabel1;
    private PzDoubleField cenaUlazna;
    private PzPanel pnlButtons;
    private PzPanel pnlSouth;
    private PzPanelHeader header;
    /**
     * The document being worked on, taken from data2 in the second constructor; its two units
     * drive every stock lookup, and vrati() restores its totals after a failed save.
     */
    private Interniracun konsignacijaPovratnica;
    /**
     * The line being saved: built anew in the insert branch, or the table's selected line in edit
     * mode, which the update branch changes in place.
     */
    private Artikalinterniracun artintrac;
    private ArtikalinterniracunPK artintracpk;
    /**
     * Copy of the edited line that the edit constructor reads from the database; it is written
     * back into the table row when an update fails.
     */
    Artikalinterniracun artintracStari;
    /**
     * Stock article chosen through setEntity; the insert branch passes it to init(), so it must be
     * set before an insert is saved.
     */
    private Stanjeartikal artikal;
    /**
     * Unit of measure of the chosen article, copied onto a new line.
     */
    private String jedMere;
    private String tarGrupa;
    private double stopPDV;
    private StanjePK stanjeUlazpk;
    /**
     * Stock row of the article in the incoming unit, or null when the article has none there; the
     * save branches then use 0 for the incoming stock prices.
     */
    private Stanje stanjeUlaz;
    private StanjePK stanjeIzlazpk;
    /**
     * Stock row in the outgoing unit, read again in the verifier, the edit constructor and each
     * save, so the checks use the current quantity and allocation.
     */
    private Stanje stanjeIzlaz;
    /**
     * Quantity of the edited line before the edit, set by onUpdate and 0 otherwise; updates use it
     * so totals and allocation change only by the difference.
     */
    private double prethodnaKolicina;
    /**
     * Incoming price and CvProdajnaIznos of the edited line before the edit, used to take the
     * line's old share out of the document totals.
     */
    private double prethodnaUlCena;
    private double prethodnaCvProdajnaCena;
    private double prethodniPDV;
    /**
     * Set only by the edit constructor: 'D' when the incoming unit has a nonzero selling price and
     * nonzero stock quantity, 'N' otherwise; in insert mode it keeps its default and never equals
     * 'D'.
     */
    private char imaCenu;
    /**
     * Article master record loaded in setEntity to read its PDV rate.
     */
    private Artikal art;

    /**
     * @param frame
     */
    public Dodavanje(JFrame frame) {
        // Builds only the widgets; this form gets no document or table, and no lookup scope is set
        // on the code field.
        super(frame);
        initGUI();

    }

    /**
     * @param dialog
     * @param izmena
     * @param data1 PzTable
     * @param data2 Osnovni dokument Interniracun
     */
    public Dodavanje(PzDialog dialog, boolean izmena, Object data1, Object data2) {
        // The table holds the document's lines. The fields used below must already exist here,
        // since this constructor does not call initGUI itself.
        super(dialog, izmena, (PzTable) data1, data2);
        //data2 je Interniracun
        konsignacijaPovratnica = (Interniracun) data2;

        // Passes the outgoing unit to the code field and to its PzStanjeartikalChecker, so article
        // lookup and checking work against that unit's stock.
        sifraArtikla.setParamToPass(konsignacijaPovratnica.getIzlaznaRJ());
        sifraArtikla.setEntityChecker(new PzStanjeartikalChecker(sifraArtikla, konsignacijaPovratnica.getIzlaznaRJ()));

        // Rows 2 and 3 of the upper grid show the outgoing and the incoming unit's code beside
        // their quantity and price.
        radnaJedinica1.setText(konsignacijaPovratnica.getIzlaznaRJ().getId().getOznRj());
        radnaJedinica2.setText(konsignacijaPovratnica.getUlaznaRJ().getId().getOznRj());

        if (izmena) {//ispravka
            // In edit mode imaCenu starts as 'D' and drops to 'N' below when the incoming unit
            // lacks a usable price.
            imaCenu = 'D';
            // Both references start as the table's selected line; the try block replaces the
            // snapshot.
            artintrac = (Artikalinterniracun) getTable().getSelectedEntity();
            artintracStari = (Artikalinterniracun) getTable().getSelectedEntity();
            try {
                // The snapshot is the stored line read anew, so the edit does not change it.
                artintracStari = PzEntityManager.find(Artikalinterniracun.class, artintrac.getId());
                //ispravka na redu
                stanjeIzlaz = PzEntityManager.find(Stanje.class, new StanjePK(sifraArtikla.getVal(), konsignacijaPovratnica.getIzlaznaRJ()));

                // Shows what is free to move, stock minus allocated: 50 in stock with 8 allocated
                // shows 42. A missing outgoing stock row throws here and is reported by the
                // handler below.
                kolicina1.setVal(stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina());
                // An outgoing unit of type V kept at average purchase price (PRNC) shows that
                // price; every other unit shows its selling price.
                if (konsignacijaPovratnica.getIzlaznaRJ().getgTip().equals("V") && konsignacijaPovratnica.getIzlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                    cena1.setVal(stanjeIzlaz.getProsNabCena());
                } else {
                    cena1.setVal(stanjeIzlaz.getProdCena());
                }

                stanjeUlaz = PzEntityManager.find(Stanje.class, new StanjePK(sifraArtikla.getVal(), konsignacijaPovratnica.getUlaznaRJ()));
                if (stanjeUlaz != null) {//moglo bi da se desi da ugao u stanje za neku RJ u kojoj artikal jos nije bio
                    // The test reduces to: selling price zero or stock quantity zero. For example,
                    // a price of 120 with quantity 0 gives 'N'.
                    if ((stanjeUlaz.getProdCena() == 0) || ((stanjeUlaz.getProdCena() != 0) && (stanjeUlaz.getKolicina() == 0))) {
                        //u ulaznoj RJ nema cene ili je koli\u010Dina == 0
                        imaCenu = 'N';
                    }

                    kolicina2.setVal(stanjeUlaz.getKolicina() - stanjeUlaz.getAlocKolicina());

                    cena2.setVal(stanjeUlaz.getProdCena());
                } else {
                    // No stock row in the incoming unit also counts as having no price.
                    imaCenu = 'N';
                }
                // With a known price the incoming price field is locked, so the user cannot change
                // the incoming price during this edit.
                if (imaCenu == 'D') {
                    cenaUlazna.setEnabled(false);
                }
            } catch (Exception e1) {
                // Lookup failures are reported and the constructor still completes.
                PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(this), e1);
            }
        }
    }

    @Override
    protected void initGUI() {
        try {
            setResizable(false);

            {
                // The main panel stacks four rows: header, the upper grid of stock data, the lower
                // grid of user input, and the button row.
                mainPanel = new PzPanel();
                //for painting gradient
                mainPanel.setPaintGradient(true);
                GridBagLayout pnlMainLayout = new GridBagLayout();
                pnlMainLayout.columnWidths = new int[]{7};
                pnlMainLayout.rowHeights = new int[]{7, 10, 10, 3};
                pnlMainLayout.columnWeights = new double[]{0.1};
                // Weights 0.5, 3, 3 and 2 give the two data grids most of any extra height.
                pnlMainLayout.rowWeights = new double[]{0.5, 3, 3, 2};
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                mainPanel.setLayout(pnlMainLayout);
                {
                    header = new PzPanelHeader();
                    header.setIcon(getHeaderIcon());
                    header.setTitle(getHeaderTitle());
                    mainPanel.add(header, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    header.setOpaque(false);
                }

                {
                    // Upper grid: row 0 holds the code field and article name, row 1 the column
                    // headings, and rows 2 and 3 the outgoing and incoming unit with quantity and
                    // price.
                    pnlNorth = new PzPanel();
                    GridBagLayout pnlNorthLayout = new GridBagLayout();
                    mainPanel.add(pnlNorth, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlNorthLayout.rowWeights = new double[]{1.0, 1.0, 1.0, 1.0};
                    pnlNorthLayout.rowHeights = new int[]{7, 7, 7, 7};
                    pnlNorthLayout.columnWeights = new double[]{0.0, 0.0, 1.0};
                    pnlNorthLayout.columnWidths = new int[]{116, 203, 7};
                    pnlNorth.setLayout(pnlNorthLayout);
                    pnlNorth.setOpaque(false);

                    {
                        jLabel4 = new JLabel();
                        pnlNorth.add(jLabel4, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        jLabel4.setText("RJ");
                        jLabel4.setForeground(new java.awt.Color(0, 0, 255));
                    }
                    {
                        jLabel5 = new JLabel();
                        pnlNorth.add(jLabel5, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        jLabel5.setText("Koli\u010dina");
                        jLabel5.setForeground(new java.awt.Color(0, 0, 255));
                    }
                    {
                        jLabel6 = new JLabel();
                        pnlNorth.add(jLabel6, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        jLabel6.setText("Cena");
                        jLabel6.setForeground(new java.awt.Color(0, 0, 255));
                    }
                    {
                        // The four quantity and price fields are display-only and not focusable,
                        // so Tab skips them; only the verifier, the edit constructor and the save
                        // branches fill them.
                        kolicina1 = new PzDoubleField();
                        pnlNorth.add(kolicina1, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        kolicina1.setPreferredSize(new java.awt.Dimension(100, 24));
                        kolicina1.setEditable(false);
                        kolicina1.setFocusable(false);
                    }
                    {
                        kolicina2 = new PzDoubleField();
                        pnlNorth.add(kolicina2, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        kolicina2.setPreferredSize(new java.awt.Dimension(100, 24));
                        kolicina2.setEditable(false);
                        kolicina2.setFocusable(false);
                    }
                    {
                        cena1 = new PzDoubleField();
                        pnlNorth.add(cena1, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        cena1.setEditable(false);
                        cena1.setPreferredSize(new java.awt.Dimension(100, 24));
                        cena1.setFocusable(false);
                    }
                    {
                        cena2 = new PzDoubleField();
                        pnlNorth.add(cena2, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        cena2.setPreferredSize(new java.awt.Dimension(100, 24));
                        cena2.setEditable(false);
                        cena2.setFocusable(false);
                    }
                    {
                        radnaJedinica1 = new JLabel();
                        pnlNorth.add(radnaJedinica1, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    }
                    {
                        jLabel7 = new JLabel();
                        pnlNorth.add(jLabel7, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        jLabel7.setText("\u0160ifra artikla");
                    }
                    {
                        sifraArtikla = new PzTextField();
                        pnlNorth.add(sifraArtikla, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 60), 0, 0));
                        sifraArtikla.setPreferredSize(new java.awt.Dimension(60, 24));
                        // Makes the code field a key into Stanjeartikal, with PzArtikliBrowser as
                        // its picker.
                        sifraArtikla.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
                        // Runs as focus leaves the code field. It refuses the code on the first
                        // failed check, otherwise it fills both units' quantity and price and
                        // proposes an incoming price.
                        sifraArtikla.setCustomInputVerifier(new InputVerifier() {

                            @Override
                            public boolean verify(JComponent input) {
                                try {
                                    // A code already on the document is refused, so the same
                                    // article cannot be added twice through this field.
                                    if (konsignacijaPovratnica.artikalExists(sifraArtikla.getVal())) {
                                        PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Artikal ve\u0107 postoji na povratnici sa konsignacije");
                                        return false;
                                    } else {
                                        //artikal se trazi u IZLAZNOJ RJ
                                        stanjeIzlaz = PzEntityManager.find(Stanje.class, new StanjePK(sifraArtikla.getVal(), konsignacijaPovratnica.getIzlaznaRJ()));
                                        double pomIzlaznaCena = 0;

                                        // No stock row in the outgoing unit means nothing can be
                                        // moved from it.
                                        if (stanjeIzlaz == null) {
                                            PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Artikal do sada nije imao promet u izlaznoj RJ. Rad nemogu\u0107!");
                                            return false;
                                        } else {
                                            // Uses the negative-stock policy of the document's own
                                            // unit: with ZABRANJEN, free stock of 0 or less blocks
                                            // the pick; with any other setting the pick goes on.
                                            if (stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina() <= 0 && konsignacijaPovratnica.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")) {
                                                PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Koli\u010dina u magacinu = 0. Zabranjen odlazak u minus.");
                                                return false;
                                            } else {
                                                // From here on the outgoing price is nonzero, and
                                                // the incoming price may fall back to it below.
                                                pomIzlaznaCena = stanjeIzlaz.getProdCena();
                                                if (pomIzlaznaCena == 0) {
                                                    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "\u0160ifra NEMA FORMIRANU cenu u izlaznom magacinu.");
                                                    return false;
                                                }
                                                kolicina1.setVal(stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina());
                                                cena1.setVal(pomIzlaznaCena);

                                            }
                                        }

                                        double pomUlaznaCena;
                                        stanjeUlaz = PzEntityManager.find(Stanje.class, new StanjePK(sifraArtikla.getVal(), konsignacijaPovratnica.getUlaznaRJ()));
                                        if (stanjeUlaz != null) {
                                            // An incoming V/PRNC unit proposes its average
                                            // purchase price, or the outgoing selling price when
                                            // it holds no stock or that average is 0. For example,
                                            // quantity 0 with outgoing price 150 proposes 150.
                                            // Other units propose their own selling price.
                                            if (konsignacijaPovratnica.getUlaznaRJ().getgTip().equals("V") && konsignacijaPovratnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                                                if (stanjeUlaz.getKolicina() == 0 || stanjeUlaz.getProsNabCena().doubleValue() == 0) {
                                                    pomUlaznaCena = pomIzlaznaCena;
                                                } else {
                                                    pomUlaznaCena = stanjeUlaz.getProsNabCena().doubleValue();
                                                }
                                            } else {
                                                pomUlaznaCena = stanjeUlaz.getProdCena();
                                            }
                                            cena2.setVal(pomUlaznaCena);
                                            kolicina2.setVal(stanjeUlaz.getKolicina() - stanjeUlaz.getAlocKolicina());

                                        } else {
                                            //artikal do sada nije nalazio u ovoj RJ
                                            cena2.setVal(0.0);
                                            // An article new to the incoming unit proposes price 0
                                            // and quantity 0, which leaves the incoming price
                                            // field open for entry.
                                            pomUlaznaCena = 0;
                                            kolicina2.setVal(0.0);

                                        }

                                        // The proposal becomes the starting value of the editable
                                        // incoming price field.
                                        cenaUlazna.setVal(pomUlaznaCena);

                                        // Lock the incoming price only when it is known and the
                                        // unit holds stock, or when edit mode already decided
                                        // there is a price; each article picked sets it again.
                                        cenaUlazna.setEnabled(!((pomUlaznaCena != 0 && (kolicina2.getVal() != 0))
                                                || imaCenu == 'D'));//ima cenu

                                        // After a valid pick the cursor moves to the quantity to
                                        // transfer.
                                        kolicinaZaPrenos.requestFocus();

                                    }
                                } catch (Exception e) {
                                    // A failed lookup is reported and the method then returns
                                    // true, so the field still gives up focus.
                                    PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input), e);
                                }

                                return true;
                            }
                        });
                    }
                    {
                        radnaJedinica2 = new JLabel();
                        pnlNorth.add(radnaJedinica2, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    }
                    {
                        nazivRobe = new JLabel();
                        pnlNorth.add(nazivRobe, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    }
                }
                {
                    pnlSouth = new PzPanel();
                    GridBagLayout pnlSouthLayout = new GridBagLayout();
                    mainPanel.add(pnlSouth, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlSouthLayout.rowWeights = new double[]{0.1, 0.1, 0.1};
                    pnlSouthLayout.rowHeights = new int[]{7, 7, 7};
                    pnlSouthLayout.columnWeights = new double[]{0.0, 10.0};
                    pnlSouthLayout.columnWidths = new int[]{286};
                    pnlSouth.setLayout(pnlSouthLayout);
                    pnlSouth.setOpaque(false);
                    {
                        kolicinaZaPrenos = new PzDoubleField();
                        // Row 0 of the lower grid holds the quantity, row 2 the incoming price,
                        // and row 1 stays empty.
                        pnlSouth.add(kolicinaZaPrenos, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
                        kolicinaZaPrenos.setPreferredSize(new java.awt.Dimension(100, 24));
                        kolicinaZaPrenos.setLimit(5, 3);
                        // Runs as focus leaves the quantity field. Zero or negative is refused
                        // with no message; a shortage is refused or confirmed according to the
                        // document unit's policy.
                        kolicinaZaPrenos.setInputVerifier(new InputVerifier() {

                            @Override
                            public boolean verify(JComponent input) {
                                try {
                                    if (kolicinaZaPrenos.getVal() <= 0) {
                                        return false;
                                    }
                                    // Free outgoing stock plus, with allocation on, the line's old
                                    // quantity, which is already inside the allocation. For
                                    // example, 10 free and an old 4 let 14 pass without a prompt,
                                    // while 15 prompts. prethodnaKolicina is 0 unless onUpdate
                                    // ran.
                                    if (kolicina1.getVal() + (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true") ? prethodnaKolicina : 0) < kolicinaZaPrenos.getVal()) {
                                        if (konsignacijaPovratnica.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")) {
                                            PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Nedovoljna koli\u010dina. ZABRANJEN ulazak u minus.");
                                            kolicinaZaPrenos.requestFocus();
                                            return false;
                                        } else {
                                            // Only an explicit No keeps the user in the field; Yes
                                            // or closing the prompt lets focus go.
                                            int rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(input), "Nedovoljna koli\u010dina. OK?", "Informacija", JOptionPane.YES_NO_OPTION);
                                            if (rez == JOptionPane.NO_OPTION) {
                                                kolicinaZaPrenos.requestFocus();
                                                return false;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Errors are reported and the value is accepted.
                                    PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input), e);

                                }
                                return true;
                            }
                        });
                    }
                    {
                        cenaUlazna = new PzDoubleField();
                        pnlSouth.add(cenaUlazna, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
                        cenaUlazna.setPreferredSize(new java.awt.Dimension(100, 24));
                        cenaUlazna.setLimit(7, 2);
                        // A zero or negative incoming price keeps focus in the field, with no
                        // message.
                        cenaUlazna.setInputVerifier(new InputVerifier() {

                            @Override
                            public boolean verify(JComponent input) {
                                if (cenaUlazna.getVal() <= 0) {
                                    return false;
                                }
                                return true;
                            }
                        });
                    }
                    {
                        jLabel1 = new JLabel();
                        pnlSouth.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                        jLabel1.setText("Koli\u010dina za prenos");
                    }
                    {
                        jLabel3 = new JLabel();
                        pnlSouth.add(jLabel3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                        jLabel3.setText("Cena u ulaznoj RJ");
                    }
                }
                {
                    pnlButtons = new PzPanel();
                    GridBagLayout pnlButtonsLayout = new GridBagLayout();
                    mainPanel.add(pnlButtons, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlButtons.setLayout(pnlButtonsLayout);
                    {
                        btnOk = new PzButton();
                        pnlButtons.add(btnOk, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        btnOk.setText("OK");
                        btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                "rs/evvinor/interniprenos/resource/img/check.png")));
                        btnOk.setSize(100, 40);
                        btnOk.setPreferredSize(new java.awt.Dimension(160, 40));
                        // The dialog's own actionPerformed handles OK and picks its branch by the
                        // action command set in onInsert or onUpdate.
                        btnOk.addActionListener(this);
                    }
                    pnlButtonsLayout.rowWeights = new double[]{0.1};
                    pnlButtonsLayout.rowHeights = new int[]{7};
                    pnlButtonsLayout.columnWeights = new double[]{0.0, 0.0, 0.1, 0.1};
                    pnlButtonsLayout.columnWidths = new int[]{134, 325, 7, 7};
                    pnlButtons.setOpaque(false);
                }
            }
            // pack() lays out the children, then a fixed size replaces the packed one.
            pack();
            setSize(591, 439);
        } catch (Exception e) {
            // Errors while building the form are only printed.
            e.printStackTrace();
        }

    }

    /**
     * Saves the line: validates, re-reads outgoing stock, fills the line, adjusts document totals
     * and allocation, then commits stock and line together. A failed check returns before
     * dispose(), leaving the dialog open for correction; after a save attempt, whether it
     * succeeded or failed, the dialog closes.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        //dobijemo reference na EntityManager
        EntityManager em = PzEntityManager.getEm();
        // The document's totals before this save, put back when the save fails.
        BigDecimal[] vrednosti = {konsignacijaPovratnica.getVredNaIzlazu(), konsignacijaPovratnica.getVredNaUlazu(),
                konsignacijaPovratnica.getCvProdajnaUkupno()};

        //dobijemo actionCommand koji je vezan za PzButton na kojem je kliknuto
        String actionCommand = ((PzButton) e.getSource()).getActionCommand();

        if (actionCommand.equals("insert")) {
            try {
                // Zero is refused here as well as negatives, for both quantity and price.
                if (kolicinaZaPrenos.getVal() <= 0) {
                    //koli\u010dina za prenos mora biti ve\u0107a od 0
                    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Koli\u010Dina za prenos mora biti ve\u0107a od 0.");
                    kolicinaZaPrenos.requestFocus();
                    return;
                }
                if (cenaUlazna.getVal() <= 0) {
                    //cena mora biti ve\u0107a od 0
                    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Cena ne mo\u017ee biti manja od 0.");
                    cenaUlazna.requestFocus();
                    return;
                }
                // Outgoing stock is read again so the checks below use the current quantity and
                // allocation, not the values seen when the article was picked.
                stanjeIzlaz = PzEntityManager.find(Stanje.class, new StanjePK(sifraArtikla.getVal(), konsignacijaPovratnica.getIzlaznaRJ()));
                if (stanjeIzlaz == null) {
                    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Artikal do sada nije imao promet u izlaznoj RJ. Rad nemogu\u0107!");
                    return;
                } else {
                    // No old quantity is added here, because a new line has nothing allocated yet.
                    if (stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina() < kolicinaZaPrenos.getVal()) {
                        if (konsignacijaPovratnica.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")) {
                            PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Nedovoljna koli\u010dina. ZABRANJEN ulazak u minus.");
                            kolicinaZaPrenos.requestFocus();
                            return;
                        } else {
                            // Any answer other than Yes cancels the save.
                            int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Nedovoljna koli\u010dina! Nastavak rada?", "Nedovoljna koli\u010dina", null, false);
                            if (rez != JOptionPane.YES_OPTION) {
                                kolicinaZaPrenos.requestFocus();
                                return;
                            }
                        }
                    }
                    double pomCena1 = stanjeIzlaz.getProdCena();
                    if (pomCena1 == 0) {//NEMA FORMIRANU cenu u izlaznom magacinu
                        PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "\u0160ifra NEMA FORMIRANU cenu u izlaznom magacinu. RAD NEMOGU\u0106");
                        return;
                    }
                    kolicina1.setVal(stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina());
                    cena1.setVal(pomCena1);
                    // For a non-V incoming unit, or one kept at selling price, the price the user
                    // typed is replaced by the outgoing selling price; only the other V units keep
                    // the entered price.
                    if (!konsignacijaPovratnica.getUlaznaRJ().getgTip().equals("V") || konsignacijaPovratnica.getUlaznaRJ().getNacinVodjenja().equals("PRODAJNA")) {
                        //ulazna RJ nije tipa V ili se vodi po prodajnoj ceni
                        cenaUlazna.setVal(stanjeIzlaz.getProdCena());
                    }

                }
                //pokupi osnovni dokument
                Interniracun konsignacijaPovratnica = (Interniracun) getData2();
                //0. kreiraj novu stavku
                artintrac = new Artikalinterniracun();
                //1. inicijalizacija entiteta
                artintrac.init(artikal, konsignacijaPovratnica);

                // The local konsignacijaPovratnica read from getData2() hides the field for the
                // rest of this branch, while vrati() in the catch still works on the field. init()
                // receives artikal, so an article must have been picked through setEntity.
                artintrac.setKolicina(kolicinaZaPrenos.getVal());
                artintrac.setNaziv(nazivRobe.getText());
                // The outgoing price is the value in cena1, refreshed from stock just above.
                artintrac.setIzlCena(cena1.getVal());
                artintrac.setUlCena(cenaUlazna.getVal());
                artintrac.setJm(jedMere);
                artintrac.setProcRabata(0.0);
                artintrac.setProcMarze(0.0);
                artintrac.setIzlProdCena(BDConverter.getProdCena(stanjeIzlaz.getProdCena()));
                artintrac.setIzlProsNabCena(stanjeIzlaz.getProsNabCena());
                // Incoming prices depend on how the incoming unit is kept. PRODAJNA stores the
                // entered price as selling price and the stock's average purchase price. PRNC
                // stores the stock's selling price and takes the entered price as average purchase
                // price. Missing incoming stock gives 0, and any other method sets neither.
                if (konsignacijaPovratnica.getUlaznaRJ().getNacinVodjenja().equals("PRODAJNA")) {
                    artintrac.setUlProdCena(BDConverter.getProdCena(artintrac.getUlCena()));
                    artintrac.setUlProsNabCena(stanjeUlaz == null ? new BigDecimal(0.0) : stanjeUlaz.getProsNabCena());
                } else {
                    if (konsignacijaPovratnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                        artintrac.setUlProdCena(stanjeUlaz == null ? new BigDecimal(0.0) : BDConverter.getProdCena(stanjeUlaz.getProdCena()));
                        artintrac.setUlProsNabCena(BDConverter.getPrnc(artintrac.getUlCena()));
                    }
                }

                // CvProdajnaIznos is the outgoing selling price; the third total is built from it.
                artintrac.setCvProdajnaIznos(stanjeIzlaz.getProdCena());

                //2. postavi referencu na entitet druge strane 1:n (strana one)
                artintrac.setInterniracun(konsignacijaPovratnica);

                // Each total grows by this line's quantity times its price. For example, quantity
                // 3 at outgoing price 120 adds 360, and at incoming price 100 adds 300 to the
                // incoming total. vrati() undoes these in-memory changes on failure.
                konsignacijaPovratnica.setVredNaIzlazu(
                        konsignacijaPovratnica.getVredNaIzlazu().add(BDConverter.getIznos(artintrac.getKolicina() * artintrac.getIzlCena())));

                konsignacijaPovratnica.setVredNaUlazu(
                        konsignacijaPovratnica.getVredNaUlazu().add(BDConverter.getIznos(artintrac.getKolicina() * artintrac.getUlCena())));

                konsignacijaPovratnica.setCvProdajnaUkupno(
                        konsignacijaPovratnica.getCvProdajnaUkupno().add(BDConverter.getIznos(artintrac.getKolicina() * artintrac.getCvProdajnaIznos())));

                // The managed copy of the document receives the new totals so they are written
                // in the same transaction.
                Interniracun intrac = em.find(Interniracun.class, konsignacijaPovratnica.getIdDok());
                intrac.setVredNaIzlazu(konsignacijaPovratnica.getVredNaIzlazu());
                intrac.setVredNaUlazu(konsignacijaPovratnica.getVredNaUlazu());
                intrac.setCvProdajnaUkupno(konsignacijaPovratnica.getCvProdajnaUkupno());

                // With allocation on, the moved quantity is reserved on the outgoing stock:
                // allocated 8 plus 3 gives 11, so later picks see 3 less free.
                if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")) {
                    stanjeIzlaz.setAlocKolicina(stanjeIzlaz.getAlocKolicina() + kolicinaZaPrenos.getVal());
                }

                // Stock and line are written in one transaction; the table's insert is committed
                // only after the database commit succeeds.
                em.getTransaction().begin();
                em.merge(stanjeIzlaz);
                getTable().insert(artintrac, em);
                em.getTransaction().commit();
                getTable().commitInsert();


            } catch (Exception e1) {
                // The row already added to the table is removed so the table matches the
                // database; a failed commit has ended the transaction already.
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                // The row is removed only while the new line is still the selected one, so no
                // other row is deleted.
                if (getTable().getSelectedEntity() == artintrac) {
                    getTable().removeSelectedEntity(false, false);
                }
                vrati(vrednosti);
                PzMysqlExceptionHandler.handle(this, e1);
            }


        } else if (actionCommand.equals("update")) {
            // Same checks as insert, but the line keeps its article and outgoing price, and the
            // totals change by the difference from the old values recorded in onUpdate.
            try {
                if (kolicinaZaPrenos.getVal() <= 0) {
                    //koli\u010dina za prenos mora biti ve\u0107a od 0
                    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Koli\u010Dina za prenos mora biti ve\u0107a od 0.");
                    kolicinaZaPrenos.requestFocus();
                    return;
                }
                if (cenaUlazna.getVal() <= 0) {
                    //cena mora biti ve\u0107a od 0
                    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Cena ne mo\u017ee biti manja od 0.");
                    cenaUlazna.requestFocus();
                    return;
                }
                stanjeIzlaz = PzEntityManager.find(Stanje.class, new StanjePK(sifraArtikla.getVal(), konsignacijaPovratnica.getIzlaznaRJ()));
                if (stanjeIzlaz == null) {
                    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Artikal do sada nije imao promet u izlaznoj RJ. Rad nemogu\u0107!");
                    return;
                } else {
                    // The line's own previous quantity counts as available when it is already
                    // allocated (INT_NAL_FORM_ALOC on).
                    if (stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina() + (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true") ? prethodnaKolicina : 0) < kolicinaZaPrenos.getVal()) {
                        if (konsignacijaPovratnica.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")) {
                            PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Nedovoljna koli\u010dina. ZABRANJEN ulazak u minus.");
                            kolicinaZaPrenos.requestFocus();
                            return;
                        } else {
                            // Only No cancels; Yes or closing the prompt continues the save.
                            int rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this), "Nedovoljna koli\u010dina. OK?", "Informacija", JOptionPane.YES_NO_OPTION);
                            if (rez == JOptionPane.NO_OPTION) {
                                kolicinaZaPrenos.requestFocus();
                                return;
                            }
                        }
                    }
                    double pomCena1 = stanjeIzlaz.getProdCena();
                    if (pomCena1 == 0) {//NEMA FORMIRANU cenu u izlaznom magacinu
                        PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "\u0160ifra NEMA FORMIRANU cenu u izlaznom magacinu. RAD NEMOGU\u0106");
                        return;
                    }
                    kolicina1.setVal(stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina());
                    cena1.setVal(pomCena1);
                    // As in insert, a non-V or PRODAJNA incoming unit replaces the entered
                    // incoming price with the outgoing selling price.
                    if (!konsignacijaPovratnica.getUlaznaRJ().getgTip().equals("V") || konsignacijaPovratnica.getUlaznaRJ().getNacinVodjenja().equals("PRODAJNA")) {
                        //ulazna RJ nije tipa V ili se vodi po prodajnoj ceni
                        cenaUlazna.setVal(stanjeIzlaz.getProdCena());
                    }
                }

                //pokupi osnovni dokument
                Interniracun konsignacijaPovratnica = (Interniracun) getData2();

                // IzlCena is not reset, so the difference below uses the outgoing price stored on
                // the line.
                artintrac.setKolicina(kolicinaZaPrenos.getVal());
                artintrac.setUlCena(cenaUlazna.getVal());
                artintrac.setCvProdajnaIznos(stanjeIzlaz.getProdCena());
                artintrac.setIzlProdCena(BDConverter.getProdCena(stanjeIzlaz.getProdCena()));
                artintrac.setIzlProsNabCena(stanjeIzlaz.getProsNabCena());
                if (konsignacijaPovratnica.getUlaznaRJ().getNacinVodjenja().equals("PRODAJNA")) {
                    artintrac.setUlProdCena(BDConverter.getProdCena(artintrac.getUlCena()));
                    artintrac.setUlProsNabCena(stanjeUlaz == null ? new BigDecimal(0.0) : stanjeUlaz.getProsNabCena());
                } else {
                    if (konsignacijaPovratnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                        artintrac.setUlProdCena(stanjeUlaz == null ? new BigDecimal(0.0) : BDConverter.getProdCena(stanjeUlaz.getProdCena()));
                        artintrac.setUlProsNabCena(BDConverter.getPrnc(artintrac.getUlCena()));
                    }
                }

                // The outgoing total moves by the quantity change at that price: old 4, new 6,
                // price 120 adds 240.
                konsignacijaPovratnica.setVredNaIzlazu(
                        konsignacijaPovratnica.getVredNaIzlazu().add(BDConverter.getIznos((artintrac.getKolicina() - prethodnaKolicina) * artintrac.getIzlCena()))
                );

                // The incoming total drops the old share and adds the new one: 4 at 100 out and 6
                // at 105 in gives +230. The third total is corrected the same way with the
                // CvProdajnaIznos prices.
                konsignacijaPovratnica.setVredNaUlazu(
                        konsignacijaPovratnica.getVredNaUlazu().subtract(BDConverter.getIznos(prethodnaKolicina * prethodnaUlCena)).add(PzMathUtility.roundToBigDecimal(artintrac.getKolicina() * artintrac.getUlCena()))
                );

                konsignacijaPovratnica.setCvProdajnaUkupno(
                        konsignacijaPovratnica.getCvProdajnaUkupno().subtract(BDConverter.getIznos(prethodnaKolicina * prethodnaCvProdajnaCena)).add(PzMathUtility.roundToBigDecimal(artintrac.getKolicina() * artintrac.getCvProdajnaIznos()))
                );

                // The managed document gets the new totals so the commit writes them.
                Interniracun intrac = em.find(Interniracun.class, konsignacijaPovratnica.getIdDok());
                intrac.setVredNaIzlazu((konsignacijaPovratnica.getVredNaIzlazu()));
                intrac.setVredNaUlazu((konsignacijaPovratnica.getVredNaUlazu()));
                intrac.setCvProdajnaUkupno(konsignacijaPovratnica.getCvProdajnaUkupno());
                if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")) {
                    // Allocation moves by the change only: 11 minus the old 4 plus the new 6 gives
                    // 13.
                    stanjeIzlaz.setAlocKolicina(stanjeIzlaz.getAlocKolicina() - prethodnaKolicina + kolicinaZaPrenos.getVal());
                }
                // Stock and the updated line share one transaction; commitUpdate follows the
                // database commit.
                em.getTransaction().begin();
                em.merge(stanjeIzlaz);
                getTable().updateSelectedEntity(artintrac, em);
                em.getTransaction().commit();
                getTable().commitUpdate();
            } catch (Exception e1) {
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                // The table row gets back the copy read in the edit constructor, undoing on screen
                // the in-place changes to artintrac.
                getTable().updateSelectedEntity(artintracStari, false);
                vrati(vrednosti);
                PzMysqlExceptionHandler.handle(this, e1);
            }

        }
        dispose();
    }

    /** Puts the document's totals back to the values they had before a save that failed. */
    private void vrati(BigDecimal[] vrednosti) {
        // Indexes follow the array built in actionPerformed: outgoing total, incoming total, then
        // CvProdajnaUkupno.
        konsignacijaPovratnica.setVredNaIzlazu(vrednosti[0]);
        konsignacijaPovratnica.setVredNaUlazu(vrednosti[1]);
        konsignacijaPovratnica.setCvProdajnaUkupno(vrednosti[2]);
    }

    @Override  //override definisane metode u PzDialogInsert
    protected void onInsert() {
        // Makes OK run the insert branch.
        btnOk.setActionCommand("insert");                              //update actionCommands

    }

    @Override
    protected void onUpdate() {
        // Makes OK run the update branch, and records the selected line's old quantity and prices,
        // which that branch needs for its difference math.
        btnOk.setActionCommand("update");
        //pokupimo artikal koji se updateuje
        Artikalinterniracun artintrac = (Artikalinterniracun) getTable().getSelectedEntity();
        prethodnaKolicina = artintrac.getKolicina();
        prethodnaUlCena = artintrac.getUlCena();
        prethodnaCvProdajnaCena = artintrac.getCvProdajnaIznos();

        // The article of an existing line cannot change, so its code field is disabled and only
        // shows the stored code.
        sifraArtikla.setEnabled(false);
        sifraArtikla.setVal(artintrac.getId().getSfrProizvod());
        kolicinaZaPrenos.setVal(artintrac.getKolicina());
        cenaUlazna.setVal(artintrac.getUlCena());
        nazivRobe.setText(artintrac.getNaziv());
        kolicinaZaPrenos.requestFocus();
        //PDV sadrzan u prethodnoj vrednosti stavke
        prethodniPDV = (prethodnaKolicina * prethodnaUlCena * artintrac.getTaksa("PDV").getStopa() / 100.0) / (1.0 + artintrac.getTaksa("PDV").getStopa() / 100.0);

    }


    /**
     * Takes the row chosen for the code field. It ignores null, copies code, name and unit of
     * measure, and loads the Artikal record to read its PDV rate. entity must be a Stanjeartikal
     * and component a PzFieldImpl, or the casts throw.
     */
    @Override
    public void setEntity(PzEntity entity, Component component) {
        // poziva se kada se izabere artikal
        if (entity == null) {
            return;
        }
        artikal = (Stanjeartikal) entity;
        PzFieldImpl sfrField = (PzFieldImpl) component;
        sfrField.setVal(artikal.getId().getSfrProizvod());
        nazivRobe.setText(artikal.getNaziv());
        jedMere = artikal.getJedMere();
        try {
            // If this lookup fails, the error is reported and the method returns before the PDV
            // rate is read and before focus moves.
            art = PzEntityManager.find(Artikal.class, artikal.getId().getSfrProizvod());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
            return;
        }
        stopPDV = art.getTarifnaGrupa("PDV").getStopa();

        kolicinaZaPrenos.requestFocus();
    }

    /**
     * Header title and icon for the insert form; initGUI passes getHeaderTitle() and
     * getHeaderIcon() to the header it builds.
     */
    protected void setHeaderOnInsert() {
        this.setHeaderTitle("Dodavanje artikla");
        this.setHeaderIcon("rs/evvinor/interniprenos/resource/img/product_new.png");
    }

    /**
     * Header title and icon for the edit form.
     */
    protected void setHeaderOnUpdate() {
        this.setHeaderTitle("Ispravka na artiklu");
        this.setHeaderIcon("rs/evvinor/interniprenos/resource/img/product_edit.png");
    }

}
