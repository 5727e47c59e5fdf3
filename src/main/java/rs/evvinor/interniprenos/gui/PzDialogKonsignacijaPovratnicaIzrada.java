/*
 * Builds a Swing dialog that creates or edits one internal document of type
 * POVRATNICA_SA_NASE_KONS, with its header totals, its item table and a toolbar of item actions.
 * The constructor takes the document from the owner's document table when editing, or starts a new
 * one, then builds the GUI around it. For a new document, shouldBeShown asks for the exit and
 * entry units, checks them, saves an empty header and adds it to the owner's table. Deleting an
 * item is done here in one transaction that lowers the header totals and the allocated stock.
 * Adding, editing and archiving are passed to the Dodavanje or Arhiviranje dialog, with the item
 * table and the document as the two data arguments.
 */
package rs.evvinor.interniprenos.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.indirection.IndirectList;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikalinterniracun;
import rs.evvinor.db.entity.Brojacrj;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.interniprenos.gui.konsignacijaPovratnica.Arhiviranje;
import rs.evvinor.interniprenos.gui.konsignacijaPovratnica.Dodavanje;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;

/**
 * Holds one document in konsignacijaPovratnica, which the total fields, the item table and the
 * child dialogs all read and change.
 */
public class PzDialogKonsignacijaPovratnicaIzrada extends PzDialogInsert {

	private PzPanel pzPanelN;
	private JScrollPane jScrollPane;
	private PzToolBarIcon icnArhiva;
	private PzToolBarIcon icnDodavanje;
	private PzToolBarIcon icnIzmena;
	private PzDoubleField vrednostUlaz;
	private JLabel jLabel2;
	private PzDoubleField vrednostIzlaz;
	private JLabel jLabel1;
	private PzPanel pzPanelC;
	private JToolBar jToolBar;
	private PzTable tableInterni;
	/**
	 * The document being built: the row selected in tableInterni when editing, or a new
	 * Interniracun otherwise; its item list backs the item table.
	 */
	private Interniracun konsignacijaPovratnica;
	/**
	 * True when an existing document is opened; shouldBeShown then skips unit selection and
	 * saving, and initGUI sets the title from the document.
	 */
	private boolean izmena;
	/**
	 * Chosen in shouldBeShown for a new document only, together with ulaznaRJ.
	 */
	private Radnajedinica izlaznaRJ;
	private PzToolBarIcon icnBrisanje;
	private Radnajedinica ulaznaRJ;
	private PzTable table;
	/**
	 * Stock row of the exit unit for the product of the item being deleted, loaded again on each
	 * delete.
	 */
	private Stanje stanjeIzlaz;
	private List<Artikalinterniracun> artintiracuns;
	/**
	 * The document list dialog that opened this one; finish passes control back to it.
	 */
	private PzDialogDokumentiKonsignacijaPovratnica parent;
	private Brojacrj brojac;
	
	private PzPanel mainPanel;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	/**
	 * Shows the number of item rows, set by refresh.
	 */
	private final JLabel brDok = new JLabel();
	
	/**
	 * Only creates an empty document; it neither builds the GUI nor sets parent or tableInterni,
	 * which finish and shouldBeShown use.
	 */
	public PzDialogKonsignacijaPovratnicaIzrada(JFrame frame) {
		super(frame);
		konsignacijaPovratnica = new Interniracun();
	}
	
	/**
	 * Izmena:
	 *  - data1 = tabela Interniracun
	 *  - data2 = null
	 * @param owner
	 * @param izmena
	 * @param data1
	 * @param data2
	 */

	public PzDialogKonsignacijaPovratnicaIzrada(PzDialog owner, boolean izmena, Object data1, Object data2) {
		super(owner);
		// The owner must be the document list dialog, otherwise the cast throws
		// ClassCastException.
		parent = (PzDialogDokumentiKonsignacijaPovratnica)owner;
		// data1 must be the owner's document table; data2 is not read.
		tableInterni = (PzTable)data1;
		
		if(izmena){
			konsignacijaPovratnica = (Interniracun)tableInterni.getSelectedEntity();
		}else{
			konsignacijaPovratnica = new Interniracun();
		}
		
		this.izmena = izmena;
		// initGUI must run before refresh, because refresh reads the item table that initGUI
		// creates.
		initGUI();	
		
		refresh();
	}
	
