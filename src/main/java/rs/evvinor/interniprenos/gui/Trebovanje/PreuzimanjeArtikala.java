/*
 * Lets the user add an item to a requisition document or change the price and quantity of an
 * existing one. The class relies on PzDialogInsert to pick the mode. The fields built in initGUI
 * and the document set by onInsert or onUpdate are both in use right after super(parentDialog), so
 * the superclass constructor has already run them. Picking an article calls setEntity, which fills
 * the read-only Promet tab through setStanje and stores the PDV rate in stopa. Confirming runs
 * actionPerformed, which writes the item in one JPA transaction and keeps the item table in step
 * with it.
 */
package rs.evvinor.interniprenos.gui.Trebovanje;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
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
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Dijalog za dodavanje i izmenu stavke trebovanja.
 */
public class PreuzimanjeArtikala extends PzDialogInsert {
	
	/**
	 * core fields
	 */

	private static final long serialVersionUID = -3362895422040638148L;

	private PzPanelHeader header;

	/**
	 * Its action command, "insert" or "update", is set by onInsert or onUpdate and selects the
	 * branch taken in actionPerformed.
	 */
	private PzButton btnPotvrdi;

	/**
	 * Net unit price typed by the user. Its verifier refuses 0 and below, and on insert setStanje
	 * starts it at the current sale price.
	 */
	private PzDoubleField dfCena;

	private JLabel lblSifraArtikla;

	private PzPanel pnlGlavni;

	private PzTextField tfJedMere;

	private PzTextField tfProizvodjac;

	private PzTextField tfRG;

	private PzTextField tfTG;

	private PzDoubleField dfPakovanje;

	/**
	 * Available quantity at the document's work unit, or 0 when no Stanje record exists. The
	 * quantity verifier reads it as the limit.
	 */
	private PzDoubleField dfRasKolicina;

	private PzDoubleField dfPoslednjaNC;

	private PzDoubleField dfPlanskaCena;

	private PzDoubleField dfProsecnaNC;

	private PzDoubleField dfProdajnaCena;

	private JLabel jLabel10;

	private JLabel jLabel9;

	private JLabel jLabel8;

	private JLabel jLabel7;

	private JLabel jLabel6;

	private JLabel jLabel5;

	private JLabel jLabel4;

	/**
	 * Requested quantity. Its verifier compares it with dfRasKolicina and refuses 0.
	 */
	private PzDoubleField dfKolicina;

	private PzTextField tfSifraArtikla;

	private JLabel lblCena;

	private JLabel lblKolicina;

	private PzPanel pnlFields;

	private JLabel jLabel3;

	private JLabel jLabel2;

	private JLabel jLabel1;

	private PzPanel jPanelPromet;

	/**
	 * Tabbed pane holding the single Promet tab. setStanje renames tab 0 after the picked article.
	 */
	private JTabbedPane jPanel1;

	// end of core fields

	// dodatna polja
	private Stanjeartikal stanjeArtikal;

	/**
	 * Item table of the document, taken from the session key "tabela". Rows are inserted and
	 * updated through it with the same EntityManager as the transaction.
	 */
	private PzTable table;

	/**
	 * Document being edited, taken from the session key "trebovanje". Its work unit keys the stock
	 * lookups and holds the minus-quantity setting read by the quantity verifier.
	 */
	private Opstidokument trebovanje;

	/**
	 * Item being written. On update it is the selected table row. On insert it first holds any
	 * existing item with the same article, then the new object.
	 */
	private Artikalopstidokument af;

	/**
	 * Kolicina stavke pre izmene.
	 */
	private double staraKolicina;

	// No initializer: onUpdate sets it through setStanje while the superclass constructor runs.
	private double stopa;

	// end of dodatna polja.
	
	/**
	 * Creates the dialog and binds the article field to the document's work unit.
	 * 
	 * @param parentDialog
	 */
	public PreuzimanjeArtikala(PzDialog parentDialog) {
		super(parentDialog);
				
		// trebovanje is assigned only in onInsert and onUpdate, so one of them must already have
		// run inside super(parentDialog), or this line throws NullPointerException. The browser
		// parameter and the checker both receive the document's work unit.
		tfSifraArtikla.setParamToPass(trebovanje.getRadnajedinica());
		tfSifraArtikla.setEntityChecker(new PzStanjeartikalChecker(tfSifraArtikla, trebovanje.getRadnajedinica()));

	}

