/*
 * Dialog for adding or editing one item line on an internal consignment charge document
 * (Interniracun) that moves goods from an output unit to an input unit. Picking an item runs
 * setEntity, which fills the code, name and unit of measure. The code field's verifier then loads
 * both units' Stanje rows to show each unit's available quantity and price and to prefill the
 * input price. actionPerformed validates again, builds or updates the Artikalinterniracun line,
 * adjusts the document's three totals and, when INT_NAL_FORM_ALOC is "true", the output unit's
 * allocated quantity, then commits stock and line in one transaction. On a failed save the totals
 * are restored from a snapshot taken at the start of the click, and the table row is removed or
 * reverted.
 */
package rs.evvinor.interniprenos.gui.konsignacijaZaduzenje;

import java.awt.BorderLayout;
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

public class Dodavanje extends PzDialogInsert {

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
	 * The document being charged; its output and input units decide which Stanje rows are read,
	 * and its totals are changed on every save.
	 */
	private Interniracun konsignacijaZaduzenje;

	private Artikalinterniracun artintrac;

	private ArtikalinterniracunPK artintracpk;

	/**
	 * Copy of the edited line as stored, reread in the constructor and used to restore the table
	 * row when an update fails.
	 */
	Artikalinterniracun artintracStari;

	/**
	 * Item chosen through the browser in setEntity; insert passes it to Artikalinterniracun.init,
	 * so an item must be picked before OK is pressed on insert.
	 */
	private Stanjeartikal artikal;
	private String jedMere;
	private String tarGrupa;
	private double stopPDV;
	private StanjePK stanjeUlazpk;
	private Stanje stanjeUlaz;
	private StanjePK stanjeIzlazpk;
	private Stanje stanjeIzlaz;
	/**
	 * The edited line's quantity and prices before this edit, set in onUpdate; the update path
	 * subtracts the old contribution to the totals and allocation before adding the new one.
	 */
	private double prethodnaKolicina;
	private double prethodnaUlCena;
	private double prethodnaCvProdajnaCena;
	private double prethodniPDV;

	/**
	 * Copy of the constructor's izmena flag, assigned only after the edit-mode loading has
	 * finished.
	 */
	private boolean izmena;

	/**
	 * 'D' when editing a line whose input unit already has a price and a stock quantity; the input
	 * price field is then locked. 'N' in every other case set by the constructor.
	 */
	private char imaCenu;

	private Artikal art;

	/**
	 * Opens an empty insert dialog on a bare frame; only the frame constructor runs, so no
	 * document is attached and konsignacijaZaduzenje stays null.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				Dodavanje inst = new Dodavanje(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Builds the widgets only; no document, table or stock data is loaded.
	 */
	public Dodavanje(JFrame frame) {
		super(frame);
		initGUI();
	}

