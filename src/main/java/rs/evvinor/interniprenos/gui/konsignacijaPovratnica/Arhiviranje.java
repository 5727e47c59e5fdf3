/*
 * Dialog for archiving a consignment return document: the user picks a date, types a reason and,
 * for some receiving units, chooses whether to level prices. On OK, one transaction takes each
 * line's quantity off stock at the issuing unit and adds it to stock at the receiving unit. In the
 * same transaction it sums the line values and the difference between issue and receiving value,
 * optionally creates and archives a price levelling, and archives the return. After commit it
 * shows the reports and tells the opening editor to finish. The document is mutated in place and
 * its two totals are restored if archiving does not complete.
 */
package rs.evvinor.interniprenos.gui.konsignacijaPovratnica;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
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
import rs.evvinor.interniprenos.gui.PzDialogKonsignacijaPovratnicaIzrada;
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
	 * The return being archived, taken from the constructor's data2; arhiviraj changes its date,
	 * message, totals and lines directly.
	 */
	private Interniracun konsignacijaPovratnica;
	private Brojacrj brojac;
	private PzDateField datum;
	private PzTextAreaPanel razlog;
	private ButtonGroup buttonGroupNivelacija;
	private JRadioButton saNivelacijom;
	private JRadioButton bezNivelacije;

	/**
	 * The opening editor; its finish() is called once the archive is committed.
	 */
	private PzDialogKonsignacijaPovratnicaIzrada parent;
	
	/**
	 * Opens the dialog through the frame constructor, which only builds the layout; no document or
	 * parent is set on that path.
	 */
	public static void main (String[] args) {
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
	 * data1 must be a PzTable and dialog a PzDialogKonsignacijaPovratnicaIzrada, or the casts
	 * throw ClassCastException.
	 */
	public Arhiviranje(PzDialog dialog, boolean izmena, Object data1,
			Object data2) {
		super(dialog, izmena, (PzTable)data1, data2);
		parent = (PzDialogKonsignacijaPovratnicaIzrada)dialog;
		
		konsignacijaPovratnica = (Interniracun)data2;
		
		// The receiving unit's type decides the levelling choice: "V" shows both radio buttons
		// with levelling preselected, and "G" hides them. Any other type leaves both visible but
		// unselected, which arhiviraj reads as no levelling.
		if (konsignacijaPovratnica.getUlaznaRJ().getgTip().equals("V")){
			saNivelacijom.setVisible(true);
			bezNivelacije.setVisible(true);
			saNivelacijom.setSelected(true);
		}
		else if(konsignacijaPovratnica.getUlaznaRJ().getgTip().equals("G")){
			saNivelacijom.setVisible(false);
			bezNivelacije.setVisible(false);
		}
	}

	@Override
	protected void initGUI() {
		try {
			setTitle("Arhiviranje povratnice sa konsignacije");
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				GridBagLayout pnlMainLayout = new GridBagLayout();
				pnlMainLayout.columnWidths = new int[] {7};
				// Rows 0 and 3 are 3-pixel spacers; only the button row (weight 2.0) takes extra
				// height.
				pnlMainLayout.rowHeights = new int[] {3, 76, 247, 3};
				pnlMainLayout.columnWeights = new double[] {0.1};
				pnlMainLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 2.0};
				
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(pnlMainLayout);
				{
					pnlNorth = new PzPanel();
					GridBagLayout pnlNorthLayout = new GridBagLayout();
					mainPanel.add(pnlNorth, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlNorthLayout.rowWeights = new double[] {0.0, 0.0, 0.0};
					pnlNorthLayout.rowHeights = new int[] {30, 27, 24};
					pnlNorthLayout.columnWeights = new double[] {0.0, 0.0, 1.0, 0.1};
					pnlNorthLayout.columnWidths = new int[] {106, 125, 7, 20};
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
					{
						buttonGroupNivelacija = new ButtonGroup();
						saNivelacijom = new JRadioButton("Sa nivelacijom");
						saNivelacijom.setActionCommand("saNivelacijom");
						saNivelacijom.setOpaque(false);
						bezNivelacije = new JRadioButton("Bez nivelacije");
						bezNivelacije.setActionCommand("bezNivelacije");
						bezNivelacije.setOpaque(false);
						buttonGroupNivelacija.add(saNivelacijom);
						buttonGroupNivelacija.add(bezNivelacije);
						pnlNorth.add(saNivelacijom, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
						pnlNorth.add(bezNivelacije, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
					}
				}
				{
					pnlSouth = new PzPanel();
					GridBagLayout pnlSouthLayout = new GridBagLayout();
					mainPanel.add(pnlSouth, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlSouthLayout.rowWeights = new double[] {0.0, 0.1};
					pnlSouthLayout.rowHeights = new int[] {25, 7};
					pnlSouthLayout.columnWeights = new double[] {5.0};
					pnlSouthLayout.columnWidths = new int[] {0};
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
					}
				}
				{
					pnlButtons = new PzPanel();
					GridBagLayout pnlButtonsLayout = new GridBagLayout();
					mainPanel.add(pnlButtons, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlButtons.setLayout(pnlButtonsLayout);
					pnlButtons.setPreferredSize(new java.awt.Dimension(583, 65));
					{
						btnOk = new PzButton();
						pnlButtons.add(btnOk, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						btnOk.setText("OK");
						btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/check.png")));
						btnOk.setSize(100, 40);
						btnOk.setPreferredSize(new java.awt.Dimension(160, 40));
						// The "arhiva" command is what actionPerformed matches to start archiving.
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
			pack();
			this.setPreferredSize(new java.awt.Dimension(600, 400));
			this.setResizable(false);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			String actionCommand = ((PzButton) e.getSource()).getActionCommand();
	
			if (actionCommand.equals("arhiva")) {
				arhiviraj();
			}
			// arhiviraj catches its own exceptions, so this dispose runs after every outcome:
			// archived, stopped on a shortage, or failed.
			this.dispose();
			
		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this, e1);
		}
	}

	/**
	 * The insert and update hooks and the header and entity hooks do nothing; the dialog's single
	 * action runs through actionPerformed.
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
	
	private void arhiviraj(){
		
		// If neither button is selected, as for a "G" or other receiving unit, levelling stays
		// off.
		boolean saNivel = false;
		if (saNivelacijom.isSelected())
			saNivel = true;
		else if (bezNivelacije.isSelected())
			saNivel = false;
		Stanje stanjeIzlaz = null;
		Stanje stanjeUlaz = null;
		// The totals as they were, put back in the finally block when archiving fails or a
		// shortage stops it.
		BigDecimal staraIzlaz = konsignacijaPovratnica.getVredNaIzlazu();
		BigDecimal staraUlaz = konsignacijaPovratnica.getVredNaUlazu();
		boolean arhiviran = false;
		// One entity manager serves the whole archive and is closed in the finally block on every
		// path.
		EntityManager em = PzEntityManager.getEm();		
		
		try {

			// Always false here; it is handed unchanged to createNivelacija.
			boolean cuvaCenu = false;
			// Only an issuing unit whose minus-quantity setting is "ZABRANJEN" gets the shortage
			// check below.
			boolean zabranjenMinus = konsignacijaPovratnica.getIzlaznaRJ().getMinusKolicine().equals("ZABRANJEN");
			
			// Everything from here to commit is one transaction, so stock changes, the levelling
			// and the archive record persist together or not at all.
			em.getTransaction().begin();
			konsignacijaPovratnica.setDatum(datum.getVal());
			// datum is the user's date for the document, while the archive date is today's date.
			konsignacijaPovratnica.setDatArh(new java.sql.Date(new java.util.Date().getTime()));
			konsignacijaPovratnica.setPoruka(razlog.getVal());
			
			// The flag follows the document's own unit (getRadnajedinica), not the receiving unit:
			// 1 for "PRODAJNA", 0 for any other value.
			short pomocnaCVProdajna;
			if (konsignacijaPovratnica.getRadnajedinica().getNacinVodjenja().equals("PRODAJNA"))
				pomocnaCVProdajna = 1;
			else
				pomocnaCVProdajna = 0;
			konsignacijaPovratnica.setCvProdajna(pomocnaCVProdajna);
			
			BigDecimal razlika = new BigDecimal("0.00");
			BigDecimal ukupnaRazlika = new BigDecimal("0.00");

			// vred and vred1 are set only for a "V" receiving unit; otherwise they stay 0.00 for
			// every line, so each line's difference is zero.
			BigDecimal vred = new BigDecimal("0.00");
			BigDecimal vred1 = new BigDecimal("0.00");

			
			// Both totals restart at zero because the loop adds each line to them; the previous
			// values are kept aside for restoring.
			konsignacijaPovratnica.setVredNaIzlazu(new BigDecimal("0.00"));
			konsignacijaPovratnica.setVredNaUlazu(new BigDecimal("0.00"));
						
			for (Artikalinterniracun aintrac : konsignacijaPovratnica.getArtikalinterniracuns()){
				
				StanjePK stanjeIzlazpk = new StanjePK(aintrac.getId().getSfrProizvod(), konsignacijaPovratnica.getIzlaznaRJ());
				stanjeIzlaz = em.find(Stanje.class, stanjeIzlazpk);
				if(zabranjenMinus){
					// Example: stock 5 and line quantity 8 gives -3, so the error is shown, the
					// transaction rolled back and the method returns. The finally block then
					// closes the manager and restores the totals.
					if (stanjeIzlaz.getKolicina()-aintrac.getKolicina() < 0){
						PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Nedovoljna količina na artiklu "+aintrac.getId().getSfrProizvod()+". Količina na stanju: " + stanjeIzlaz.getKolicina());
						em.getTransaction().rollback();
						return;
					}
				}

				
				// When this parameter is "true", the quantity was also allocated, so the allocated
				// amount is released along with the stock.
				if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")){
					stanjeIzlaz.setAlocKolicina(stanjeIzlaz.getAlocKolicina()-aintrac.getKolicina());
				}
				stanjeIzlaz.setKolicina(stanjeIzlaz.getKolicina() - aintrac.getKolicina());
				stanjeIzlaz.setDatZadIzlaza(datum.getVal());
				stanjeIzlaz.setKumIzlaza(stanjeIzlaz.getKumIzlaza()+aintrac.getKolicina());
				em.merge(stanjeIzlaz);
				// Records the issuing unit's selling price on the line.
				aintrac.setIzlProdCena(new BigDecimal(stanjeIzlaz.getProdCena()));
				em.merge(aintrac);
								
				StanjePK stanjeUlazpk = new StanjePK (aintrac.getId().getSfrProizvod(), konsignacijaPovratnica.getUlaznaRJ());
				stanjeUlaz = em.find(Stanje.class, stanjeUlazpk);

				if (konsignacijaPovratnica.getUlaznaRJ().getgTip().equals("V")){
										
					// Example: quantity 10 at issue price 12.00 gives vred 120.00. With an average
					// purchase price of 11.50 on existing stock, vred1 is 115.00 and the line's
					// difference is -5.00.
					vred = BDConverter.getIznos(aintrac.getKolicina() * aintrac.getIzlCena());
					
					// For a "PRODAJNA" receiving unit, vred1 equals vred, so that line adds
					// nothing to the difference. Without stock, or with quantity zero or below,
					// the line's receiving price is used; otherwise the unit's average purchase
					// price is used.
					if (konsignacijaPovratnica.getUlaznaRJ().getNacinVodjenja().equals("PRODAJNA")){
						vred1 = BDConverter.getIznos(aintrac.getKolicina() * aintrac.getIzlCena());
					}
					else if (stanjeUlaz == null){
						vred1 = BDConverter.getIznos(aintrac.getKolicina() * aintrac.getUlCena());
					}
					else if (stanjeUlaz.getKolicina() <= 0){
						vred1 = BDConverter.getIznos(aintrac.getKolicina() * aintrac.getUlCena());
					}
					else{
						vred1 = BDConverter.getIznos(aintrac.getKolicina() * stanjeUlaz.getProsNabCena().doubleValue());
					}
				
				}
				
				
				razlika = vred1.subtract(vred);
				ukupnaRazlika = ukupnaRazlika.add(razlika);
				
				// Both totals are summed for every line, whatever the unit type: the issue total
				// from izlCena and the receiving total from ulCena.
				konsignacijaPovratnica.setVredNaIzlazu(konsignacijaPovratnica.getVredNaIzlazu().add(BDConverter.getIznos(aintrac.getKolicina() * aintrac.getIzlCena())));				
				konsignacijaPovratnica.setVredNaUlazu(konsignacijaPovratnica.getVredNaUlazu().add(BDConverter.getIznos(aintrac.getKolicina() * aintrac.getUlCena())));

			}			
			
			konsignacijaPovratnica.setRazlika(ukupnaRazlika);
			Nivelacija nivelacija = null;
			
			if (saNivel){	// ako je povratnica na maloprodaju po naseloj  (prodajnoj) nivelacija nikada ne ide po nabavnoj
				
				// Before creating the levelling, each line's receiving price is set to its issue
				// price, with the real price kept in temp. After the levelling is created, the
				// price is copied back and temp is reset to 0.
				if(!konsignacijaPovratnica.getUlaznaRJ().getNacinVodjenja().equals("PRODAJNA")){
			
				for (Artikalinterniracun aintrac : konsignacijaPovratnica.getArtikalinterniracuns()){
					aintrac.setTemp(aintrac.getUlCena());
					aintrac.setUlCena(aintrac.getIzlCena());
					em.merge(aintrac);
				}
				nivelacija = PzEntityUtil.createNivelacija(konsignacijaPovratnica, cuvaCenu, false, em);
				for (Artikalinterniracun aintrac : konsignacijaPovratnica.getArtikalinterniracuns()){
					aintrac.setUlCena(aintrac.getTemp());
					aintrac.setTemp(0);
					em.merge(aintrac);
				}
				}else{
					nivelacija = PzEntityUtil.createNivelacija(konsignacijaPovratnica, cuvaCenu, false, em);
				}
				
				// The levelling is archived in the same transaction as the return, so it persists
				// only if the commit succeeds.
				if (nivelacija != null){
					PzDokumentManager.getInstance().arhivirajDokument(nivelacija, true, null, em);					
				}
			}
		
			// Second pass over the lines: adds each quantity to the receiving unit's stock,
			// creating the stock row if the product has none there.
			for (Artikalinterniracun aintrac : konsignacijaPovratnica.getArtikalinterniracuns()){
				// PRNC
				
				StanjePK stanjeUlazpk = new StanjePK (aintrac.getId().getSfrProizvod(), konsignacijaPovratnica.getUlaznaRJ());
				stanjeUlaz = em.find(Stanje.class, stanjeUlazpk);
				
				double prnc = 0;
				// prnc is taken before this line's quantity is added. It is the line's receiving
				// price when there is no usable stock, otherwise the existing average. It stays 0
				// unless the unit is "V" and not "PRODAJNA".
				if (konsignacijaPovratnica.getUlaznaRJ().getgTip().equals("V") && !konsignacijaPovratnica.getUlaznaRJ().getNacinVodjenja().equals("PRODAJNA")){
										
					if (stanjeUlaz == null)
						prnc = aintrac.getUlCena();
					else if (stanjeUlaz.getKolicina() <= 0)
						prnc = aintrac.getUlCena();
					else
						prnc = stanjeUlaz.getProsNabCena().doubleValue();
				
				}
				
				// A new row starts with the line's quantity, uses the issue price as the last
				// purchase price and the receiving price as the selling price, and has nothing
				// allocated.
				if (stanjeUlaz == null) {
		
					stanjeUlaz = new Stanje();
					stanjeUlaz.setId(stanjeUlazpk);
					stanjeUlaz.setAlocKolicina(0.0);
					stanjeUlaz.setKolicina(aintrac.getKolicina());
					stanjeUlaz.setZadNabCena(aintrac.getIzlCena());
					stanjeUlaz.setProdCena(aintrac.getUlCena());
					stanjeUlaz.setDatZadUlaza(konsignacijaPovratnica.getDatum());
					stanjeUlaz.setKumUlaza(aintrac.getKolicina());
					
					// The average purchase price is written only when the receiving unit is "V"
					// and its method is "PRNC".
					if (konsignacijaPovratnica.getUlaznaRJ().getgTip().equals("V") && konsignacijaPovratnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC"))
						stanjeUlaz.setProsNabCena(BDConverter.getPrnc(prnc));
					
					em.persist(stanjeUlaz);
				}
				else {
				
					stanjeUlaz.setKolicina(stanjeUlaz.getKolicina() + aintrac.getKolicina());
					stanjeUlaz.setZadNabCena(aintrac.getIzlCena());
					// An existing selling price is kept; the line's receiving price fills it only
					// when it is 0.
					if(stanjeUlaz.getProdCena()==0)
						stanjeUlaz.setProdCena(aintrac.getUlCena());
					stanjeUlaz.setDatZadUlaza(konsignacijaPovratnica.getDatum());
					stanjeUlaz.setKumUlaza(stanjeUlaz.getKumUlaza() + aintrac.getKolicina());
					
					if (konsignacijaPovratnica.getUlaznaRJ().getgTip().equals("V") && konsignacijaPovratnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC"))
						stanjeUlaz.setProsNabCena(BDConverter.getPrnc(prnc));
					
					em.merge(stanjeUlaz);
				}

				// Records on the line the receiving stock's selling price after the update.
				aintrac.setUlProdCena(new BigDecimal(stanjeUlaz.getProdCena()));
				em.merge(aintrac);
					
			}
		
			// Archiving the return goes through the same entity manager, so it joins the open
			// transaction.
			PzDokumentManager.getInstance().arhivirajDokument(konsignacijaPovratnica, true, null, em);		
			
			em.getTransaction().commit();
			// Set only after commit; the catch and finally blocks use it to tell a failed archive
			// from a failure while showing reports.
			arhiviran = true;
						
			PzReportManager.createAndShowReport(this, konsignacijaPovratnica);
			// The levelling report is shown only when levelling was chosen and a levelling was
			// actually created.
			if(saNivel && nivelacija != null)				
				PzReportManager.createAndShowReport(this, nivelacija);	
			
			parent.finish();
			this.dispose();
			
		} catch (Exception e) {
			// After a successful commit the transaction is no longer active, so a later report
			// failure skips the rollback.
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			
			PzMysqlExceptionHandler.handle(this, e);
			// The archive is committed even when a report fails, so the editor still closes.
			if (arhiviran)
				parent.finish();
		} finally {
			em.close();
			// Restores the totals saved before the loop whenever the commit did not happen,
			// including the early return on a shortage.
			if (!arhiviran) {
				konsignacijaPovratnica.setVredNaIzlazu(staraIzlaz);
				konsignacijaPovratnica.setVredNaUlazu(staraUlaz);
			}
		}
	}
	
	/**
	 * Builds a report source with the return, the issuing unit, the receiving unit and the firm as
	 * header entities, in that order, plus the return's lines as a detail list. It fills the
	 * compiled return template with a "Povratnica br." title and the document number. Failures go
	 * to the shared handler.
	 */
	public void showReport() {
		try {
			Vector<PzEntity> data = new Vector<PzEntity>();
			data.addElement(konsignacijaPovratnica);
			data.addElement(konsignacijaPovratnica.getIzlaznaRJ());
			data.addElement(konsignacijaPovratnica.getUlaznaRJ());
			data.addElement(PzFirma.getFirma());
			
			Vector<List<? extends PzEntity>> ll = new Vector<List<? extends PzEntity>>();
			ll.addElement(konsignacijaPovratnica.getArtikalinterniracuns());									
		
			PzDataSource ds = new PzDataSource(data, ll);
		
			Map<String, Object> params = new HashMap<String, Object>();
			String title = "Povratnica br. " + konsignacijaPovratnica.getrBroj();
			params.put("title", title);
			PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/kons_nasaroba_povratnica.jasper", params, title);

		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
}
