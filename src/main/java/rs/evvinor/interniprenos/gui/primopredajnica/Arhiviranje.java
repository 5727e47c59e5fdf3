/*
 * Archives an internal transfer document (Interniracun) that moves goods from an issuing unit to a
 * receiving unit. Everything runs in one transaction: stock leaves the issuing unit's Stanje rows,
 * a price-levelling document (Nivelacija) is optionally created and archived, stock is added to
 * the receiving unit and the document totals are rebuilt. The document is then archived and
 * committed, reports are shown and the parent editor is told to finish. The constructor that
 * receives the document decides whether the levelling choice is offered, and the OK button's
 * action leads to arhiviraj. If archiving does not commit, the totals on the shared document are
 * put back. showReport and showReport2 print compiled Jasper reports from the document, both
 * units, the firm and the item list.
 */
package rs.evvinor.interniprenos.gui.primopredajnica;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikalinterniracun;
import rs.evvinor.db.entity.Brojacrj;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.interniprenos.gui.PzDialogPrimopredajnicaIzrada;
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

@SuppressWarnings("serial")
public class Arhiviranje extends PzDialogInsert {

	private PzPanel mainPanel;
	private PzPanel pnlNorth;
	private JLabel jLabel7;
	private PzButton btnOk;
	private JLabel jLabel1;
	private PzPanel pnlButtons;
	private PzPanel pnlSouth;
	/**
	 * Document passed in as data2; arhiviraj changes its header fields, totals and item rows in
	 * place, so the caller sees those changes.
	 */
	private Interniracun primopredajnica;
	private Brojacrj brojac;
	private PzDateField datum;
	private PzTextAreaPanel razlog;
	/**
	 * Both radio buttons are in one group, so at most one is selected; when they are hidden
	 * neither is selected.
	 */
	private ButtonGroup buttonGroupNivelacija;
	private JRadioButton saNivelacijom;
	private JRadioButton bezNivelacije;
	/**
	 * Editor that opened this dialog; its finish() is called only after the archive has committed.
	 */
	private PzDialogPrimopredajnicaIzrada parent;

	/**
	 * Opens the dialog on an empty frame on the Swing thread, using the constructor that only
	 * builds the form, so no document is attached.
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

	/**
	 * Builds the form without a document; arhiviraj and the report methods need primopredajnica
	 * and parent, which this constructor leaves null.
	 */
	public Arhiviranje(JFrame frame) {
		super(frame);
		initGUI();
	}

	/**
	 * Expects the radio buttons to exist when super returns, since they are used right after;
	 * data1 must be a PzTable, data2 an Interniracun and frame a PzDialogPrimopredajnicaIzrada.
	 */
	public Arhiviranje(PzDialog frame, boolean izmena, Object data1, Object data2) {
		super(frame, izmena, (PzTable) data1, data2);
		parent = (PzDialogPrimopredajnicaIzrada) frame;
		primopredajnica = (Interniracun) data2;

		// The levelling choice is shown, with "Sa nivelacijom" preselected, when the receiving
		// unit's gTip is V or T, or is E with pTip L or P. In all other cases the buttons are
		// hidden, nothing is selected, and arhiviraj archives without levelling.
		if ((primopredajnica.getUlaznaRJ().getgTip().equals("V")) || (primopredajnica.getUlaznaRJ().getgTip().equals("T"))) {
			saNivelacijom.setVisible(true);
			bezNivelacije.setVisible(true);
			saNivelacijom.setSelected(true);

		} else if ((primopredajnica.getUlaznaRJ().getgTip().equals("E")) && ((primopredajnica.getUlaznaRJ().getpTip().equals("L")) || (primopredajnica.getUlaznaRJ().getpTip().equals("P")))) {
			saNivelacijom.setVisible(true);
			bezNivelacije.setVisible(true);
			saNivelacijom.setSelected(true);

		} else {
			saNivelacijom.setVisible(false);
			bezNivelacije.setVisible(false);
		}

	}