	/**
	 * data1 must be the PzTable of lines and data2 the Interniracun being charged, otherwise the
	 * casts throw. sifraArtikla is only assigned in initGUI, which this constructor does not call,
	 * so the parent constructor must already have built the fields.
	 */
	public Dodavanje(PzDialog dialog, boolean izmena, Object data1, Object data2) {
		super(dialog, izmena, (PzTable) data1, data2);

		konsignacijaZaduzenje = (Interniracun) data2;
		// Ties the code field's lookup and its entity checker to the output unit, so only items
		// kept in that unit are offered and accepted.
		sifraArtikla.setParamToPass(konsignacijaZaduzenje.getIzlaznaRJ());
		sifraArtikla.setEntityChecker(new PzStanjeartikalChecker(sifraArtikla, konsignacijaZaduzenje.getIzlaznaRJ()));
		radnaJedinica1.setText(konsignacijaZaduzenje.getIzlaznaRJ().getId().getOznRj());
		radnaJedinica2.setText(konsignacijaZaduzenje.getUlaznaRJ().getId().getOznRj());

		// Edit mode reads sifraArtikla.getVal(), so the edited line's code must already be in the
		// field at this point.
		if (izmena) {
			imaCenu = 'D';
			artintrac = (Artikalinterniracun) getTable().getSelectedEntity();
			artintracStari = (Artikalinterniracun) getTable().getSelectedEntity();

			//Select tabele STANJE
			try {
				// The snapshot is the stored line read anew, so the edit does not change it.
				artintracStari = PzEntityManager.find(Artikalinterniracun.class, artintrac.getId());
				//Stanje izlazne RJ
				stanjeIzlaz = PzEntityManager
						.find(Stanje.class, new StanjePK(sifraArtikla.getVal(), konsignacijaZaduzenje.getIzlaznaRJ()));
				// Available quantity is stock minus allocated; for example 50 on hand with 12
				// allocated shows 38.
				kolicina1.setVal(stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina());
				// Output units with gTip "V" and nacinVodjenja "PRNC" are priced at average
				// purchase price, all others at selling price; the verifier and both save paths
				// apply the same rule.
				if (konsignacijaZaduzenje.getIzlaznaRJ().getgTip().equals("V")
						&& konsignacijaZaduzenje.getIzlaznaRJ().getNacinVodjenja().equals("PRNC")) {
					cena1.setVal(stanjeIzlaz.getProsNabCena());
				} else {
					cena1.setVal(stanjeIzlaz.getProdCena());
				}
				//Stanje ulazne RJ
				stanjeUlaz = PzEntityManager
						.find(Stanje.class, new StanjePK(sifraArtikla.getVal(), konsignacijaZaduzenje.getUlaznaRJ()));

				// The input unit counts as having a price only when its Stanje row exists with a
				// non-zero selling price and a non-zero quantity; any other case sets 'N' and
				// leaves the input price editable.
				if (stanjeUlaz != null) {
					if (stanjeUlaz.getProdCena() == 0
							|| (stanjeUlaz.getProdCena() != 0 && stanjeUlaz.getKolicina() == 0)) {
						imaCenu = 'N';
					}
					kolicina2.setVal(stanjeUlaz.getKolicina() - stanjeUlaz.getAlocKolicina());
					cena2.setVal(stanjeUlaz.getProdCena());
				} else {
					imaCenu = 'N';
				}

				if (imaCenu == 'D') {
					cenaUlazna.setEnabled(false);
				}
			} catch (Exception e1) {
				// A load failure is reported but the dialog still opens, with whatever fields were
				// already filled.
				PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(this), e1);
			}

		}
		this.izmena = izmena;
	}

	protected void initGUI() {
		try {
			this.setTitle("Dodavanje");
			this.setResizable(false);
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				GridBagLayout pnlMainLayout = new GridBagLayout();
				// The main grid stacks four rows: header, stock panel, entry panel and buttons.
				pnlMainLayout.columnWidths = new int[] {7};
				pnlMainLayout.rowHeights = new int[] {7, 10, 10, 3};
				pnlMainLayout.columnWeights = new double[] {0.1};
				pnlMainLayout.rowWeights = new double[] {0.5, 3, 3, 2};
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(pnlMainLayout);
				{
					header = new PzPanelHeader();
					header.setIcon(getHeaderIcon());
					header.setTitle(getHeaderTitle());
					// The header spans four columns so it stretches across the dialog above the
					// other panels.
					mainPanel.add(header, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					header.setOpaque(false);
				}
				{
					// Stock panel rows: 0 holds the item code and name, 1 the column headings, 2
					// the output unit and 3 the input unit, each with read-only quantity and
					// price.
					pnlNorth = new PzPanel();
					GridBagLayout pnlNorthLayout = new GridBagLayout();
					mainPanel.add(pnlNorth, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlNorthLayout.rowWeights = new double[] {1, 1, 1, 1};
					pnlNorthLayout.rowHeights = new int[] {7, 7, 7, 7};
					pnlNorthLayout.columnWeights = new double[] {0, 0, 1};
					pnlNorthLayout.columnWidths = new int[] {113, 197, 7};
					pnlNorth.setLayout(pnlNorthLayout);
					pnlNorth.setOpaque(false);
					{
						jLabel4 = new JLabel();
						pnlNorth.add(jLabel4, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel4.setText("RJ");
						jLabel4.setForeground(new java.awt.Color(0, 0, 255));
					}
					{
						jLabel5 = new JLabel();
						pnlNorth.add(jLabel5, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel5.setText("Koli\u010dina");
						jLabel5.setForeground(new java.awt.Color(0, 0, 255));
					}
					{
						jLabel6 = new JLabel();
						pnlNorth.add(jLabel6, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel6.setText("Cena");
						jLabel6.setForeground(new java.awt.Color(0, 0, 255));
					}
					{
						kolicina1 = new PzDoubleField();
						pnlNorth
								.add(kolicina1, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
										GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						// Read-only and unfocusable, so tabbing skips the stock figures and goes
						// straight to the editable fields.
						kolicina1.setPreferredSize(new java.awt.Dimension(100, 24));
						kolicina1.setEditable(false);
						kolicina1.setFocusable(false);
					}
					{
						kolicina2 = new PzDoubleField();
						pnlNorth
								.add(kolicina2, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
										GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						kolicina2.setPreferredSize(new java.awt.Dimension(100, 24));
						kolicina2.setEditable(false);
						kolicina2.setFocusable(false);
					}
					{
						cena1 = new PzDoubleField();
						pnlNorth.add(cena1, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						cena1.setEditable(false);
						cena1.setPreferredSize(new java.awt.Dimension(100, 24));
						cena1.setFocusable(false);
					}
					{
						cena2 = new PzDoubleField();
						pnlNorth.add(cena2, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						cena2.setPreferredSize(new java.awt.Dimension(100, 24));
						cena2.setEditable(false);
						cena2.setFocusable(false);
					}
					{
						radnaJedinica1 = new JLabel();
						pnlNorth
								.add(radnaJedinica1, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
										GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						jLabel7 = new JLabel();
						pnlNorth.add(jLabel7, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
								GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel7.setText("\u0160ifra artikla");
					}
					{
						sifraArtikla = new PzTextField();
						pnlNorth.add(sifraArtikla, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 60), 0, 0));
						sifraArtikla.setPreferredSize(new java.awt.Dimension(60, 24));
						// Makes the field a foreign-key lookup on Stanjeartikal that opens
						// PzArtikliBrowser; the chosen entity is delivered to setEntity.
						sifraArtikla.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
						// Runs when focus leaves the code field. It returns false, keeping focus,
						// on any refusal below, and returns true after the stock fields are
						// filled.
						sifraArtikla.setCustomInputVerifier(new InputVerifier() {

							public boolean verify(JComponent input) {
								double pomIzlaznaCena = 0;
								try {

									// proverava da li artikal već postoji u zaduženju
									if (konsignacijaZaduzenje.artikalExists(sifraArtikla.getVal())) {
										PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input),
												"Artikal ve\u0107 postoji na zadu\u017eenju konsignacije");
										return false;
									}

									stanjeIzlaz = PzEntityManager.find(Stanje.class,
											new StanjePK(sifraArtikla.getVal(), konsignacijaZaduzenje.getIzlaznaRJ()));

									// For an output unit with gTip "G" every output check is
									// skipped, kolicina1 and cena1 are not filled and
									// pomIzlaznaCena stays 0.
									if (!konsignacijaZaduzenje.getIzlaznaRJ().getgTip().equals("G")) {
										if (stanjeIzlaz == null) {
											PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input),
													"Artikal do sada nije imao promet u izlaznoj RJ. Rad nemogu\u0107!");
											return false;
										}

										// Zero or negative availability blocks the item only when
										// the document's own unit has minusKolicine "ZABRANJEN";
										// otherwise the item is accepted and quantity is checked
										// again when saving.
										if ((stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina()) <= 0
												&& konsignacijaZaduzenje.getRadnajedinica().getMinusKolicine().equals(
														"ZABRANJEN")) {
											PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input),
													"Koli\u010dina u magacinu = 0. Zabranjen odlazak u minus.");
											return false;
										}
										if (konsignacijaZaduzenje.getIzlaznaRJ().getgTip().equals("V")
												&& konsignacijaZaduzenje.getIzlaznaRJ().getNacinVodjenja().equals("PRNC")) {
											pomIzlaznaCena = stanjeIzlaz.getProsNabCena().doubleValue();
											if (pomIzlaznaCena == 0) {
												PzSwingUtility
														.showErrorMessage(
																SwingUtilities.getRoot(input),
																"\u0160ifra NEMA FORMIRANU prose\u010dno nabavnu cenu u izlaznom magacinu.");
												return false;
											}
										} else {
											pomIzlaznaCena = stanjeIzlaz.getProdCena();
											if (pomIzlaznaCena == 0) {
												PzSwingUtility
														.showErrorMessage(SwingUtilities.getRoot(input),
																"\u0160ifra NEMA FORMIRANU cenu u izlaznom magacinu. RAD NEMOGU\u0106");
												return false;
											}
										}

										// Only reached when every output check passed, so the
										// shown output figures always belong to an accepted item.
										kolicina1.setVal(stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina());
										cena1.setVal(pomIzlaznaCena);
									}

									stanjeUlaz = PzEntityManager.find(Stanje.class, new StanjePK(sifraArtikla.getVal(),
											konsignacijaZaduzenje.getUlaznaRJ()));

									// Price suggested for the input unit. With a "V"/"PRNC" input
									// unit it falls back to the output price when the input has no
									// stock or no average price; for example quantity 0 with
									// output price 120 suggests 120.
									double pomUlaznaCena;
									if (stanjeUlaz != null) {
										if (konsignacijaZaduzenje.getUlaznaRJ().getgTip().equals("V")
												&& konsignacijaZaduzenje.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
											if (stanjeUlaz.getKolicina() == 0
													|| stanjeUlaz.getProsNabCena().doubleValue() == 0) {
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
										// With no Stanje row in the input unit the suggested price
										// is 0, so the user must type one.
										cena2.setVal(0);
										pomUlaznaCena = 0;
										kolicina2.setVal(0);
									}
									cenaUlazna.setVal(pomUlaznaCena);
									// The input price stays editable only while the input unit has
									// no price or no available quantity and imaCenu is not 'D'.
									// Each item picked sets the field again.
									cenaUlazna.setEnabled((pomUlaznaCena == 0 || kolicina2.getVal() == 0) && imaCenu != 'D');
									// Moves focus to the quantity once the item is accepted.
									kolicinaZaPrenos.requestFocus();
								} catch (Exception e) {
									PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input), e);
								}
								// Also reached after a handled exception, so focus can leave the
								// field even when loading failed.
								return true;
							}
						});
					}
					{
						radnaJedinica2 = new JLabel();
						pnlNorth
								.add(radnaJedinica2, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
										GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						nazivRobe = new JLabel();
						pnlNorth.add(nazivRobe, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					}
				}
				{
					pnlSouth = new PzPanel();
					GridBagLayout pnlSouthLayout = new GridBagLayout();
					mainPanel.add(pnlSouth, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlSouthLayout.rowWeights = new double[] {0.1, 0.1, 0.1};
					pnlSouthLayout.rowHeights = new int[] {7, 7, 7};
					pnlSouthLayout.columnWeights = new double[] {0, 10};
					pnlSouthLayout.columnWidths = new int[] {285};
					pnlSouth.setLayout(pnlSouthLayout);
					pnlSouth.setOpaque(false);
					{
						kolicinaZaPrenos = new PzDoubleField();
						pnlSouth
								.add(kolicinaZaPrenos, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
										GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
						kolicinaZaPrenos.setPreferredSize(new java.awt.Dimension(100, 24));
						// Sets the field's input limits through PzDoubleField.setLimit.
						kolicinaZaPrenos.setLimit(5, 3);
						// Runs when focus leaves the quantity field; the same checks are repeated
						// in actionPerformed because a button click does not have to pass through
						// this verifier.
						kolicinaZaPrenos.setInputVerifier(new InputVerifier() {

							public boolean verify(JComponent input) {
								try {
									// A zero or negative quantity is refused with no message;
									// focus simply stays in the field.
									if (kolicinaZaPrenos.getVal() <= 0) {
										return false;
									}

									// When the requested quantity exceeds available stock, the
									// transfer is refused if the unit forbids negative stock.
									// Otherwise the user is asked to confirm. Answering NO
									// keeps focus here.
									if (kolicina1.getVal() + (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true") ? prethodnaKolicina : 0) < kolicinaZaPrenos.getVal()) {
										if (konsignacijaZaduzenje.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")) {
											PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input),
													"Nedovoljna koli\u010dina. ZABRANJEN ulazak u minus.");
											kolicinaZaPrenos.requestFocus();
											return false;
										} else {
											int rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(input),
													"Nedovoljna koli\u010dina. OK?", "Informacija", JOptionPane.YES_NO_OPTION);
											if (rez == JOptionPane.NO_OPTION) {
												kolicinaZaPrenos.requestFocus();
												return false;
											}
										}
									}
								} catch (Exception e) {
									PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input), e);
								}
								return true;
							}
						});
					}
					{
						cenaUlazna = new PzDoubleField();
						pnlSouth
								.add(cenaUlazna, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
										GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
						cenaUlazna.setPreferredSize(new java.awt.Dimension(100, 24));
						cenaUlazna.setLimit(7, 2);
						// Refuses a zero or negative input price without a message, holding focus
						// in the field.
						cenaUlazna.setInputVerifier(new InputVerifier() {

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
						pnlSouth.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
								GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel1.setText("Koli\u010dina za prenos");
					}
					{
						jLabel3 = new JLabel();
						pnlSouth.add(jLabel3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
								GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel3.setText("Cena u ulaznoj RJ");
					}
				}
				{
					pnlButtons = new PzPanel();
					GridBagLayout pnlButtonsLayout = new GridBagLayout();
					mainPanel.add(pnlButtons, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlButtons.setLayout(pnlButtonsLayout);
					{
						btnOk = new PzButton();
						pnlButtons.add(btnOk, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						btnOk.setText("OK");
						btnOk
								.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
										"rs/evvinor/interniprenos/resource/img/check.png")));
						btnOk.setSize(100, 40);
						btnOk.setPreferredSize(new Dimension(160, 40));
						// Every click is handled by actionPerformed, which picks insert or update
						// from the button's action command.
						btnOk.addActionListener(this);
					}
					pnlButtonsLayout.rowWeights = new double[] {0.1};
					pnlButtonsLayout.rowHeights = new int[] {7};
					pnlButtonsLayout.columnWeights = new double[] {0, 0, 0.1, 0.1};
					pnlButtonsLayout.columnWidths = new int[] {134, 325, 7, 7};
					pnlButtons.setOpaque(false);
				}
			}
			pack();
			// Replaces the size chosen by pack with a fixed size, matching the non-resizable
			// dialog.
			this.setSize(591, 439);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles OK. Each validation failure shows a message and returns early, leaving the dialog
	 * open; a completed save or a handled exception reaches dispose at the end.
	 */
	public void actionPerformed(ActionEvent e) {
		double pomCena1;
		// The same EntityManager loads the document and then merges the stock row and writes the
		// line, so all of them share the one transaction begun below.
		EntityManager em = PzEntityManager.getEm();
		// The document's totals before this save, put back when the save fails.
		BigDecimal[] vrednosti = {konsignacijaZaduzenje.getVredNaIzlazu(), konsignacijaZaduzenje.getVredNaUlazu(),
				konsignacijaZaduzenje.getCvProdajnaUkupno()};
		PzButton btn = (PzButton) e.getSource();
		String actionCommand = btn.getActionCommand();
		if (actionCommand.equals("insert")) {
			try {
				// The field verifiers may have been bypassed, so quantity and price are checked
				// again before any data is read.
				if (kolicinaZaPrenos.getVal() <= 0) {
					PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Koli\u010dina za prenos mora biti ve\u0107a od 0.");
					kolicinaZaPrenos.requestFocus();
					return;
				}
				if (cenaUlazna.getVal() <= 0) {
					PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Cena ne mo\u017ee biti manja od 0.");
					cenaUlazna.requestFocus();
					return;
				}

				// Stock is reread at save time so the checks use current quantities, not the ones
				// shown when the item was picked.
				stanjeIzlaz = PzEntityManager.find(Stanje.class, new StanjePK(sifraArtikla.getVal(),
						konsignacijaZaduzenje.getIzlaznaRJ()));

				if (stanjeIzlaz == null) {
					PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this),
							"Artikal do sada nije imao promet u izlaznoj RJ. Rad nemogu\u0107!");
					return;
				}

				// Unlike the update path, no previous quantity is added here, since a new line has
				// none allocated yet.
				if ((stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina()) < kolicinaZaPrenos.getVal()) {
					if (konsignacijaZaduzenje.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")) {
						PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this),
								"Nedovoljna koli\u010dina. ZABRANJEN ulazak u minus.");
						kolicinaZaPrenos.requestFocus();
						return;
					} else {
						int rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this), "Nedovoljna koli\u010dina. OK?",
								"Informacija", JOptionPane.YES_NO_OPTION);
						if (rez == JOptionPane.NO_OPTION) {
							kolicinaZaPrenos.requestFocus();
							return;
						}
					}
				}

				if (konsignacijaZaduzenje.getIzlaznaRJ().getgTip().equals("V")
						&& konsignacijaZaduzenje.getIzlaznaRJ().getNacinVodjenja().equals("PRNC")) {
					pomCena1 = stanjeIzlaz.getProsNabCena().doubleValue();
					if (pomCena1 == 0) {
						PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this),
								"\u0160ifra NEMA FORMIRANU prose\u010dno nabavnu cenu u izlaznom magacinu.");
						return;
					}
				} else {
					pomCena1 = stanjeIzlaz.getProdCena();
					if (pomCena1 == 0) {
						PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this),
								"\u0160ifra NEMA FORMIRANU cenu u izlaznom magacinu. RAD NEMOGU\u0106");
						return;
					}
				}

				//Setuje vrednost za izlaznu količinu i izlaznu cenu
				kolicina1.setVal(stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina());
				cena1.setVal(pomCena1);

				// A local variable shadows the field from here on; the totals below change this
				// object, while vrati writes the snapshot back into the field.
				Interniracun konsignacijaZaduzenje = (Interniracun) getData2();

				artintrac = new Artikalinterniracun();
				// Uses the item chosen in setEntity; the remaining setters overwrite or add to
				// what init fills.
				artintrac.init(artikal, konsignacijaZaduzenje);

				artintrac.setKolicina(kolicinaZaPrenos.getVal());
				artintrac.setNaziv(nazivRobe.getText());
				artintrac.setIzlCena(cena1.getVal());
				artintrac.setUlCena(cenaUlazna.getVal());
				artintrac.setJm(jedMere);
				artintrac.setProcRabata(0);
				artintrac.setProcMarze(0);
				artintrac.setIzlProdCena(BDConverter.getProdCena(stanjeIzlaz.getProdCena()));
				artintrac.setIzlProsNabCena(stanjeIzlaz.getProsNabCena());
				artintrac.setUlProdCena(BDConverter.getProdCena(artintrac.getUlCena()));
				// With no input Stanje row the stored input average price is zero.
				artintrac.setUlProsNabCena(stanjeUlaz != null ? stanjeUlaz.getProsNabCena() : new BigDecimal(0.0));
				artintrac.setCvProdajnaIznos(stanjeIzlaz.getProdCena());
				//Dodjeljuje direktnu vezu sa MASTER relacijom
				artintrac.setInterniracun(konsignacijaZaduzenje);

				// Each total grows by quantity times the relevant price, converted to an amount;
				// for example 5 at an output price of 120.5 adds 602.5 to the output value.
				konsignacijaZaduzenje.setVredNaIzlazu(konsignacijaZaduzenje.getVredNaIzlazu().add(
						BDConverter.getIznos(artintrac.getKolicina() * artintrac.getIzlCena())));
				konsignacijaZaduzenje.setVredNaUlazu(konsignacijaZaduzenje.getVredNaUlazu().add(
						BDConverter.getIznos(artintrac.getKolicina() * artintrac.getUlCena())));
				konsignacijaZaduzenje.setCvProdajnaUkupno(konsignacijaZaduzenje.getCvProdajnaUkupno().add(
						BDConverter.getIznos(artintrac.getKolicina() * artintrac.getCvProdajnaIznos())));
				// A separately loaded copy of the document receives the new totals, so the
				// managed instance carries them into the commit.
				Interniracun intrac = em.find(Interniracun.class, konsignacijaZaduzenje.getIdDok());
				intrac.setVredNaIzlazu(konsignacijaZaduzenje.getVredNaIzlazu());
				intrac.setVredNaUlazu(konsignacijaZaduzenje.getVredNaUlazu());
				intrac.setCvProdajnaUkupno(konsignacijaZaduzenje.getCvProdajnaUkupno());

				// formiranje obrazca alociranje
				if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")) {
					// With allocation on, the transferred quantity is reserved in the output unit
					// at once, for example 12 allocated plus 5 gives 17.
					stanjeIzlaz.setAlocKolicina(stanjeIzlaz.getAlocKolicina() + kolicinaZaPrenos.getVal());
				}

				// Stock is merged and the line inserted inside the transaction; the table's
				// commitInsert runs only after the database commit succeeds.
				em.getTransaction().begin();
				em.merge(stanjeIzlaz);
				getTable().insert(artintrac, em);
				em.getTransaction().commit();
				getTable().commitInsert();

			} catch (Exception e1) {
				// Rollback runs only while the transaction is still open; a failed commit has
				// ended it already. The row is removed once it was put into the table, and the
				// totals are put back.
				if (em.getTransaction().isActive()) {
					em.getTransaction().rollback();
				}
				// The row is removed only when the table selection is this new line, meaning
				// insert had already put it into the table.
				if (getTable().getSelectedEntity() == artintrac) {
					getTable().removeSelectedEntity(false, false);
				}
				vrati(vrednosti);
				PzMysqlExceptionHandler.handle(this, e1);
			}
		} else if (actionCommand.equals("update")) {
			try {
				// Same entry checks as insert, repeated because editing can change quantity and
				// input price.
				if (kolicinaZaPrenos.getVal() <= 0) {
					PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Koli\u010dina za prenos mora biti ve\u0107a od 0.");
					kolicinaZaPrenos.requestFocus();
					return;
				}
				if (cenaUlazna.getVal() <= 0) {
					PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Cena ne mo\u017ee biti manja od 0.");
					cenaUlazna.requestFocus();
					return;
				}

				stanjeIzlaz = PzEntityManager.find(Stanje.class, new StanjePK(sifraArtikla.getVal(),
						konsignacijaZaduzenje.getIzlaznaRJ()));

				if (stanjeIzlaz == null) {
					PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this),
							"Artikal do sada nije imao promet u izlaznoj RJ. Rad nemogu\u0107!");
					return;
				}

				// The line's own previous quantity counts as available when it is already allocated
				// (INT_NAL_FORM_ALOC on).
				if ((stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina() + (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true") ? prethodnaKolicina : 0)) < kolicinaZaPrenos.getVal()) {
					if (konsignacijaZaduzenje.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")) {
						PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this),
								"Nedovoljna koli\u010dina. ZABRANJEN ulazak u minus.");
						kolicinaZaPrenos.requestFocus();
						return;
					} else {
						int rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this), "Nedovoljna koli\u010dina. OK?",
								"Informacija", JOptionPane.YES_NO_OPTION);
						if (rez == JOptionPane.NO_OPTION) {
							kolicinaZaPrenos.requestFocus();
							return;
						}
					}
				}
				if (konsignacijaZaduzenje.getIzlaznaRJ().getgTip().equals("V")
						&& konsignacijaZaduzenje.getIzlaznaRJ().getNacinVodjenja().equals("PRNC")) {
					pomCena1 = stanjeIzlaz.getProsNabCena().doubleValue();
					if (pomCena1 == 0) {
						PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this),
								"\u0160ifra NEMA FORMIRANU prose\u010dno nabavnu cenu u izlaznom magacinu.");
						return;
					}
				} else {
					pomCena1 = stanjeIzlaz.getProdCena();
					if (pomCena1 == 0) {
						PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this),
								"\u0160ifra NEMA FORMIRANU cenu u izlaznom magacinu. RAD NEMOGU\u0106");
						return;
					}
				}

				//Setuje vrednost za izlaznu količinu i izlaznu cenu
				kolicina1.setVal(stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina());
				cena1.setVal(pomCena1);

				Interniracun konsignacijaZaduzenje = (Interniracun) getData2();
				// Only quantity, input price and the price snapshots change; item, name, unit of
				// measure and output price keep the values stored on the line.
				artintrac.setKolicina(kolicinaZaPrenos.getVal());
				artintrac.setUlCena(cenaUlazna.getVal());
				artintrac.setCvProdajnaIznos(stanjeIzlaz.getProdCena());
				artintrac.setIzlProdCena(BDConverter.getProdCena(stanjeIzlaz.getProdCena()));
				artintrac.setIzlProsNabCena(stanjeIzlaz.getProsNabCena());
				artintrac.setUlProdCena(BDConverter.getProdCena(artintrac.getUlCena()));
				artintrac.setUlProsNabCena(stanjeUlaz != null ? stanjeUlaz.getProsNabCena() : new BigDecimal(0.0));
				// The output value changes by the quantity difference at the line's output price;
				// for example going from 10 to 15 at 4 adds 20.
				konsignacijaZaduzenje.setVredNaIzlazu(konsignacijaZaduzenje.getVredNaIzlazu().add(
						PzMathUtility.roundToBigDecimal((artintrac.getKolicina() - prethodnaKolicina) * artintrac.getIzlCena())));
				// The input and selling totals drop the old contribution and add the new one; for
				// example 10 at 3 replaced by 15 at 3.5 subtracts 30 and adds 52.5.
				konsignacijaZaduzenje.setVredNaUlazu(konsignacijaZaduzenje.getVredNaUlazu().subtract(
						PzMathUtility.roundToBigDecimal(prethodnaKolicina * prethodnaUlCena)).add(
						PzMathUtility.roundToBigDecimal((artintrac.getKolicina() * artintrac.getUlCena()))));
				konsignacijaZaduzenje.setCvProdajnaUkupno(konsignacijaZaduzenje.getCvProdajnaUkupno().subtract(
						PzMathUtility.roundToBigDecimal(prethodnaKolicina * prethodnaCvProdajnaCena)).add(
						PzMathUtility.roundToBigDecimal((artintrac.getKolicina() * artintrac.getCvProdajnaIznos()))));
				Interniracun intrac = em.find(Interniracun.class, konsignacijaZaduzenje.getIdDok());
				intrac.setVredNaIzlazu(konsignacijaZaduzenje.getVredNaIzlazu());
				intrac.setVredNaUlazu(konsignacijaZaduzenje.getVredNaUlazu());
				intrac.setCvProdajnaUkupno(konsignacijaZaduzenje.getCvProdajnaUkupno());

				if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")) {
					// The previous reservation is released and the new quantity reserved; for
					// example 12 allocated, previous 10, new 15 gives 17.
					stanjeIzlaz.setAlocKolicina(stanjeIzlaz.getAlocKolicina() - prethodnaKolicina + kolicinaZaPrenos.getVal());
				}

				// As on insert, the table's commitUpdate follows only a successful database
				// commit.
				em.getTransaction().begin();
				em.merge(stanjeIzlaz);
				getTable().updateSelectedEntity(artintrac, em);
				em.getTransaction().commit();
				getTable().commitUpdate();

			} catch (Exception e1) {
				if (em.getTransaction().isActive()) {
					em.getTransaction().rollback();
				}
				// On failure the table row is restored to the line captured when the dialog opened.
				getTable().updateSelectedEntity(artintracStari, false);
				vrati(vrednosti);
				PzMysqlExceptionHandler.handle(this, e1);
			}
		}
		// Closes the dialog after a save attempt, whether it succeeded or failed and was reported.
		dispose();
	}

	/** Puts the document's totals back to the values they had before a save that failed. */
	private void vrati(BigDecimal[] vrednosti) {
		konsignacijaZaduzenje.setVredNaIzlazu(vrednosti[0]);
		konsignacijaZaduzenje.setVredNaUlazu(vrednosti[1]);
		konsignacijaZaduzenje.setCvProdajnaUkupno(vrednosti[2]);
	}

	/**
	 * Marks OK as an insert so actionPerformed takes the insert branch.
	 */
	protected void onInsert() {
		btnOk.setActionCommand("insert");
	}

	/**
	 * Prepares editing of the selected line: captures its previous quantity and prices before the
	 * user changes them, locks the item code so the item cannot change, and fills the entry
	 * fields.
	 */
	protected void onUpdate() {
		btnOk.setActionCommand("update");
		Artikalinterniracun artintrac = (Artikalinterniracun) getTable().getSelectedEntity();
		prethodnaKolicina = artintrac.getKolicina();
		prethodnaUlCena = artintrac.getUlCena();
		prethodnaCvProdajnaCena = artintrac.getCvProdajnaIznos();

		sifraArtikla.setEnabled(false);
		sifraArtikla.setVal(artintrac.getId().getSfrProizvod());
		kolicinaZaPrenos.setVal(artintrac.getKolicina());
		cenaUlazna.setVal(artintrac.getUlCena());
		nazivRobe.setText(artintrac.getNaziv());

		kolicinaZaPrenos.requestFocus();
		// VAT contained in the old gross value: for example 10 at 120 with a rate of 20 gives 1200
		// times 20 over 100, which is 240, divided by 1.2, giving 200.
		prethodniPDV = (((prethodnaKolicina * prethodnaUlCena) * artintrac.getTaksa("PDV").getStopa()) / 100)
				/ (1 + artintrac.getTaksa("PDV").getStopa() / 100);

	}

	/**
	 * Receives the item picked in the lookup; component must be the code field, since it is cast
	 * to PzFieldImpl to show the chosen code.
	 */
	public void setEntity(final PzEntity entity, Component component) {
		// A cancelled pick arrives as null and leaves every field unchanged.
		if (entity == null) {
			return;
		}
		artikal = (Stanjeartikal) entity;
		PzFieldImpl sfrField = (PzFieldImpl) component;
		sfrField.setVal(artikal.getId().getSfrProizvod());

		nazivRobe.setText(artikal.getNaziv());
		jedMere = artikal.getJedMere();

		try {
			// Loads the full Artikal to read its VAT tariff group; on failure the error is shown
			// and the rate is not read.
			art = PzEntityManager.find(Artikal.class, artikal.getId().getSfrProizvod());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
			return;
		}
		// The PDV tariff group's rate for the item, kept in stopPDV.
		stopPDV = art.getTarifnaGrupa("PDV").getStopa();

		kolicinaZaPrenos.requestFocus();

	}

	/**
	 * Title and icon shown in the header when a new line is added.
	 */
	protected void setHeaderOnInsert() {
		setHeaderTitle("Dodavanje artikla");
		setHeaderIcon("rs/evvinor/interniprenos/resource/img/product_add.png");
	}

	/**
	 * Title and icon shown in the header when an existing line is edited.
	 */
	protected void setHeaderOnUpdate() {
		setHeaderTitle("Ispravka na artiklu");
		setHeaderIcon("rs/evvinor/interniprenos/resource/img/product_edit.png");
	}
}
