/*
 * Adds one article line to an internal order that moves goods from an outgoing to an incoming work
 * unit, or changes the quantity and incoming price of an existing line. The constructor reads the
 * order from data2 and, in edit mode, loads the Stanje rows of both units. When a new code is
 * entered, its verifier checks the outgoing Stanje, fills the read-only stock and price fields and
 * proposes an incoming price and margin. onInsert or onUpdate sets the OK button's action command.
 * actionPerformed then validates, saves the line, the order totals and, optionally, the allocated
 * quantity in one transaction.
 */
package rs.evvinor.interniprenos.gui.interniNalog;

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
import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalinterniracun;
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
 * The OK button's action command, "insert" or "update", decides which branch of actionPerformed
 * runs; onInsert and onUpdate set it.
 */
public class Dodavanje extends PzDialogInsert
{ 

	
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
	private PzDoubleField marza;
	private PzPanel pnlButtons;
	private PzPanel pnlSouth;
	private PzPanelHeader header;
	
	/**
	 * Order the line belongs to, cast from data2; it supplies both work units and the running
	 * totals that each save adds to.
	 */
	private Interniracun interninalog;
	/**
	 * Line being saved: in edit mode the selected table entity, changed in place; on insert a new
	 * object built in actionPerformed.
	 */
	private Artikalinterniracun artintrac;
	/**
	 * Copy of the stored line, read again in edit mode; a failed update puts it back into the
	 * table row.
	 */
	Artikalinterniracun artintracStari;
	/**
	 * Stock article passed to setEntity; the insert branch hands it to Artikalinterniracun.init.
	 */
	private Stanjeartikal artikal;
	private String jedMere;
	/**
	 * Percentage rate of the article's "PDV" tariff group, set in setEntity; 20 stands for 20% and
	 * is used to add or remove the tax when prices and margins are proposed.
	 */
	private double stopPDV;
	/**
	 * Null when the article has no Stanje row in the incoming unit; every use checks for this and
	 * falls back to 0.
	 */
	private Stanje stanjeUlaz;
	private Stanje stanjeIzlaz;
	/**
	 * Quantity and incoming price the line had when editing began, set in onUpdate; on insert both
	 * stay 0, so the formulas that use them reduce to the plain insert case.
	 */
	private double prethodnaKolicina;
	private double prethodnaUlCena;
	
	private Artikal art;
	
	/**
	 * Builds the form only and sets no order, unlike the constructor below.
	 */
	public Dodavanje(JFrame frame)
	{
		super(frame);
		initGUI();
	}
	
	public Dodavanje(PzDialog dialog, boolean izmena, Object data1, Object data2)
	{
		// data1 must be the PzTable that holds the order's lines and data2 the Interniracun, or
		// the casts fail.
		super(dialog, izmena, (PzTable)data1, data2);

		interninalog = (Interniracun) data2;
		// The code field's lookup parameter and its entity checker both get the outgoing work
		// unit.
		sifraArtikla.setParamToPass( interninalog.getIzlaznaRJ() );
		sifraArtikla.setEntityChecker( new PzStanjeartikalChecker(sifraArtikla, interninalog.getIzlaznaRJ()) );
		// These lines use fields created in initGUI, so the form must already exist here.
		radnaJedinica1.setText(interninalog.getIzlaznaRJ().getId().getOznRj());
		radnaJedinica2.setText(interninalog.getUlaznaRJ().getId().getOznRj());
		
		// The stock lookups below use the value already in the code field; onUpdate fills it with
		// the line's code.
		if(izmena)
		{
			artintrac = (Artikalinterniracun)getTable().getSelectedEntity();
			artintracStari = (Artikalinterniracun)getTable().getSelectedEntity();
			
			try {
				// The snapshot is the stored line read anew, so the edit does not change it.
				artintracStari = PzEntityManager.find(Artikalinterniracun.class, artintrac.getId());
				stanjeIzlaz = PzEntityManager.find(Stanje.class, new StanjePK( sifraArtikla.getVal(), interninalog.getIzlaznaRJ()));
				// Available quantity is the stock minus the allocated quantity; 10 in stock with 3
				// allocated shows 7.
				kolicina1.setVal(stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina());
				// Same rule as in the code verifier: when the outgoing unit has gTip "V" and
				// nacinVodjenja "PRNC", the outgoing price is prosNabCena, otherwise prodCena.
				if( interninalog.getIzlaznaRJ().getgTip().equals("V") && interninalog.getIzlaznaRJ().getNacinVodjenja().equals("PRNC")   ) 
	               cena1.setVal(stanjeIzlaz.getProsNabCena());
	            else 
	               cena1.setVal(stanjeIzlaz.getProdCena());
					
				stanjeUlaz = PzEntityManager.find(Stanje.class, new StanjePK( sifraArtikla.getVal(), interninalog.getUlaznaRJ()));
				// Without an incoming Stanje row, the incoming stock and price fields keep their
				// initial values.
				if (stanjeUlaz != null) {
					kolicina2.setVal(stanjeUlaz.getKolicina() - stanjeUlaz.getAlocKolicina());
					cena2.setVal(stanjeUlaz.getProdCena());
				}
			} catch (Exception e1) {
				PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(this), e1);
			}
		}
		
