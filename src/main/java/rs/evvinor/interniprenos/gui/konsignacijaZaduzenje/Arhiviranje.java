/*
 * Archives the Interniracun handed to the four-argument constructor, using the date, reason and
 * price-levelling choice entered in this dialog. Pressing OK runs arhiviraj inside one JPA
 * transaction. It takes each line's quantity off the outgoing unit's stock and rebuilds the
 * document's totals and difference. It can then create and archive a Nivelacija, adds the
 * quantities to the incoming unit's stock, and archives the document. Reports are shown and the
 * parent dialog is told to finish only after the commit. On failure or a stock shortage, the two
 * saved totals are put back on the document.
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
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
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
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikalinterniracun;
import rs.evvinor.db.entity.Brojacrj;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.interniprenos.gui.PzDialogKonsignacijaZaduzenjeIzrada;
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
	 * The document being archived; only the four-argument constructor sets it, and arhiviraj and
	 * both report methods read it.
	 */
	private Interniracun konsignacijaZaduzenje;
	private Brojacrj brojac;
	private PzDateField datum;
	private PzTextAreaPanel razlog;
	private ButtonGroup buttonGroupNivelacija;
	private JRadioButton saNivelacijom;
	private JRadioButton bezNivelacije;

	/**
	 * The opening dialog, cast from the dialog argument; arhiviraj calls its finish once the
	 * archive has been committed.
	 */
	private PzDialogKonsignacijaZaduzenjeIzrada parent;

	/**
	 * Opens the dialog on the Swing event thread through the JFrame constructor, which builds the
	 * components but sets no document.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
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
	 * The table and data arguments are cast unchecked, so callers must pass a PzTable and an
	 * Interniracun. The radio buttons used below are created only in initGUI, so they must already
	 * exist when this body runs.
	 */
	public Arhiviranje(PzDialog dialog, boolean izmena, Object table, Object data) {
		super(dialog, izmena, (PzTable) table, data);
		parent = (PzDialogKonsignacijaZaduzenjeIzrada) dialog;
		konsignacijaZaduzenje = (Interniracun) data;

		// Izbor nivelacije je dostupan samo na VP-u
		if (konsignacijaZaduzenje.getIzlaznaRJ().getgTip().equals("V")) {
			saNivelacijom.setVisible(true);
			bezNivelacije.setVisible(true);
			saNivelacijom.setSelected(true);
		} else if (konsignacijaZaduzenje.getIzlaznaRJ().getgTip().equals("G")) {
			saNivelacijom.setVisible(false);
			bezNivelacije.setVisible(false);
		}
	}

	/**
	 * Builds three stacked panels: the date and levelling choices, the reason text, and the OK
	 * button. Any exception while building is passed to PzMysqlExceptionHandler rather than thrown
	 * to the caller.
	 */
	protected void initGUI() {
		try {
			this.setTitle("Arhiviranje zaduženja konsignacije");
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				GridBagLayout mainPanelGBL = new GridBagLayout();
				mainPanelGBL.columnWidths = new int[] { 7 };
				mainPanelGBL.rowHeights = new int[] { 3, 76, 247, 3 };
				mainPanelGBL.columnWeights = new double[] { 0.1 };
				// Only the last row, holding the buttons, has weight, so it takes any extra height
				// and the upper panels keep their set heights.
				mainPanelGBL.rowWeights = new double[] { 0.0, 0.0, 0.0, 2.0 };
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(mainPanelGBL);
				{
					pnlNorth = new PzPanel();
					GridBagLayout pnlNorthGBL = new GridBagLayout();
					mainPanel.add(pnlNorth, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlNorthGBL.rowWeights = new double[] { 0.0, 0.0, 0.0 };
					// Row 0 holds the date and rows 1 and 2 the two radio buttons, all in column 1
					// beside the labels in column 0.
					pnlNorthGBL.rowHeights = new int[] { 30, 27, 24 };
					pnlNorthGBL.columnWeights = new double[] { 0.0, 0.0, 1.0, 0.1 };
					pnlNorthGBL.columnWidths = new int[] { 106, 125, 7, 20 };
					pnlNorth.setLayout(pnlNorthGBL);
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
						saNivelacijom = new JRadioButton("Sa nivelacijom");
						saNivelacijom.setActionCommand("saNivelacijom");
						saNivelacijom.setOpaque(false);

						bezNivelacije = new JRadioButton("Bez nivelacije");
						bezNivelacije.setActionCommand("bezNivelacije");
						bezNivelacije.setOpaque(false);

						// Putting both buttons in one ButtonGroup lets only one be selected at a
						// time, so arhiviraj reads at most one as true.
						buttonGroupNivelacija.add(saNivelacijom);
						buttonGroupNivelacija.add(bezNivelacije);

						pnlNorth.add(saNivelacijom, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
						pnlNorth.add(bezNivelacije, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
					}
				}
				{
					pnlSouth = new PzPanel();
					GridBagLayout pnlSouthGBL = new GridBagLayout();
					mainPanel.add(pnlSouth, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlSouthGBL.rowWeights = new double[] { 0.0, 0.1 };
					pnlSouthGBL.rowHeights = new int[] { 25, 7 };
					pnlSouthGBL.columnWeights = new double[] { 5.0 };
					pnlSouthGBL.columnWidths = new int[] { 0 };
					pnlSouth.setLayout(pnlSouthGBL);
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
						pnlSouth.add(razlog, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
								GridBagConstraints.BOTH, new Insets(0, 6, 0, 6), 0, 0));
					}
				}
				{
					pnlButtons = new PzPanel();
					GridBagLayout pnlButtonsGBL = new GridBagLayout();
					mainPanel.add(pnlButtons, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlButtons.setLayout(pnlButtonsGBL);
					pnlButtons.setPreferredSize(new java.awt.Dimension(583, 65));
					{
						btnOk = new PzButton();
						pnlButtons.add(btnOk, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						btnOk.setText("OK");
						btnOk.setIcon(new ImageIcon(this.getClass().getClassLoader()
								.getResource("rs/evvinor/interniprenos/resource/img/check.png")));
						btnOk.setSize(100, 40);
						btnOk.setPreferredSize(new java.awt.Dimension(160, 40));
						// This command must match the string tested in actionPerformed, or
						// pressing OK only closes the dialog.
						btnOk.setActionCommand("arhiva");
						btnOk.addActionListener(this);
						btnOk.setShortcut("ctrl+w");
					}
					pnlButtonsGBL.rowWeights = new double[] { 0.1 };
					pnlButtonsGBL.rowHeights = new int[] { 7 };
					pnlButtonsGBL.columnWeights = new double[] { 0.0 };
					pnlButtonsGBL.columnWidths = new int[] { 325 };
					pnlButtons.setOpaque(false);
				}
			}
			this.setPreferredSize(new java.awt.Dimension(600, 400));
			this.setResizable(false);
			pack();
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// The source is cast to PzButton, so this listener expects events only from PzButton
			// instances such as btnOk.
			String actionCommand = ((PzButton) e.getSource()).getActionCommand();

			if (actionCommand.equals("arhiva")) {
				arhiviraj();
			}

			// The dialog is disposed after every command, including when arhiviraj stops early on
			// a shortage or has already disposed it after success. Errors inside arhiviraj are
			// handled there, so this catch sees only failures from the cast or the dispose.
			this.dispose();
		} catch (Exception ex) {
			PzMysqlExceptionHandler.handle(this, ex);
		}
	}

	/**
	 * These insert, update and header hooks are left empty; the only save path here is arhiviraj,
	 * reached through the OK button.
	 */
	@Override
	protected void onInsert() {
	}

	@Override
	protected void onUpdate() {
	}

	@Override
	public void setEntity(PzEntity entity, Component container) {
	}

	@Override
	protected void setHeaderOnInsert() {
	}

	@Override
	protected void setHeaderOnUpdate() {
	}

	private void arhiviraj() {
		// Stays false when neither button is selected, which happens for a hidden choice on a "G"
		// unit.
		boolean saNivel = false;

		if (saNivelacijom.isSelected())
			saNivel = true;
		else if (bezNivelacije.isSelected())
			saNivel = false;

		Stanje stanjeIzlaz = null;
		Stanje stanjeUlaz = null;
		// The totals as they were, put back in the finally block when archiving fails or a
		// shortage stops it.
		BigDecimal staraIzlaz = konsignacijaZaduzenje.getVredNaIzlazu();
		BigDecimal staraUlaz = konsignacijaZaduzenje.getVredNaUlazu();
		boolean arhiviran = false;
		// The same EntityManager serves every find, merge and persist below and the nivelacija and
		// archive calls. The finally block always closes it.
		EntityManager em = PzEntityManager.getEm();
		try {
			// When the outgoing unit has this setting, a line whose quantity exceeds the stock
			// stops the whole archive.
			boolean zabranjenMinus = konsignacijaZaduzenje.getIzlaznaRJ().getMinusKolicine().equals("ZABRANJEN");
			em.getTransaction().begin();
			konsignacijaZaduzenje.setDatum(datum.getVal());
			konsignacijaZaduzenje.setDatArh(new Date(new java.util.Date().getTime()));
			konsignacijaZaduzenje.setPoruka(razlog.getVal());
			short pomocnaCVProdajna;
			// Sets cvProdajna to 1 only when the document's Radnajedinica is kept as "PRODAJNA",
			// otherwise to 0.
			if (konsignacijaZaduzenje.getRadnajedinica().getNacinVodjenja().equals("PRODAJNA"))
				pomocnaCVProdajna = 1;
			else
				pomocnaCVProdajna = 0;

			konsignacijaZaduzenje.setCvProdajna(pomocnaCVProdajna);
			BigDecimal razlika = new BigDecimal("0.00");
			BigDecimal ukupnaRazlika = new BigDecimal("0.00");
			BigDecimal vred = new BigDecimal("0.00");
			// Both totals start from zero here and are rebuilt from the lines in the loop below.
			// The values saved earlier allow them to be restored.
			konsignacijaZaduzenje.setVredNaIzlazu(new BigDecimal("0.00"));
			konsignacijaZaduzenje.setVredNaUlazu(new BigDecimal("0.00"));

			for (Artikalinterniracun aintrac : konsignacijaZaduzenje.getArtikalinterniracuns()) {
				StanjePK stanjeIzlazpk = new StanjePK(aintrac.getId().getSfrProizvod(),
						konsignacijaZaduzenje.getIzlaznaRJ());
				stanjeIzlaz = em.find(Stanje.class, stanjeIzlazpk);

				// Example: stock 5 and line quantity 7 give 5 - 7 = -2, so the error is shown and
				// every stock change made so far is rolled back. Returning still runs the finally
				// block. When two lines share a product, em.find returns the same managed Stanje,
				// so the second check sees stock already reduced by the first line.
				if (zabranjenMinus && ((stanjeIzlaz.getKolicina() - aintrac.getKolicina()) < 0)) {
					PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this),
							"Nedovoljna količina na artiklu " + aintrac.getId().getSfrProizvod() + ". Količina na stanju: "
									+ stanjeIzlaz.getKolicina());
					em.getTransaction().rollback();
					return;
				}

				// When this parameter is "true", the allocated quantity is released by the same
				// amount that leaves the stock.
				if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")) {
					stanjeIzlaz.setAlocKolicina(stanjeIzlaz.getAlocKolicina() - aintrac.getKolicina());
				}
				stanjeIzlaz.setKolicina(stanjeIzlaz.getKolicina() - aintrac.getKolicina());
				stanjeIzlaz.setDatZadIzlaza(datum.getVal());
				stanjeIzlaz.setKumIzlaza(stanjeIzlaz.getKumIzlaza() + aintrac.getKolicina());
				em.merge(stanjeIzlaz);

				aintrac.setIzlProdCena(new BigDecimal(stanjeIzlaz.getProdCena()));
				em.merge(aintrac);

				// Only a "V" outgoing unit kept as "PRNC" values the line at average purchase
				// price; otherwise vred equals quantity times ulCena, and that line's difference
				// is zero. Example: quantity 10, ulCena 12.50 and prosNabCena 11.00 give vred
				// 110.00 and difference 125.00 - 110.00 = 15.00.
				if (konsignacijaZaduzenje.getIzlaznaRJ().getgTip().equals("V")
						&& konsignacijaZaduzenje.getIzlaznaRJ().getNacinVodjenja().equals("PRNC"))
					vred = BDConverter.getIznos(aintrac.getKolicina() * stanjeIzlaz.getProsNabCena().doubleValue());
				else
					vred = BDConverter.getIznos(aintrac.getKolicina() * aintrac.getUlCena());

				razlika = BDConverter.getIznos(aintrac.getKolicina() * aintrac.getUlCena()).subtract(vred);

				ukupnaRazlika = ukupnaRazlika.add(razlika);
				// Outgoing value sums quantity times izlCena and incoming value sums quantity
				// times ulCena over all lines.
				konsignacijaZaduzenje.setVredNaIzlazu(konsignacijaZaduzenje.getVredNaIzlazu()
						.add(BDConverter.getIznos(aintrac.getKolicina() * aintrac.getIzlCena())));
				konsignacijaZaduzenje.setVredNaUlazu(konsignacijaZaduzenje.getVredNaUlazu()
						.add(BDConverter.getIznos(aintrac.getKolicina() * aintrac.getUlCena())));
			}

			konsignacijaZaduzenje.setRazlika(ukupnaRazlika);
			Nivelacija nivelacija = null;
			//Ukoliko je selektovana nivelacija, pre arhiviranja formira nivelaciju.
			if (saNivel) {
				// The nivelacija is made with the same EntityManager after the outgoing stock and
				// totals are set, so it is committed or rolled back together with the archive. It
				// is archived only when createNivelacija returns a non-null result.
				nivelacija = PzEntityUtil.createNivelacija(konsignacijaZaduzenje, false, true, em);
				
				//Arhivira nivelaciju samo ukoliko postoji
				if (nivelacija != null) {
					PzDokumentManager.getInstance().arhivirajDokument(nivelacija, true, null, em);
				}
			}
			
			// Second pass over the same lines, now adding the quantities to the incoming unit's
			// stock.
			for (Artikalinterniracun aintrac : konsignacijaZaduzenje.getArtikalinterniracuns()) {
				StanjePK stanjeUlazpk = new StanjePK(aintrac.getId().getSfrProizvod(),
						konsignacijaZaduzenje.getUlaznaRJ());
				stanjeUlaz = em.find(Stanje.class, stanjeUlazpk);

				// A product with no stock row at the incoming unit gets a new row. Its quantity
				// and cumulative inflow both equal the line quantity, and its allocation is zero.
				if (stanjeUlaz == null) {
					stanjeUlaz = new Stanje();
					stanjeUlaz.setId(stanjeUlazpk);
					stanjeUlaz.setAlocKolicina(0.0);

					stanjeUlaz.setKolicina(aintrac.getKolicina());
					stanjeUlaz.setZadNabCena(aintrac.getIzlCena());
					stanjeUlaz.setProdCena(aintrac.getUlCena());
					// getDatum returns the date set from the date field at the start of the
					// transaction, so both stock sides carry the same date.
					stanjeUlaz.setDatZadUlaza(konsignacijaZaduzenje.getDatum());
					stanjeUlaz.setKumUlaza(aintrac.getKolicina());
					em.persist(stanjeUlaz);
				} else {
					stanjeUlaz.setKolicina(stanjeUlaz.getKolicina() + aintrac.getKolicina());

					stanjeUlaz.setZadNabCena(aintrac.getIzlCena());
					stanjeUlaz.setProdCena(aintrac.getUlCena());
					stanjeUlaz.setDatZadUlaza(konsignacijaZaduzenje.getDatum());
					stanjeUlaz.setKumUlaza(stanjeUlaz.getKumUlaza() + aintrac.getKolicina());
					em.merge(stanjeUlaz);
				}

				// The incoming stock price was just set to the line's ulCena, so ulProdCena
				// records that value.
				aintrac.setUlProdCena(new BigDecimal(stanjeUlaz.getProdCena()));
				em.merge(aintrac);
			}

			// The document is archived last, after both stock sides are updated, and commit makes
			// every change from this method permanent at once.
			PzDokumentManager.getInstance().arhivirajDokument(konsignacijaZaduzenje, true, null, em);
			em.getTransaction().commit();
			arhiviran = true;

			// Reports are shown only after commit, so a failure while showing them cannot undo the
			// archive. The exception is still handled in the catch, where the transaction is no
			// longer active and the parent is still told to finish.
			PzReportManager.createAndShowReport(this, konsignacijaZaduzenje);
			// The levelling report is shown only when a nivelacija was created in this run.
			if (saNivel && nivelacija != null)
				PzReportManager.createAndShowReport(this, nivelacija);

			parent.finish();
			dispose();

		} catch (Exception ex) {
			// After a successful commit the transaction is no longer active, so rollback runs only
			// for failures before the commit.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}

			PzMysqlExceptionHandler.handle(this, ex);
			// A failure after the commit, such as while showing a report, still tells the parent
			// to finish, because the archive has been saved.
			if (arhiviran)
				parent.finish();
		} finally {
			em.close();
			// When the archive was not committed, both totals go back to their earlier values.
			// Other fields set on the document above are not restored here.
			if (!arhiviran) {
				konsignacijaZaduzenje.setVredNaIzlazu(staraIzlaz);
				konsignacijaZaduzenje.setVredNaUlazu(staraUlaz);
			}
		}
	}

	/**
	 * Passes the document, both units and the firm as single records and the document lines as a
	 * list to the compiled report. The title is built from rBroj; for example, 15 gives "Zaduzenje
	 * br. 15". Errors go to the handler instead of the caller.
	 */
	public void showReport() {
		try {
			Vector<PzEntity> data = new Vector<PzEntity>();
			data.addElement(konsignacijaZaduzenje);
			data.addElement(konsignacijaZaduzenje.getIzlaznaRJ());
			data.addElement(konsignacijaZaduzenje.getUlaznaRJ());
			data.addElement(PzFirma.getFirma());

			Vector<List<? extends PzEntity>> ll = new Vector<List<? extends PzEntity>>();
			ll.addElement(konsignacijaZaduzenje.getArtikalinterniracuns());

			PzDataSource ds = new PzDataSource(data, ll);

			Map<String, Object> params = new HashMap<String, Object>();
			String title = "Zaduzenje br. " + konsignacijaZaduzenje.getrBroj();
			params.put("title", title);

			PzReportManager.createAndShowReport(this, ds,
					"rs/evvinor/reports/compiled/kons_nasaroba_zaduzenje.jasper", params, title);

		} catch (Exception ex) {
			PzMysqlExceptionHandler.handle(this, ex);
		}
	}

	/**
	 * Builds the same data source as showReport but uses a different compiled report and an empty
	 * title.
	 */
	public void showReport2() {
		try {
			Vector<PzEntity> data = new Vector<PzEntity>();
			data.addElement(konsignacijaZaduzenje);
			data.addElement(konsignacijaZaduzenje.getIzlaznaRJ());
			data.addElement(konsignacijaZaduzenje.getUlaznaRJ());
			data.addElement(PzFirma.getFirma());

			Vector<List<? extends PzEntity>> ll = new Vector<List<? extends PzEntity>>();
			ll.addElement(konsignacijaZaduzenje.getArtikalinterniracuns());

			PzDataSource ds = new PzDataSource(data, ll);

			Map<String, Object> params = new HashMap<String, Object>();
			String title = "";
			params.put("title", title);

			PzReportManager.createAndShowReport(this, ds,
					"rs/evvinor/reports/compiled/kons_nasaroba_RekapProdVred.jasper", params, title);

		} catch (Exception ex) {
			PzMysqlExceptionHandler.handle(this, ex);
		}
	}

}