	/**
	 * Builds a single-column form: date and levelling choice on top, reason text below, OK button
	 * at the bottom; any exception goes to the handler instead of leaving the constructor.
	 */
	protected void initGUI() {
		try {
			setTitle("Arhiviranje primopredajnice");
			mainPanel = new PzPanel();
			mainPanel.setPaintGradient(true);
			GridBagLayout pnlMainLayout = new GridBagLayout();
			pnlMainLayout.columnWidths = new int[] { 7 };
			// Rows are a spacer, the north panel, the south panel and the button row; only the
			// button row has weight, so it takes any extra height.
			pnlMainLayout.rowHeights = new int[] { 3, 76, 247, 3 };
			pnlMainLayout.columnWeights = new double[] { 0.1 };
			pnlMainLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 2.0 };
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			mainPanel.setLayout(pnlMainLayout);
			{
				pnlNorth = new PzPanel();
				GridBagLayout pnlNorthLayout = new GridBagLayout();
				mainPanel.add(pnlNorth, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				pnlNorthLayout.rowWeights = new double[] { 0.0, 0.0, 0.0 };
				pnlNorthLayout.rowHeights = new int[] { 30, 27, 24 };
				pnlNorthLayout.columnWeights = new double[] { 0.0, 0.0, 1.0, 0.1 };
				pnlNorthLayout.columnWidths = new int[] { 106, 125, 7, 20 };
				pnlNorth.setLayout(pnlNorthLayout);
				pnlNorth.setOpaque(false);
				{
					jLabel7 = new JLabel();
					pnlNorth.add(jLabel7, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					jLabel7.setText("Datum izrade:");
				}
				{
					datum = new PzDateField();
					pnlNorth.add(datum, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
				}
				buttonGroupNivelacija = new ButtonGroup();
				{
					saNivelacijom = new JRadioButton("Sa nivelacijom");
					saNivelacijom.setActionCommand("saNivelacijom");
					saNivelacijom.setOpaque(false);
				}
				{
					bezNivelacije = new JRadioButton("Bez nivelacije");
					bezNivelacije.setActionCommand("bezNivelacije");
					bezNivelacije.setOpaque(false);
				}
				buttonGroupNivelacija.add(saNivelacijom);
				buttonGroupNivelacija.add(bezNivelacije);
				// The radio buttons sit under the date field in column 1, one row each.
				pnlNorth.add(saNivelacijom, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
				pnlNorth.add(bezNivelacije, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
			}
			{
				pnlSouth = new PzPanel();
				GridBagLayout pnlSouthLayout = new GridBagLayout();
				mainPanel.add(pnlSouth, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				pnlSouthLayout.rowWeights = new double[] { 0.0, 0.1 };
				pnlSouthLayout.rowHeights = new int[] { 25, 7 };
				pnlSouthLayout.columnWeights = new double[] { 5.0 };
				pnlSouthLayout.columnWidths = new int[] { 0 };
				pnlSouth.setLayout(pnlSouthLayout);
				pnlSouth.setOpaque(false);
				{
					jLabel1 = new JLabel();
					pnlSouth.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 18, 0, 0), 0, 0));
					jLabel1.setText("Razlog izrade");
					jLabel1.setPreferredSize(new java.awt.Dimension(123, 14));
				}
				{
					razlog = new PzTextAreaPanel();
					pnlSouth.add(razlog, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 6, 0, 6), 0, 0));
					razlog.setOpaque(false);

				}
			}
			{
				pnlButtons = new PzPanel();
				GridBagLayout pnlButtonLayout = new GridBagLayout();
				mainPanel.add(pnlButtons, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				pnlButtons.setLayout(pnlButtonLayout);
				pnlButtons.setPreferredSize(new java.awt.Dimension(583, 65));
				{
					btnOk = new PzButton();
					pnlButtons.add(btnOk, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					btnOk.setText("OK");
					btnOk.setIcon(new javax.swing.ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/check.png")));
					btnOk.setSize(100, 40);
					btnOk.setPreferredSize(new java.awt.Dimension(160, 40));
					// actionPerformed checks for "arhiva"; ctrl+w fires the same action.
					btnOk.setActionCommand("arhiva");
					btnOk.addActionListener(this);
					btnOk.setShortcut("ctrl+w");
				}
				pnlButtonLayout.rowWeights = new double[] { 0.1 };
				pnlButtonLayout.rowHeights = new int[] { 7 };
				pnlButtonLayout.columnWeights = new double[] { 0.0 };
				pnlButtonLayout.columnWidths = new int[] { 325 };
				pnlButtons.setOpaque(false);
			}
			this.setPreferredSize(new java.awt.Dimension(600, 400));
			this.setResizable(false);
			this.pack();

		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * The source is cast to PzButton, so only button events are expected. The dialog is disposed
	 * whatever the command, and also after arhiviraj returns early on a shortage or after it has
	 * handled its own exception.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			PzButton b = (PzButton) e.getSource();
			String actionCommand = b.getActionCommand();
			if (actionCommand.equals("arhiva")) {
				arhiviraj();
			}
			this.dispose();
		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this, e1);
		}

	}

	/**
	 * The insert and update hooks inherited from PzDialogInsert do nothing here; all work goes
	 * through actionPerformed and arhiviraj.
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
	 * Runs three passes over the items: issue from stock, optional levelling, and receive into
	 * stock. The order matters because the receive pass reads issuing stock already lowered by the
	 * first pass and reads ulCena only after the levelling pass has restored it.
	 */
	private void arhiviraj() {

		// With hidden buttons neither is selected, so the flag stays false.
		boolean saNivel = false;
		if (saNivelacijom.isSelected()) {
			saNivel = true;
		} else if (bezNivelacije.isSelected()) {
			saNivel = false;
		}
		Stanje stanjeIzlaz = null;
		Stanje stanjeUlaz = null;
		// The entity manager is closed in finally, so each call uses its own.
		EntityManager em = PzEntityManager.getEm();
		// The totals and margin as they were, put back in the finally block when archiving fails or a
		// shortage stops it.
		BigDecimal staraIzlaz = primopredajnica.getVredNaIzlazu();
		BigDecimal staraUlaz = primopredajnica.getVredNaUlazu();
		BigDecimal staraRazlika = primopredajnica.getRazlika();
		boolean arhiviran = false;

		try {

			// With ZABRANJEN on the issuing unit, any single item that would take stock below zero
			// cancels the whole archive.
			boolean zabranjenMinus = primopredajnica.getIzlaznaRJ().getMinusKolicine().equals("ZABRANJEN");

			em.getTransaction().begin();
			// The chosen date also becomes the last-issue date on issuing stock and, through
			// getDatum, the last-receipt date on receiving stock.
			primopredajnica.setDatum(datum.getVal());
			primopredajnica.setDatArh(new Date(new java.util.Date().getTime()));
			primopredajnica.setPoruka(razlog.getVal());
			short pomocnaCVProdajna;
			// cvProdajna is 1 when the issuing unit is kept at selling prices (PRODAJNA),
			// otherwise 0.
			if (primopredajnica.getIzlaznaRJ().getNacinVodjenja().equals("PRODAJNA")) {
				pomocnaCVProdajna = 1;
			} else {
				pomocnaCVProdajna = 0;
			}
			primopredajnica.setCvProdajna(pomocnaCVProdajna);
			// Both totals restart at zero and are rebuilt item by item below; if no commit
			// happens, finally restores the saved values.
			primopredajnica.setVredNaIzlazu(new BigDecimal("0.00")); // vrednost svih
																		// na
																		// izlazu
			primopredajnica.setVredNaUlazu(new BigDecimal("0.00")); // vrednost
																	// svih na
																	// ulazu

			boolean azuriraCene = (PzParameter.getParameterValue("INT_NAL_AZURIRA_CENE", "false", em).equals("true"));

			// vrti kroz artikle
			for (Artikalinterniracun aintrac : primopredajnica.getArtikalinterniracuns()) {

				// 1) azuriranje stanja
				StanjePK stanjeIzlazpk = new StanjePK(aintrac.getId().getSfrProizvod(), primopredajnica.getIzlaznaRJ());
				stanjeIzlaz = em.find(Stanje.class, stanjeIzlazpk);

				// Example: stock 5, item quantity 7 gives -2, so the error is shown, the
				// transaction is rolled back and the method returns. arhiviran is still false, so
				// the totals are restored.
				if (zabranjenMinus && ((stanjeIzlaz.getKolicina() - aintrac.getKolicina()) < 0)) {
					PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Nedovoljna količina na artiklu " + aintrac.getId().getSfrProizvod() + ". Količina na stanju: "
							+ stanjeIzlaz.getKolicina());
					em.getTransaction().rollback();
					return;
				}

				double prnc_I = stanjeIzlaz.getProsNabCena().doubleValue();
				double cena = (primopredajnica.getUlaznaRJ().getgTip().equals("V") && primopredajnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) ? stanjeIzlaz.getProdCena() : aintrac.getUlCena();

				// When INT_NAL_FORM_ALOC is true, the allocated quantity is lowered by the same
				// amount as the stock.
				if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")) {
					stanjeIzlaz.setAlocKolicina(stanjeIzlaz.getAlocKolicina() - aintrac.getKolicina());
				}

				// Issuing stock: quantity goes down, the cumulative issued quantity goes up and
				// the last-issue date is set.
				stanjeIzlaz.setKolicina(stanjeIzlaz.getKolicina() - aintrac.getKolicina());
				stanjeIzlaz.setDatZadIzlaza(datum.getVal());
				stanjeIzlaz.setKumIzlaza(stanjeIzlaz.getKumIzlaza() + aintrac.getKolicina());
				em.merge(stanjeIzlaz);

				// izlcena
				if (primopredajnica.getIzlaznaRJ().getNacinVodjenja().equals("PRNC")) {
					aintrac.setIzlCena(stanjeIzlaz.getProsNabCena().doubleValue());
				} else {
					aintrac.setIzlCena(stanjeIzlaz.getProdCena());
				}
				aintrac.setIzlProdCena(new BigDecimal(stanjeIzlaz.getProdCena()));
				primopredajnica.setVredNaIzlazu(primopredajnica.getVredNaIzlazu().add(BDConverter.getIznos(aintrac.getKolicina() * aintrac.getIzlCena())));

				em.merge(aintrac);

			}

			Nivelacija nivelacija = null;

			// nivelacija
			if (saNivel) {
				// For receiving units not kept at selling prices, ulCena is temporarily replaced
				// with the issuing selling price so createNivelacija sees it. It is restored from
				// temp afterwards, and temp is reset to 0.0.
				if (!primopredajnica.getUlaznaRJ().getNacinVodjenja().equals("PRODAJNA")) {
					for (Artikalinterniracun aintrac : primopredajnica.getArtikalinterniracuns()) {
						// ulcenu privremeno cuvam u temp, a u ulcenu upisem
						// prodajnu cenu sa izlaznog stanja
						StanjePK stanjeIzlazpk = new StanjePK(aintrac.getId().getSfrProizvod(), primopredajnica.getIzlaznaRJ());
						stanjeIzlaz = em.find(Stanje.class, stanjeIzlazpk);

						aintrac.setTemp(aintrac.getUlCena());
						aintrac.setUlCena(stanjeIzlaz.getProdCena());

						em.merge(aintrac);
					}

					nivelacija = PzEntityUtil.createNivelacija(primopredajnica, true, true, em);

					// vracamo ulcene
					for (Artikalinterniracun aintrac : primopredajnica
							.getArtikalinterniracuns()) {
						// Restoring here matters because the receive pass uses ulCena for the
						// receiving price and the receiving total.
						aintrac.setUlCena(aintrac.getTemp());
						aintrac.setTemp(0.0);

						em.merge(aintrac);
					}

				} else {
					// PRODAJNA receiving units call createNivelacija with both flags false and
					// unchanged ulCena.
					nivelacija = PzEntityUtil.createNivelacija(primopredajnica, false, false, em);
				}

				// createNivelacija may return null; only a real levelling document is archived, in
				// the same transaction.
				if (nivelacija != null) {
					PzDokumentManager.getInstance().arhivirajDokument(nivelacija, true, null, em);
				}
			}

			// Receive pass: issuing stock is re-read for its prices (its quantity is already
			// lowered), and receiving stock is created or updated.
			for (Artikalinterniracun aintrac : primopredajnica.getArtikalinterniracuns()) {
				StanjePK stanjeIzlazpk = new StanjePK(aintrac.getId().getSfrProizvod(), primopredajnica.getIzlaznaRJ());
				stanjeIzlaz = em.find(Stanje.class, stanjeIzlazpk);

				// 2) azuriranje stanja
				StanjePK stanjeUlazpk = new StanjePK(aintrac.getId().getSfrProizvod(), primopredajnica.getUlaznaRJ());
				stanjeUlaz = em.find(Stanje.class, stanjeUlazpk);
				double prnc_I = stanjeIzlaz.getProsNabCena().doubleValue();
				double prnc_U;
				// When the receiving unit is V and PRNC, the issuing selling price becomes the
				// receiving selling price; otherwise the item's ulCena is used.
				double cena_U_V = (primopredajnica.getUlaznaRJ().getgTip().equals("V") && primopredajnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) ? stanjeIzlaz.getProdCena() : aintrac.getUlCena();

				// A new receiving row starts with the item quantity, last purchase price set to
				// the issue price and average purchase price taken from the issuing stock. With
				// azuriraCene the issuing BigDecimal is stored directly instead of going through
				// getPrnc.
				if (stanjeUlaz == null) {
					prnc_U = prnc_I;

					stanjeUlaz = new Stanje();
					stanjeUlaz.setId(stanjeUlazpk);

					stanjeUlaz.setAlocKolicina(0.0);
					stanjeUlaz.setKolicina(aintrac.getKolicina());
					stanjeUlaz.setZadNabCena(aintrac.getIzlCena());
					stanjeUlaz.setProdCena(cena_U_V);
					stanjeUlaz.setDatZadUlaza(primopredajnica.getDatum());

					stanjeUlaz.setKumUlaza(stanjeUlaz.getKumUlaza() + aintrac.getKolicina());
					stanjeUlaz.setProsNabCena(BDConverter.getPrnc(prnc_U));
					if (azuriraCene) {
						stanjeUlaz.setProsNabCena(stanjeIzlaz.getProsNabCena());
					}

					em.persist(stanjeUlaz);

				} else {
					// Weighted average when the issuing unit is not E. Example: receiving 10 at
					// 4.00 plus 5 at 7.00 gives (40 + 35) / 15 = 5.00. With receiving quantity ≤ 0
					// the issuing average is used. The result is stored only when the receiving
					// unit is V and PRNC.
					if (!primopredajnica.getIzlaznaRJ().getgTip().equals("E")) {
						if (stanjeUlaz.getKolicina() <= 0) {
							prnc_U = prnc_I;
						} else {
							prnc_U = ((stanjeUlaz.getKolicina() * stanjeUlaz.getProsNabCena().doubleValue()) + (aintrac.getKolicina() * prnc_I))
									/ (stanjeUlaz.getKolicina() + aintrac.getKolicina());
						}
					} else {
						prnc_U = 0;
					}

					stanjeUlaz.setKolicina(stanjeUlaz.getKolicina() + aintrac.getKolicina());
					stanjeUlaz.setDatZadUlaza(primopredajnica.getDatum());
					stanjeUlaz.setKumUlaza(stanjeUlaz.getKumUlaza() + aintrac.getKolicina());
					stanjeUlaz.setProdCena(cena_U_V);
					if (primopredajnica.getUlaznaRJ().getgTip().equals("V") && primopredajnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
						stanjeUlaz.setProsNabCena(BDConverter.getPrnc(prnc_U));
					}
					em.merge(stanjeUlaz);
				}

				// With azuriraCene, razlika grows by quantity × (issuing selling price − last
				// purchase price), for example 2 × (15.00 − 10.00) = 10.00. It is not reset first,
				// so this adds to the existing value.
				if (azuriraCene) {
					primopredajnica.setRazlika(primopredajnica.getRazlika().add(BDConverter.getIznos(aintrac.getKolicina() * (stanjeIzlaz.getProdCena() - stanjeIzlaz.getZadNabCena()))));
				}
				aintrac.setUlProdCena(new BigDecimal(stanjeUlaz.getProdCena()));
				// The receiving total uses the restored, original ulCena.
				primopredajnica.setVredNaUlazu(primopredajnica.getVredNaUlazu().add(BDConverter.getIznos(aintrac.getKolicina() * aintrac.getUlCena())));
				em.merge(aintrac);

			}

			// ide primopredajnica
			PzDokumentManager.getInstance().arhivirajDokument(primopredajnica, true, null, em);
			em.getTransaction().commit();
			arhiviran = true;

			// Reports run after the commit. If one fails, the catch finds no active transaction to
			// roll back, and the parent still finishes.
			PzReportManager.createAndShowReport(this, primopredajnica);
			if (saNivel && (nivelacija != null)) {
				PzReportManager.createAndShowReport(this, nivelacija);
			}

			parent.finish();

			this.dispose();

		} catch (Exception e) {
			// Rolls back only a transaction still open, such as one that failed before commit.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e);
			// The archive is committed even when a report fails, so the editor still closes.
			if (arhiviran)
				parent.finish();
		} finally {
			em.close();
			// Restores the saved totals and margin only when nothing was committed.
			if (!arhiviran) {
				primopredajnica.setVredNaIzlazu(staraIzlaz);
				primopredajnica.setVredNaUlazu(staraUlaz);
				primopredajnica.setRazlika(staraRazlika);
			}
		}

	}

