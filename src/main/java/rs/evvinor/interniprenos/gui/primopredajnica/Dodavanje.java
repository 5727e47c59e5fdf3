/*
 * Adds a product line to an internal transfer document, or edits the selected line, moving goods
 * from the document's output unit (izlazna RJ) to its input unit (ulazna RJ). When a product code
 * is entered, its verifier reads the stock rows of both units, checks stock and prices, and fills
 * read-only fields plus the editable input price. The OK button carries the command "insert" or
 * "update", set by onInsert or onUpdate. actionPerformed checks the input again, builds or changes
 * the line and recomputes the document totals. It can also adjust allocated stock, then commits
 * the stock row and the line in one transaction. Stock rows, the chosen product and the line's
 * earlier values sit in fields shared by the verifier, setEntity, onUpdate and actionPerformed,
 * and the save reads what those steps stored.
 */
package rs.evvinor.interniprenos.gui.primopredajnica;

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

/**
 * Klasa za drop down prozor za dodavanje nove stavke na primopredajnici.
 */
public class Dodavanje extends PzDialogInsert {
	
	private PzPanel mainPanel;
	private PzPanel pnlNorth;
	/**
	 * Quantity to move. Its verifier and the OK handler both test it against what the output unit
	 * has available.
	 */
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
	/**
	 * Price in the input unit, shown read-only. It is filled from the input unit's stock row, or
	 * from the output price when that row is missing.
	 */
	private PzDoubleField cena2;
	/**
	 * Price in the output unit. For a unit with gTip "V" kept as "PRNC" this is the average
	 * purchase price, otherwise the selling price. It becomes the line's output price on insert.
	 */
	private PzDoubleField cena1;
	/**
	 * Available quantity in the output unit: stock minus allocated stock. For example, 50 in stock
	 * with 12 allocated shows 38.
	 */
	private PzDoubleField kolicina1;
	/**
	 * Available quantity in the input unit, or 0 when the product has no stock row there.
	 */
	private PzDoubleField kolicina2;
	private JLabel jLabel6;
	private JLabel jLabel1;
	/**
	 * Price the line gets in the input unit. It is editable unless the verifier disables it for
	 * the input unit's type or stock.
	 */
	private PzDoubleField cenaUlazna;	
	private PzPanel pnlButtons;	
	private PzPanel pnlSouth;	
	private PzPanelHeader header;
	/**
	 * Document the line belongs to. Its two units drive every stock lookup, label and price rule
	 * here.
	 */
	private Interniracun primopredajnica;
	/**
	 * Line being saved: a fresh object on each insert, or the selected table row on update.
	 */
	private Artikalinterniracun artintrac;
	private ArtikalinterniracunPK artintracpk;
	/**
	 * Copy of the line as stored before editing. The update failure path writes it back into the
	 * table.
	 */
	Artikalinterniracun artintracStari;
	/**
	 * Product picked through setEntity. The insert branch passes it to the new line's init.
	 */
	private Stanjeartikal artikal;
	private String jedMere;
	private String tarGrupa;
	private double stopPDV;
	private StanjePK stanjeUlazpk;
	/**
	 * Stock row of the product in the input unit. It is null when the product never had movement
	 * there, and the price rules then fall back to the output side.
	 */
	private Stanje stanjeUlaz;	
	private StanjePK stanjeIzlazpk;
	/**
	 * Stock row of the product in the output unit. Each OK press reads it again so the quantity
	 * check and allocation use current figures.
	 */
	private Stanje stanjeIzlaz;
	/**
	 * Line values from before the edit, captured in onUpdate. On insert they keep their default of
	 * 0, so the extra allowance in the quantity verifier adds nothing.
	 */
	private double prethodnaKolicina;
	private double prethodnaCvProdajnaCena;
	private double prethodnaUlCena;
	private double prethodnaIzlCena;
	private double prethodniPDV;
	private double prethodniPDV2;
	/**
	 * True when the dialog edits an existing line rather than adding one.
	 */
	private boolean izmena;
	private Artikal art;
	
	
	/**
	 * Builds the form only. No document, table or unit labels are set here.
	 */
	public Dodavanje(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	/**
	 * Konstruktor
	 * @param dialog			Roditeljski dijalog
	 * @param izmena			Da li je rad izmena ili dodavanje novog?
	 * @param data1				Tabela sa stavkama primopredajnice
	 * @param data2				Primopredajnica
	 */
	public Dodavanje (PzDialog dialog, boolean izmena, Object data1, Object data2) {
		super(dialog,izmena,(PzTable)data1,data2);
		primopredajnica = (Interniracun)data2;
		// Code lookup and its checker are bound to the output unit, the side the goods leave from.
		sifraArtikla.setParamToPass(primopredajnica.getIzlaznaRJ());
		sifraArtikla.setEntityChecker(new PzStanjeartikalChecker(sifraArtikla,primopredajnica.getIzlaznaRJ()));
		// The unit labels sit in grid rows 2 and 3, beside the quantity and price of the output
		// unit and then the input unit.
		radnaJedinica1.setText(primopredajnica.getIzlaznaRJ().getId().getOznRj());
		radnaJedinica2.setText(primopredajnica.getUlaznaRJ().getId().getOznRj());
		// In edit mode the code field is disabled, so its verifier cannot fill the stock figures
		// and they are loaded here. sifraArtikla.getVal() reads the code that onUpdate wrote into
		// the field, so that step must have run first.
		if(izmena==true){
			// Both references start as the selected row. artintracStari is then replaced by a
			// fresh read.
			artintrac = (Artikalinterniracun)getTable().getSelectedEntity();
			artintracStari = (Artikalinterniracun)getTable().getSelectedEntity();
			try {
				// The snapshot is the stored line read anew, so a failed save can put the line's
				// old values back into the table.
				artintracStari = PzEntityManager.find(Artikalinterniracun.class, artintrac.getId());
				stanjeIzlaz = PzEntityManager.find(Stanje.class,new StanjePK(sifraArtikla.getVal(),primopredajnica.getIzlaznaRJ()));
				kolicina1.setVal((stanjeIzlaz.getKolicina()-stanjeIzlaz.getAlocKolicina()));
				// Same price choice as the code verifier: average purchase price for a "V" unit
				// kept as "PRNC", else selling price.
				if (primopredajnica.getIzlaznaRJ().getgTip().equals("V") && primopredajnica.getIzlaznaRJ().getNacinVodjenja().equals("PRNC")){
					cena1.setVal(stanjeIzlaz.getProsNabCena());
				} else {
					cena1.setVal(stanjeIzlaz.getProdCena());
				}
				stanjeUlaz = PzEntityManager.find(Stanje.class,new StanjePK(sifraArtikla.getVal(),primopredajnica.getUlaznaRJ()));
				// Without an input stock row, kolicina2 and cena2 are left as they are.
				if (stanjeUlaz != null){
					kolicina2.setVal((stanjeUlaz.getKolicina()-stanjeUlaz.getAlocKolicina()));
					if (primopredajnica.getUlaznaRJ().getgTip().equals("V") && primopredajnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")){
						cena2.setVal(stanjeUlaz.getProsNabCena());
					} else {
						cena2.setVal(stanjeUlaz.getProdCena());
					}
				}
			} catch (Exception e) {
				// A lookup error is reported and the dialog stays open with whatever was filled so
				// far.
				PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(this),e);
			}
		}
		this.izmena=izmena;
		// The input quantity is shown only when the input unit's pTip is "L" or "P".
		if (!primopredajnica.getUlaznaRJ().getpTip().equals("L") && !primopredajnica.getUlaznaRJ().getpTip().equals("P")) {
			kolicina2.setVisible(false);
		}
			
	}
	
	
	/** 
	 * Iscrtavanje GUI-ja
	 *
	 */
	protected void initGUI(){
		// Lays out four stacked rows in mainPanel: the header, the north grid (code and name, then
		// a heading row, then one row for each unit), the south grid (quantity to move and input
		// price), and the OK button. Any exception while building is passed to the shared handler.
		try {
			{
				this.setResizable(false);
				this.setTitle("Dodavanje");
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				GridBagLayout pnlMainLayout = new GridBagLayout();
				pnlMainLayout.columnWidths = new int[] {7};
				pnlMainLayout.rowHeights = new int[] {7, 10, 10, 3};
				pnlMainLayout.columnWeights = new double[] {0.1};
				pnlMainLayout.rowWeights = new double[] {0.5, 3.0, 3.0, 2.0};
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(pnlMainLayout);
				{
					header = new PzPanelHeader();
					// Title and icon are taken from the dialog when the header is built.
					header.setIcon(getHeaderIcon());
					header.setTitle(getHeaderTitle());
					mainPanel.add(header, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					header.setOpaque(false);
				}
				{
					pnlNorth = new PzPanel();
					GridBagLayout pnlNorthLayout = new GridBagLayout();
					mainPanel.add(pnlNorth, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlNorthLayout.rowWeights = new double[] {1.0, 1.0, 1.0, 1.0};
					pnlNorthLayout.rowHeights = new int[] {7, 7, 7, 7};
					pnlNorthLayout.columnWeights = new double[] {0.0, 0.0, 1.0};
					pnlNorthLayout.columnWidths = new int[] {117, 174, 7};
					pnlNorth.setLayout(pnlNorthLayout);
					pnlNorth.setOpaque(false);
					{
						jLabel4 = new JLabel();
						pnlNorth.add(jLabel4, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel4.setText("RJ");
						jLabel4.setForeground(new Color(0,0,255));
					}
					{
						jLabel5 = new JLabel();
						pnlNorth.add(jLabel5, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel5.setText("Količina");
						jLabel5.setForeground(new Color(0,0,255));
					}
					{
						jLabel6 = new JLabel();
						pnlNorth.add(jLabel6, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel6.setText("Cena");
						jLabel6.setForeground(new Color(0,0,255));
					}
					{
						kolicina1 = new PzDoubleField();
						pnlNorth.add(kolicina1, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						kolicina1.setPreferredSize(new Dimension(100, 24));
						// The display-only fields are neither editable nor focusable, so Tab skips
						// straight to the input fields.
						kolicina1.setEditable(false);
						kolicina1.setFocusable(false);
					}
					{
						kolicina2 = new PzDoubleField();
						pnlNorth.add(kolicina2, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						kolicina2.setPreferredSize(new Dimension(100, 24));
						kolicina2.setEditable(false);
						kolicina2.setFocusable(false);
					}
					{
						cena1 = new PzDoubleField();
						pnlNorth.add(cena1, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						cena1.setEditable(false);
						cena1.setPreferredSize(new Dimension(100, 24));
						cena1.setFocusable(false);
					}
					{
						cena2 = new PzDoubleField();
						pnlNorth.add(cena2, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						cena2.setPreferredSize(new Dimension(100, 24));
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
						jLabel7.setText("Šifra artikla");
					}
					{
						sifraArtikla = new PzTextField();
						pnlNorth.add(sifraArtikla, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 60), 0, 0));
						sifraArtikla.setPreferredSize(new Dimension(60, 24));
						// Ties the code field to Stanjeartikal and PzArtikliBrowser. setEntity
						// below takes a Stanjeartikal together with the field component.
						sifraArtikla.setFKField(Stanjeartikal.class,PzArtikliBrowser.class,true,null);
						// Runs when focus leaves the code field, and returning false keeps focus
						// there. Checks go in order: already on this document, no stock row in the
						// output unit, no stock when going below zero is forbidden, and no price
						// set. Only a code that passes all four fills the figures and moves focus
						// to the quantity.
						sifraArtikla.setCustomInputVerifier(new InputVerifier(){
							public boolean verify(JComponent input) {
								try {
									//Da li u tabeli postoji artikal?									
									if(primopredajnica.artikalExists(sifraArtikla.getVal())){
										PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Artikal već postoji na primopredajnici");
										return false;
									}
									//Da li u magacinu ima takva šifra?		
									stanjeIzlaz = PzEntityManager.find(Stanje.class, new StanjePK(sifraArtikla.getVal(),primopredajnica.getIzlaznaRJ()));
									if (stanjeIzlaz == null) {
										PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input),"Artikal do sada nije imao promet u izlaznoj RJ. Rad nemoguć!");
										return false;
									} 
									
									// Zero or negative availability blocks the code only when the
									// output unit's MinusKolicine is "ZABRANJEN". Other settings
									// let it through.
									if ((stanjeIzlaz.getKolicina()-stanjeIzlaz.getAlocKolicina())<=0 && primopredajnica.getIzlaznaRJ().getMinusKolicine().equals("ZABRANJEN")){										
										PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input),"Količina u magacinu = 0. Zabranjen odlazak u minus.");
										return false;
									}
									
									// A price of 0 means none has been set, so the code is
									// rejected in either pricing mode.
									double pomIzlaznaCena;
									if (primopredajnica.getIzlaznaRJ().getgTip().equals("V") && primopredajnica.getIzlaznaRJ().getNacinVodjenja().equals("PRNC")){
										pomIzlaznaCena = stanjeIzlaz.getProsNabCena().doubleValue();
										if (pomIzlaznaCena == 0) {
											PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input),"Šifra NEMA FORMIRANU prosečno nabavnu cenu u izlaznom magacinu.");
											return false;
										}
									} else {
										pomIzlaznaCena = stanjeIzlaz.getProdCena();
										if (pomIzlaznaCena == 0) {
											PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input),"Šifra NEMA FORMIRANU cenu u izlaznom magacinu. RAD NEMOGUĆ");
											return false;
										}
									}
									kolicina1.setVal((stanjeIzlaz.getKolicina()-stanjeIzlaz.getAlocKolicina()));
									cena1.setVal(pomIzlaznaCena);
									stanjeUlaz = PzEntityManager.find(Stanje.class, new StanjePK(sifraArtikla.getVal(),primopredajnica.getUlaznaRJ()));
									// The input price starts equal to the output price. It is
									// replaced when the input unit has its own stock row.
									double pomUlaznaCena = pomIzlaznaCena;
									if (stanjeUlaz != null){
										if (primopredajnica.getUlaznaRJ().getgTip().equals("V") && primopredajnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")){
											pomUlaznaCena = stanjeIzlaz.getProsNabCena().doubleValue();
										} else {
											pomUlaznaCena = stanjeUlaz.getProdCena();
										}
										cena2.setVal(pomUlaznaCena);	
										cenaUlazna.setVal(pomUlaznaCena);
										kolicina2.setVal((stanjeUlaz.getKolicina()-stanjeUlaz.getAlocKolicina()));
									} else {										
										cena2.setVal(pomIzlaznaCena);	
										cenaUlazna.setVal(pomIzlaznaCena);
										if (primopredajnica.getUlaznaRJ().getgTip().equals("V") && primopredajnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")){
											cenaUlazna.setVal(stanjeIzlaz.getProsNabCena());
										}
										kolicina2.setVal(0.0);										
									}
									
									// For a "V" input unit kept as "PRNC" the input price cannot
									// be typed.
									if (primopredajnica.getUlaznaRJ().getgTip().equals("V") && primopredajnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")){
										cenaUlazna.setEnabled(false);
									}
									// Once the input unit already holds some quantity, its price
									// stays editable only for pTip "L" or "P".
									if (kolicina2.getVal()!=0){
										if (!primopredajnica.getUlaznaRJ().getpTip().equals("L") && !primopredajnica.getUlaznaRJ().getpTip().equals("P")){
											cenaUlazna.setEnabled(false);	
										}
									}
									
								
									kolicinaZaPrenos.requestFocus();
									
								} catch (Exception e) {
									PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input),e);
								}
								return true;
							}});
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
					pnlSouthLayout.rowWeights = new double[] {0.1, 0.1, 0.1};
					pnlSouthLayout.rowHeights = new int[] {7, 7, 7};
					pnlSouthLayout.columnWeights = new double[] {0.0, 10.0};
					pnlSouthLayout.columnWidths = new int[] {289};
					pnlSouth.setLayout(pnlSouthLayout);
					pnlSouth.setOpaque(false);
					{
						kolicinaZaPrenos = new PzDoubleField();
						pnlSouth.add(kolicinaZaPrenos, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
						kolicinaZaPrenos.setPreferredSize(new Dimension(100, 24));
						kolicinaZaPrenos.setLimit(5, 3);
						// Rejects a quantity of zero or less without a message. A larger quantity
						// than is available triggers an error when going below zero is forbidden,
						// and otherwise a Yes/No question. With INT_NAL_FORM_ALOC "true" the
						// line's earlier quantity is added back. For example, 6 available and 3
						// earlier allow 9, so entering 10 fails the test.
						kolicinaZaPrenos.setInputVerifier(new InputVerifier(){
							public boolean verify(JComponent input) {
								try {
									if (kolicinaZaPrenos.getVal()<=0) return false ;	
									// The parameter is a string and counts as on only when it
									// equals "true".
									if (kolicina1.getVal()+(PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true") ? prethodnaKolicina : 0)<kolicinaZaPrenos.getVal()){
										if (primopredajnica.getIzlaznaRJ().getMinusKolicine().equals("ZABRANJEN")){																		
											PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input),"Nedovoljna količina. ZABRANJEN ulazak u minus.");
											kolicinaZaPrenos.requestFocus();
											return false;
										} else {										
											int rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(input),"Nedovoljna količina. OK?","Informacija", JOptionPane.YES_NO_OPTION);
											// Answering No sends the user back to correct the
											// quantity, and Yes accepts the shortfall.
											if (rez==JOptionPane.NO_OPTION)  {										
												kolicinaZaPrenos.requestFocus();
												return false;
											}
										}
									}
								} catch (Exception e) {
									PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input),e);
								}
								return true;
							}});
					}
					{
						cenaUlazna = new PzDoubleField();
						pnlSouth.add(cenaUlazna, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
						cenaUlazna.setPreferredSize(new Dimension(100, 24));
						cenaUlazna.setLimit(7, 2);
						cenaUlazna.setInputVerifier(new InputVerifier(){
							public boolean verify(JComponent input) {
								// The input price must be positive. Anything else keeps focus
								// without a message.
								if (cenaUlazna.getVal()<=0) return false ;	
								return true;
							}});
						
					}
					{
						jLabel1 = new JLabel();
						pnlSouth.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel1.setText("Količina za prenos");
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
						// The icon is loaded from the classpath, relative to the class loader
						// root.
						btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/check.png")));
						btnOk.setSize(100, 40);
						btnOk.setPreferredSize(new Dimension(160, 40));
						// The dialog handles the click in actionPerformed, which branches on the
						// button's action command.
						btnOk.addActionListener(this);
					}
					pnlButtonsLayout.rowWeights = new double[] {0.1};
					pnlButtonsLayout.rowHeights = new int[] {7};
					pnlButtonsLayout.columnWeights = new double[] {0.0, 0.0, 0.1, 0.1};
					pnlButtonsLayout.columnWidths = new int[] {134, 325, 7, 7};
					pnlButtons.setOpaque(false);
				}
			}
			
			// pack lays out the components, then setSize fixes the window at 591 × 439.
			this.pack();
			this.setSize(591, 439);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this,e);
		}
	}	
	
	
	/*
	 * (non-Javadoc)
	 * Implementacija actionPerformed rada za OK dugme.
	 * Realizuje INSERT/UPDATE u bazu. 
	 * @see rs.evvinor.swing.PzDialog#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// One EntityManager serves a click and is closed in each branch's finally block. A check
		// that fails returns before dispose, so the dialog stays open for correction.
		EntityManager em = PzEntityManager.getEm();
		String actionCommand = ((PzButton)e.getSource()).getActionCommand();
		if(actionCommand.equals("insert")) {
			try {	
				
				// These checks run again at save time, apart from the field verifiers, because OK
				// can be pressed without leaving the fields.
				if (kolicinaZaPrenos.getVal()<=0) {
           			PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this),"Količina za prenos mora biti veća od 0!");			
					kolicinaZaPrenos.requestFocus();
					return;
				}			
				
				if (cenaUlazna.getVal()<=0) {
           			PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this),"Cena ne može biti manja od 0!");			
           			cenaUlazna.requestFocus();
					return;
				}				
												
				// Stock is read again so the test uses current figures. A new line has no earlier
				// quantity, so none is added back.
				stanjeIzlaz = PzEntityManager.find(Stanje.class, new StanjePK(sifraArtikla.getVal(),primopredajnica.getIzlaznaRJ()));
				if (stanjeIzlaz.getKolicina()-stanjeIzlaz.getAlocKolicina()<kolicinaZaPrenos.getVal()) {
					if (primopredajnica.getIzlaznaRJ().getMinusKolicine().equals("ZABRANJEN")){
						PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this),"Nedovoljna količina. ZABRANJEN ulazak u minus.");
						kolicinaZaPrenos.requestFocus();
						return;
					} else {
						int rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this),"Nedovoljna količina. OK?","Informacija", JOptionPane.YES_NO_OPTION);
						if (rez==JOptionPane.NO_OPTION) {										
							kolicinaZaPrenos.requestFocus();
							return;
						}
					}
				}
					
				// This local shadows the field for the rest of the branch.
				Interniracun primopredajnica = (Interniracun)getData2();
														
				artintrac = new Artikalinterniracun();
								
				// Uses the product picked in setEntity, so a product must have been chosen before
				// OK.
				artintrac.init(artikal, primopredajnica);
				
				
				artintrac.setKolicina(kolicinaZaPrenos.getVal());
				artintrac.setNaziv(nazivRobe.getText());
				artintrac.setIzlCena(cena1.getVal());
				artintrac.setUlCena(cenaUlazna.getVal());
				artintrac.setJm(jedMere);
				// New lines carry no discount or margin.
				artintrac.setProcRabata(0.0);
				artintrac.setProcMarze(0.0);	
				//Setovanje vrednosti sa magacina
				artintrac.setCvProdajnaIznos(stanjeIzlaz.getProdCena());	
				artintrac.setIzlProdCena(BDConverter.getProdCena(stanjeIzlaz.getProdCena()));		
				artintrac.setIzlProsNabCena(stanjeIzlaz.getProsNabCena());
				// Input valuation depends on the input unit's method. "PRODAJNA" derives the
				// selling price from the typed input price and takes the average purchase price
				// from the input stock row, or 0. "PRNC" takes the selling price from the input
				// stock row, or 0, and derives the average purchase price from the typed price.
				// Any other method leaves both unset.
				if (primopredajnica.getUlaznaRJ().getNacinVodjenja().equals("PRODAJNA")){					
					//stanjeUlaz dobijen sa select-om u InputVerifier za code					
					artintrac.setUlProdCena(BDConverter.getProdCena(artintrac.getUlCena()));					
					artintrac.setUlProsNabCena(stanjeUlaz==null?new BigDecimal(0):stanjeUlaz.getProsNabCena());
				} else if (primopredajnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")){
					artintrac.setUlProdCena(stanjeUlaz==null?new BigDecimal(0):BDConverter.getProdCena(stanjeUlaz.getProdCena()));					
					artintrac.setUlProsNabCena(BDConverter.getPrnc(artintrac.getUlCena()));
				}
			
				artintrac.setInterniracun(primopredajnica);
							
				// Document totals grow by quantity times price. For example, 3 × 120.50 adds
				// 361.50 to the output value. The shared document takes them after the commit.
				Interniracun intrac = em.find(Interniracun.class, primopredajnica.getIdDok());
				intrac.setVredNaIzlazu(primopredajnica.getVredNaIzlazu().add(BDConverter.getIznos(artintrac.getKolicina()*(artintrac.getIzlCena())))); 								
				// Input value grows by quantity times input price. For example, 3 × 95.00 adds
				// 285.00.
				intrac.setVredNaUlazu(primopredajnica.getVredNaUlazu().add(BDConverter.getIznos(artintrac.getKolicina()*artintrac.getUlCena())));
				intrac.setCvProdajnaUkupno(primopredajnica.getCvProdajnaUkupno().add(BDConverter.getIznos(artintrac.getKolicina()*artintrac.getCvProdajnaIznos()))); 
				
                //-------------------------------------------------------------
                //Formira u magacinu alokaciu robe. Treba pod uslovom paramera!
                if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")){
                    stanjeIzlaz.setAlocKolicina(stanjeIzlaz.getAlocKolicina()+kolicinaZaPrenos.getVal());
                }
                //-------------------------------------------------------------
                
				//Insert stavke u tabelu i u bazu
				em.getTransaction().begin();
				//Update izlaznog magacina
				em.merge(stanjeIzlaz);
				//Insert artikla interni racun
				getTable().insert(artintrac,em);
				
				em.getTransaction().commit();
				//Prenos novih vrednosti u primopredajnicu iz baze
				primopredajnica.setVredNaIzlazu(intrac.getVredNaIzlazu());
				primopredajnica.setVredNaUlazu(intrac.getVredNaUlazu());
				primopredajnica.setCvProdajnaUkupno(intrac.getCvProdajnaUkupno());
				// Completes the table insert only after the database commit succeeded.
				getTable().commitInsert();
			} catch (Exception e1) {
				// On failure, the row already put into the table is removed again, so the table
				// matches the database (a failed commit leaves no active transaction).
				if (em.getTransaction().isActive()) {
					em.getTransaction().rollback();
				}			
				// Removes the row only if the selected row is this new line, so an unrelated row
				// is never dropped.
				if (getTable().getSelectedEntity() == artintrac) {
					getTable().removeSelectedEntity(false, false);
				}
				PzMysqlExceptionHandler.handle(this,e1);
			} finally {
				em.close();
			}
			
		} else if(actionCommand.equals("update")) {
			try {
				
				if (kolicinaZaPrenos.getVal()<=0) {
           			PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this),"Količina za prenos mora biti veća od 0!");			
					kolicinaZaPrenos.requestFocus();
					return;
				}			
				
				if (cenaUlazna.getVal()<=0) {
           			PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this),"Cena ne može biti manja od 0!");			
           			cenaUlazna.requestFocus();
					return;
				}
				
				stanjeIzlaz = PzEntityManager.find(Stanje.class, new StanjePK(sifraArtikla.getVal(),primopredajnica.getIzlaznaRJ()));
				// With INT_NAL_FORM_ALOC on, the old quantity of this line is already allocated, so
				// it counts as available again. For example, 10 available plus 4 previous allows up
				// to 14.
				if (stanjeIzlaz.getKolicina()-stanjeIzlaz.getAlocKolicina()+(PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true") ? prethodnaKolicina : 0)<kolicinaZaPrenos.getVal()) {
					if (primopredajnica.getIzlaznaRJ().getMinusKolicine().equals("ZABRANJEN")){
						PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this),"Nedovoljna količina. ZABRANJEN ulazak u minus.");
						kolicinaZaPrenos.requestFocus();
						return;
					} else {
						int rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this),"Nedovoljna količina. OK?","Informacija", JOptionPane.YES_NO_OPTION);
						if (rez==JOptionPane.NO_OPTION) {										
							kolicinaZaPrenos.requestFocus();
							return;
						}
					}
				}				
				
				// This local shadows the field for the rest of the branch.
				Interniracun primopredajnica = (Interniracun)getData2();
				
				// Only quantity, input price and the stock-derived values change. Name, unit and
				// output price stay as stored.
				artintrac.setKolicina(kolicinaZaPrenos.getVal());
				artintrac.setUlCena(cenaUlazna.getVal());
				
				//Setovanje vrednosti sa magacina
				artintrac.setCvProdajnaIznos(stanjeIzlaz.getProdCena());
				artintrac.setIzlProdCena(BDConverter.getProdCena(stanjeIzlaz.getProdCena()));				
				artintrac.setIzlProsNabCena(stanjeIzlaz.getProsNabCena());
				if (primopredajnica.getUlaznaRJ().getNacinVodjenja().equals("PRODAJNA")){					
					//stanjeUlaz dobijen sa select-om u InputVerifier za code					
					artintrac.setUlProdCena(BDConverter.getProdCena(artintrac.getUlCena()));					
					artintrac.setUlProsNabCena(stanjeUlaz==null?new BigDecimal(0):stanjeUlaz.getProsNabCena());
				} else if (primopredajnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")){
					artintrac.setUlProdCena(stanjeUlaz==null?new BigDecimal(0):BDConverter.getProdCena(stanjeUlaz.getProdCena()));					
					artintrac.setUlProsNabCena(BDConverter.getPrnc(artintrac.getUlCena()));
				}			
				
				// Output value changes by the quantity difference times the line's output price.
				// For example, going from 4 to 7 at 100 adds 300.
				// The shared document takes the new totals after the commit.
				Interniracun intrac = em.find(Interniracun.class, primopredajnica.getIdDok());
				intrac.setVredNaIzlazu(primopredajnica.getVredNaIzlazu().add(BDConverter.getIznos((artintrac.getKolicina()-prethodnaKolicina)*artintrac.getIzlCena()))); 			
				
				// Input value drops by the old amount and gains the new one. For example, 4 × 50 =
				// 200 out and 7 × 55 = 385 in gives a net gain of 185.
				intrac.setVredNaUlazu(primopredajnica.getVredNaUlazu().subtract(BDConverter.getIznos(prethodnaKolicina*prethodnaUlCena)).add(BDConverter.getIznos(artintrac.getKolicina()*artintrac.getUlCena())));
				// Same old-out, new-in step for the selling-price total, using the previous
				// cvProdajnaIznos and the current one from stock.
				intrac.setCvProdajnaUkupno(primopredajnica.getCvProdajnaUkupno().subtract(BDConverter.getIznos(prethodnaKolicina*prethodnaCvProdajnaCena)).add(BDConverter.getIznos(artintrac.getKolicina()*artintrac.getCvProdajnaIznos()))); 
				
                //----------------------------------------------------------------------------------------------------                
                //Korigovanje aloc iznosa na stanju u magacinu kao saldirani iznos na primopredajnici
                if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")){
                    stanjeIzlaz.setAlocKolicina(stanjeIzlaz.getAlocKolicina()-prethodnaKolicina+kolicinaZaPrenos.getVal());
                }
				//----------------------------------------------------------------------------------------------------                
                
				em.getTransaction().begin();
				em.merge(stanjeIzlaz);
				getTable().updateSelectedEntity(artintrac,em);
				em.getTransaction().commit();
				//Prenos novih vrednosti u primopredajnicu iz baze
				primopredajnica.setVredNaIzlazu(intrac.getVredNaIzlazu());
				primopredajnica.setVredNaUlazu(intrac.getVredNaUlazu());
				primopredajnica.setCvProdajnaUkupno(intrac.getCvProdajnaUkupno());
				getTable().commitUpdate();
			} catch (Exception e2) {
				if (em.getTransaction().isActive()){
					em.getTransaction().rollback();
				}
				// After a failure (a failed commit leaves no active transaction), the row in the
				// table is reset to the copy taken when the dialog opened.
				getTable().updateSelectedEntity(artintracStari,false);
				PzMysqlExceptionHandler.handle(this,e2);
			} finally {
				em.close();
			}
		}
		
		// Reached after a save or a handled failure, which closes the dialog.
		dispose();
	}		

	
	/*
	 * (non-Javadoc)
	 * @see rs.evvinor.swing.PzDialog#onInsert()
	 */
	protected void onInsert() {
		// actionPerformed reads this command to take the insert branch.
		btnOk.setActionCommand("insert");		
	}

	/*
	 * (non-Javadoc)
	 * @see rs.evvinor.swing.PzDialog#onUpdate()
	 */
	protected void onUpdate() {
		// Sets the update command and records the line's values before the user edits them, since
		// the totals and allocation are later adjusted by the difference. The code field is
		// disabled so the product cannot change, and it is filled from the line's key.
		btnOk.setActionCommand("update");
		// This local shadows the field. It reads the selected table row.
		Artikalinterniracun artintrac = (Artikalinterniracun)getTable().getSelectedEntity();
		prethodnaKolicina = artintrac.getKolicina();
		prethodnaUlCena = artintrac.getUlCena();
		prethodnaIzlCena = artintrac.getIzlCena();
		prethodnaCvProdajnaCena = artintrac.getCvProdajnaIznos();
		sifraArtikla.setEnabled(false);
		sifraArtikla.setVal(artintrac.getId().getSfrProizvod());
		kolicinaZaPrenos.setVal(artintrac.getKolicina());
		cenaUlazna.setVal(artintrac.getUlCena());
		nazivRobe.setText(artintrac.getNaziv());
		kolicinaZaPrenos.requestFocus();
		// VAT contained in a gross amount: quantity × price × rate / 100 / (1 + rate / 100). For
		// example, 2 × 120 at 20 gives 240 × 0.2 / 1.2 = 40.
		prethodniPDV = (prethodnaKolicina*prethodnaUlCena*artintrac.getTaksa("PDV").getStopa()/100)/(1+artintrac.getTaksa("PDV").getStopa()/100); 
		prethodniPDV2 = (prethodnaKolicina*prethodnaIzlCena*artintrac.getTaksa("PDV").getStopa()/100)/(1+artintrac.getTaksa("PDV").getStopa()/100);		
	}
	
	/*
	 * (non-Javadoc)
	 * @see rs.evvinor.swing.PzDialog#setEntity(rs.evvinor.db.PzEntity, java.awt.Component)
	 */
	public void setEntity(PzEntity entity, Component component) {
		// Takes the product chosen for the code field. A null choice changes nothing. The code,
		// name and unit of measure are stored before the Artikal lookup, which supplies the VAT
		// rate.
		if(entity == null)
			return;
		artikal = (Stanjeartikal)entity;
		PzFieldImpl sfrField = (PzFieldImpl)component;
		sfrField.setVal(artikal.getId().getSfrProizvod());
		nazivRobe.setText(artikal.getNaziv());
		jedMere = artikal.getJedMere();
		try {			
			art = PzEntityManager.find(Artikal.class,artikal.getId().getSfrProizvod());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this,e);
			return;
		}
		// Rate of the product's "PDV" tariff group.
		stopPDV = art.getTarifnaGrupa("PDV").getStopa();			
		kolicinaZaPrenos.requestFocus();
	}
	
	/*
	 * (non-Javadoc)
	 * @see rs.evvinor.swing.PzDialog#setHeaderOnInsert()
	 */
	protected void setHeaderOnInsert() {
		// Header title and icon for adding a line.
		setHeaderTitle("Dodavanje artikla");
		setHeaderIcon("rs/evvinor/interniprenos/resource/img/product_new.png");
	}
	
	/*
	 * (non-Javadoc)
	 * @see rs.evvinor.swing.PzDialog#setHeaderOnUpdate()
	 */
	protected void setHeaderOnUpdate() {
		// Header title and icon for editing a line.
		setHeaderTitle("Ispravka na artiklu");
		setHeaderIcon("rs/evvinor/interniprenos/resource/img/product_edit.png");
	}	

}
