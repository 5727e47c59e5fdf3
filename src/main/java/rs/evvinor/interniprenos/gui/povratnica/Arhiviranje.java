/*
 * Dialog that archives an internal return document: the user picks a creation date and a reason,
 * and pressing OK moves every line's quantity out of the issuing unit's stock and into the
 * receiving unit's stock inside one JPA transaction. While doing so, arhiviraj sets each line's
 * issue and receive prices, updates the receiving unit's average purchase and sale prices, and
 * rebuilds the document's two value totals and its margin. It then archives the document through
 * PzDokumentManager and commits, shows the report and calls finish on the parent dialog. On a
 * shortage or an error the transaction is rolled back and the totals are put back. Only the
 * four-argument constructor attaches a document and parent; the others build just the layout or
 * nothing.
 */
package rs.evvinor.interniprenos.gui.povratnica;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikalinterniracun;
import rs.evvinor.db.entity.Brojacrj;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.interniprenos.gui.PzDialogIzradaPovratnice;
import rs.evvinor.reports.PzDataSource;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.util.PzSwingUtility;

public class Arhiviranje extends PzDialogInsert {

	private PzPanel mainPanel;
	private PzPanel pnlNorth;
	private JLabel jLabel7;
	private PzButton btnOk;
	private JLabel jLabel1;
	private PzPanel pnlButtons;
	private PzPanel pnlSouth;
	/**
	 * The document being archived, edited in place by arhiviraj; the three money fields are
	 * restored when the commit does not happen.
	 */
	private Interniracun povratnica;
	private Brojacrj brojac;
	private PzDateField datum;
	private PzTextAreaPanel razlog;
	private ButtonGroup buttonGroupNivelacija;
	private JRadioButton saNivelacijom;
	private JRadioButton bezNivelacije;
	/**
	 * Set only by the four-argument constructor; arhiviraj calls its finish once the archive is
	 * committed.
	 */
	private PzDialogIzradaPovratnice parent;

