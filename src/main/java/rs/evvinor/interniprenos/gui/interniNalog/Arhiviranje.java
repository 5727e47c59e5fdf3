/*
 * Swing dialog that archives an internal transfer order between two units. The user sets a date
 * and a reason, and may pick price levelling or wholesale price equalisation where the units allow
 * it; the Potvrdi button then runs arhiviraj. That method does all stock and price changes in one
 * JPA transaction: it prices the lines, may create and archive levelling documents, takes stock
 * out of the issuing unit, puts it into the receiving unit, then archives the order and commits.
 * After the commit it shows the reports and calls finish on the parent dialog; on any failure it
 * rolls back and puts the order's totals back.
 */
package rs.evvinor.interniprenos.gui.interniNalog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalinterniracun;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.interniprenos.gui.PzDialogInterniNalog;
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

public class Arhiviranje extends PzDialogInsert
{
	private PzPanel mainPanel;
	private PzPanel pnlNorth;
	private JLabel jLabel7;
	private PzButton btnOk;
	private PzPanel pnlButtons;
	private PzPanel pnlSouth;
	private Interniracun interninalog;
	private PzDateField datum;
	private PzTextAreaPanel razlog;
	private ButtonGroup buttonGroupNivelacija;
	private JRadioButton saNivelacijom;
	private JRadioButton bezNivelacije;
	/**
	 * Owning order dialog, told to finish once the order is committed, including when a later
	 * report step throws.
	 */
	private PzDialogInterniNalog parent;
	private JCheckBox chkIzjednaciCene;
	
	public Arhiviranje(JFrame frame)
	{
		super(frame);
		initGUI();
		postInit();
	}
	
	/** Konstruktor za unos header-a */
	public Arhiviranje(PzDialog dialog, boolean izmena, Object table, Object data)
	{				
		super(dialog, izmena, (PzTable)table, data);
		parent = (PzDialogInterniNalog)dialog;
		interninalog = (Interniracun)data;
		if (!interninalog.getUlaznaRJ().getpTip().equals("V") && !interninalog.getUlaznaRJ().getpTip().equals("W")) {
			saNivelacijom.setVisible(true);
			bezNivelacije.setVisible(true);
			saNivelacijom.setSelected(true);
		} else {
			saNivelacijom.setVisible(false);
			bezNivelacije.setVisible(false);
		}
		// The frame constructor also calls postInit, with no order, and the option stays hidden.
		postInit();
	}
	
	/**
	 * Shows the price-equalisation checkbox only for an order whose issuing unit is kept as
	 * "PRODAJNA". A hidden checkbox is never ticked, so equalisation cannot be chosen for other
	 * units.
	 */
	private void postInit() {
		if (interninalog != null && interninalog.getIzlaznaRJ().getNacinVodjenja().equals("PRODAJNA")) {
			chkIzjednaciCene.setVisible(true);
		}
	}
	