	/**
	 * Builds a BorderLayout with the header on top and a GridBagLayout form below it. Labels go in
	 * column 0 and inputs in column 1. The Promet tab sits in column 2 across rows 1 to 5, with
	 * the confirm button under it in row 6.
	 */
	protected void initGUI() {
		try {
			pnlGlavni = new PzPanel();
			pnlGlavni.setPaintGradient(true);
			BorderLayout pnlGlavniLayout = new BorderLayout();
			pnlGlavni.setLayout(pnlGlavniLayout);
			getContentPane().add(pnlGlavni, BorderLayout.CENTER);
			{
				header = new PzPanelHeader();
				header.setIcon(getHeaderIcon());
				header.setTitle(getHeaderTitle());
				pnlGlavni.add(header, BorderLayout.NORTH);
				header.setOpaque(false);
			}
			{
				pnlFields = new PzPanel();
				pnlGlavni.add(pnlFields, BorderLayout.CENTER);
				GridBagLayout plGlavniLayout = new GridBagLayout();
				// Row 0 is a 1-pixel spacer, and only the last row has weight, so any extra height
				// collects below the button.
				plGlavniLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
				plGlavniLayout.rowHeights = new int[] { 1, 25, 25, 25, 25, 31, 44, 20 };
				plGlavniLayout.columnWeights = new double[] { 0.0, 0.0, 0.0 };
				plGlavniLayout.columnWidths = new int[] { 79, 105, 7 };
				pnlFields.setLayout(plGlavniLayout);
				pnlFields.setOpaque(false);
				pnlFields.setBounds(0, 86, 546, 394);
				{
					lblSifraArtikla = new JLabel();
					pnlFields.add(lblSifraArtikla, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					lblSifraArtikla.setText("Šifra artikla");
				}
				{
					lblKolicina = new JLabel();
					pnlFields.add(lblKolicina, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					lblKolicina.setText("Količina");
				}
				{
					lblCena = new JLabel();
					pnlFields.add(lblCena, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
							new Insets(0, 0, 0, 5), 0, 0));
					lblCena.setText("Cena");
				}
				{
					tfSifraArtikla = new PzTextField();
					pnlFields.add(tfSifraArtikla, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.BOTH, new Insets(0, 0, 1, 15), 0, 0));
					tfSifraArtikla.setFont(new Font("Tahoma", Font.PLAIN, 14));
					tfSifraArtikla.setPreferredSize(new java.awt.Dimension(60, 24));
					// Binds the code field to Stanjeartikal records, with PzArtikliBrowser as the
					// lookup browser.
					tfSifraArtikla.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
					tfSifraArtikla.setSize(60, 24);
				}
				{
					dfKolicina = new PzDoubleField();
					pnlFields.add(dfKolicina, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.BOTH, new Insets(0, 0, 1, 15), 0, 0));
					dfKolicina.setFont(new Font("Tahoma", Font.PLAIN, 14));
					dfKolicina.setPreferredSize(new Dimension(60, 24));
					dfKolicina.setSize(60, 24);
					//inputverifier provera kolicine
					dfKolicina.setInputVerifier(new InputVerifier() {
						// Returning false keeps focus in the quantity field. With 10 available, an
						// entry of 12 goes to the shortage branch, 10 is accepted, and 0 reaches
						// the zero check and is refused.
						public boolean verify(JComponent input) {
							//trazena kolicina veca od raspolozive
							if (dfKolicina.getVal() > dfRasKolicina.getVal()) {
								try {
									
									// When the work unit's minus setting is "ZABRANJEN", a
									// shortage is refused outright. Any other setting lets the
									// user decide.
									if (trebovanje.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")) {
										PzSwingUtility.showErrorMessage(null, "Nema dovoljno raspoložive količine! Unos nije moguć!");
										return false;
										
									} else {
										int rez = JOptionPane.showConfirmDialog(SwingUtilities
												.getRoot(null), "Nema dovoljno raspoložive količine! Nastavak rada?",
												"Informacija", JOptionPane.YES_NO_OPTION);
										// Any answer other than No accepts the amount, and that
										// includes closing the question dialog.
										if (rez != JOptionPane.NO_OPTION) {
											
											return true;
										} else {
											return false;
										}
											
										
									}
									
								} catch (Exception e) {
									// Any exception in the shortage branch accepts the value. One
									// example is a null minus setting, which makes the equals call
									// throw.
									e.printStackTrace();
									return true;
								} 
									
							} else if (dfKolicina.getVal() == 0) {
								JOptionPane.showMessageDialog(null, "Količina ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
								return false;
							}
							
							return true;
						} 
						
						
					});
				}
				{
					dfCena = new PzDoubleField();
					pnlFields.add(dfCena, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 15), 0, 0));
					dfCena.setFont(new Font("Tahoma", Font.PLAIN, 14));
					dfCena.setPreferredSize(new Dimension(60, 24));
					dfCena.setSize(60, 24);
					//inputverifier provera cene
					dfCena.setInputVerifier(new InputVerifier() {
						public boolean verify(JComponent input) {
							// Refuses zero and negative prices, so focus stays in the field until
							// the price is above 0. For example, 0.00 fails and 0.01 passes.
							if ((dfCena.getVal() <= 0)) {
									return false;
									
							} else {
								
										
										return true;
									}
									
						} 
							
							
					});
				}
				{
					btnPotvrdi = new PzButton();
					// A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the button takes
					// the rest of row 6.
					pnlFields.add(btnPotvrdi, new GridBagConstraints(2, 6, 0, 1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					{
						// The tab pane spans rows 1 to 5 of column 2, beside all three inputs.
						pnlFields.add(getJPanel1(), new GridBagConstraints(2, 1, 1, 5, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
					}
					btnPotvrdi.setText("Potvrdi");
					btnPotvrdi.setPreferredSize(new java.awt.Dimension(140, 31));
					btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
							"rs/evvinor/interniprenos/resource/img/check.png")));
					// Clicks go to actionPerformed, which reads this button's action command to
					// choose insert or update.
					btnPotvrdi.addActionListener(this);
					tfSifraArtikla.requestFocus();

				}
			}
			this.setSize(496, 469);
			this.setResizable(false);
			// pack runs last, so the final window size comes from the preferred sizes rather than
			// from the setSize values.
			this.pack();
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * The transaction opens before the branch is chosen, so every path must reach a commit, a
	 * rollback or the catch. The finally block closes this manager on every path, including the
	 * early return.
	 */
	public void actionPerformed(ActionEvent e) {
		EntityManager em = PzEntityManager.getEm();
		em.getTransaction().begin();
		try {
			String actionCommand = ((PzButton) e.getSource()).getActionCommand();
			if (actionCommand.equals("insert")) {
				// Looks for an item with the same article code on this document. af holds the
				// result only until the new item replaces it.
				af = trebovanje.getArtikal(tfSifraArtikla.getVal(), trebovanje.getIdDok());
				//ako je artikal vec unet na dokument
				if (af != null) {
					int rez = PzSwingUtility.daNeDijalog(this, "Artikal već postoji na dokumentu! Da li želite da ga dodate kao novu stavku?", "Pitanje", null, false);
					// Any answer other than yes cancels the insert. The transaction is rolled back
					// and the return still runs finally, so the manager is closed.
					if (rez != JOptionPane.YES_OPTION) {
						em.getTransaction().rollback();
						tfSifraArtikla.requestFocus();
						return;
					}
				}
				// Builds the item from the picked stock row, which setEntity stores. If no article
				// was picked, stanjeArtikal is null and the getDobSifra call below throws, which
				// the catch turns into a rollback.
				af = new Artikalopstidokument();
				af.init(stanjeArtikal, trebovanje);
				af.setProsNabCena(BDConverter.getPrnc(dfProsecnaNC.getVal()));
				af.setCenaBezPoreza(BDConverter.getProdCena(dfCena.getVal()).doubleValue());
				// The gross price is the net price times (1 + stopa / 100). A price of 100 with
				// stopa 20 gives 120, and with stopa 0 both prices are equal.
				af.setCenaSaPorezom(BDConverter.getProdCena(dfCena.getVal() * (1 + stopa / 100)).doubleValue());
				af.setProdCena(BDConverter.getProdCena(dfCena.getVal()));
				af.setKolicina(BDConverter.getKolicina(dfKolicina.getVal()).doubleValue());
				af.setDobSifra(stanjeArtikal.getDobSifra());
				// The purchase price is the last purchase price shown on the Promet tab.
				af.setNabCena(dfPoslednjaNC.getVal());
				// The row goes to the table inside this transaction; the catch removes it again
				// when the save or the commit fails.
				table.insert(af, em);
				// commitInsert runs only after a successful commit. A failing commit jumps to the
				// catch, which removes the added row instead.
				em.getTransaction().commit();
				table.commitInsert();
				dispose();
			} else if (actionCommand.equals("update")) {
				// An update changes the prices and the quantity as an insert sets them. The purchase
				// prices and article stay as first stored.
				af.setCenaBezPoreza(dfCena.getVal());
				af.setCenaSaPorezom(BDConverter.getProdCena(dfCena.getVal() * (1 + stopa / 100)).doubleValue());
				af.setProdCena(BDConverter.getProdCena(dfCena.getVal()));
				af.setKolicina(dfKolicina.getVal());
				// af is the entity selected when onUpdate ran, so the table writes back that same
				// row.
				table.updateSelectedEntity(af, em);
				em.getTransaction().commit();
				table.commitUpdate();
				dispose();
			}
		} catch (Exception e1) {
			// A failed JPA commit can leave the transaction inactive, and calling rollback then
			// throws IllegalStateException, hence the check.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			// The half-added row is removed only in insert mode, and only when the selected row is
			// the exact object this click created. A failure before table.insert leaves the table
			// untouched.
			if ("insert".equals(btnPotvrdi.getActionCommand()) && table.getSelectedEntity() == af)
				table.removeSelectedEntity(false, false);
			PzMysqlExceptionHandler.handle(this, e1);
		} finally {
			em.close();
		}
	}

	/**
	 * Enables the Promet tab pane, as onInsert also does.
	 */
	public void postInit() {
		jPanel1.setEnabled(true);		
	}

	/**
	 * Insert mode: reads the document and its item table from the session and sends the confirm
	 * button to the insert branch.
	 */
	protected void onInsert() {
		trebovanje = (Opstidokument) getSession().getParameter("trebovanje");
		table = (PzTable) getSession().getParameter("tabela");
		btnPotvrdi.setActionCommand("insert");
		jPanel1.setEnabled(true);
		tfSifraArtikla.requestFocus();
		
		// A new item has no earlier quantity.
		staraKolicina = 0;
	}

	/**
	 * Update mode: loads the selected row into the form, locks the article code by making its
	 * field unfocusable, and passes izmena true so setStanje keeps the stored price.
	 */
	protected void onUpdate() {
		try {
			trebovanje = (Opstidokument) getSession().getParameter("trebovanje");
			table = (PzTable) getSession().getParameter("tabela");
			btnPotvrdi.setActionCommand("update");
			af = (Artikalopstidokument) table.getSelectedEntity();
			tfSifraArtikla.setVal(af.getId().getSfrProizvod());
			tfSifraArtikla.setFocusable(false);
			dfKolicina.setVal(af.getKolicina());
			staraKolicina = af.getKolicina();
			dfCena.setVal(af.getCena());
			stanjeArtikal = null;
			try {
				// The stock row is keyed by article code and work unit. A failure is only printed.
				// stanjeArtikal then stays null, and the first read in setStanje throws into that
				// method's own catch.
				stanjeArtikal = PzEntityManager.find(Stanjeartikal.class, new StanjeartikalPK(tfSifraArtikla.getVal(), trebovanje
						.getRadnajedinica()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			setStanje(stanjeArtikal, true);
			
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}

	}

	/**
	 * Fills the Promet tab from the stock row and from the Stanje record for the same product and
	 * work unit, and sets stopa from the PDV tariff group. With no Stanje record, the numbers show
	 * 0, the tariff group is empty and stopa is 0. izmena false also copies the current sale price
	 * into dfCena.
	 */
	public void setStanje(Stanjeartikal stanjeArtikal, boolean izmena) {
		try {
			tfRG.setVal(stanjeArtikal.getOznRobGr());
			dfPakovanje.setVal(stanjeArtikal.getStandPak());
			// If this lookup throws, tfRG and dfPakovanje already show the new article, while the
			// later fields and stopa keep their old values.
			Stanje s = PzEntityManager.find(Stanje.class, new StanjePK(stanjeArtikal.getId().getSfrProizvod(), trebovanje.getRadnajedinica()));

			tfTG.setVal(s != null ? s.getArtikal().getTarifnaGrupa("PDV").getSfrTarGr() : "");
			dfRasKolicina.setVal(s != null ? s.getRaspolozivaKolicina() : 0.0);
			dfPoslednjaNC.setVal(s != null ? s.getZadNabCena() : 0.0);
			dfProdajnaCena.setVal(s != null ? s.getProdCena() : 0.0);
			dfProsecnaNC.setVal(s != null ? s.getProsNabCena() : Double.valueOf(0.0));
			dfPlanskaCena.setVal(stanjeArtikal.getCenaPlanska());
			tfProizvodjac.setVal(stanjeArtikal.getProizvodjac() != null ? stanjeArtikal.getSfrProizvodjac() : "");
			tfJedMere.setVal(stanjeArtikal.getJedMere());

			// stopa is the percentage that actionPerformed uses for the gross price on both insert
			// and update.
			stopa = s != null ? s.getArtikal().getTarifnaGrupa("PDV").getStopa() : 0.0;

			if (!izmena) {
				dfCena.setVal(s != null ? s.getProdCena() : 0.0);
			}

			// Tab 0 is the only tab, Promet, added in getJPanel1.
			jPanel1.setTitleAt(0, "Promet za: " + stanjeArtikal.getNaziv());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Takes a chosen Stanjeartikal, and a null leaves the form as it is. izmena false makes the
	 * price field take the current sale price, then focus moves to the quantity field.
	 */
	public void setEntity(PzEntity entity, Component origin) {
		if (entity == null) {
			return;
		}
		stanjeArtikal = (Stanjeartikal) entity;
		tfSifraArtikla.setVal(stanjeArtikal.getId().getSfrProizvod());
		setStanje(stanjeArtikal, false);
		dfKolicina.requestFocus();
	}

	@Override
	protected void setHeaderOnInsert() {
		setHeaderTitle("Dodavanje stavke");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/product_new.png")));
	}

	@Override
	protected void setHeaderOnUpdate() {
		setHeaderTitle("Izmena stavke");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/product_edit.png")));
	}

	/**
	 * core/GUI methods
	 */

	/**
	 * For GUI builder use only.
	 */
	public static Object getGUIBuilderInstance() {
		return new PreuzimanjeArtikala(Boolean.FALSE);
	}

	/**
	 * Constructor used by the GUI builder; builds nothing.
	 * 
	 * @param init
	 */
	public PreuzimanjeArtikala(Boolean init) {
		/*
		 * Simply do nothing...
		 */
	}

	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getJPanel1() {
		// Created once and reused. Being unfocusable keeps it out of keyboard focus.
		if (jPanel1 == null) {
			jPanel1 = new JTabbedPane();
			jPanel1.setVisible(true);
			jPanel1.setFocusable(false);
			jPanel1.addTab("Promet", null, getJPanelPromet(), null);
			jPanel1.setOpaque(false);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jPanelPromet
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelPromet() {
		if (jPanelPromet == null) {
			jPanelPromet = new PzPanel();
			jPanelPromet.setOpaque(false);
			GridBagLayout jPanelPrometLayout = new GridBagLayout();
			// Ten 25-pixel rows plus a weighted filler row, and column 2 takes any extra width.
			jPanelPrometLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
			jPanelPrometLayout.rowHeights = new int[] { 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 20};
			jPanelPrometLayout.columnWeights = new double[] { 0.0, 0.0, 0.1};
			jPanelPrometLayout.columnWidths = new int[] { 145, 120, 20};
			jPanelPromet.setLayout(jPanelPrometLayout);
			jPanelPromet.setFocusable(false);
			// Rows come from gridy, not from the order of the add calls. Row 0 is available
			// quantity, 1 sale price, 2 average purchase price, 3 planned price, 4 last purchase
			// price, 5 tariff group, 6 goods group, 7 producer, 8 unit, and 9 package size.
			jPanelPromet.add(getJLabel1(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel2(), new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel3(), new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel4(), new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel5(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel6(), new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel7(), new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel8(), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel9(), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel10(), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getDfProdajnaCena(),
					new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(0, 0, 1, 0), 0, 0));
			jPanelPromet.add(getDfProsecnaNC(), new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
			jPanelPromet.add(getDfPlanskaCena(), new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
			jPanelPromet.add(getDfPoslednjaNC(), new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
			jPanelPromet.add(getDfRasKolicina(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
			jPanelPromet.add(getDfPakovanje(), new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
			jPanelPromet.add(getTfTG(), new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(0, 0, 1, 0), 0, 0));
			jPanelPromet.add(getTfRG(), new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(0, 0, 1, 0), 0, 0));
			jPanelPromet.add(getTfProizvodjac(), new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
			jPanelPromet.add(getTfJedMere(), new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
		}
		return jPanelPromet;
	}

	/**
	 * This method initializes jLabel1
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel1() {
		if (jLabel1 == null) {
			jLabel1 = new JLabel();
			jLabel1.setText("Raspoloživa količina");
		}
		return jLabel1;
	}

	/**
	 * This method initializes jLabel2
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel2() {
		if (jLabel2 == null) {
			jLabel2 = new JLabel();
			jLabel2.setText("Proizvođač");
		}
		return jLabel2;
	}

	/**
	 * This method initializes jLabel3
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel3() {
		if (jLabel3 == null) {
			jLabel3 = new JLabel();
			jLabel3.setText("Jedinica mere");
		}
		return jLabel3;
	}

	/**
	 * This method initializes jLabel4
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel4() {
		if (jLabel4 == null) {
			jLabel4 = new JLabel();
			jLabel4.setText("Pakovanje");
		}
		return jLabel4;
	}

	/**
	 * This method initializes jLabel5
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel5() {
		if (jLabel5 == null) {
			jLabel5 = new JLabel();
			jLabel5.setText("Prodajna cena");
		}
		return jLabel5;
	}

	/**
	 * This method initializes jLabel6
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel6() {
		if (jLabel6 == null) {
			jLabel6 = new JLabel();
			jLabel6.setText("Tarifna grupa");
		}
		return jLabel6;
	}

	/**
	 * This method initializes jLabel7
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel7() {
		if (jLabel7 == null) {
			jLabel7 = new JLabel();
			jLabel7.setText("Robna grupa");
		}
		return jLabel7;
	}

	/**
	 * This method initializes jLabel8
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel8() {
		if (jLabel8 == null) {
			jLabel8 = new JLabel();
			jLabel8.setText("Prosečna nabavna cena");
		}
		return jLabel8;
	}

	/**
	 * This method initializes jLabel9
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel9() {
		if (jLabel9 == null) {
			jLabel9 = new JLabel();
			jLabel9.setText("Planska cena");
		}
		return jLabel9;
	}

	/**
	 * This method initializes jLabel10
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel10() {
		if (jLabel10 == null) {
			jLabel10 = new JLabel();
			jLabel10.setName("jLabel10");
		}
		return jLabel10;
	}

	/**
	 * This method initializes dfProdajnaCena
	 * 
	 * @return rs.evvinor.swing.fields.PzDoubleField
	 */
	private PzDoubleField getDfProdajnaCena() {
		if (dfProdajnaCena == null) {
			dfProdajnaCena = new PzDoubleField();
			dfProdajnaCena.setFont(new Font("Tahoma", Font.PLAIN, 14));
			dfProdajnaCena.setPreferredSize(new Dimension(60, 24));
			dfProdajnaCena.setSize(60, 24);
			// Not focusable, so it can't be typed in; setStanje fills it.
			dfProdajnaCena.setFocusable(false);
		}
		return dfProdajnaCena;
	}

	/**
	 * This method initializes dfProsecnaNC
	 * 
	 * @return rs.evvinor.swing.fields.PzDoubleField
	 */
	private PzDoubleField getDfProsecnaNC() {
		if (dfProsecnaNC == null) {
			dfProsecnaNC = new PzDoubleField();
			dfProsecnaNC.setFont(new Font("Tahoma", Font.PLAIN, 14));
			dfProsecnaNC.setPreferredSize(new Dimension(60, 24));
			dfProsecnaNC.setSize(60, 24);
			// Insert stores this value, through BDConverter, as the item's average purchase price.
			dfProsecnaNC.setFocusable(false);
		}
		return dfProsecnaNC;
	}

	/**
	 * This method initializes dfPlanskaCena
	 * 
	 * @return rs.evvinor.swing.fields.PzDoubleField
	 */
	private PzDoubleField getDfPlanskaCena() {
		if (dfPlanskaCena == null) {
			dfPlanskaCena = new PzDoubleField();
			dfPlanskaCena.setFont(new Font("Tahoma", Font.PLAIN, 14));
			dfPlanskaCena.setPreferredSize(new Dimension(60, 24));
			dfPlanskaCena.setSize(60, 24);
			dfPlanskaCena.setFocusable(false);
		}
		return dfPlanskaCena;
	}

	/**
	 * This method initializes dfPoslednjaNC
	 * 
	 * @return rs.evvinor.swing.fields.PzDoubleField
	 */
	private PzDoubleField getDfPoslednjaNC() {
		if (dfPoslednjaNC == null) {
			dfPoslednjaNC = new PzDoubleField();
			dfPoslednjaNC.setFont(new Font("Tahoma", Font.PLAIN, 14));
			dfPoslednjaNC.setPreferredSize(new Dimension(60, 24));
			dfPoslednjaNC.setSize(60, 24);
			// Insert stores this value as the item's purchase price.
			dfPoslednjaNC.setFocusable(false);
			dfPoslednjaNC.setText("Poslednja nabavna cena");
		}
		return dfPoslednjaNC;
	}

	private PzDoubleField getDfRasKolicina() {
		if (dfRasKolicina == null) {
			dfRasKolicina = new PzDoubleField();
			dfRasKolicina.setFont(new Font("Tahoma", Font.PLAIN, 14));
			dfRasKolicina.setPreferredSize(new java.awt.Dimension(60, 24));
			dfRasKolicina.setSize(60, 24);
			// The quantity verifier reads this as the limit before it warns or refuses.
			dfRasKolicina.setFocusable(false);
		}
		return dfRasKolicina;
	}

	/**
	 * This method initializes dfPakovanje
	 * 
	 * @return rs.evvinor.swing.fields.PzDoubleField
	 */
	private PzDoubleField getDfPakovanje() {
		if (dfPakovanje == null) {
			dfPakovanje = new PzDoubleField();
			dfPakovanje.setFont(new Font("Tahoma", Font.PLAIN, 14));
			dfPakovanje.setPreferredSize(new Dimension(60, 24));
			dfPakovanje.setSize(60, 24);
			// Shows the standard package size from the stock row.
			dfPakovanje.setFocusable(false);

		}
		return dfPakovanje;
	}

	/**
	 * This method initializes tfTG
	 * 
	 * @return rs.evvinor.swing.fields.PzTextField
	 */
	private PzTextField getTfTG() {
		if (tfTG == null) {
			tfTG = new PzTextField();
			tfTG.setFont(new Font("Tahoma", Font.PLAIN, 14));
			tfTG.setPreferredSize(new Dimension(60, 24));
			tfTG.setSize(60, 24);
			// Shows the PDV tariff group code, which is empty when no Stanje record exists.
			tfTG.setFocusable(false);
		}
		return tfTG;
	}

	/**
	 * This method initializes tfRG
	 * 
	 * @return rs.evvinor.swing.fields.PzTextField
	 */
	private PzTextField getTfRG() {
		if (tfRG == null) {
			tfRG = new PzTextField();
			tfRG.setFont(new Font("Tahoma", Font.PLAIN, 14));
			tfRG.setPreferredSize(new Dimension(60, 24));
			tfRG.setSize(60, 24);
			tfRG.setFocusable(false);
		}
		return tfRG;
	}

	/**
	 * This method initializes tfProizvodjac
	 * 
	 * @return rs.evvinor.swing.fields.PzTextField
	 */
	private PzTextField getTfProizvodjac() {
		if (tfProizvodjac == null) {
			tfProizvodjac = new PzTextField();
			tfProizvodjac.setFont(new Font("Tahoma", Font.PLAIN, 14));
			tfProizvodjac.setPreferredSize(new Dimension(60, 24));
			tfProizvodjac.setSize(60, 24);
			// Shows the producer code only when the stock row has a producer, and is empty
			// otherwise.
			tfProizvodjac.setFocusable(false);
		}
		return tfProizvodjac;
	}

	/**
	 * This method initializes tfJedMere
	 * 
	 * @return rs.evvinor.swing.fields.PzTextField
	 */
	private PzTextField getTfJedMere() {
		if (tfJedMere == null) {
			tfJedMere = new PzTextField();
			tfJedMere.setFont(new Font("Tahoma", Font.PLAIN, 14));
			tfJedMere.setPreferredSize(new java.awt.Dimension(60, 24));
			tfJedMere.setSize(60, 24);
			tfJedMere.setFocusable(false);
		}
		return tfJedMere;
	}

	/**
	 * Lets a caller preset the net price. The price verifier still refuses 0 and below once focus
	 * tries to leave the field.
	 */
	public void setCena(double cena) {
		dfCena.setVal(cena);		
	}
		
}