	/**
	 * Extension: load report for printing
	 */
	@SuppressWarnings("unchecked")
	public void showReport() {
		try {
			// 1. load data to vector
			Vector<PzEntity> data = new Vector<PzEntity>();
			data.addElement(this.primopredajnica);
			data.addElement(this.primopredajnica.getIzlaznaRJ());
			data.addElement(this.primopredajnica.getUlaznaRJ());
			data.addElement(PzFirma.getFirma());

			Vector<List<? extends PzEntity>> ll = new Vector<List<? extends PzEntity>>();
			ll.addElement(this.primopredajnica.getArtikalinterniracuns());

			// 2. create data source
			PzDataSource ds = new PzDataSource(data, ll);

			// 3. load print parameters
			Map<String, Object> params = new HashMap<String, Object>();
			String title = "Primopredajnica br. " + this.primopredajnica.getrBroj();

			params.put("title", title);
			String fname = "";

			fname = "rs/evvinor/reports/compiled/primopredajnica_veleprodaja_prodajna.jasper";

			// 4. prikazati jasper
			PzReportManager.createAndShowReport(this, ds, fname, params, title);

		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}

	}

	/**
	 * Same data as showReport, but a recap report with an empty title.
	 */
	public void showReport2() {
		try {
			// 1. load data to vector
			Vector<PzEntity> data = new Vector<PzEntity>();

			data.addElement(this.primopredajnica);
			data.addElement(this.primopredajnica.getIzlaznaRJ());
			data.addElement(this.primopredajnica.getUlaznaRJ());
			data.addElement(PzFirma.getFirma());

			Vector<List<? extends PzEntity>> ll = new Vector<List<? extends PzEntity>>();
			ll.addElement(this.primopredajnica.getArtikalinterniracuns());

			// 2. create data source
			PzDataSource ds = new PzDataSource(data, ll);
			// 3. load print parameters
			Map<String, Object> params = new HashMap<String, Object>();

			params.put("title", "");

			PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/ppredajnicaRekapProdVred.jasper", params, "");

		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

}
