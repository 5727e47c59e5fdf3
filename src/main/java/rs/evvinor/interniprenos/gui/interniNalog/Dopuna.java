/*
 * Fills an internal transfer order from retail fiscal receipts. The dialog asks for a date range;
 * on confirm it loads the archived receipt lines of the order's entry unit, sales and
 * cancellations separately, and folds them into the order's lines. dopuniStavke adds new lines
 * priced from exit-unit stock and raises or lowers the quantities of lines already on the order,
 * writing into zaReport the lines it cannot apply as sold. Sales at a price other than the order
 * line's mark that line with temp 1 and, if the user asks for recalculation, collect per price in
 * a side list. actionPerformed then averages those prices, saves lines and totals in one
 * transaction and shows the report when zaReport is not empty.
 */
package rs.evvinor.interniprenos.gui.interniNalog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikaldokument;
import rs.evvinor.db.entity.Artikalinterniracun;
import rs.evvinor.db.entity.ArtikalinterniracunPK;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.reports.PzDataSource;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.util.DopunaPoProdaji;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.util.PzSwingUtility;

public class Dopuna extends PzDialogInsert{
	private PzPanel mainPanel;
	private PzButton btnOk;
	private PzDateField krajnjiDatum;
	private PzDateField pocetniDatum;
	private JLabel jLabel2;
	private JLabel jLabel1;
	
	/**
	 * The order being filled, set only by the four-argument constructor; its lines and totals
	 * change in memory first and are copied onto the managed entity found through the
	 * EntityManager.
	 */
	private Interniracun interninalog;
	/**
	 * Hold the last new line built in dopuniStavke and are replaced for each one.
	 */
	private Artikalinterniracun artintrac;
	private ArtikalinterniracunPK artintracpk;
	
	/**
	 * Receipt lines that could not be applied as sold; rebuilt on each confirm and handed to the
	 * report as its data.
	 */
	private Vector<DopunaPoProdaji> zaReport;
	
	/**
	 * Builds the layout only; interninalog stays null on this path.
	 */
	public Dopuna(JFrame frame){
		super(frame);
		initGUI();
	}

	/**
	 * data1 must be the table that receives new lines and data2 the order to fill; other types
	 * fail the casts with ClassCastException.
	 */
	public Dopuna(PzDialog dialog, boolean izmena, Object data1, Object data2) {
		super(dialog, izmena, (PzTable)data1,data2);		
		interninalog = (Interniracun)data2;
	}
	
