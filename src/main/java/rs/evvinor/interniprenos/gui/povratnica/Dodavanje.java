/*
 * A dialog that adds an article line to an Interniracun document, or edits a selected one, moving
 * a quantity from the document's outgoing RJ to its incoming RJ. The article code field's verifier
 * loads both units' Stanje rows and fills the read-only quantity and price fields. It also
 * proposes the incoming price. setEntity stores the chosen Stanjeartikal and its VAT rate. The OK
 * button runs actionPerformed, whose branch is chosen by the command set in onInsert or onUpdate.
 * That branch checks the input, writes the line, adjusts the document totals and the allocated
 * quantity in one transaction, and restores the totals if the save fails. State flows between
 * these steps through fields, so the code verifier and setEntity must run before an insert, and
 * onUpdate must run before an update.
 */
package rs.evvinor.interniprenos.gui.povratnica;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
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
     * The document whose lines are edited, set only in the four-argument constructor; the
     * frame-only constructor leaves it null while the verifiers and actionPerformed dereference
     * it.
     */
    private Interniracun povratnica;
    /**
     * The line being saved: a new entity built in the insert branch, or the table's selected
     * entity in edit mode.
     */
    private Artikalinterniracun artintrac;
    private ArtikalinterniracunPK artintracpk;
    /**
     * Copy of the stored line, read anew when editing; a failed update puts it back into the table
     * row.
     */
    Artikalinterniracun artintracStari;
    /**
     * Article chosen through setEntity; the insert branch builds the new line from it, so an
     * insert needs setEntity to have run.
     */
    private Stanjeartikal artikal;
    private String jedMere;
    private String tarGrupa;
    /**
     * VAT rate as a percentage, taken from the article's "PDV" tarifna grupa in setEntity and used
     * to strip VAT from prices: 120 at 20 becomes 120 / 1.2 = 100. It stays 0 until setEntity
     * runs.
     */
    private double stopPDV;
    private StanjePK stanjeUlazpk;
    /**
     * Stock row of the article in the incoming unit; null when the article has no row there, which
     * each use checks.
     */
    private Stanje stanjeUlaz;
    private StanjePK stanjeIzlazpk;
    /**
     * Stock row of the article in the outgoing unit, set by the code verifier or the edit
     * constructor; the update branch reads it again before saving.
     */
    private Stanje stanjeIzlaz;
    /**
     * Quantity of the edited line before the change, set in onUpdate; the update branch uses it to
     * release the old allocation and to adjust the totals by the difference.
     */
    private double prethodnaKolicina;
    /**
     * Incoming price of the edited line before the change, used to remove its old value from the
     * incoming total.
     */
    private double prethodnaUlCena;
    private double prethodnaIzlCena;
    private double prethodniPDV;
    private double planskaCena;
    private boolean izmena;
    private Artikal art;

    /**
     * Builds only the form, with no document or table attached.
     */
    public Dodavanje(JFrame frame) {
        super(frame);
        this.initGUI();
    }

    /**
     * Binds the dialog to the selected table and to the document passed as data2, then fills the
     * unit labels from both RJs.
     */
    public Dodavanje(PzDialog dialog, boolean izmena, Object data1, Object data2) {
        super(dialog, izmena, (PzTable)data1, data2);
        this.povratnica = (Interniracun)data2;
        this.sifraArtikla.setParamToPass(this.povratnica.getIzlaznaRJ());
        // The lookup parameter and the entity checker are both bound to the outgoing RJ, so the
        // article code is resolved against that unit's stock.
        this.sifraArtikla.setEntityChecker(new PzStanjeartikalChecker(this.sifraArtikla, this.povratnica.getIzlaznaRJ()));
        this.radnaJedinica1.setText(this.povratnica.getIzlaznaRJ().getId().getOznRj());
        this.radnaJedinica2.setText(this.povratnica.getUlaznaRJ().getId().getOznRj());
        if (izmena) {
            this.artintrac = (Artikalinterniracun)this.getTable().getSelectedEntity();
            this.artintracStari = (Artikalinterniracun)this.getTable().getSelectedEntity();
            try {
                // The snapshot is the stored line read anew, so the edit does not change it.
                this.artintracStari = PzEntityManager.find(Artikalinterniracun.class, this.artintrac.getId());
                // Free quantity is stock minus allocated: 50 on stock with 8 allocated shows 42.
                this.stanjeIzlaz = PzEntityManager.find(Stanje.class, new StanjePK(this.sifraArtikla.getVal(), this.povratnica.getIzlaznaRJ()));
                this.kolicina1.setVal(this.stanjeIzlaz.getKolicina() - this.stanjeIzlaz.getAlocKolicina());
                this.cena1.setVal(this.stanjeIzlaz.getProdCena());
                this.stanjeUlaz = PzEntityManager.find(Stanje.class, new StanjePK(this.sifraArtikla.getVal(), this.povratnica.getUlaznaRJ()));
                // Without an incoming stock row, the incoming quantity and price fields keep their
                // previous values.
                if (this.stanjeUlaz != null) {
                    this.kolicina2.setVal(this.stanjeUlaz.getKolicina() - this.stanjeUlaz.getAlocKolicina());
                    // An incoming unit with gTip "V" and nacinVodjenja "PRNC" shows ProsNabCena;
                    // any other unit shows ProdCena.
                    if (this.povratnica.getUlaznaRJ().getgTip().equals("V") && this.povratnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                        this.cena2.setVal(this.stanjeUlaz.getProsNabCena());
                    } else {
                        this.cena2.setVal(this.stanjeUlaz.getProdCena());
                    }
                }
            }
            catch (Exception e) {
                PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(this), e);
            }
        }
        // Stored after the edit branch; the action handler chooses its branch by the button
        // command, not by this flag.
        this.izmena = izmena;
        // The incoming price cannot be typed for an incoming unit of gTip "G", nor for one of type
        // "V" kept as "PRNC".
        if (this.povratnica.getUlaznaRJ().getgTip().equals("G")) {
            this.cenaUlazna.setEnabled(false);
        }
        // A failure here, such as a null from either getter, is only printed and leaves the price
        // field as it was.
        try {
            if (this.povratnica.getUlaznaRJ().getgTip().equals("V") && this.povratnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                this.cenaUlazna.setEnabled(false);
            }
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Lays out four rows: the header; a north panel with the code, the name and a grid of free
     * quantity and price per unit; a south panel with the editable quantity and incoming price;
     * and the OK button. Any failure goes to the exception handler.
     */
    protected void initGUI() {
        try {
            this.setResizable(false);
            this.mainPanel = new PzPanel();
            this.mainPanel.setPaintGradient(true);
            GridBagLayout pnlMainLayout = new GridBagLayout();
            pnlMainLayout.columnWidths = new int[]{7};
            // One entry per main-panel row, matching the header, north, south and button panels
            // placed below.
            pnlMainLayout.rowHeights = new int[]{7, 10, 10, 3};
            pnlMainLayout.columnWeights = new double[]{0.1};
            pnlMainLayout.rowWeights = new double[]{0.5, 3.0, 3.0, 2.0};
            this.getContentPane().add(this.mainPanel, BorderLayout.CENTER);
            this.mainPanel.setLayout(pnlMainLayout);
            this.header = new PzPanelHeader();
            this.header.setIcon(this.getHeaderIcon());
            this.header.setTitle(this.getHeaderTitle());
            this.mainPanel.add(this.header, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.header.setOpaque(false);
            this.pnlNorth = new PzPanel();
            GridBagLayout pnlNorthLayout = new GridBagLayout();
            this.mainPanel.add(this.pnlNorth, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            // North rows hold the article code, the column captions, the outgoing unit and the
            // incoming unit, in that order.
            pnlNorthLayout.rowWeights = new double[]{1.0, 1.0, 1.0, 1.0};
            pnlNorthLayout.rowHeights = new int[]{7, 7, 7, 7};
            pnlNorthLayout.columnWeights = new double[]{0.0, 0.0, 1.0};
            pnlNorthLayout.columnWidths = new int[]{118, 195, 7};
            this.pnlNorth.setLayout(pnlNorthLayout);
            this.pnlNorth.setOpaque(false);
            this.jLabel4 = new JLabel();
            this.pnlNorth.add(this.jLabel4, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.jLabel4.setText("RJ");
            this.jLabel4.setForeground(new Color(0, 0, 255));
            this.jLabel5 = new JLabel();
            this.pnlNorth.add(this.jLabel5, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.jLabel5.setText("Koli\u010dina");
            this.jLabel5.setForeground(new Color(0, 0, 255));
            this.jLabel6 = new JLabel();
            this.pnlNorth.add(this.jLabel6, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.jLabel6.setText("Cena");
            this.jLabel6.setForeground(new Color(0, 0, 255));
            this.kolicina1 = new PzDoubleField();
            this.pnlNorth.add(this.kolicina1, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.kolicina1.setPreferredSize(new Dimension(100, 24));
            // The display fields are neither editable nor focusable, so Tab moves only between the
            // code, quantity and price inputs.
            this.kolicina1.setEditable(false);
            this.kolicina1.setFocusable(false);
            this.kolicina2 = new PzDoubleField();
            this.pnlNorth.add(this.kolicina2, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.kolicina2.setPreferredSize(new Dimension(100, 24));
            this.kolicina2.setEditable(false);
            this.kolicina2.setFocusable(false);
            this.cena1 = new PzDoubleField();
            this.pnlNorth.add(this.cena1, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.cena1.setEditable(false);
            this.cena1.setPreferredSize(new Dimension(100, 24));
            this.cena1.setFocusable(false);
            this.cena2 = new PzDoubleField();
            this.pnlNorth.add(this.cena2, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.cena2.setPreferredSize(new Dimension(100, 24));
            this.cena2.setEditable(false);
            this.cena2.setFocusable(false);
            this.radnaJedinica1 = new JLabel();
            this.pnlNorth.add(this.radnaJedinica1, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.jLabel7 = new JLabel();
            this.pnlNorth.add(this.jLabel7, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.jLabel7.setText("\u0160ifra artikla");
            this.sifraArtikla = new PzTextField();
            this.pnlNorth.add(this.sifraArtikla, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 60), 0, 0));
            this.sifraArtikla.setPreferredSize(new Dimension(60, 24));
            // Turns the code field into a reference to Stanjeartikal, with PzArtikliBrowser as its
            // picker.
            this.sifraArtikla.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
            // Validates the chosen article and fills in stock and prices for both units
            this.sifraArtikla.setCustomInputVerifier(new InputVerifier(){

                // Rejects an article that is already on the document, one with no stock row in the
                // outgoing unit, one with no free quantity where minus is forbidden, and one with
                // a zero ProdCena, in that order. The rest of the method fills both units' fields.
                // An exception is reported and the input is still accepted.
                @Override
                public boolean verify(JComponent input) {
                    try {
                        if (povratnica.artikalExists(sifraArtikla.getVal())) {
                            PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Artikal vec postoji na povratnici");
                            return false;
                        }
                        stanjeIzlaz = PzEntityManager.find(Stanje.class, new StanjePK(sifraArtikla.getVal(), povratnica.getIzlaznaRJ()));
                        if (stanjeIzlaz == null) {
                            PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Artikal do sada nije imao promet u izlaznoj RJ. Rad nemoguc!");
                            return false;
                        }
                        // Units with pTip "V" or "W" skip the quantity rule; for others, stock 5
                        // with 5 allocated gives 0 and is refused when minus quantities are
                        // "ZABRANJEN".
                        if (!povratnica.getIzlaznaRJ().getpTip().equals("V") && !povratnica.getIzlaznaRJ().getpTip().equals("W") && stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina() <= 0.0 && povratnica.getIzlaznaRJ().getMinusKolicine().equals("ZABRANJEN")) {
                            PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Kolicina u magacinu = 0. Zabranjen odlazak u minus");
                            return false;
                        }
                        // Outgoing ProdCena kept here for the net price computed below for "PRNC"
                        // units.
                        double kontCena = stanjeIzlaz.getProdCena();
                        if (stanjeIzlaz.getProdCena() == 0.0) {
                            PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Sifra NEMA FORMIRANU cenu u izlaznom magacinu. RAD NEMOGUC");
                            return false;
                        }
                        kolicina1.setVal(stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina());
                        cena1.setVal(stanjeIzlaz.getProdCena());
                        stanjeUlaz = PzEntityManager.find(Stanje.class, new StanjePK(sifraArtikla.getVal(), povratnica.getUlaznaRJ()));
                        double kontKol = 0.0;
                        if (stanjeUlaz != null) {
                            cena2.setVal(stanjeUlaz.getProdCena());
                            kolicina2.setVal(stanjeUlaz.getKolicina() - stanjeUlaz.getAlocKolicina());
                            // The proposed incoming price starts as the incoming ProdCena,
                            // replaced by ProsNabCena for a "V"/"PRNC" unit.
                            cenaUlazna.setVal(stanjeUlaz.getProdCena());
                            if (povratnica.getUlaznaRJ().getgTip().equals("V") && povratnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                                cena2.setVal(stanjeUlaz.getProsNabCena());
                                cenaUlazna.setVal(stanjeUlaz.getProsNabCena());
                            }
                            // Raw stock quantity, not free quantity, decides below whether the
                            // incoming unit is treated as empty.
                            kontKol = stanjeUlaz.getKolicina();
                        } else {
                            cena2.setVal(0.0);
                            kolicina2.setVal(0.0);
                            // Price without VAT taken from the outgoing unit
                            cenaUlazna.setVal(BDConverter.getIznos(stanjeIzlaz.getProdCena() / (1.0 + stopPDV / 100.0)));
                        }
                        // An empty incoming "V"/"PRNC" unit, with no row or a zero quantity, gets
                        // the outgoing price without VAT in both price fields: 120 × 100 / (20 +
                        // 100) = 100. This overrides the values set above.
                        if (kontKol == 0.0 && povratnica.getUlaznaRJ().getgTip().equals("V") && povratnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                            cenaUlazna.setVal(kontCena * 100.0 / (stopPDV + 100.0));
                            cena2.setVal(kontCena * 100.0 / (stopPDV + 100.0));
                        }
                        // The incoming price stays open only while the incoming unit has no free
                        // quantity; otherwise its existing price is kept. Without a stock row the
                        // enabled state is not changed here.
                        if (stanjeUlaz != null) {
                            if (stanjeUlaz.getKolicina() - stanjeUlaz.getAlocKolicina() != 0.0) {
                                cenaUlazna.setEnabled(false);
                            } else {
                                cenaUlazna.setEnabled(true);
                            }
                        }
                    }
                    catch (Exception e) {
                        PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input), e);
                    }
                    return true;
                }
            });
            this.radnaJedinica2 = new JLabel();
            this.pnlNorth.add(this.radnaJedinica2, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.nazivRobe = new JLabel();
            this.pnlNorth.add(this.nazivRobe, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            this.pnlSouth = new PzPanel();
            GridBagLayout pnlSouthLayout = new GridBagLayout();
            this.mainPanel.add(this.pnlSouth, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            pnlSouthLayout.rowWeights = new double[]{0.0, 0.1};
            pnlSouthLayout.rowHeights = new int[]{44, 7};
            pnlSouthLayout.columnWeights = new double[]{0.0, 10.0};
            pnlSouthLayout.columnWidths = new int[]{297, 7};
            this.pnlSouth.setLayout(pnlSouthLayout);
            this.pnlSouth.setOpaque(false);
            this.kolicinaZaPrenos = new PzDoubleField();
            this.pnlSouth.add(this.kolicinaZaPrenos, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
            this.kolicinaZaPrenos.setPreferredSize(new Dimension(100, 24));
            this.kolicinaZaPrenos.setLimit(5, 3);
            this.kolicinaZaPrenos.setInputVerifier(new InputVerifier(){

                @Override
                public boolean verify(JComponent input) {
                    // A zero or negative quantity keeps focus in the field without a message.
                    if (kolicinaZaPrenos.getVal() <= 0.0) {
                        return false;
                    }
                    try {
                        // Units with pTip "V" or "W" may give more than is free; for others, 12
                        // requested against 10 free is refused or confirmed depending on the minus
                        // rule. If no article has been verified yet, stanjeIzlaz is null, and the
                        // exception is reported while the quantity is accepted.
                        if (!povratnica.getIzlaznaRJ().getpTip().equals("V") && !povratnica.getIzlaznaRJ().getpTip().equals("W") && kolicinaZaPrenos.getVal() > stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina()) {
                            if (povratnica.getIzlaznaRJ().getMinusKolicine().equals("ZABRANJEN")) {
                                PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Nedovoljna kolicina. Zabranjen odlazak u minus");
                                return false;
                            }
                            // Answering "No" keeps the user in the quantity field. Any other
                            // answer, including closing the dialog, accepts the quantity.
                            if (JOptionPane.showConfirmDialog(SwingUtilities.getRoot(input), "Nedovoljna kolicina. OK?", "Informacija", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                                kolicinaZaPrenos.requestFocus();
                                return false;
                            }
                        }
                    }
                    catch (Exception e) {
                        PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input), e);
                    }
                    return true;
                }
            });
            this.cenaUlazna = new PzDoubleField();
            this.pnlSouth.add(this.cenaUlazna, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
            this.cenaUlazna.setPreferredSize(new Dimension(100, 24));
            this.cenaUlazna.setLimit(7, 2);
            this.cenaUlazna.setInputVerifier(new InputVerifier(){

                @Override
                public boolean verify(JComponent input) {
                    // Focus cannot leave the price field while it holds zero or a negative value.
                    if (cenaUlazna.getVal() <= 0.0) {
                        return false;
                    }
                    return true;
                }
            });
            this.jLabel1 = new JLabel();
            this.pnlSouth.add(this.jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
            this.jLabel1.setText("Koli\u010dina za prenos");
            this.jLabel3 = new JLabel();
            this.pnlSouth.add(this.jLabel3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
            this.jLabel3.setText("Cena u ulaznoj RJ");
            this.pnlButtons = new PzPanel();
            GridBagLayout pnlButtonsLayout = new GridBagLayout();
            this.mainPanel.add(this.pnlButtons, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            this.pnlButtons.setLayout(pnlButtonsLayout);
            this.btnOk = new PzButton();
            this.pnlButtons.add(this.btnOk, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.btnOk.setText("OK");
            // The icon is loaded from the classpath next to the module's other images.
            this.btnOk.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/check.png")));
            this.btnOk.setSize(100, 40);
            this.btnOk.setPreferredSize(new Dimension(160, 40));
            this.btnOk.addActionListener(this);
            pnlButtonsLayout.rowWeights = new double[]{0.1};
            pnlButtonsLayout.rowHeights = new int[]{7};
            pnlButtonsLayout.columnWeights = new double[]{0.0, 0.0, 0.1, 0.1};
            pnlButtonsLayout.columnWidths = new int[]{134, 325, 7, 7};
            this.pnlButtons.setOpaque(false);
            // The fixed size set after pack replaces the packed size.
            this.pack();
            this.setSize(591, 439);
        }
        catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Each click uses its own EntityManager, closed in finally. A validation failure returns
     * before dispose, so the dialog stays open for correction; a completed save or a handled
     * failure closes it.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        EntityManager em = PzEntityManager.getEm();
        // The command set by onInsert or onUpdate selects the branch; any other command only
        // closes the dialog.
        String actionCommand = ((PzButton)e.getSource()).getActionCommand();
        // The totals as they were, put back when the save fails.
        BigDecimal vredNaIzlazu = this.povratnica.getVredNaIzlazu();
        BigDecimal vredNaUlazu = this.povratnica.getVredNaUlazu();
        if (actionCommand.equals("insert")) {
            try {
                if (this.kolicinaZaPrenos.getVal() <= 0.0) {
                    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Kolicina za prenos mora biti veca od 0.");
                    this.kolicinaZaPrenos.requestFocus();
                    return;
                }
                // A positive incoming price is required only when the incoming unit is kept as
                // "PRODAJNA".
                if (this.povratnica.getUlaznaRJ().getNacinVodjenja().equals("PRODAJNA") && this.cenaUlazna.getVal() <= 0.0) {
                    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Cena ne moze biti manja od 0.");
                    this.cenaUlazna.requestFocus();
                    return;
                }
                // The check applies only when the outgoing pTip is neither "V" nor "W" and the
                // quantity exceeds free stock, for example 12 against 10 free.
                if (!(this.povratnica.getIzlaznaRJ().getpTip().equals("V") || this.povratnica.getIzlaznaRJ().getpTip().equals("W") || !(this.kolicinaZaPrenos.getVal() > this.stanjeIzlaz.getKolicina() - this.stanjeIzlaz.getAlocKolicina()))) {
                    if (this.povratnica.getIzlaznaRJ().getMinusKolicine().equals("ZABRANJEN")) {
                        PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Nedovoljna kolicina. Zabranjen odlazak u minus");
                        return;
                    }
                    // Any answer other than "Da" cancels the save and returns focus to the
                    // quantity field.
                    if (PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Nedovoljna koli\u010dina! Nastavak rada?", "Nedovoljna koli\u010dina", null, false) != JOptionPane.YES_OPTION) {
                        this.kolicinaZaPrenos.requestFocus();
                        return;
                    }
                }
                // This local variable shadows the field; the new line and the totals below are
                // built on the object returned by getData2.
                Interniracun povratnica = (Interniracun)this.getData2();
                this.artintrac = new Artikalinterniracun();
                // Takes the article from setEntity, so the article must have been chosen before
                // OK.
                this.artintrac.init(this.artikal, povratnica);
                this.artintrac.setKolicina(this.kolicinaZaPrenos.getVal());
                this.artintrac.setNaziv(this.nazivRobe.getText());
                this.artintrac.setIzlCena(this.cena1.getVal());
                this.artintrac.setUlCena(this.cenaUlazna.getVal());
                this.artintrac.setJm(this.jedMere);
                // Internal lines carry no discount and no margin, and the retail amount equals the
                // incoming price.
                this.artintrac.setProcRabata(0.0);
                this.artintrac.setProcMarze(0.0);
                this.artintrac.setCvProdajnaIznos(this.cenaUlazna.getVal());
                // The outgoing stock's prices are stored on the line alongside the prices of the
                // transfer itself.
                this.artintrac.setIzlProdCena(BDConverter.getProdCena(this.stanjeIzlaz.getProdCena()));
                this.artintrac.setIzlProsNabCena(this.stanjeIzlaz.getProsNabCena());
                // A "PRODAJNA" unit derives its ProdCena from the entered price and keeps its
                // stock ProsNabCena (0 without a row). A "PRNC" unit does the reverse. For any
                // other nacinVodjenja both stay unset.
                if (povratnica.getUlaznaRJ().getNacinVodjenja().equals("PRODAJNA")) {
                    this.artintrac.setUlProdCena(BDConverter.getProdCena(this.artintrac.getUlCena()));
                    this.artintrac.setUlProsNabCena(this.stanjeUlaz == null ? new BigDecimal(0.0) : this.stanjeUlaz.getProsNabCena());
                } else if (povratnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                    this.artintrac.setUlProdCena(this.stanjeUlaz == null ? new BigDecimal(0.0) : BDConverter.getProdCena(this.stanjeUlaz.getProdCena()));
                    this.artintrac.setUlProsNabCena(BDConverter.getPrnc(this.artintrac.getUlCena()));
                }
                this.artintrac.setInterniracun(povratnica);
                // Each total grows by quantity times price, for example 4 × 25.50 adds 102.00 to
                // VredNaIzlazu.
                povratnica.setVredNaIzlazu(povratnica.getVredNaIzlazu().add(BDConverter.getIznos(this.artintrac.getKolicina() * this.artintrac.getIzlCena())));
                povratnica.setVredNaUlazu(povratnica.getVredNaUlazu().add(BDConverter.getIznos(this.artintrac.getKolicina() * this.artintrac.getUlCena())));
                // The managed copy in this EntityManager receives the new totals so that the
                // commit writes them.
                Interniracun intrac = em.find(Interniracun.class, povratnica.getIdDok());
                intrac.setVredNaIzlazu(povratnica.getVredNaIzlazu());
                intrac.setVredNaUlazu(povratnica.getVredNaUlazu());
                // Reserve the transferred quantity in the outgoing unit when allocation is enabled
                if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")) {
                    this.stanjeIzlaz.setAlocKolicina(this.stanjeIzlaz.getAlocKolicina() + this.kolicinaZaPrenos.getVal());
                }
                // The stock merge and the new line go into one transaction; the table's insert is
                // confirmed only after the commit succeeds.
                em.getTransaction().begin();
                em.merge(this.stanjeIzlaz);
                this.getTable().insert(this.artintrac, em);
                em.getTransaction().commit();
                this.getTable().commitInsert();
            }
            catch (Exception ex) {
                // The table row is removed whenever it was added, also when the commit itself
                // failed and left no transaction active.
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                if (this.getTable().getSelectedEntity() == this.artintrac) {
                    this.getTable().removeSelectedEntity(false, false);
                }
                this.povratnica.setVredNaIzlazu(vredNaIzlazu);
                this.povratnica.setVredNaUlazu(vredNaUlazu);
                PzMysqlExceptionHandler.handle(this, ex);
            }
            finally {
                em.close();
            }
        } else if (actionCommand.equals("update")) {
            try {
                if (this.kolicinaZaPrenos.getVal() <= 0.0) {
                    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Kolicina za prenos mora biti veca od 0.");
                    this.kolicinaZaPrenos.requestFocus();
                    return;
                }
                if (this.povratnica.getUlaznaRJ().getNacinVodjenja().equals("PRODAJNA") && this.cenaUlazna.getVal() <= 0.0) {
                    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Cena ne moze biti manja od 0.");
                    this.cenaUlazna.requestFocus();
                    return;
                }
                // Outgoing stock is read again in this EntityManager, so the check and the
                // allocation use current values.
                this.stanjeIzlaz = em.find(Stanje.class, new StanjePK(this.sifraArtikla.getVal(), this.povratnica.getIzlaznaRJ()));
                // The line's own earlier quantity counts as available: 3 free plus 5 already on
                // the line allows up to 8. This branch reads the minus rule from getRadnajedinica.
                if (!(this.povratnica.getIzlaznaRJ().getpTip().equals("V") || this.povratnica.getIzlaznaRJ().getpTip().equals("W") || this.stanjeIzlaz.getKolicina() - this.stanjeIzlaz.getAlocKolicina() + this.prethodnaKolicina >= this.kolicinaZaPrenos.getVal())) {
                    if (this.povratnica.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")) {
                        PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Nedovoljna kolicina. Zabranjen odlazak u minus");
                        return;
                    }
                    // Answering "No" cancels the save.
                    if (JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this), "Nedovoljna kolicina. OK?", "Informacija", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                        this.kolicinaZaPrenos.requestFocus();
                        return;
                    }
                }
                Interniracun povratnica = (Interniracun)this.getData2();
                // Only the quantity, the incoming price and the prices derived from them change;
                // the article, the name and the outgoing price stay as stored.
                this.artintrac.setKolicina(this.kolicinaZaPrenos.getVal());
                this.artintrac.setUlCena(this.cenaUlazna.getVal());
                this.artintrac.setIzlProdCena(BDConverter.getProdCena(this.stanjeIzlaz.getProdCena()));
                this.artintrac.setIzlProsNabCena(this.stanjeIzlaz.getProsNabCena());
                if (povratnica.getUlaznaRJ().getNacinVodjenja().equals("PRODAJNA")) {
                    this.artintrac.setUlProdCena(BDConverter.getProdCena(this.artintrac.getUlCena()));
                    this.artintrac.setUlProsNabCena(this.stanjeUlaz == null ? new BigDecimal(0.0) : this.stanjeUlaz.getProsNabCena());
                } else if (povratnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                    this.artintrac.setUlProdCena(this.stanjeUlaz == null ? new BigDecimal(0.0) : BDConverter.getProdCena(this.stanjeUlaz.getProdCena()));
                    this.artintrac.setUlProsNabCena(BDConverter.getPrnc(this.artintrac.getUlCena()));
                }
                // The outgoing total moves by the quantity difference at the unchanged price: 5 to
                // 8 at 10 adds 30. The incoming total drops the old value and adds the new: minus
                // 5 × 12, plus 8 × 13, which is +44.
                povratnica.setVredNaIzlazu(povratnica.getVredNaIzlazu().add(BDConverter.getIznos((this.artintrac.getKolicina() - this.prethodnaKolicina) * this.artintrac.getIzlCena())));
                povratnica.setVredNaUlazu(povratnica.getVredNaUlazu().subtract(BDConverter.getIznos(this.prethodnaKolicina * this.prethodnaUlCena)).add(BDConverter.getIznos(this.artintrac.getKolicina() * this.artintrac.getUlCena())));
                Interniracun intrac = em.find(Interniracun.class, povratnica.getIdDok());
                intrac.setVredNaIzlazu(povratnica.getVredNaIzlazu());
                intrac.setVredNaUlazu(povratnica.getVredNaUlazu());
                if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")) {
                    // The old quantity is swapped for the new in the allocation: 5 allocated, 5
                    // before and 8 now leaves 8.
                    this.stanjeIzlaz.setAlocKolicina(this.stanjeIzlaz.getAlocKolicina() - this.prethodnaKolicina + this.kolicinaZaPrenos.getVal());
                }
                em.getTransaction().begin();
                em.merge(this.stanjeIzlaz);
                // The row change is made inside the transaction and confirmed in the table only
                // after the commit.
                this.getTable().updateSelectedEntity(this.artintrac, em);
                em.getTransaction().commit();
                this.getTable().commitUpdate();
            }
            catch (Exception ex) {
                // After a failure the table row is reset to the entity kept from when the dialog
                // opened, also when the commit itself failed and left no transaction active.
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                this.getTable().updateSelectedEntity(this.artintracStari, false);
                this.povratnica.setVredNaIzlazu(vredNaIzlazu);
                this.povratnica.setVredNaUlazu(vredNaUlazu);
                PzMysqlExceptionHandler.handle(this, ex);
            }
            finally {
                em.close();
            }
        }
        this.dispose();
    }

    /**
     * Insert mode only sets the button command; the fields start empty.
     */
    protected void onInsert() {
        this.btnOk.setActionCommand("insert");
    }

    /**
     * Reads the selected line into the form and records its quantity and prices before any edit,
     * for the update branch. The article code is locked, and the incoming price opens only for an
     * incoming unit kept as "PRODAJNA". If that check fails, the field stays disabled.
     */
    protected void onUpdate() {
        this.btnOk.setActionCommand("update");
        Artikalinterniracun artintrac = (Artikalinterniracun)this.getTable().getSelectedEntity();
        this.prethodnaKolicina = artintrac.getKolicina();
        this.prethodnaUlCena = artintrac.getUlCena();
        this.prethodnaIzlCena = artintrac.getIzlCena();
        this.sifraArtikla.setEnabled(false);
        this.sifraArtikla.setVal(artintrac.getId().getSfrProizvod());
        this.kolicinaZaPrenos.setVal(artintrac.getKolicina());
        this.cenaUlazna.setVal(artintrac.getUlCena());
        this.cenaUlazna.setEnabled(false);
        try {
            if (artintrac.getInterniracun().getUlaznaRJ().getNacinVodjenja().equals("PRODAJNA")) {
                this.cenaUlazna.setEnabled(true);
            }
        }
        catch (Exception ex) {
            PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(this), ex);
        }
        this.nazivRobe.setText(artintrac.getNaziv());
        this.kolicinaZaPrenos.requestFocus();
        // The VAT part contained in the old gross value: 5 × 12 = 60 at 20% gives 60 × 0.2 / 1.2 =
        // 10.
        this.prethodniPDV = PzMathUtility.round(PzMathUtility.round(this.prethodnaKolicina * this.prethodnaIzlCena) * artintrac.getTaksa("PDV").getStopa() / 100.0 / (1.0 + artintrac.getTaksa("PDV").getStopa() / 100.0));
    }

    /**
     * Called with the chosen article and the field it was chosen into; a null entity changes
     * nothing.
     */
    public void setEntity(PzEntity entity, Component component) {
        if (entity == null) {
            return;
        }
        this.artikal = (Stanjeartikal)entity;
        // The component must be a PzFieldImpl; it receives the article's code.
        PzFieldImpl sfrField = (PzFieldImpl)component;
        sfrField.setVal(this.artikal.getId().getSfrProizvod());
        this.nazivRobe.setText(this.artikal.getNaziv());
        this.jedMere = this.artikal.getJedMere();
        this.planskaCena = this.artikal.getCenaPlanska();
        try {
            // The Artikal is loaded so its "PDV" rate can be read for stopPDV, which the verifier
            // uses to strip VAT.
            this.art = PzEntityManager.find(Artikal.class, this.artikal.getId().getSfrProizvod());
        }
        catch (Exception ex) {
            PzMysqlExceptionHandler.handle(this, ex);
        }
        this.stopPDV = this.art.getTarifnaGrupa("PDV").getStopa();
        this.kolicinaZaPrenos.requestFocus();
    }

    /**
     * Title and icon for adding a line.
     */
    protected void setHeaderOnInsert() {
        this.setHeaderTitle("Dodavanje artikla");
        this.setHeaderIcon("rs/evvinor/interniprenos/resource/img/product_new.png");
    }

    /**
     * Title and icon for editing a line.
     */
    protected void setHeaderOnUpdate() {
        this.setHeaderTitle("Ispravka na artiklu");
        this.setHeaderIcon("rs/evvinor/interniprenos/resource/img/product_edit.png");
    }

}