	/**
	 * Lays out three stacked rows on a gradient panel: the date and options panel, the reason text
	 * area, and the button row. The bottom row has row weight 2.0, so it takes any extra height.
	 * Any exception while building the layout is passed to the MySQL exception handler rather than
	 * thrown to the caller.
	 */
	protected void initGUI() {
		try 
		{
			setTitle("Arhiviranje internog naloga");
			mainPanel = new PzPanel();
			mainPanel.setPaintGradient(true);
			GridBagLayout pnlMainLayout = new GridBagLayout();


			pnlMainLayout.columnWidths = new int[] { 7 };
			pnlMainLayout.rowHeights = new int[] { 3, 76, 247, 3 };
			pnlMainLayout.columnWeights = new double[] { 0.1 };
			pnlMainLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 2.0 };
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			mainPanel.setLayout(pnlMainLayout);
			{
				pnlNorth = new PzPanel();
				GridBagLayout pnlNorthLayout = new GridBagLayout();
				mainPanel.add(pnlNorth, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				pnlNorthLayout.rowWeights = new double[] {0.0, 0.0, 0.0};
				pnlNorthLayout.rowHeights = new int[] {30, 27, 24};
				pnlNorthLayout.columnWeights = new double[] {0.0, 0.0, 1.0, 0.1};
				pnlNorthLayout.columnWidths = new int[] {82, 125, 7, 20};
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
				{
					chkIzjednaciCene = new JCheckBox();
					pnlNorth.add(chkIzjednaciCene, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
					chkIzjednaciCene.setText("Izjednačavanje cena u veleprodaji");
					chkIzjednaciCene.setBounds(17, 22, 233, 18);
					chkIzjednaciCene.setVisible(false);
					chkIzjednaciCene.setOpaque(false);
				}
			}
			{
				pnlSouth = new PzPanel();
				GridBagLayout pnlSouthLayout = new GridBagLayout();
				mainPanel.add(pnlSouth, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				pnlSouthLayout.rowWeights = new double[] {0.1};
				pnlSouthLayout.rowHeights = new int[] {7};
				pnlSouthLayout.columnWeights = new double[] {5.0};
				pnlSouthLayout.columnWidths = new int[] {0};
				pnlSouth.setLayout(pnlSouthLayout);
				pnlSouth.setOpaque(false);
				{
					razlog = new PzTextAreaPanel();
					pnlSouth.add(razlog, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 6, 0, 6), 0, 0));
					razlog.setBorder(BorderFactory.createTitledBorder("Razlog izrade"));
					razlog.setOpaque(false);
				}
			}
			{
				pnlButtons = new PzPanel();
				{
					GridBagLayout pnlButtonsLayout = new GridBagLayout();
					mainPanel.add(pnlButtons, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlButtons.setLayout(pnlButtonsLayout);
					
					pnlButtons.setPreferredSize(new java.awt.Dimension(583, 65));
					{
						btnOk = new PzButton();
						pnlButtons.add(btnOk, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						btnOk.setText("Potvrdi");

						btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/check.png")));
						btnOk.setSize(120,30);
						// The "arhiva" command is the only one actionPerformed acts on.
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
		}
		catch (Exception e) 
		{
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		try 
		{
			String actionCommand = ((PzButton)e.getSource()).getActionCommand();
			if (actionCommand.equals("arhiva"))
				arhiviraj();
			dispose();			
		}
		catch (Exception e1) 
		{
			PzMysqlExceptionHandler.handle(this, e1);
		}
	}
	/**
	 * The base class's insert and update hooks are left empty, because this dialog writes only
	 * through actionPerformed and arhiviraj.
	 */
	@Override
	protected void onInsert() {}
	@Override
	protected void onUpdate() {}
	@Override
	public void setEntity(PzEntity entity, Component component) {}
	@Override
	protected void setHeaderOnInsert() {}
	@Override
	protected void setHeaderOnUpdate() {}
	
	private void arhiviraj() 
	{
		// When both radio buttons are hidden, neither is selected and saNivel stays false.
		boolean saNivel = false;
		
		if (saNivelacijom.isSelected())
			saNivel = true;
		else if (bezNivelacije.isSelected())
			saNivel = false;
		
		Stanje stanjeIzlaz = null;
		Stanje stanjeUlaz = null;
		// The order's totals and margin as they were, put back in the finally block when archiving fails.
		BigDecimal vredNaIzlazu = interninalog.getVredNaIzlazu();
		BigDecimal vredNaUlazu = interninalog.getVredNaUlazu();
		BigDecimal razlika = interninalog.getRazlika();
		boolean arhiviran = false;
		// The entity manager is closed in finally on every path, including the early return on
		// short stock.
		EntityManager em = PzEntityManager.getEm();
		try
		{			
			// "ZABRANJEN" on the issuing unit forbids negative stock, which is checked line by
			// line before anything is decremented.
			boolean zabranjenMinus = interninalog.getIzlaznaRJ().getMinusKolicine().equals("ZABRANJEN");
			// When this parameter is "true", allocated quantity at the issuing unit is reduced
			// along with the physical quantity.
			boolean azuriraAlocirane = PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true");
			boolean izjednacavaCijene = chkIzjednaciCene.isSelected();
			
			em.getTransaction().begin();
			
			interninalog.setDatum(datum.getVal());
			// The archive date is always today, taken from the system clock, independent of the
			// date the user entered.
			interninalog.setDatArh(new Date(new java.util.Date().getTime()));
			interninalog.setPoruka(razlog.getVal());			
			
			// Flag stored on the order: 1 when the issuing unit is kept as "PRODAJNA", else 0.
			short pomocnaCVProdajna;
			if (interninalog.getIzlaznaRJ().getNacinVodjenja().equals("PRODAJNA"))
				pomocnaCVProdajna = 1;
			else
				pomocnaCVProdajna = 0;
			
			interninalog.setCvProdajna(pomocnaCVProdajna);
			// Both totals restart at zero and are rebuilt from the lines below. For example, a
			// line of 3 units at an outgoing price of 10.50 adds 31.50 to vredNaIzlazu.
			interninalog.setVredNaIzlazu(new BigDecimal("0.00"));
			interninalog.setVredNaUlazu(new BigDecimal("0.00"));
			
			for (Artikalinterniracun aintrac : interninalog.getArtikalinterniracuns())
			{
				StanjePK stanjeIzlazpk = new StanjePK(aintrac.getId().getSfrProizvod(), interninalog.getIzlaznaRJ());
				stanjeIzlaz = em.find(Stanje.class, stanjeIzlazpk);
											
				if (zabranjenMinus)
				{
					// Short stock rolls back and returns with nothing written. Because arhiviran
					// is still false, finally restores the old totals.
					if (stanjeIzlaz.getKolicina() - aintrac.getKolicina()  < 0)
					{
						PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Nedovoljna količina na artiklu "+aintrac.getId().getSfrProizvod()+". Količina na stanju: "+stanjeIzlaz.getKolicina());	
						em.getTransaction().rollback();
						return;
					}
				}
				//ako se radi o finalnoj veleprodaji, i postoji potreba za izjednacavanjem cena
				if (izjednacavaCijene) 
				{
					Artikal art = PzEntityManager.find(Artikal.class, aintrac.getId().getSfrProizvod());
					double stopPDV = art.getTarifnaGrupa("PDV").getStopa();
					// Equalisation sets the outgoing price to the incoming price without VAT. For
					// example, ulCena 120 with a 20 percent VAT rate gives 120*100/120 = 100
					// before BDConverter.getProdCena.
					aintrac.setIzlCena(BDConverter.getProdCena(aintrac.getUlCena()*100/(stopPDV +100)).doubleValue());
					aintrac.setIzlProdCena(BDConverter.getProdCena(aintrac.getUlCena()*100/(stopPDV +100)));
				}
				// pomeranje izlazne uz aktivnu opciju pomeranja u nabavnim cenama
				else if(interninalog.getIzlaznaRJ().getgTip().equals("V") && interninalog.getIzlaznaRJ().getNacinVodjenja().equals("PRNC")){
					// For an issuing unit of gTip "V" kept at average purchase prices ("PRNC"),
					// the line leaves at that unit's average purchase price instead of its selling
					// price.
					aintrac.setIzlCena(stanjeIzlaz.getProsNabCena().doubleValue());
				}
				else
					aintrac.setIzlCena(stanjeIzlaz.getProdCena());
				
				interninalog.setVredNaIzlazu(interninalog.getVredNaIzlazu().add(BDConverter.getIznos(aintrac.getKolicina()*aintrac.getIzlCena())));
				interninalog.setVredNaUlazu(interninalog.getVredNaUlazu().add(BDConverter.getIznos(aintrac.getKolicina()*aintrac.getUlCena())));
				// Merging keeps the new outgoing price, which the receiving stock and the
				// levelling documents read later in this transaction.
				em.merge(aintrac);			
			}
			
			// pri izjednacavanju cena kreira se nivelacija
			Nivelacija nivelacijaV = null;
			if (izjednacavaCijene) 
			{
				// The equalisation levelling is created and archived inside the same transaction,
				// after the line prices are set, so a later failure rolls it back together with
				// the order.
				nivelacijaV = PzEntityUtil.createNivelacija(interninalog, false, true, em, true);
				if (nivelacijaV != null)
					PzDokumentManager.getInstance().arhivirajDokument(nivelacijaV, true, null, em);
			}
			
			//razduzenje izlazne jedinice
			for (Artikalinterniracun aintrac : interninalog.getArtikalinterniracuns())
			{
				StanjePK stanjeIzlazpk = new StanjePK(aintrac.getId().getSfrProizvod(), interninalog.getIzlaznaRJ());
				stanjeIzlaz = em.find(Stanje.class, stanjeIzlazpk);
			
				// Allocated quantity falls by the same amount as physical quantity. For example, 8
				// allocated and an order line of 5 leaves 3.
				if (azuriraAlocirane)
					stanjeIzlaz.setAlocKolicina(stanjeIzlaz.getAlocKolicina() - aintrac.getKolicina());
				
				stanjeIzlaz.setKolicina(stanjeIzlaz.getKolicina() - aintrac.getKolicina());
				stanjeIzlaz.setDatZadIzlaza(datum.getVal());
				stanjeIzlaz.setKumIzlaza(stanjeIzlaz.getKumIzlaza() + aintrac.getKolicina());
			}			
			
			// ako je izabrana opcija sa nivelacijom, kreira se nivelacija
			Nivelacija nivelacija = null;
			if (saNivel)
			{
				// Created after the issuing stock is reduced and before the receiving stock is
				// increased.
				nivelacija = PzEntityUtil.createNivelacija(interninalog, true, true, em);
				if (nivelacija != null)
					PzDokumentManager.getInstance().arhivirajDokument(nivelacija, true, null, em);
			}
			
			//zaduzenje
			boolean azuriraCene = PzParameter.getParameterValue("INT_NAL_AZURIRA_CENE", "false", em).equals("true");
			for (Artikalinterniracun aintrac : interninalog.getArtikalinterniracuns())
			{
				StanjePK stanjeUlazpk = new StanjePK(aintrac.getId().getSfrProizvod(), interninalog.getUlaznaRJ());				
				stanjeUlaz = em.find(Stanje.class, stanjeUlazpk);
				
				StanjePK stanjeIzlazpk = new StanjePK(aintrac.getId().getSfrProizvod(), interninalog.getIzlaznaRJ());
				stanjeIzlaz = em.find(Stanje.class, stanjeIzlazpk);
				
				// First receipt of this article at the receiving unit creates the stock row, with
				// quantity and cumulative receipts set to the line quantity and no allocation.
				if (stanjeUlaz == null) 
				{
					stanjeUlaz = new Stanje();			
					stanjeUlaz.setId(stanjeUlazpk);
					stanjeUlaz.setAlocKolicina(0.0);
					stanjeUlaz.setKolicina(aintrac.getKolicina());
					stanjeUlaz.setZadNabCena(aintrac.getIzlCena());
					stanjeUlaz.setProdCena(aintrac.getUlCena());
					stanjeUlaz.setDatZadUlaza(interninalog.getDatum());
					stanjeUlaz.setKumUlaza(aintrac.getKolicina());
					if (azuriraCene)
						stanjeUlaz.setProsNabCena(stanjeIzlaz.getProsNabCena());
				}
				else 
				{
					//kalkulacija prosecne nabavne cene
					if (azuriraCene)
					{
						// With nothing or negative stock on hand, the receiving unit takes the
						// issuing unit's average price unchanged, so old stock does not distort
						// the average.
						if (stanjeUlaz.getKolicina() <= 0.0)
							stanjeUlaz.setProsNabCena(stanjeIzlaz.getProsNabCena());
						else
						{
							// Weighted average of what is on hand and what comes in. For example,
							// 10 on hand at 50 plus 5 incoming at 80 gives (500 + 400) / 15 = 60.
							stanjeUlaz.setProsNabCena(BDConverter.getPrnc((stanjeUlaz.getKolicina() * stanjeUlaz.getProsNabCena().doubleValue() +
							aintrac.getKolicina() * stanjeIzlaz.getProsNabCena().doubleValue()) / (stanjeUlaz.getKolicina() + aintrac.getKolicina())));
						}
					}
					stanjeUlaz.setKolicina(stanjeUlaz.getKolicina() + aintrac.getKolicina());
					stanjeUlaz.setProdCena(aintrac.getUlCena());
					stanjeUlaz.setDatZadUlaza(interninalog.getDatum());
					stanjeUlaz.setKumUlaza(stanjeUlaz.getKumUlaza() + aintrac.getKolicina());
				}							
				// The margin adds to the order's existing razlika without resetting it first,
				// valued at the issuing unit's selling price minus its average purchase price. For
				// example, 5 units at (100 - 60) adds 200.
				if (azuriraCene)		
					interninalog.setRazlika(interninalog.getRazlika().add(BDConverter.getIznos(aintrac.getKolicina() * (stanjeIzlaz.getProdCena() - stanjeIzlaz.getProsNabCena().doubleValue()))));
				em.merge(stanjeUlaz);
			}
						
			// The order itself is archived last, after all stock rows and levelling documents are
			// written through the same em.
			PzDokumentManager.getInstance().arhivirajDokument(interninalog, true, null, em);				
			
			em.getTransaction().commit();
			// Set right after the commit, so the handlers below can tell a failed archive from a
			// failure while showing reports.
			arhiviran = true;
			
			// Reports are shown only after the commit, so a report error cannot undo the archive.
			PzReportManager.createAndShowReport(this, interninalog);
			
			if (saNivel && nivelacija != null)
			{
				PzReportManager.createAndShowReport(this, nivelacija);
			}	
			if (nivelacijaV != null)
				PzReportManager.createAndShowReport(this, nivelacijaV);	
			
			this.parent.finish();
			dispose();

		}
		catch (Exception e)
		{
			// The transaction is rolled back only while still active, which is the case when the
			// failure came before the commit.
			if(em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e);			
			// The archive is committed even when a report fails, so the editor still closes.
			if (arhiviran)
				this.parent.finish();
		}
		finally
		{
			em.close();
			// Restores the totals captured before the transaction whenever archiving did not
			// commit, including on the short-stock return.
			if (!arhiviran) {
				interninalog.setVredNaIzlazu(vredNaIzlazu);
				interninalog.setVredNaUlazu(vredNaUlazu);
				interninalog.setRazlika(razlika);
			}
		}
	}
}