	/**
	 * Opens the dialog on the Swing event thread over a bare frame through the layout-only
	 * constructor, so no document or parent is attached.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				Arhiviranje inst = new Arhiviranje(frame);
				inst.setVisible(true);
			}
		});
	}

	public Arhiviranje(JFrame frame) {
		super(frame);
		initGUI();
	}

	/**
	 * The casts expect a PzDialogIzradaPovratnice and an Interniracun and run before the try, so a
	 * wrong type throws a ClassCastException out of the constructor.
	 */
	public Arhiviranje(PzDialog dialog, boolean izmena, Object table, Object data) {
		super(dialog, izmena, (PzTable) table, data);
		this.parent = (PzDialogIzradaPovratnice) dialog;
		povratnica = (Interniracun) data;
		try {
			// The nivelacija choice is offered only for a receiving unit of gTip "V" kept as
			// "PRODAJNA", or of gTip "T", with "Sa nivelacijom" preselected; a null type or mode
			// throws into the handler below.
			if ((povratnica.getUlaznaRJ().getgTip().equals("V") && povratnica.getUlaznaRJ().getNacinVodjenja().equals("PRODAJNA")) || povratnica.getUlaznaRJ().getgTip().equals("T")) {
				saNivelacijom.setVisible(true);
				bezNivelacije.setVisible(true);
				saNivelacijom.setSelected(true);
			} else {
				saNivelacijom.setVisible(false);
				bezNivelacije.setVisible(false);
			}
		} catch (Exception e1) {
			rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(this), e1);
		}
	}

	/**
	 * Lays out one column of four grid rows: a 3-pixel spacer, the date and nivelacija panel, the
	 * reason panel, and the button panel, whose row weight of 2.0 takes any extra height.
	 */
	protected void initGUI() {
		try {
			{
				setTitle("Arhiviranje povratnice iz maloprodaje");
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				GridBagLayout pnlMainLayout = new GridBagLayout();
				pnlMainLayout.columnWidths = new int[] {7};
				pnlMainLayout.rowHeights = new int[] {3, 76, 247, 3};
				pnlMainLayout.columnWeights = new double[] {0.1};
				pnlMainLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 2.0};
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(pnlMainLayout);
				{
					pnlNorth = new PzPanel();
					GridBagLayout pnlNorthLayout = new GridBagLayout();
					mainPanel.add(pnlNorth, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlNorthLayout.rowWeights = new double[] {0.0, 0.0, 0.0};
					pnlNorthLayout.rowHeights = new int[] {30, 27, 24};
					pnlNorthLayout.columnWeights = new double[] {0.0, 0.0, 1.0, 0.1};
					pnlNorthLayout.columnWidths = new int[] {106, 125, 7, 20};
					pnlNorth.setLayout(pnlNorthLayout);
					pnlNorth.setPreferredSize(new java.awt.Dimension(583, 44));
					pnlNorth.setOpaque(false);
					{
						jLabel7 = new JLabel();
						pnlNorth.add(jLabel7, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
								GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel7.setText("Datum izrade:");
					}
					{
						datum = new PzDateField();
						pnlNorth.add(datum, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
					}
					{
						buttonGroupNivelacija = new ButtonGroup();
					}
					{
						saNivelacijom = new JRadioButton("Sa nivelacijom");
						pnlNorth.add(saNivelacijom, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(0, 8, 0, 0), 0, 0));
						saNivelacijom.setActionCommand("saNivelacijom");
						// Hidden by default; the four-argument constructor decides whether both
						// options are shown.
						saNivelacijom.setVisible(false);
						saNivelacijom.setOpaque(false);
					}
					{
						bezNivelacije = new JRadioButton("Bez nivelacije");
						pnlNorth.add(bezNivelacije, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(0, 8, 0, 0), 0, 0));
						bezNivelacije.setActionCommand("bezNivelacije");
						bezNivelacije.setVisible(false);
						bezNivelacije.setOpaque(false);
					}
					// Grouping makes the two options exclusive, so at most one is selected.
					buttonGroupNivelacija.add(saNivelacijom);
					buttonGroupNivelacija.add(bezNivelacije);
				}
				{
					pnlSouth = new PzPanel();
					GridBagLayout pnlSouthLayout = new GridBagLayout();
					mainPanel.add(pnlSouth, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlSouthLayout.rowWeights = new double[] {0.0, 0.1};
					pnlSouthLayout.rowHeights = new int[] {25, 7};
					pnlSouthLayout.columnWeights = new double[] {5.0};
					pnlSouthLayout.columnWidths = new int[] {0};
					pnlSouth.setLayout(pnlSouthLayout);
					pnlSouth.setOpaque(false);
					{
						jLabel1 = new JLabel();
						pnlSouth.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
								GridBagConstraints.NONE, new Insets(6, 18, 0, 0), 0, 0));
						jLabel1.setText("Razlog izrade");
						jLabel1.setPreferredSize(new java.awt.Dimension(123, 14));
					}
					{
						razlog = new PzTextAreaPanel();
						pnlSouth.add(razlog, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 6, 0, 6), 0, 0));
						razlog.setOpaque(false);
					}
				}
				{
					pnlButtons = new PzPanel();
					GridBagLayout pnlButtonsLayout = new GridBagLayout();
					mainPanel.add(pnlButtons, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlButtons.setLayout(pnlButtonsLayout);
					pnlButtons.setPreferredSize(new java.awt.Dimension(583, 65));
					{
						btnOk = new PzButton();
						pnlButtons.add(btnOk, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						btnOk.setText("OK");
						btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/check.png")));
						btnOk.setSize(100, 40);
						btnOk.setPreferredSize(new java.awt.Dimension(135, 30));
						// actionPerformed runs arhiviraj only for this command.
						btnOk.setActionCommand("arhiva");
						btnOk.addActionListener(this);
						btnOk.setShortcut("ctrl+w");
					}
					pnlButtonsLayout.rowWeights = new double[] {0.1};
					pnlButtonsLayout.rowHeights = new int[] {7};
					pnlButtonsLayout.columnWeights = new double[] {0.0};
					pnlButtonsLayout.columnWidths = new int[] {325};
					pnlButtons.setOpaque(false);
				}
			}
			// Fixed size, so the row heights set above hold.
			this.setPreferredSize(new java.awt.Dimension(469, 416));
			this.setResizable(false);
			this.pack();
		} catch (Exception e) {
			rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler.handle(this, e);
		}
	}

	public void actionPerformed(ActionEvent e) {
		try {
			String actionCommand = ((PzButton) e.getSource()).getActionCommand();
			if (actionCommand.equals("arhiva")) {
				arhiviraj();
			}
			// Runs after arhiviraj returns for any reason, since arhiviraj handles its own
			// exceptions, so the dialog closes after a shortage too.
			this.dispose();
		} catch (Exception e1) {
			rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler.handle(this, e1);
		}
	}

	/**
	 * This hook and the four below do nothing here; saving happens in arhiviraj through the OK
	 * button.
	 */
	@Override
	protected void onInsert() {

	}

	@Override
	protected void onUpdate() {

	}

	@Override
	public void setEntity(PzEntity entity, Component component) {

	}

	@Override
	protected void setHeaderOnInsert() {

	}

	@Override
	protected void setHeaderOnUpdate() {

	}

	/**
	 * Uses one EntityManager for the whole archive, and the finally block closes it on every exit,
	 * including the early return after a shortage.
	 */
	private void arhiviraj() {
		double cena = 0;
		double cena1 = 0;
		boolean sanivelacijom = false;
		if (saNivelacijom.isSelected() || bezNivelacije.isSelected()) {
			sanivelacijom = true;
		}
		Stanje stanjeIzlaz = null, stanjeUlaz = null;
		// The totals and margin as they were, put back in the finally block when archiving fails
		// or a shortage stops it.
		BigDecimal staraIzlaz = povratnica.getVredNaIzlazu();
		BigDecimal staraUlaz = povratnica.getVredNaUlazu();
		BigDecimal staraRazlika = povratnica.getRazlika();
		boolean arhiviran = false;
		EntityManager em = PzEntityManager.getEm();
		try {
			// Read before the transaction begins; with the issuing unit's minus policy
			// "ZABRANJEN", any line that would leave negative stock stops the whole archive.
			boolean zabranjenMinus = povratnica.getIzlaznaRJ().getMinusKolicine().equals("ZABRANJEN");
			em.getTransaction().begin();
			// The date must be set before the loop, because receiving stock rows take their
			// last-entry date from povratnica.getDatum().
			povratnica.setDatum(datum.getVal());
			povratnica.setDatArh(new Date(new java.util.Date().getTime()));
			povratnica.setPoruka(razlog.getVal());
			// Both totals restart at zero and are rebuilt from the lines at the end of each loop
			// pass.
			povratnica.setVredNaIzlazu(new java.math.BigDecimal("0.00"));
			povratnica.setVredNaUlazu(new java.math.BigDecimal("0.00"));
			boolean azuriraCene = PzParameter.getParameterValue("INT_NAL_AZURIRA_CENE", "false", em).equals("true");
			for (Artikalinterniracun aintrac : povratnica.getArtikalinterniracuns()) {
				StanjePK stanjeIzlazpk = new StanjePK(aintrac.getId().getSfrProizvod(), povratnica.getIzlaznaRJ());
				stanjeIzlaz = em.find(Stanje.class, stanjeIzlazpk);
				// No stock row yet for this product in the issuing unit: one is created empty, so
				// the line takes it below zero.
				if (stanjeIzlaz == null) {
					stanjeIzlaz = new Stanje();
					stanjeIzlaz.setId(stanjeIzlazpk);
					em.persist(stanjeIzlaz);
				}
				if (zabranjenMinus) {
					// A missing stock row counts as zero.
					if (stanjeIzlaz.getKolicina() - aintrac.getKolicina() < 0) {
						PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this),
								"Nedovoljna količina na artiklu " + aintrac.getId().getSfrProizvod() + "."
								+ " Količina na stanju: " + stanjeIzlaz.getKolicina());
						// Undoes the stock changes already made for earlier lines before leaving.
						em.getTransaction().rollback();
						return;
					}
				}
				//Ako se vodi posebna alokacija
				if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")) {
					// With separate allocation on, the allocated quantity drops by the same amount
					// as the stock.
					stanjeIzlaz.setAlocKolicina(stanjeIzlaz.getAlocKolicina() - aintrac.getKolicina());
				}
				stanjeIzlaz.setKolicina(stanjeIzlaz.getKolicina() - aintrac.getKolicina());
				stanjeIzlaz.setDatZadIzlaza(datum.getVal());
				stanjeIzlaz.setKumIzlaza(stanjeIzlaz.getKumIzlaza() + aintrac.getKolicina());
				// The line's issue prices are the issuing unit's current sale price.
				aintrac.setIzlProdCena(new BigDecimal(stanjeIzlaz.getProdCena()));
				aintrac.setIzlCena(stanjeIzlaz.getProdCena());
				stanjeIzlaz.getZadNabCena();
				em.merge(stanjeIzlaz);

				StanjePK stanjeUlazpk = new StanjePK(aintrac.getId().getSfrProizvod(), povratnica.getUlaznaRJ());
				stanjeUlaz = em.find(Stanje.class, stanjeUlazpk);
				cena = 0;
				cena1 = 0;
				// Chooses cena and cena1 for the receiving side. Only for a "V" unit kept as
				// "PRNC" with non-zero stock do they come from its average purchase and sale
				// prices, each falling back to the line's UlCena when zero; e.g. stock 5,
				// ProsNabCena 80, ProdCena 0, UlCena 100 gives cena 80 and cena1 100. Every other
				// case uses UlCena for both.
				if (povratnica.getUlaznaRJ().getgTip().equals("V") && povratnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
					if (stanjeUlaz != null) {
						if (stanjeUlaz.getKolicina() != 0) {
							cena = stanjeUlaz.getProsNabCena().doubleValue();
							if (cena == 0) {
								cena = aintrac.getUlCena();
							}
							cena1 = stanjeUlaz.getProdCena();
							if (cena1 == 0) {
								cena1 = aintrac.getUlCena();
							}
							stanjeUlaz.getZadNabCena();
						} else {
							cena = aintrac.getUlCena();
							cena1 = aintrac.getUlCena();

						}
					} else {
						cena = aintrac.getUlCena();
						cena1 = aintrac.getUlCena();

					}

				} else {
					cena = aintrac.getUlCena();
					cena1 = aintrac.getUlCena();

				}
				// First stock row for this product in the receiving unit: it starts with the line
				// quantity and no allocation.
				if (stanjeUlaz == null) {

					stanjeUlaz = new Stanje();
					stanjeUlaz.setId(stanjeUlazpk);
					stanjeUlaz.setAlocKolicina(0.0);
					stanjeUlaz.setKolicina(aintrac.getKolicina());
					stanjeUlaz.setProdCena(aintrac.getUlCena());
					stanjeUlaz.setDatZadUlaza(povratnica.getDatum());
					stanjeUlaz.setKumUlaza(stanjeUlaz.getKumUlaza() + aintrac.getKolicina());
					// Under "dvojno" bookkeeping the sale price is zero when the issuing unit's
					// pTip is "P" or "W" and UlCena otherwise; other bookkeeping applies the same
					// rule except for a "G" receiving unit, which keeps UlCena from above.
					if (PzParameter.getParameterValue("TIP_KNJIGOVODSTVA", "dvojno").equals("dvojno")) {
						if (povratnica.getIzlaznaRJ().getpTip().equals("P") || povratnica.getIzlaznaRJ().getpTip().equals("W")) {
							stanjeUlaz.setProdCena(0.0);
						} else {
							stanjeUlaz.setProdCena(aintrac.getUlCena());
						}
					} else {
						if (!povratnica.getUlaznaRJ().getgTip().equals("G")) {
							if (povratnica.getIzlaznaRJ().getpTip().equals("P") || povratnica.getIzlaznaRJ().getpTip().equals("W")) {
								stanjeUlaz.setProdCena(0.0);
							} else {
								stanjeUlaz.setProdCena(aintrac.getUlCena());
							}
						}
					}
					// With price updating on, the new row inherits the issuing unit's average
					// purchase price.
					if (azuriraCene) {
						stanjeUlaz.setProsNabCena(stanjeIzlaz.getProsNabCena());
					}



					em.persist(stanjeUlaz);
				} else {
					if (azuriraCene) {
						if (stanjeUlaz.getKolicina() <= 0.0) {
							stanjeUlaz.setProsNabCena(stanjeIzlaz.getProsNabCena());
						} else {
							// Weighted average of old stock and the incoming quantity at the
							// issuing average, computed before the quantity is added below; e.g.
							// 10 units at 50 plus 5 at 80 gives (500 + 400) / 15 = 60. Zero or
							// negative stock just takes the issuing average.
							stanjeUlaz.setProsNabCena(BDConverter.getPrnc((stanjeUlaz.getKolicina() * stanjeUlaz.getProsNabCena().doubleValue()
									+ aintrac.getKolicina() * stanjeIzlaz.getProsNabCena().doubleValue()) / (stanjeUlaz.getKolicina() + aintrac.getKolicina())));
						}
					}
					// Stock that was exactly empty before this line resets its sale price, to cena
					// for a "V" unit kept as "PRNC" and to UlCena otherwise.
					if (stanjeUlaz.getKolicina() == 0) {
						stanjeUlaz.setProdCena(aintrac.getUlCena());
						if (povratnica.getUlaznaRJ().getgTip().equals("V") && povratnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
							stanjeUlaz.setProdCena(cena);
						}
					}
					stanjeUlaz.setKolicina(stanjeUlaz.getKolicina() + aintrac.getKolicina());
					stanjeUlaz.setDatZadUlaza(povratnica.getDatum());
					stanjeUlaz.setKumUlaza(stanjeUlaz.getKumUlaza() + aintrac.getKolicina());
					// Quantity is zero after adding only when the line offsets negative stock,
					// e.g. -3 + 3; then all three prices are reset from cena and cena1.
					if (povratnica.getUlaznaRJ().getgTip().equals("V") && povratnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC") && stanjeUlaz.getKolicina() == 0) {

						stanjeUlaz.setProsNabCena(BDConverter.getPrnc(cena));
						stanjeUlaz.setZadNabCena(cena);
						stanjeUlaz.setProdCena(cena1);
					}
					// Fills a zero sale price with a non-zero UlCena, except when the issuing
					// unit's pTip is "P" or "W", and outside "dvojno" also except for a "G"
					// receiving unit.
					if (PzParameter.getParameterValue("TIP_KNJIGOVODSTVA", "dvojno").equals("dvojno")) {
						if (!(povratnica.getIzlaznaRJ().getpTip().equals("P") || povratnica.getIzlaznaRJ().getpTip().equals("W"))) {
							if (aintrac.getUlCena() != 0 && stanjeUlaz.getProdCena() == 0) {
								stanjeUlaz.setProdCena(aintrac.getUlCena());
							}
						}
					} else {
						if (!povratnica.getUlaznaRJ().getgTip().equals("G")) {
							if (!(povratnica.getIzlaznaRJ().getpTip().equals("P") || povratnica.getIzlaznaRJ().getpTip().equals("W"))) {
								if (aintrac.getUlCena() != 0 && stanjeUlaz.getProdCena() == 0) {
									stanjeUlaz.setProdCena(aintrac.getUlCena());
								}
							}
						}
					}

					// For a "V" unit kept as "PRNC", any price still zero falls back to cena.
					if (povratnica.getUlaznaRJ().getgTip().equals("V") && povratnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC") && stanjeUlaz.getProsNabCena().doubleValue() == 0) {
						stanjeUlaz.setProsNabCena(BDConverter.getPrnc(cena));
					}
					if (povratnica.getUlaznaRJ().getgTip().equals("V") && povratnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC") && stanjeUlaz.getProdCena() == 0) {
						stanjeUlaz.setProdCena(cena);
					}
					// Under "prosto" bookkeeping a zero sale price or emptied stock takes cena.
					if (PzParameter.getParameterValue("TIP_KNJIGOVODSTVA", "prosto").equals("prosto")) {
						if (stanjeUlaz.getProdCena() == 0 || stanjeUlaz.getKolicina() == 0) {
							stanjeUlaz.setProdCena(cena);
						}
					}

				}
				em.merge(stanjeUlaz);
				if (azuriraCene) {
					// The margin grows by quantity times the issuing sale price minus its average
					// purchase price; e.g. 4 units at 120 against 90 add 120.
					povratnica.setRazlika(povratnica.getRazlika().add(BDConverter.getIznos(aintrac.getKolicina() * (stanjeIzlaz.getProdCena() - stanjeIzlaz.getProsNabCena().doubleValue()))));
				}

				// UlCena is overwritten with cena only here, after every use of the line's
				// original receive price above.
				aintrac.setUlProdCena(new BigDecimal(stanjeUlaz.getProdCena()));
				aintrac.setUlCena(cena);
				em.merge(aintrac);
				// Totals are quantity times the line's final issue and receive prices, converted
				// with BDConverter.getIznos.
				povratnica.setVredNaIzlazu(povratnica.getVredNaIzlazu().add(BDConverter.getIznos(aintrac.getKolicina() * aintrac.getIzlCena())));
				povratnica.setVredNaUlazu(povratnica.getVredNaUlazu().add(BDConverter.getIznos(aintrac.getKolicina() * aintrac.getUlCena())));
			}
			// Archiving uses the same EntityManager, so the document and every stock change commit
			// or roll back together.
			PzDokumentManager.getInstance().arhivirajDokument(povratnica, true, null, em);
			em.getTransaction().commit();
			// Set right after the commit, so the finally block keeps the new totals and the catch
			// block knows the archive was stored.
			arhiviran = true;
			PzReportManager.createAndShowReport(this, povratnica);
			parent.finish();
			this.dispose();
		} catch (Exception e) {
			// The transaction is only still active when the failure came before the commit.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e);
			// The archive is committed even when the report fails, so the editor still closes.
			if (arhiviran)
				parent.finish();
		} finally {
			em.close();
			if (!arhiviran) {
				povratnica.setVredNaIzlazu(staraIzlaz);
				povratnica.setVredNaUlazu(staraUlaz);
				povratnica.setRazlika(staraRazlika);
			}
		}
	}

	/**
	 * Builds a recap report: the data vector holds the document, both units and the firm, and the
	 * second vector holds the line list followed by the issuing stock rows.
	 */
	public void showReport2() {

		try {
			Vector<PzEntity> data = new Vector();
			data.addElement(povratnica);
			data.addElement(povratnica.getIzlaznaRJ());
			data.addElement(povratnica.getUlaznaRJ());
			data.addElement(PzFirma.getFirma());
			Vector param2 = new Vector();
			param2.addElement(povratnica.getArtikalinterniracuns());
			Vector result = new Vector();
			// One issuing stock row per line, in line order, read outside any transaction.
			for (Artikalinterniracun aintrac : povratnica.getArtikalinterniracuns()) {
				StanjePK stanjeIzlazpk = new StanjePK(aintrac.getId().getSfrProizvod(), povratnica.getIzlaznaRJ());
				Stanje stanjeIzlazReport = PzEntityManager.find(Stanje.class, stanjeIzlazpk);
				result.add(stanjeIzlazReport);
			}
			param2.addElement(result);

			PzDataSource ds = new PzDataSource(data, param2);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("title", "");

			// The report gets an empty title parameter.
			rs.evvinor.reports.PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/inRekapProdVred.jasper", params, "");
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	//Added to use with gui builder
	public static Object getGUIBuilderInstance() {
		// Uses the do-nothing constructor, so no layout is built.
		return new Arhiviranje(false);
	}

	/**
	 * Builds nothing; every component field stays null.
	 */
	public Arhiviranje(Boolean initGUI) {
	}

}