	//osvezava broj stavki u statusnoj traci
	private void refresh(){
		// Reads the row count on the event dispatch thread after pending events, so rows added or
		// removed just before are counted.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				brDok.setText(table.getRowCount()+"");
			}
		});
	}

	protected void initGUI() {
		try {
			
			
			// A new document has no units yet, so its title is set later, in shouldBeShown.
			if(izmena){
				setTitle("POVRATNICA"+"     "+"Izlazna RJ: "+konsignacijaPovratnica.getIzlaznaRJ().getId().getOznRj()+"("+konsignacijaPovratnica.getIzlaznaRJ().getgTip()+") "+konsignacijaPovratnica.getIzlaznaRJ().getNaziv()+
						"        "+"Ulazna RJ: "+konsignacijaPovratnica.getUlaznaRJ().getId().getOznRj()+"("+konsignacijaPovratnica.getUlaznaRJ().getgTip()+") "+konsignacijaPovratnica.getUlaznaRJ().getNaziv());
			}
			
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				GridBagLayout mainPanelLayout = new GridBagLayout();
				// Rows hold the toolbar, the two totals and the item table; only the table row has
				// a weight, so it takes any extra height.
				mainPanelLayout.columnWidths = new int[] {7, 7};
				mainPanelLayout.rowHeights = new int[] {98, 62, 7};
				mainPanelLayout.columnWeights = new double[] {0.0, 0.1};
				mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.1};
				mainPanel.setLayout(mainPanelLayout);
				{
					pzPanelN = new PzPanel();
					mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					GridBagLayout pzPanelNLayout = new GridBagLayout();
					pzPanelNLayout.rowWeights = new double[] {0.0, 0.0, 0.0};
					pzPanelNLayout.rowHeights = new int[] {8, 25, 11};
					pzPanelNLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
					pzPanelNLayout.columnWidths = new int[] {116, 150, 20, 106, 150, 99, 124};
					pzPanelN.setLayout(pzPanelNLayout);
					pzPanelN.setOpaque(false);
					{
						jLabel1 = new JLabel();
						pzPanelN.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 0), 0, 0));
						jLabel1.setText("Vrednost na izlazu");
					}
					{
						vrednostIzlaz = new PzDoubleField();
						pzPanelN.add(vrednostIzlaz, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						vrednostIzlaz.setEditable(false);
						// Read-only; the field is reloaded from the document after every toolbar
						// action.
						vrednostIzlaz.setVal(konsignacijaPovratnica.getVredNaIzlazu());
						vrednostIzlaz.setFocusable(false);
					}
					
					{
						jLabel2 = new JLabel();
						pzPanelN.add(jLabel2, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						jLabel2.setText("Vrednost na ulazu");
					}
					{
						vrednostUlaz = new PzDoubleField();
						pzPanelN.add(vrednostUlaz, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						vrednostUlaz.setEditable(false);
						vrednostUlaz.setVal(konsignacijaPovratnica.getVredNaUlazu());
						vrednostUlaz.setFocusable(false);
					}							
				}
				{
					pzPanelC = new PzPanel();
					GridBagLayout pzPanelCLayout = new GridBagLayout();
					mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pzPanelC.setLayout(pzPanelCLayout);
					pzPanelC.setBounds(1030, 0, 8, 604);
					pzPanelCLayout.rowWeights = new double[] {0.1};
					pzPanelCLayout.rowHeights = new int[] {7};
					pzPanelCLayout.columnWeights = new double[] {0.1};
					pzPanelCLayout.columnWidths = new int[] {7};
					pzPanelC.setOpaque(false);
					{
						jScrollPane = new JScrollPane();
						pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
						{
							// A new document has no item list, so an empty IndirectList is
							// attached and the table gets a non-null list.
							if(konsignacijaPovratnica.getArtikalinterniracuns() == null){
								konsignacijaPovratnica.setArtikalinterniracuns(new IndirectList<Artikalinterniracun>());
							}
							
							table = new PzTable(konsignacijaPovratnica.getArtikalinterniracuns(),Artikalinterniracun.class);
							// Enter in the item table does the same as the Insert shortcut: it
							// opens the add dialog.
							table.setEnterAction(new AbstractAction() {
								
								@Override
								public void actionPerformed(ActionEvent e) {
									icnDodavanje.doClick();
								}
							});
							jScrollPane.setViewportView(table);
							
						}
					}
					
				}
				{
					jToolBar = new JToolBar();
					mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					FlowLayout jToolBarLayout = new FlowLayout();
					jToolBar.setLayout(jToolBarLayout);
					jToolBarLayout.setAlignment(FlowLayout.LEFT);
					jToolBarLayout.setHgap(10);
					jToolBar.setOpaque(false);
					{
						icnDodavanje = new PzToolBarIcon();
						jToolBar.add(icnDodavanje);
						icnDodavanje.setText("Dodavanje|stavke|(Insert)");
						icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/product_add.png")));
						// actionPerformed branches on these command strings, so they must stay
						// equal to the strings it checks.
						icnDodavanje.setActionCommand("Dodavanje");
						icnDodavanje.addActionListener(this);
						icnDodavanje.setShortcut("insert");
					}
					{
						icnIzmena = new PzToolBarIcon();
						jToolBar.add(icnIzmena);
						icnIzmena.setText("Izmena|stavke|(F3)");
						icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/product_edit.png")));
						icnIzmena.setActionCommand("Izmena");
						icnIzmena.addActionListener(this);
						icnIzmena.setShortcut("f3");
					}
					{
						icnBrisanje = new PzToolBarIcon();
						jToolBar.add(icnBrisanje);
						icnBrisanje.setText("Brisanje|stavke|(Delete)");
						icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/product_delete.png")));
						icnBrisanje.setActionCommand("Brisanje");
						icnBrisanje.addActionListener(this);
						icnBrisanje.setShortcut("delete");
					}
					{
						icnArhiva = new PzToolBarIcon();
						jToolBar.add(icnArhiva);
						icnArhiva.setText("Arhiva|i \u0161tampa|(Ctrl+W)");
						icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/printer_preferences.png")));
						// Archiving goes through the Arhiviranje dialog and needs at least one
						// item.
						icnArhiva.setActionCommand("Arhiviranje");
						icnArhiva.addActionListener(this);
						icnArhiva.setShortcut("ctrl+w");
					}
				}
			}
			{
				statusBar = new PzStatusBar();
				getContentPane().add(statusBar, BorderLayout.SOUTH);
				
				{
					statusBar.add(jlStatusBar);
					jlStatusBar.setText("  Broj stavki");
				}
				{
					statusBar.add(brDok);
					brDok.setFocusable(false);
					brDok.setOpaque(false);
				}
			}
			this.setSize(900, 550);
			this.setMinimumSize(new Dimension(900, 550));
		} catch (Exception e) {
			// Any error while building goes to the shared handler, and the dialog may stay partly
			// built.
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e){
		// Each action gets its own EntityManager, closed in finally on every path, including the
		// early returns.
		EntityManager em = PzEntityManager.getEm();
		// The totals before a delete, put back and shown again when it fails.
		BigDecimal[] vrednosti = {konsignacijaPovratnica.getVredNaIzlazu(), konsignacijaPovratnica.getVredNaUlazu(),
				konsignacijaPovratnica.getCvProdajnaUkupno()};
		try {
			
			boolean izmenaFlag = false;
			Object data1 = null, data2 = null;
			Class action = Dodavanje.class;
			
			// Assumes the event source is a PzButton; the edit command is later rewritten to the
			// add command with a flag.
			String actionCommand = ((PzButton)e.getSource()).getActionCommand();
			
			if(actionCommand.equals("Brisanje")){
				// Without a selected row nothing changes and no transaction is started.
				if(table.getSelectedEntity() == null){
					JOptionPane.showMessageDialog(
							SwingUtilities.getRoot(this), "Niste odabrali stavku za brisanje.",
									"Obave\u0161tenje", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// Only a Yes answer goes on; No or closing the box returns.
				boolean result = JOptionPane.showConfirmDialog(this, "Da li ste sigurni?", "Brisanje", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
				if(!result){
					return;
				}
				// One transaction covers the header totals, the stock change and the removal of
				// the item, so they commit or roll back together.
				em.getTransaction().begin();
				Artikalinterniracun artintrac = (Artikalinterniracun)table.getSelectedEntity();
				// Header values shrink by price times quantity of the removed item, turned to an
				// amount by BDConverter. For example, izlCena 12.5 and kolicina 4 take 50 off the
				// exit value. The three totals must keep matching the sum of the remaining items,
				// because Dodavanje adds to the same fields.
				konsignacijaPovratnica.setVredNaIzlazu(konsignacijaPovratnica.getVredNaIzlazu().subtract(BDConverter.getIznos(artintrac.getIzlCena() * artintrac.getKolicina())));
				konsignacijaPovratnica.setVredNaUlazu(konsignacijaPovratnica.getVredNaUlazu().subtract(BDConverter.getIznos(artintrac.getUlCena() * artintrac.getKolicina())));
				konsignacijaPovratnica.setCvProdajnaUkupno(konsignacijaPovratnica.getCvProdajnaUkupno().subtract(BDConverter.getIznos(artintrac.getKolicina() * artintrac.getCvProdajnaIznos())));
				// The totals are copied onto the header found by idDok in this EntityManager, so
				// the commit stores them.
				Interniracun intrac = em.find(Interniracun.class, konsignacijaPovratnica.getIdDok());
				intrac.setVredNaIzlazu(konsignacijaPovratnica.getVredNaIzlazu());
				intrac.setVredNaUlazu(konsignacijaPovratnica.getVredNaUlazu());
				intrac.setCvProdajnaUkupno(konsignacijaPovratnica.getCvProdajnaUkupno());
				
				// The stock key is the item's product together with the document's exit unit.
				stanjeIzlaz = em.find(Stanje.class, new StanjePK(artintrac.getId().getSfrProizvod(), konsignacijaPovratnica.getIzlaznaRJ()));
				// The allocated quantity drops only when the parameter is exactly "true"; for
				// example, an allocation of 10 and an item quantity of 4 leave 6.
				if(PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")){
					//aloc
					stanjeIzlaz.setAlocKolicina(stanjeIzlaz.getAlocKolicina() - artintrac.getKolicina());
				}
				// The fields show the new totals before the commit; if it fails, the catch puts
				// back the values saved in vrednosti.
				vrednostIzlaz.setVal(konsignacijaPovratnica.getVredNaIzlazu());
				vrednostUlaz.setVal(konsignacijaPovratnica.getVredNaUlazu());
				
				table.removeSelectedEntity(false, em);
				
				em.getTransaction().commit();
				// Runs only after a successful commit.
				table.commitRemove();
				
				//registruje promenu
				refresh();
				// Returning here keeps a delete from reaching the child dialog code below.
				return;
			}
			
			// Editing an item reuses the add dialog, with izmenaFlag telling it to edit the
			// selected row.
			if(actionCommand.equals("Izmena")){
				izmenaFlag = true;
				actionCommand = "Dodavanje";
				action = Dodavanje.class;
			}else if(actionCommand.equals("Arhiviranje")){
				
				// An empty document cannot be archived; the user is told and nothing opens.
				if(table.getRowCount() == 0){
					JOptionPane.showMessageDialog(
							SwingUtilities.getRoot(this), "Nije uneta nijadna stavka na povratnici.",
									"Obavestenje", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				
				
				action = Arhiviranje.class;
			}
			
			
			
			// Both child dialogs get the item table and the document; refresh and the two setVal
			// calls then show what they changed.
			data1 = table;
			data2 = konsignacijaPovratnica;
			showDialog(action, izmenaFlag, data1, data2);
			//registruje promenu
			refresh();
			
			vrednostIzlaz.setVal(konsignacijaPovratnica.getVredNaIzlazu());
			vrednostUlaz.setVal(konsignacijaPovratnica.getVredNaUlazu());
		} catch (Exception e1) {
			// Only the delete path starts a transaction, so the rollback is needed only when one
			// is still active.
			if(em.getTransaction().isActive()){
				em.getTransaction().rollback();
			}
			// Puts back the three totals from before the action, in the document and in the
			// fields, since the delete may already have lowered them.
			konsignacijaPovratnica.setVredNaIzlazu(vrednosti[0]);
			konsignacijaPovratnica.setVredNaUlazu(vrednosti[1]);
			konsignacijaPovratnica.setCvProdajnaUkupno(vrednosti[2]);
			vrednostIzlaz.setVal(vrednosti[0]);
			vrednostUlaz.setVal(vrednosti[1]);
			PzMysqlExceptionHandler.handle(this, e1);
		}finally{
			em.close();
		}
	}

	@Override
	protected void onInsert() {
	}

	@Override
	protected void onUpdate() {
		
	}

	/**
	 * When editing, the dialog always opens. For a new document, this asks for both units, checks
	 * them, and saves an empty header before the dialog is shown. Cancelling either choice, a
	 * failed check, or a failed save stops the dialog from opening.
	 */
	@Override
	public boolean shouldBeShown() {
		
		// An existing document already has its units and header, so nothing is chosen or saved.
		if(izmena) return true;
		
		boolean result = false;
		
		// The exit unit is chosen from types K and N only; cancelling returns null and the dialog
		// does not open.
		izlaznaRJ = PzDialogRJ.getRJ(this, new String[]{"K","N"});
		if(izlaznaRJ == null){
			return false;
		}
		// The entry unit is chosen from types V, VR, VS and G only.
		ulaznaRJ = PzDialogRJ.getRJ(this, new String[]{"V","VR","VS","G"});
		
		if(ulaznaRJ == null){
			return false;
		}
		//testira logicnost rj-ova
		if(izlaznaRJ.getId().getOznOgranak().equals(ulaznaRJ.getId().getOznOgranak()) && izlaznaRJ.getId().getOznRj().equals(ulaznaRJ.getId().getOznRj())){
			JOptionPane.showMessageDialog(
					SwingUtilities.getRoot(this), "Izabrali ste isti magacin i za ulazni i za izlazni",
							"Obavestenje", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		// A K exit needs a V entry, and an N exit needs a G entry. VR and VS units have gTip V,
		// so they pass the K check.
		if(izlaznaRJ.getgTip().equals("K") && !ulaznaRJ.getgTip().equals("V")){
			
			JOptionPane.showMessageDialog(
					SwingUtilities.getRoot(this), "Ulazni magacin NIJE magacin trgova\u010dke robe",
							"Obave\u0161tenje", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		if(izlaznaRJ.getgTip().equals("N") && !ulaznaRJ.getgTip().equals("G")){
			
			JOptionPane.showMessageDialog(
					SwingUtilities.getRoot(this), "Ulazni magacin NIJE magacin gotovih proizvoda",
							"Obave\u0161tenje", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		
		result = true;

		
		
		// Built the same way as the edit-mode title in initGUI.
		setTitle("POVRATNICA"+"     "+"Izlazna RJ: "+izlaznaRJ.getId().getOznRj()+"("+izlaznaRJ.getgTip()+") "+izlaznaRJ.getNaziv()+
				"        "+"Ulazna RJ: "+ulaznaRJ.getId().getOznRj()+"("+ulaznaRJ.getgTip()+") "+ulaznaRJ.getNaziv());
		
		
		
		
		EntityManager em = PzEntityManager.getEm();
		try {
			
			if(konsignacijaPovratnica == null){
				konsignacijaPovratnica = new Interniracun();
			}
			
			
			
			
			// A new header starts not cancelled, not archived and not posted.
			konsignacijaPovratnica.setStorno(0);
			konsignacijaPovratnica.setArhiviran((short)0);
			konsignacijaPovratnica.setTip("POVRATNICA_SA_NASE_KONS");
			
			
			
			em.getTransaction().begin();
			konsignacijaPovratnica.setIzlaznaRJ(izlaznaRJ);
			konsignacijaPovratnica.setUlaznaRJ(ulaznaRJ);
			// Today's date, taken from the current time in milliseconds.
			konsignacijaPovratnica.setDatum(new Date(new java.util.Date().getTime()));
			konsignacijaPovratnica.setProknjizen((short)0);
			konsignacijaPovratnica.setProcRabata(0.0);
		
			// All totals start at 0.00, so the later subtract calls work on values that are not
			// null.
			konsignacijaPovratnica.setVredNaIzlazu(new BigDecimal("0.00"));
			konsignacijaPovratnica.setVredNaUlazu(new BigDecimal("0.00"));
			konsignacijaPovratnica.setPdvIznos(new BigDecimal("0.00"));
			konsignacijaPovratnica.setCvProdajnaUkupno(new BigDecimal("0.00"));
			konsignacijaPovratnica.setRjIzlaz(izlaznaRJ.getPunNaziv());
			konsignacijaPovratnica.setRjUlaz(ulaznaRJ.getPunNaziv());
			
			
			// Saved with this EntityManager inside the open transaction, so the commit below
			// stores it.
			PzDokumentManager.getInstance().snimiDokument(konsignacijaPovratnica, true, null, em);
			
			
			em.getTransaction().commit();
			// The new document is added to the owner's table only after a successful commit.
			tableInterni.insert(konsignacijaPovratnica, false);	
		} catch (Exception e) {
			if(em.getTransaction().isActive()){
				em.getTransaction().rollback();
			}
			// The document was not saved, so the dialog does not open.
			result = false;
			PzMysqlExceptionHandler.handle(this, e);
		}finally{
			em.close();
		}
		return result;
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
	public static Object getGUIBuilderInstance() {
		// Returns an instance made by the Boolean constructor, which does no setup.
		return new PzDialogKonsignacijaPovratnicaIzrada(Boolean.FALSE);
	}

	public PzDialogKonsignacijaPovratnicaIzrada(Boolean initGUI){
		
	}

	public void finish() {
		// Needs parent, which only the PzDialog constructor sets; the owner finishes first, then
		// this dialog is disposed.
		parent.finish();
		dispose();
	}


}