	/**
	 * A 4-column by 3-row grid: columns 0 and 3 are margins, labels sit in column 1 and date
	 * fields in column 2, with the start date in row 0, the end date in row 1 and the confirm
	 * button in row 2.
	 */
	protected void initGUI() {
		
		try {
			setTitle("Dopuna internog naloga po prodaji iz maloprodaje");
			
			mainPanel = new PzPanel();
			mainPanel.setPaintGradient(true);
			GridBagLayout mainPanelLayout = new GridBagLayout();
			mainPanelLayout.columnWidths = new int[] {20, 90, 100, 20};
			mainPanelLayout.rowHeights = new int[] {35, 30, 50};
			mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0};
			mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.0};
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			mainPanel.setLayout(mainPanelLayout);
			{
				btnOk = new PzButton();
				mainPanel.add(btnOk, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));
				btnOk.setText("Potvrdi");
				btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/check.png")));
				btnOk.setPreferredSize(new java.awt.Dimension(160, 30));
				// actionPerformed acts only on this command.
				btnOk.setActionCommand("OK");
				btnOk.addActionListener(this);
			}
			{
				jLabel2 = new JLabel();
				mainPanel.add(jLabel2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
		                GridBagConstraints.WEST, GridBagConstraints.NONE,
		                new Insets(0, 0, 0, 0), 0, 0));
				jLabel2.setText("Krajnji datum:");
			}
			{
				krajnjiDatum = new PzDateField();
				mainPanel.add(krajnjiDatum, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));
				krajnjiDatum.setPreferredSize(new java.awt.Dimension(80, 25));
				krajnjiDatum.setFont(new Font("Tahoma",Font.PLAIN,14));
			}
			{
				pocetniDatum = new PzDateField();
				mainPanel.add(pocetniDatum, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));
				pocetniDatum.setPreferredSize(new java.awt.Dimension(80, 25));
				pocetniDatum.setFont(new Font("Tahoma",Font.PLAIN,14));
			}
			{
				jLabel1 = new JLabel();
				mainPanel.add(jLabel1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
				jLabel1.setText("Početni datum:");
			}
			this.setPreferredSize(new java.awt.Dimension(350, 200));
			this.setResizable(false);
			pack();
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A new EntityManager for each click; finally closes it on every path, the early return
		// included, and disposes the dialog.
		EntityManager em = PzEntityManager.getEm();
		
		String actionCommand = ((PzButton)e.getSource()).getActionCommand();
		
		if (actionCommand.equals("OK")) {
			// The order's totals, lines and their quantities and prices as they were, put back
			// in the catch when the fill fails.
			BigDecimal vredNaIzlazu = interninalog.getVredNaIzlazu(), vredNaUlazu = interninalog.getVredNaUlazu();
			ArrayList<Artikalinterniracun> stareStavke = new ArrayList<>(interninalog.getArtikalinterniracuns());
			double[][] stare = new double[stareStavke.size()][];
			for (int i = 0; i < stare.length; i++)
				stare[i] = new double[] {stareStavke.get(i).getKolicina(), stareStavke.get(i).getUlCena()};
			boolean snimljeno = false;
			try{
				
				boolean preracunCijena = true;
				// Only a yes answer turns on price recalculation; any other answer, including
				// closing the prompt, leaves entry prices as they are.
				int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Automatsko preračunavanje ulaznih cena?","Preračunavanje cena", null, false);
				if(rez != JOptionPane.YES_OPTION){
					preracunCijena = false;
				}
				
				
				// Non-cancelled lines of archived fiscal receipts of the order's entry unit whose
				// turnover date lies in the inclusive range.
				Query q = em.createQuery("SELECT e FROM Artikaldokument e WHERE e.dokument.datPrometa >=:dat1 AND e.dokument.datPrometa <=:dat2 AND (e.dokument.tip=:tip1 OR e.dokument.tip=:tip2) AND e.dokument.radnajedinica=:rj AND e.dokument.arhiviran=1 AND e.dokument.storno=0");
				q.setParameter("dat1", pocetniDatum.getVal());
				q.setParameter("dat2", krajnjiDatum.getVal());
				q.setParameter("tip1", "FISKALNI_RACUN");
				q.setParameter("tip2", "FISKALNI_RACUN");
				q.setParameter("rj", interninalog.getUlaznaRJ());
				
				zaReport = new Vector<>();
				
				
				Vector<Artikaldokument> artikalfakture = (Vector)q.getResultList();
				
				// Same filter for cancelled receipts; their lines take back quantity instead of
				// adding it.
				q = em.createQuery("SELECT e FROM Artikaldokument e WHERE e.dokument.datPrometa >=:dat1 AND e.dokument.datPrometa <=:dat2 AND (e.dokument.tip=:tip1 OR e.dokument.tip=:tip2) AND e.dokument.radnajedinica=:rj AND e.dokument.arhiviran=1 AND e.dokument.storno=1");
				q.setParameter("dat1", pocetniDatum.getVal());
				q.setParameter("dat2", krajnjiDatum.getVal());
				q.setParameter("tip1", "FISKALNI_RACUN");
				q.setParameter("tip2", "FISKALNI_RACUN");
				q.setParameter("rj", interninalog.getUlaznaRJ());
				
				Vector<Artikaldokument> artikalfaktureStorno = (Vector)q.getResultList();
				
				
				// Only the sales set is checked, so a range holding nothing but cancellations also
				// gets the notice; the return comes before any transaction starts.
				if(artikalfakture.size() == 0){
					JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Nema podataka za dopunu.", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				
				em.getTransaction().begin();
				
				// Working copy of the order's lines; new lines are appended here and not to the
				// order's own collection, which is how the save loop below tells new lines from
				// existing ones.
				ArrayList<Artikalinterniracun> listaStavki = new ArrayList<>();
				listaStavki.addAll(interninalog.getArtikalinterniracuns());
				
				// One entry per product and differing price, used only for the averages below and
				// never saved.
				ArrayList<Artikalinterniracun> dodatnaListaStavki = new ArrayList<>();
				
				
				// Sales run first, so a cancellation can take back quantity added by a sale in the
				// same range.
				dopuniStavke(artikalfakture, false, listaStavki, dodatnaListaStavki, preracunCijena, em);
				dopuniStavke(artikalfaktureStorno, true, listaStavki, dodatnaListaStavki, preracunCijena, em);	
					
					
				
				
				if(preracunCijena){
					for(Artikalinterniracun a:listaStavki){
						
						// Only lines marked by a sale at another price are averaged; every other
						// line keeps its entry price.
						if(a.getTemp() == 1){
					
							BigDecimal ukupnaKolicina = BDConverter.getKolicina(a.getKolicina());
							BigDecimal ukupnaVrednost = BDConverter.getIznos(a.getKolicina()*a.getUlCena()); 

							// The line's old value leaves both totals before quantity and price
							// change; its new value is added back after them.
							interninalog.setVredNaUlazu(interninalog.getVredNaUlazu().subtract(BDConverter.getIznos(a.getKolicina()*a.getUlCena())));
							interninalog.setVredNaIzlazu(interninalog.getVredNaIzlazu().subtract(BDConverter.getIznos(a.getKolicina()*a.getIzlCena())));
							
							for(Artikalinterniracun air:dodatnaListaStavki){
								if(air.getId().getSfrProizvod().equals(a.getId().getSfrProizvod())){
									
									ukupnaKolicina = ukupnaKolicina.add(BDConverter.getKolicina(air.getKolicina()));
									ukupnaVrednost = ukupnaVrednost.add(BDConverter.getIznos(air.getKolicina()*air.getUlCena()));
								}
							}

									// Example: 10 pcs at 5.00 plus 4 pcs at 6.00 in an extra group
									// gives 74.00 / 14, about 5.29.
									// With no quantity left the price stays as it was.
									BigDecimal preracunataCijena = BDConverter.getProdCena( ukupnaKolicina.signum() == 0 ? a.getUlCena() : ukupnaVrednost.doubleValue()/ukupnaKolicina.doubleValue());
									
									a.setUlCena(preracunataCijena.doubleValue());
									// The item takes the combined quantity of every matching price
									// group, and allocated stock at the exit unit grows by the same
									// extra quantity when INT_NAL_FORM_ALOC is true.
									if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")) {
										// Must run before setKolicina, since the growth is the
										// combined quantity minus the line's old one: 10 on the
										// line and 14 combined raise allocation by 4.
										Stanje naStanju = em.find(Stanje.class, new StanjePK(a.getId().getSfrProizvod(), interninalog.getIzlaznaRJ()));
										naStanju.setAlocKolicina(naStanju.getAlocKolicina() + ukupnaKolicina.doubleValue() - a.getKolicina());
									}
									a.setKolicina(ukupnaKolicina.doubleValue());
									
									interninalog.setVredNaUlazu(interninalog.getVredNaUlazu().add(BDConverter.getIznos(a.getKolicina()*a.getUlCena())));
									interninalog.setVredNaIzlazu(interninalog.getVredNaIzlazu().add(BDConverter.getIznos(a.getKolicina()*a.getIzlCena())));
								}
							}
					// The managed order takes the recalculated totals so the commit writes them.
					Interniracun intrac = em.find(Interniracun.class, interninalog.getIdDok());
					intrac.setVredNaUlazu(interninalog.getVredNaUlazu());
					intrac.setVredNaIzlazu(interninalog.getVredNaIzlazu());
				}
				
				for(Artikalinterniracun a:listaStavki){
					// New items whose quantity ended at zero are not inserted; items already on the
					// order are merged even at zero, so the database follows the lowered totals.
					if(a.getKolicina()!=0 || interninalog.getArtikalinterniracuns().contains(a)){
						// New lines go through the table so it can track them for commitInsert;
						// existing ones are merged.
						if(!interninalog.getArtikalinterniracuns().contains(a)){
							getTable().insert(a, em);
						}else{
							em.merge(a);
						}
					}
				}
				
				// The commit also writes the stock allocation changes and order totals made on
				// managed entities during the fill.
				em.getTransaction().commit();
				snimljeno = true;
				getTable().commitInsert();
				getTable().refreshData();
			
				// Runs only after a successful commit; showReport handles its own failures, so
				// they never reach the rollback below.
				if(zaReport.size()!=0) 
					showReport();
				
			}catch(Exception e1){
				// On failure the transaction is rolled back and the table's pending entity is
				// dropped; unless the commit went through, the order then gets back its lines, their
				// quantities and prices and its totals, so the grid and the database stay in step.
				if(em.getTransaction().isActive()){
					em.getTransaction().rollback();
					getTable().removeSelectedEntity(false, false);
				}
				if (!snimljeno) {
					interninalog.getArtikalinterniracuns().clear();
					interninalog.getArtikalinterniracuns().addAll(stareStavke);
					for (int i = 0; i < stare.length; i++) {
						stareStavke.get(i).setKolicina(stare[i][0]);
						stareStavke.get(i).setUlCena(stare[i][1]);
					}
					interninalog.setVredNaIzlazu(vredNaIzlazu);
					interninalog.setVredNaUlazu(vredNaUlazu);
					getTable().refreshData();
				}
				PzMysqlExceptionHandler.handle(this, e1);
			}finally{
				em.close();
				dispose();
			}
		}
	}
	
	
	/**
	 * Applies one set of receipt lines to listaStavki, subtracting when storno is true, and
	 * adjusts the order totals, the managed order and, if configured, allocated stock as it goes.
	 * Any exception is rethrown so actionPerformed rolls the transaction back and restores the
	 * order.
	 */
	private void dopuniStavke(Vector<Artikaldokument> artikalfakture, boolean storno, ArrayList<Artikalinterniracun> listaStavki, ArrayList<Artikalinterniracun> dodatnaListaStavki, boolean preracunCijena, EntityManager em ) throws Exception{
		
		
		try {
			
			for(Artikaldokument artfaktura : artikalfakture){
				
				if(artfaktura.getTaksa("PDV").getOznTarGr().startsWith("U"))	// artikli cija oznaka tarifne grupe PDV-a pocinje sa "U" nece biti ukljuceni u dopunu
					continue;
				
				// dalje stays true unless the product is already on the order at another price;
				// ima tells whether it is on the order at all, and kolicina holds that line's
				// quantity before this receipt line.
				boolean dalje = true;
				double kolicina = 0;
				boolean ima = false;
				
				String sifra = artfaktura.getId().getSfrProizvod();
				if(sifra.equals("17700") || sifra.equals("7869")){
					System.out.println("--------");
				}
				
				
				Artikalinterniracun naNalogu = nadjiStavku(artfaktura.getId().getSfrProizvod(), listaStavki);
				if(naNalogu != null){
					ima = true;
					kolicina = naNalogu.getKolicina();
					// Exact double comparison: any difference sends the receipt line to the
					// other-price path, and its quantity then reaches the line only through
					// recalculation.
					if(artfaktura.getCena() != naNalogu.getUlCena()){
						
						if(storno)
							zaReport.add(new DopunaPoProdaji("Vec uneto sa drugom cenom", artfaktura.getId().getSfrProizvod(),  -artfaktura.getKolicina(), artfaktura.getCena()));	
						else{
							zaReport.add(new DopunaPoProdaji("Vec uneto sa drugom cenom", artfaktura.getId().getSfrProizvod(),  artfaktura.getKolicina(), artfaktura.getCena()));
							// Only sales mark the line; a cancellation at another price is just
							// reported.
							naNalogu.setTemp(1);
						}
					dalje = false;
					if(preracunCijena){
						// A cancellation with no matching price group does nothing, and one that
						// would take a group below zero is ignored: a group of 4 pieces stays at 4
						// when 5 are cancelled.
						Artikalinterniracun naDodatnojListi = nadjiDodatnuStavku(artfaktura.getId().getSfrProizvod(), artfaktura.getCena(), dodatnaListaStavki);
						if(naDodatnojListi == null){
							if(!storno){
								Artikalinterniracun dodartintrac = new Artikalinterniracun();
								// Every extra entry gets sequence number 1; they are never
								// persisted and are matched only by product code and price.
								ArtikalinterniracunPK dodartintracpk = new ArtikalinterniracunPK(interninalog.getIdDok(), artfaktura.getId().getSfrProizvod(), 1);
								dodartintrac.setId(dodartintracpk);
								dodartintrac.setKolicina(artfaktura.getKolicina());
								dodartintrac.setUlCena(BDConverter.getProdCena(artfaktura.getCena()).doubleValue());
								dodatnaListaStavki.add(dodartintrac);
							}
						}else{
							if(storno){
								if((naDodatnojListi.getKolicina()-artfaktura.getKolicina()) >= 0)
									naDodatnojListi.setKolicina(naDodatnojListi.getKolicina()-artfaktura.getKolicina());
							}else{
								naDodatnojListi.setKolicina(naDodatnojListi.getKolicina() + artfaktura.getKolicina());
							}	
						}
					}
				}
			}
			// Reached for products not on the order and for those on it at the same price.
			if(dalje){
				// Stock at the exit unit supplies the exit price; without a stock row the price is
				// 0 and the line is reported.
				Stanje naStanju = em.find(Stanje.class, new StanjePK(artfaktura.getId().getSfrProizvod(), interninalog.getIzlaznaRJ()));
				
				double nabcen = 0;
				if(naStanju == null){
					nabcen = 0;
					if(storno)
						zaReport.add(new DopunaPoProdaji("Cena u velikoprodaji je = 0", artfaktura.getId().getSfrProizvod(), -artfaktura.getKolicina(), artfaktura.getCena()));
					else
						zaReport.add(new DopunaPoProdaji("Cena u velikoprodaji je = 0", artfaktura.getId().getSfrProizvod(), artfaktura.getKolicina(), artfaktura.getCena()));
				}else
					nabcen = naStanju.getProdCena();
				
				// A zero price skips the receipt line; a stock row whose price is 0 is skipped
				// without a report entry.
				if(nabcen != 0){
					if(!ima){
						// A cancellation of a product not on the order is dropped without a report
						// entry, as is an unknown product code below.
						if(!storno){
							Artikal artikal = PzEntityManager.find(Artikal.class, artfaktura.getId().getSfrProizvod());
							if(artikal != null){
							
							artintrac = new Artikalinterniracun();
							// Takes the order's next line number, so each new line gets its own
							// key.
							artintracpk = new ArtikalinterniracunPK(interninalog.getIdDok(), artikal.getSfrProizvod(), interninalog.getNextRBrojArtikli());
							artintrac.setId(artintracpk);
							artintrac.init(artikal, interninalog);
							
							if (storno)
								artintrac.setKolicina(-artfaktura.getKolicina());
							else
								artintrac.setKolicina(artfaktura.getKolicina());
							artintrac.setNaziv(artikal.getNaziv());
							artintrac.setIzlCena(nabcen);
							// The entry price comes from the retail receipt, the exit price from
							// exit-unit stock.
							artintrac.setUlCena(BDConverter.getProdCena(artfaktura.getCena()).doubleValue());
							artintrac.setJm(artikal.getJedMere());
							artintrac.setProcRabata(0.0);
							artintrac.setProcMarze(0.0);
							artintrac.setCvProdajnaIznos(naStanju==null?0.0:naStanju.getProdCena());
							artintrac.setIzlProdCena(naStanju==null?new BigDecimal(0.0):BDConverter.getProdCena(naStanju.getProdCena()));
							artintrac.setIzlProsNabCena(naStanju==null?new BigDecimal(0.0):naStanju.getProsNabCena());
							
							Stanje stanjeUlaz = em.find(Stanje.class, new StanjePK(artfaktura.getId().getSfrProizvod(), interninalog.getUlaznaRJ()));
							
							
							artintrac.setUlProdCena(BDConverter.getProdCena(artintrac.getUlCena()));
							artintrac.setUlProsNabCena(stanjeUlaz==null?new BigDecimal(0.0):stanjeUlaz.getProsNabCena());
							
							
							artintrac.setInterniracun(interninalog);
							listaStavki.add(artintrac);
							
							// Both totals grow by quantity times the matching price, and the
							// managed order gets the same values at once.
							interninalog.setVredNaIzlazu(interninalog.getVredNaIzlazu().add(BDConverter.getIznos(artintrac.getKolicina()*artintrac.getIzlCena())));
							interninalog.setVredNaUlazu(interninalog.getVredNaUlazu().add(BDConverter.getIznos(artintrac.getKolicina()*artintrac.getUlCena())));
							
							Interniracun intrac = em.find(Interniracun.class, interninalog.getIdDok());
							intrac.setVredNaIzlazu(interninalog.getVredNaIzlazu());
							intrac.setVredNaUlazu(interninalog.getVredNaUlazu());
							
							// Allocated quantity at the exit unit grows by what the new line
							// carries.
							if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")) {
								if (storno)
									naStanju.setAlocKolicina(naStanju.getAlocKolicina() - artfaktura.getKolicina());
								else
									naStanju.setAlocKolicina(naStanju.getAlocKolicina() + artfaktura.getKolicina());
							}
							}
						}
					}else{
						if(storno){
							// A cancellation larger than the line's quantity is refused and
							// reported: with 3 on the order and 5 cancelled nothing changes.
							if((kolicina - artfaktura.getKolicina())>=0){
								naNalogu.setKolicina(kolicina - artfaktura.getKolicina());
								interninalog.setVredNaIzlazu(interninalog.getVredNaIzlazu().add(BDConverter.getIznos(-artfaktura.getKolicina()*naNalogu.getIzlCena())));
								interninalog.setVredNaUlazu(interninalog.getVredNaUlazu().add(BDConverter.getIznos(-artfaktura.getKolicina()*naNalogu.getUlCena())));
							}else{
								zaReport.add(new DopunaPoProdaji("Nedovoljna količina na nalogu", artfaktura.getId().getSfrProizvod(), -artfaktura.getKolicina(), artfaktura.getCena()));
							}	
						}else{
							// A sale adds its quantity and adds its value at the line's existing
							// prices to both totals.
							naNalogu.setKolicina(kolicina + artfaktura.getKolicina());
							interninalog.setVredNaIzlazu(interninalog.getVredNaIzlazu().add(BDConverter.getIznos(artfaktura.getKolicina()*naNalogu.getIzlCena())));
							interninalog.setVredNaUlazu(interninalog.getVredNaUlazu().add(BDConverter.getIznos(artfaktura.getKolicina()*naNalogu.getUlCena())));
						}
						
						Interniracun intrac = em.find(Interniracun.class, interninalog.getIdDok());
						intrac.setVredNaIzlazu(interninalog.getVredNaIzlazu());
						intrac.setVredNaUlazu(interninalog.getVredNaUlazu());
						
						// Allocation follows the same rule, so a refused cancellation leaves it
						// unchanged.
						if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")) {
							if (storno) {
								if (kolicina - artfaktura.getKolicina() >= 0)
									naStanju.setAlocKolicina(naStanju.getAlocKolicina() - artfaktura.getKolicina());
							} else {
								naStanju.setAlocKolicina(naStanju.getAlocKolicina() + artfaktura.getKolicina());
							}
						}
						
						// Moves the line to the end of listaStavki.
						listaStavki.remove(naNalogu);
						listaStavki.add(naNalogu);
						}
					}
				}
			}
			
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Linear search returning the first line with the product code, or null; a later line with the
	 * same code is never found.
	 */
	private Artikalinterniracun nadjiStavku(String sifra, List<Artikalinterniracun> listaStavki){
		
			for(Artikalinterniracun air : listaStavki){
				if(air.getId().getSfrProizvod().equals(sifra)){
					return air;
				}
			}
		
		return null;
	}
	
	/**
	 * Matches both the product code and the exact entry price, so each price of a product keeps
	 * its own group.
	 */
	private Artikalinterniracun nadjiDodatnuStavku(String sifra, double cena, List<Artikalinterniracun> listaStavki){
		
		for(Artikalinterniracun air : listaStavki){
			if(air.getId().getSfrProizvod().equals(sifra) ){
				if(air.getUlCena() == cena)
					return air;
			}
		}
		
		return null;
	}
	

	
	
	
	/**
	 * Passes the entry unit as the main data and zaReport as the detail rows, with the date range
	 * and the entry unit as parameters; failures are handled here and do not reach the caller.
	 */
	public void showReport() {
		try {
			
			Vector<PzEntity> data = new Vector<>();
			data.addElement(interninalog.getUlaznaRJ());
			
			Vector zaReportParams = new Vector<>();
			zaReportParams.addElement(zaReport);
			
			PzDataSource ds = new PzDataSource(data, zaReportParams);
			Map<String,Object> params = new HashMap<String, Object>();
			params.put("title", "");
			params.put("rj", interninalog.getRjUlaz());
			params.put("pocetniDatum", pocetniDatum.getVal());
			params.put("krajnjiDatum", krajnjiDatum.getVal());
			PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/dopuna_po_prodaji.jasper",
					params, "");

		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	
	/**
	 * Saving happens in actionPerformed; these hooks do nothing.
	 */
	protected void onInsert() {
		
	}

	protected void onUpdate() {
		
	}

	public void setEntity(PzEntity entity, Component component) {
		
	}

	/**
	 * Header shown when the dialog opens in insert mode.
	 */
	protected void setHeaderOnInsert() {
		setHeaderTitle("Dopuna internog naloga po prodaji iz maloprodaje");
		setHeaderIcon("rs/evvinor/interniprenos/resource/img/product_text.png");
	}

	protected void setHeaderOnUpdate() {
		
	}

}