		// The incoming quantity field is shown only when the incoming unit's pTip is "L" or "P".
		if( !interninalog.getUlaznaRJ().getpTip().equals("L") && !interninalog.getUlaznaRJ().getpTip().equals("P") )
			kolicina2.setVisible(false);
			
	}
	
	/**
	 * Builds the form in four grid rows of mainPanel. The rows are the header; a north panel with
	 * the code, the name and the read-only stock and price of both units; a south panel with the
	 * three entry fields; and the OK button.
	 */
	protected void initGUI() 
	{
		try 
		{
			setResizable(false);
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				GridBagLayout pnlMainLayout = new GridBagLayout();
				pnlMainLayout.columnWidths = new int[] {7};
				pnlMainLayout.rowHeights = new int[] {7, 10,10, 3};
				pnlMainLayout.columnWeights = new double[] {0.1};
				pnlMainLayout.rowWeights = new double[] {0.5, 3.0,3.0,2.0};
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(pnlMainLayout);
				{
					header = new PzPanelHeader();
					header.setIcon( getHeaderIcon() );
					header.setTitle( getHeaderTitle() );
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
					pnlNorthLayout.columnWidths = new int[] {116, 189, 7};
					pnlNorth.setLayout(pnlNorthLayout);
					pnlNorth.setOpaque(false);
					{
						jLabel4 = new JLabel();
						pnlNorth.add(jLabel4, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel4.setText("RJ");
						jLabel4.setForeground(new java.awt.Color(0,0,255));
					}
					{
						jLabel5 = new JLabel();
						pnlNorth.add(jLabel5, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel5.setText("Količina");
						jLabel5.setForeground(new java.awt.Color(0,0,255));
					}
					{
						jLabel6 = new JLabel();
						pnlNorth.add(jLabel6, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel6.setText("Cena");
						jLabel6.setForeground(new java.awt.Color(0,0,255));
					}
					{
						kolicina1 = new PzDoubleField();
						pnlNorth.add(kolicina1, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						kolicina1.setPreferredSize(new java.awt.Dimension(100, 24));	
						// The stock and price fields of both units are read-only and not
						// focusable, so Tab moves from the code straight to the entry fields.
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
						jLabel7.setText("Šifra artikla");
					}
					{
						sifraArtikla = new PzTextField();
						pnlNorth.add(sifraArtikla, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 50), 0, 0));
						sifraArtikla.setPreferredSize(new java.awt.Dimension(60, 24));
						// Marks the code field as a key of Stanjeartikal, with PzArtikliBrowser
						// given as the class to browse with.
						sifraArtikla.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
						// A false result keeps focus in the code field. The code is refused if the
						// article is already on the order, has no outgoing Stanje row, has no
						// available quantity while negative stock is forbidden, or has a zero
						// outgoing price. An exception is reported and the code is still accepted.
						sifraArtikla.setCustomInputVerifier(new InputVerifier() {

							@Override
							public boolean verify(JComponent input) {
								
								try {									
									if ( interninalog.artikalExists( sifraArtikla.getVal() ) ) {
										PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Artikal već postoji na internom nalogu");
										return false;
									}
									
									stanjeIzlaz = PzEntityManager.find(Stanje.class, new StanjePK( sifraArtikla.getVal(), interninalog.getIzlaznaRJ() ));
									
									if (stanjeIzlaz == null) {
										PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Artikal do sada nije imao promet u izlaznoj RJ. Rad nemoguć!");
										return false;
									}
									
									// An available quantity of 0 or less is refused only when the
									// order's unit has minusKolicine "ZABRANJEN"; otherwise it
									// passes, and the later quantity checks ask the user.
									if (stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina() <= 0  && interninalog.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")) {
										PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Količina u magacinu = 0. Zabranjen odlazak u minus.");
										return false;
									}
									
									double pomIzlaznaCena;
									double pomUlaznaCena;
									
									
									// The outgoing price is chosen as in the constructor, and a
									// zero price is refused; the margin formula below divides by
									// this price.
									if( interninalog.getIzlaznaRJ().getgTip().equals("V") && interninalog.getIzlaznaRJ().getNacinVodjenja().equals("PRNC")   ) {
										pomIzlaznaCena = stanjeIzlaz.getProsNabCena().doubleValue();
										if(pomIzlaznaCena == 0.00) {
											PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Šifra NEMA FORMIRANU prosečno nabavnu cenu u izlaznom magacinu.");
											return false;
										}
									}									
					               else {
					            	   pomIzlaznaCena = stanjeIzlaz.getProdCena();
					            	   if (pomIzlaznaCena == 0.00) {
					            		   PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Šifra NEMA FORMIRANU cenu u izlaznom magacinu. RAD NEMOGUĆ");
					            		   return false;
					            	   }  
					               }
									
																
									kolicina1.setVal( stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina() );
									cena1.setVal(pomIzlaznaCena);
									
									// Without an incoming Stanje row, the incoming price and
									// quantity both show 0.
									stanjeUlaz = PzEntityManager.find(Stanje.class, new StanjePK( sifraArtikla.getVal(), interninalog.getUlaznaRJ() ));
									if (stanjeUlaz != null) {
										cena2.setVal( stanjeUlaz.getProdCena() );
										pomUlaznaCena = stanjeUlaz.getProdCena();
										kolicina2.setVal(stanjeUlaz.getKolicina() - stanjeUlaz.getAlocKolicina());
									} else { cena2.setVal(0); pomUlaznaCena = 0; kolicina2.setVal(0); }
																		
									
					                // A margin is proposed only when the outgoing unit's gTip is
					                // "V"; otherwise marza keeps its value and only the incoming
					                // price is set.
					                if( interninalog.getIzlaznaRJ().getgTip().equals("V"))   {
					                   // bez cene u ulaznoj RJ predlaze se izlazna cena sa PDV-om
					                   if  (pomUlaznaCena == 0) {
					                	   // Outgoing price 100 with stopPDV 20 gives 100 × 120 /
					                	   // 100 = 120 before BDConverter.getIznos is applied.
					                	   pomUlaznaCena = BDConverter.getIznos( pomIzlaznaCena * (stopPDV+100) / 100  ).doubleValue();
					                   }		             
					                
					                   // Incoming price without tax: 150 with stopPDV 20 gives 150
					                   // × 100 / 120 = 125.
					                   double cenaBezPDV = pomUlaznaCena * 100 / (stopPDV+100);
					               
					                   // Margin in percent over the outgoing price: 125 against
					                   // 100 gives (1.25 − 1) × 100 = 25, and the proposed 120
					                   // from the example above gives 0.
					                   double marzaIznos = ((cenaBezPDV / pomIzlaznaCena) - 1) * 100;
					               
					                   marza.setVal(marzaIznos);
					                
					                  
					                }
					                cenaUlazna.setVal(pomUlaznaCena);
					                
					           
					                // Once the code is accepted, focus moves on to the quantity to
					                // transfer.
					                kolicinaZaPrenos.requestFocus();
				     
									
									
								} catch (Exception e1) {
									PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input), e1);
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
					pnlSouthLayout.rowWeights = new double[] {0.1, 0.1, 0.1};
					pnlSouthLayout.rowHeights = new int[] {7, 7, 7};
					pnlSouthLayout.columnWeights = new double[] {0.0, 10.0};
					pnlSouthLayout.columnWidths = new int[] {270};
					pnlSouth.setLayout(pnlSouthLayout);
					pnlSouth.setOpaque(false);
					{
						kolicinaZaPrenos = new PzDoubleField();
						pnlSouth.add(kolicinaZaPrenos, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
						kolicinaZaPrenos.setPreferredSize(new java.awt.Dimension(100, 24));
						kolicinaZaPrenos.setLimit(5,3);
						
						// A zero or negative quantity is refused with no message. A quantity above
						// the available stock is refused when minusKolicine is "ZABRANJEN", and
						// otherwise needs a yes answer. With INT_NAL_FORM_ALOC "true", the line's
						// previous quantity also counts as available: 5 available plus 3 previous
						// allows up to 8. An exception is reported and the value is accepted.
						kolicinaZaPrenos.setInputVerifier(new InputVerifier() {

							@Override
							public boolean verify(JComponent input) {
								
								try {
									
									if (kolicinaZaPrenos.getVal() <= 0)
										return false;
									else if ( kolicina1.getVal() + (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true") ? prethodnaKolicina : 0) < kolicinaZaPrenos.getVal()) {
										if( interninalog.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")  ) {
											PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Nedovoljna količina. ZABRANJEN ulazak u minus.");
											kolicinaZaPrenos.requestFocus();
											return false;
										}
										else {
											// A yes answer means the user chose to continue despite
											// insufficient quantity.
											int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Nedovoljna količina! Nastavak rada?", "Nedovoljna količina", null, false);
											if(rez == JOptionPane.YES_OPTION) return true;
											else {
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
						marza = new PzDoubleField();
						pnlSouth.add(marza, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
						marza.setPreferredSize(new java.awt.Dimension(100,24));
						marza.setDecimalFormat(PzFormatFactory.getProcMarzeFormat() );
						// Recomputes the incoming price as prodCena × (1 + marza/100) × (1 +
						// stopPDV/100); 100 with margin 25 and rate 20 gives 100 × 1.25 × 1.2 =
						// 150. stanjeIzlaz must already be loaded by the code verifier.
						marza.setInputVerifier(new InputVerifier() {

							@Override
							public boolean verify(JComponent input) {
													
								
								double cenaM = stanjeIzlaz.getProdCena() * (1+marza.getVal()/100) * (1+stopPDV/100);
								cenaUlazna.setVal(cenaM);
								
								return true;
							}
							
						});
					}
					{
						cenaUlazna = new PzDoubleField();
						pnlSouth.add(cenaUlazna, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
						cenaUlazna.setPreferredSize(new java.awt.Dimension(100, 24));	
						cenaUlazna.setLimit(7,2);
						// A zero or negative incoming price is refused and keeps focus;
						// actionPerformed checks the same rule again.
						cenaUlazna.setInputVerifier(new InputVerifier() {

							@Override
							public boolean verify(JComponent input) {
								if(cenaUlazna.getVal() <= 0 )
									return false;
								return true;
							}
							
						});
					}
					{
						jLabel1 = new JLabel();
						pnlSouth.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel1.setText("Količina za prenos");
					}
					{
						jLabel2 = new JLabel();
						pnlSouth.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel2.setText("Marža");
					}
					{
						jLabel3 = new JLabel();
						pnlSouth.add(jLabel3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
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
						btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/check.png")));
						btnOk.setSize(100, 40);
						btnOk.setPreferredSize(new java.awt.Dimension(160, 40));
						btnOk.addActionListener(this);
					}
					pnlButtonsLayout.rowWeights = new double[] {0.1};
					pnlButtonsLayout.rowHeights = new int[] {7};
					pnlButtonsLayout.columnWeights = new double[] {0.0, 0.0, 0.1, 0.1};
					pnlButtonsLayout.columnWidths = new int[] {134, 325, 7, 7};
					pnlButtons.setOpaque(false);
				}
			}
			// pack computes the preferred size, then setSize fixes the dialog at 591 by 439;
			// setResizable(false) stops the user from changing it.
			pack();
			this.setSize(591, 439);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		EntityManager em = PzEntityManager.getEm();
		
		// The source is cast to PzButton; in this code only btnOk registers this listener.
		String actionCommand = ((PzButton)e.getSource()).getActionCommand();

		if(actionCommand.equals("insert"))
		{			
			try
			{
				// These checks repeat the field verifiers, so they also cover fields the user
				// never entered.
				if(kolicinaZaPrenos.getVal() <= 0)
				{
					PzSwingUtility.showErrorMessage( SwingUtilities.getRoot(this), "Količina za prenos mora biti veća od 0.");
					kolicinaZaPrenos.requestFocus();
					return;
				}				
				
				if(cenaUlazna.getVal()<=0)
				{
					PzSwingUtility.showErrorMessage( SwingUtilities.getRoot(this), "Cena ne može biti manja od 0.");
					cenaUlazna.requestFocus();
					return;
				}				
				
				// Stock is read again just before saving, so the check uses current quantities
				// rather than those shown when the code was verified.
				stanjeIzlaz = PzEntityManager.find(Stanje.class, new StanjePK( sifraArtikla.getVal(), interninalog.getIzlaznaRJ() ));
				// On insert no previous quantity is added back: the whole amount must fit in
				// kolicina minus alocKolicina, so 7 available with 9 entered triggers the check.
				if( stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina() < kolicinaZaPrenos.getVal() ){
					if( interninalog.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")  ) {
						PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Nedovoljna količina. ZABRANJEN ulazak u minus.");
						kolicinaZaPrenos.requestFocus();
						return;
					}
					else {
						int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Nedovoljna količina! Nastavak rada?", "Nedovoljna količina", null, false);
						if(rez != JOptionPane.YES_OPTION) {
							kolicinaZaPrenos.requestFocus();
							return;
						}
					}
				}
				
				// A negative margin is allowed only after a yes answer; otherwise focus returns to
				// the margin field.
				if(marza.getVal() < 0)
				{
					int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Marža je negativna. Nastavak rada?", "Negativna marža", null, false);
					if(rez != JOptionPane.YES_OPTION)
					{
						marza.requestFocus();
						return;
					}
				}
				
				// This local order shadows the field; the new running totals are set on the managed
				// copy found through the entity manager and copied back after commit, so both stay
				// equal and a failed save leaves the order as it was.
				Interniracun interninalog = (Interniracun) getData2();
				artintrac = new Artikalinterniracun();
			
				// artikal holds the stock article that setEntity received for the chosen code.
				artintrac.init(artikal, interninalog);
				artintrac.setKolicina(kolicinaZaPrenos.getVal());
				// The outgoing price comes from cena1, which the code verifier filled.
				artintrac.setIzlCena(cena1.getVal());
				// The incoming price passes through BDConverter.getProdCena before it is stored as
				// a double, and ulProdCena is then derived from that stored value.
				artintrac.setUlCena( BDConverter.getProdCena(cenaUlazna.getVal()).doubleValue() );
				
				artintrac.setJm(jedMere);
				artintrac.setProcRabata(0.0d);
				artintrac.setProcMarze(marza.getVal());
				artintrac.setCvProdajnaIznos(stanjeIzlaz.getProdCena());
				
				artintrac.setIzlProdCena( BDConverter.getProdCena(stanjeIzlaz.getProdCena()) );
				
				artintrac.setIzlProsNabCena( stanjeIzlaz.getProsNabCena() );
				artintrac.setUlProdCena( BDConverter.getProdCena(artintrac.getUlCena()) );
				
				// With no incoming Stanje row, the incoming average purchase price is 0.
				artintrac.setUlProsNabCena( stanjeUlaz == null ? new BigDecimal(0.0) : stanjeUlaz.getProsNabCena() );
								
				
				artintrac.setInterniracun(interninalog);
				
				Interniracun intrac = em.find( Interniracun.class, interninalog.getIdDok() );
							
				// Each total grows by the new line's quantity times its price; 6 × 10 adds 60 to
				// vredNaIzlazu. The sums start from the dialog's order object, not from the copy
				// just found.
				intrac.setVredNaIzlazu(  interninalog.getVredNaIzlazu().add(BDConverter.getIznos(artintrac.getKolicina() * artintrac.getIzlCena())) );
				intrac.setVredNaUlazu(  interninalog.getVredNaUlazu().add(BDConverter.getIznos(artintrac.getKolicina() * artintrac.getUlCena())) );
				
				
				// With INT_NAL_FORM_ALOC "true", the transfer reserves its quantity in the
				// outgoing stock: alocKolicina 10 plus 6 becomes 16.
				if( PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true") )
					stanjeIzlaz.setAlocKolicina(stanjeIzlaz.getAlocKolicina() + kolicinaZaPrenos.getVal());
				
				// The stock change, the new line and the managed intrac are all written in this
				// one transaction.
				em.getTransaction().begin();
				em.merge(stanjeIzlaz);
				getTable().insert(artintrac, em);
				em.getTransaction().commit();
				// The shown order takes the new totals only after the commit succeeds.
				interninalog.setVredNaIzlazu(intrac.getVredNaIzlazu());
				interninalog.setVredNaUlazu(intrac.getVredNaUlazu());

				getTable().commitInsert();				
				
				
				
			}catch(Exception e1)
			{	
				// On failure the line just added to the table (and selected there) is removed so the
				// table matches the database, also when the commit itself failed.
				if(em.getTransaction().isActive())
					em.getTransaction().rollback();
				// The comparison is by identity, so only the object inserted here is removed.
				if(getTable().getSelectedEntity() == artintrac)
					getTable().removeSelectedEntity(false, false);

				PzMysqlExceptionHandler.handle(this, e1);
				
			}finally{em.close();}
			
		}
		else if(actionCommand.equals("update"))
		{		
			try
			{
				if(kolicinaZaPrenos.getVal() <= 0)
				{
					PzSwingUtility.showErrorMessage( SwingUtilities.getRoot(this), "Količina za prenos mora biti veća od 0.");
					kolicinaZaPrenos.requestFocus();
					return;
				}				
				
				if(cenaUlazna.getVal()<=0)
				{
					PzSwingUtility.showErrorMessage( SwingUtilities.getRoot(this), "Cena ne može biti manja od 0.");
					cenaUlazna.requestFocus();
					return;
				}		
				
				// As on insert, the outgoing stock is read again before the check.
				stanjeIzlaz = PzEntityManager.find(Stanje.class, new StanjePK( sifraArtikla.getVal(), interninalog.getIzlaznaRJ() ));
				// The line's own previous quantity is added back to the available stock only when
				// the INT_NAL_FORM_ALOC parameter is on, because only then is it counted in the
				// allocated quantity.
				if( stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina() + (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true") ? prethodnaKolicina : 0) < kolicinaZaPrenos.getVal() ){
					if( interninalog.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")  ) {
						PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Nedovoljna količina. ZABRANJEN ulazak u minus.");
						kolicinaZaPrenos.requestFocus();
						return;
					}
					else {
						int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Nedovoljna količina! Nastavak rada?", "Nedovoljna količina", null, false);
						if(rez != JOptionPane.YES_OPTION) {
							kolicinaZaPrenos.requestFocus();
							return;
						}
					}
				}
				
				Interniracun interninalog = (Interniracun) getData2();
				
				// Only the quantity, the incoming price and the derived price fields change. The
				// outgoing price, margin and article keep their stored values, because onUpdate
				// disables marza and the code field.
				artintrac.setKolicina(kolicinaZaPrenos.getVal());
				artintrac.setUlCena( BDConverter.getProdCena(cenaUlazna.getVal()).doubleValue() );
				artintrac.setCvProdajnaIznos(stanjeIzlaz.getProdCena());
				
				artintrac.setIzlProdCena( BDConverter.getProdCena(stanjeIzlaz.getProdCena()) );
				artintrac.setIzlProsNabCena(stanjeIzlaz.getProsNabCena());
				artintrac.setUlProdCena( BDConverter.getProdCena(artintrac.getUlCena()) );
				artintrac.setUlProsNabCena( stanjeUlaz == null ? new BigDecimal(0.0) : stanjeUlaz.getProsNabCena() );
				
				Interniracun intrac = em.find( Interniracun.class, interninalog.getIdDok() );
				
				// The outgoing total moves by the quantity difference at the line's outgoing
				// price: going from 4 to 6 at 10 adds 20.
				intrac.setVredNaIzlazu(  interninalog.getVredNaIzlazu().add(BDConverter.getIznos((artintrac.getKolicina()-prethodnaKolicina )* artintrac.getIzlCena())) );
				// The incoming total removes the old amount and adds the new one, so a price
				// change counts too: 4 × 12 = 48 out and 6 × 13 = 78 in gives a net +30.
				intrac.setVredNaUlazu(  interninalog.getVredNaUlazu().subtract(BDConverter.getIznos(prethodnaKolicina * prethodnaUlCena)).add(BDConverter.getIznos(artintrac.getKolicina() * artintrac.getUlCena())) );			
				
		
				// The allocation moves only by the difference: 10 − 4 + 6 = 12.
				if( PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true") )
					stanjeIzlaz.setAlocKolicina(stanjeIzlaz.getAlocKolicina() - prethodnaKolicina + kolicinaZaPrenos.getVal());
				
				em.getTransaction().begin();
				em.merge(stanjeIzlaz);
				// The changed line is written through em inside the same transaction as the stock
				// merge.
				getTable().updateSelectedEntity(artintrac, em);
				em.getTransaction().commit();
				interninalog.setVredNaIzlazu(intrac.getVredNaIzlazu());
				interninalog.setVredNaUlazu(intrac.getVredNaUlazu());
				
				getTable().commitUpdate();
				
				
			
			}catch(Exception e1)
			{
				// On failure the table row is restored to the entity as it was before editing, also
				// when the commit itself failed and left no transaction active.
				if(em.getTransaction().isActive())
					em.getTransaction().rollback();
				getTable().updateSelectedEntity(artintracStari, false);

				PzMysqlExceptionHandler.handle(this, e1);
			}finally{em.close();}			
		}
		
		// Reached after a save or a caught exception; an action command other than "insert" or
		// "update" also just closes the dialog.
		dispose();
	}

	@Override
	protected void onInsert() 
	{
		// The form needs no other setup for insert, because the code verifier fills it once a code
		// is entered.
		btnOk.setActionCommand("insert");
	}

	@Override
	protected void onUpdate() 
	{	
		btnOk.setActionCommand("update");
		
		// This local variable shadows the field and is only read here.
		Artikalinterniracun artintrac = (Artikalinterniracun)getTable().getSelectedEntity();
		
		// Cuva se prethodna kolicina zbog AlocKolicina
		prethodnaKolicina = artintrac.getKolicina();
		prethodnaUlCena = artintrac.getUlCena();
			
		// The code is locked because it is part of the line's id, and the margin is locked too, so
		// only the quantity and incoming price can change.
		sifraArtikla.setEnabled(false);
		sifraArtikla.setVal(artintrac.getId().getSfrProizvod());
		
		kolicinaZaPrenos.setVal(artintrac.getKolicina());
		
		marza.setEnabled(false);	
		cenaUlazna.setVal(artintrac.getUlCena());
		
		nazivRobe.setText(artintrac.getNaziv());
		
		kolicinaZaPrenos.requestFocus();
	}

	@Override
	public void setEntity(PzEntity entity, Component component) 
	{
		if(entity == null)
			return;
			
		artikal = (Stanjeartikal)entity;
			
		PzFieldImpl sfrField = ((PzFieldImpl)component);
		sfrField.setVal(artikal.getId().getSfrProizvod());
		
		nazivRobe.setText(artikal.getNaziv());
			
		jedMere = artikal.getJedMere();
		
		try {
			art = PzEntityManager.find(Artikal.class, artikal.getId().getSfrProizvod());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
		// The rate read here feeds the price and margin formulas in the code and margin verifiers.
		stopPDV = art.getTarifnaGrupa("PDV").getStopa();

		kolicinaZaPrenos.requestFocus(); 	
	}

	@Override
	protected void setHeaderOnInsert() 
	{
		// Sets the title and icon path for a new line; setHeaderOnUpdate below sets those for an
		// edit.
		setHeaderTitle("Dodavanje artikla");
		setHeaderIcon("rs/evvinor/interniprenos/resource/img/product_new.png");
	}

	@Override
	protected void setHeaderOnUpdate() 
	{
		setHeaderTitle("Ispravka na artiklu");
		setHeaderIcon("rs/evvinor/interniprenos/resource/img/product_edit.png");		
	}
	

}
