/*
 * Builds and drives the dialog that edits a primopredajnica: an Interniracun whose items are shown
 * in a PzTable built on the document's Artikalinterniracun list. For a new document, shouldBeShown
 * asks for an output and an input RJ and checks that the pair is allowed. It then fills the header
 * with zero totals, saves it in one transaction and adds it to the documents table handed in by
 * the caller. For an existing document, the selected row of that table is used as is. Toolbar
 * buttons and the Enter key end in actionPerformed, which deletes items itself and delegates
 * adding, editing and archiving to the Dodavanje and Arhiviranje dialogs. After each action it
 * rereads the totals and the item count.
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
import rs.evvinor.interniprenos.gui.primopredajnica.Arhiviranje;
import rs.evvinor.interniprenos.gui.primopredajnica.Dodavanje;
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
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogPrimopredajnicaIzrada extends PzDialogInsert
{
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
	/**
	 * Documents table of the calling dialog: the edited document is read from its selection, and a
	 * newly saved document is inserted into it.
	 */
	private PzTable tableInterni;
	/**
	 * Document being edited: the selected row when editing, otherwise a fresh Interniracun that
	 * shouldBeShown fills and saves.
	 */
	private Interniracun primopredajnica;
	/**
	 * True when an existing document is opened; it skips RJ selection and lets initGUI build the
	 * title from the document.
	 */
	private boolean izmena;
	/**
	 * Output and input RJ, set only by shouldBeShown for a new document.
	 */
	private Radnajedinica izlaznaRJ;
	private PzToolBarIcon icnBrisanje;
	private Radnajedinica ulaznaRJ;
	/**
	 * Item table of this document, passed to the Dodavanje and Arhiviranje dialogs together with
	 * the document.
	 */
	private PzTable table;
	/**
	 * Stock row of the removed item's product at the output RJ, loaded during deletion.
	 */
	private Stanje stanjeIzlaz;
	private List<Artikalinterniracun> artintiracuns;
	private PzDialogDokumentiPrimopredajnica parent;
	private Brojacrj brojac;
	private PzPanel mainPanel;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	/**
	 * Status bar label holding the item count that refresh writes.
	 */
	private final JLabel brDok = new JLabel();


	/**
	 * Creates an empty document without building the GUI, so the item table, the documents table
	 * and the parent stay null.
	 */
	public PzDialogPrimopredajnicaIzrada(JFrame frame)
	{
		super(frame);
        primopredajnica = new Interniracun();
	}

	/**
	 * The parent must be a PzDialogDokumentiPrimopredajnica and interniData a PzTable, or the
	 * casts throw; extra is not used.
	 */
	public PzDialogPrimopredajnicaIzrada(PzDialog parent, boolean izmena, Object interniData, Object extra)
	{
		super(parent);
		this.parent = (PzDialogDokumentiPrimopredajnica)parent;
		tableInterni = (PzTable)interniData;
		if (izmena)
		{
			primopredajnica = (Interniracun)tableInterni.getSelectedEntity();
		}
		else
		{
			primopredajnica = new Interniracun();
		}
		// The flag is stored before initGUI, which reads it to decide on the title.
		this.izmena = izmena;
		initGUI();
		refresh();		
	}

	/**
	 * Posts the update to the event dispatch thread, so the count is read from the item table
	 * after pending Swing work such as row changes has run.
	 */
	private void refresh()
	{
		SwingUtilities.invokeLater(new Runnable()
		{			
			@Override
			public void run() {brDok.setText(String.valueOf(table.getRowCount()));}
		});
	}

	protected void initGUI()
	{
		try {
			setPreferredSize(new Dimension(1024, 786));
			// Only an edited document has its RJs at this point; a new document gets its title in
			// shouldBeShown once the RJs are chosen.
			if (izmena)
			{
				setTitle("PRIMOPREDAJNICA     Izlazna RJ: " + primopredajnica.getIzlaznaRJ().getId().getOznRj() + "(" + primopredajnica.getIzlaznaRJ().getgTip() + ") " + primopredajnica.getIzlaznaRJ().getNaziv() + "        Ulazna RJ: " + primopredajnica.getUlaznaRJ().getId().getOznRj() + "(" + primopredajnica.getUlaznaRJ().getgTip() + ") " + primopredajnica.getUlaznaRJ().getNaziv());
			}
			
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			
			mainPanel = new PzPanel();
			mainPanel.setPaintGradient(true);			
			GridBagLayout mainPanelLayout = new GridBagLayout();
			// One column with three rows: toolbar (row 0, 110 px), totals panel (row 1, 49 px) and
			// item table (row 2). Row 2 alone has a large weight and takes all extra height.
			mainPanelLayout.columnWidths = new int[] {7};
			mainPanelLayout.rowHeights = new int[] {110, 49, 7};
			mainPanelLayout.columnWeights = new double[] {0.1};
			mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 20.0};
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			mainPanel.setLayout(mainPanelLayout);
			
			pzPanelN = new PzPanel();
			mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			
			GridBagLayout jPanel1Layout = new GridBagLayout();
			jPanel1Layout.rowWeights = new double[] {0.0, 0.0, 0.1};
			jPanel1Layout.rowHeights = new int[] {10, 25, 20};
			jPanel1Layout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
			jPanel1Layout.columnWidths = new int[] {117, 99, 20, 104, 123, 99, 324};
			pzPanelN.setLayout(jPanel1Layout);
			pzPanelN.setBounds(0, 777, 1008, 22);
			pzPanelN.setOpaque(false);
			jLabel1 = new JLabel();
			pzPanelN.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
			jLabel1.setText("Vrednost na izlazu");
			vrednostIzlaz = new PzDoubleField();
			pzPanelN.add(vrednostIzlaz, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			// Totals are display only and are not focusable; they change only through setVal after
			// actions.
			vrednostIzlaz.setEditable(false);
			vrednostIzlaz.setVal(primopredajnica.getVredNaIzlazu());
			vrednostIzlaz.setFocusable(false);
			jLabel2 = new JLabel();
			pzPanelN.add(jLabel2, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			jLabel2.setText("Vrednost na ulazu");
			vrednostUlaz = new PzDoubleField();
			pzPanelN.add(vrednostUlaz, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
			vrednostUlaz.setEditable(false);
			vrednostUlaz.setVal(primopredajnica.getVredNaUlazu());
			vrednostUlaz.setFocusable(false);
			pzPanelC = new PzPanel();
			GridBagLayout jPanel2Layout = new GridBagLayout();
			mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			pzPanelC.setLayout(jPanel2Layout);
			pzPanelC.setBounds(1030, 0, 8, 604);
			jPanel2Layout.rowWeights = new double[] {0.1};
			jPanel2Layout.rowHeights = new int[] {7};
			jPanel2Layout.columnWeights = new double[] {0.1};
			jPanel2Layout.columnWidths = new int[] {7};
			pzPanelC.setOpaque(false);
			jScrollPane = new JScrollPane();
			pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
			
			// A new document has no item list yet, so an empty one is attached before the table is
			// built on it.
			if (primopredajnica.getArtikalinterniracuns() == null)
			{
				primopredajnica.setArtikalinterniracuns(new IndirectList<Artikalinterniracun>());
			}
			table = new PzTable(primopredajnica.getArtikalinterniracuns(), Artikalinterniracun.class);
			// Enter in the item table clicks the add button, so it follows the same path through
			// actionPerformed as the Insert shortcut.
			table.setEnterAction(new AbstractAction() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					icnDodavanje.doClick();
				}
			});
			jScrollPane.setViewportView(table);
			
			jToolBar = new JToolBar();
			mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			FlowLayout jToolBarLayout = new FlowLayout();
			jToolBar.setLayout(jToolBarLayout);
			jToolBarLayout.setAlignment(FlowLayout.LEFT);
			jToolBarLayout.setHgap(10);
			jToolBar.setOpaque(false);
			
			icnDodavanje = new PzToolBarIcon();
			jToolBar.add(icnDodavanje);
			icnDodavanje.setText("Dodavanje|stavke|(Insert)");
			icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/product_add.png")));
			icnDodavanje.setActionCommand("Dodavanje");
			icnDodavanje.addActionListener(this);
			icnDodavanje.setShortcut("insert");
			icnIzmena = new PzToolBarIcon();
			jToolBar.add(icnIzmena);
			icnIzmena.setText("Izmena|stavke|(F3)");
			icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/product_edit.png")));
			icnIzmena.setActionCommand("Izmena");
			icnIzmena.addActionListener(this);
			icnIzmena.setShortcut("f3");
			icnBrisanje = new PzToolBarIcon();
			jToolBar.add(icnBrisanje);
			icnBrisanje.setText("Brisanje|stavke|(Delete)");
			icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/product_delete.png")));
			icnBrisanje.setActionCommand("Brisanje");
			icnBrisanje.addActionListener(this);
			icnBrisanje.setShortcut("delete");
			icnArhiva = new PzToolBarIcon();
			jToolBar.add(icnArhiva);
			icnArhiva.setText("Arhiva|i štampa|(Ctrl+W)");
			icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/printer_preferences.png")));
			icnArhiva.setActionCommand("Arhiviranje");
			icnArhiva.addActionListener(this);
			icnArhiva.setShortcut("ctrl+w");
			statusBar = new PzStatusBar();
			getContentPane().add(statusBar, BorderLayout.SOUTH);
			statusBar.add(jlStatusBar);
			jlStatusBar.setText("  Broj stavki");
			statusBar.add(brDok);
			brDok.setFocusable(false);
			brDok.setOpaque(false);
			
			this.setMinimumSize(new Dimension(1027, 635));
			pack();
		} catch (Exception e) {
		    PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// An entity manager is opened for every action and closed in the finally block on every
		// path, including the early returns.
		EntityManager em = PzEntityManager.getEm();
		try
		{
			boolean editing = false;
			Object tableArg = null;
			Object docArg = null;
			Class dialogClass = Dodavanje.class;
			// The command comes from the source button; a source that is not a PzButton throws
			// ClassCastException and ends in the handler below.
			String actionCommand = ((PzButton)e.getSource()).getActionCommand();
			
			if (actionCommand.equals("Brisanje"))
			{
				// Deletion needs a selected item and a confirming answer before anything is
				// changed.
				if (table.getSelectedEntity() == null) return;
				int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Da li ste sigurni?", "Brisanje", null, false);
				if (rez != JOptionPane.YES_OPTION) return;
				// The transaction starts only after the selection and the confirmation have both
				// passed.
				em.getTransaction().begin();
				Artikalinterniracun artintrac = (Artikalinterniracun)table.getSelectedEntity();
				// Totals shrink by price times quantity of the removed item, e.g. output price
				// 12.50 and quantity 4 subtracts 50.00. The managed copy found by id gets the new
				// totals, and the in-memory document and fields take them only once the commit
				// succeeds.
				Interniracun intrac = em.find(Interniracun.class, primopredajnica.getIdDok());
				intrac.setVredNaIzlazu(primopredajnica.getVredNaIzlazu().subtract(BDConverter.getIznos(artintrac.getIzlCena()*artintrac.getKolicina())));
				intrac.setVredNaUlazu(primopredajnica.getVredNaUlazu().subtract(BDConverter.getIznos(artintrac.getUlCena()*artintrac.getKolicina())));
				intrac.setCvProdajnaUkupno(primopredajnica.getCvProdajnaUkupno().subtract(BDConverter.getIznos(artintrac.getKolicina()*artintrac.getCvProdajnaIznos())));
				// Stock is looked up by product id and output RJ. With INT_NAL_FORM_ALOC set to
				// "true", the allocated quantity drops by the item quantity, e.g. 10 allocated
				// minus 4 leaves 6.
				stanjeIzlaz = em.find(Stanje.class, new StanjePK(artintrac.getId().getSfrProizvod(), primopredajnica.getIzlaznaRJ()));
				if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true"))
				{
					stanjeIzlaz.setAlocKolicina(stanjeIzlaz.getAlocKolicina()-artintrac.getKolicina());
				}
				// The row is removed through the same entity manager before the commit.
				// table.commitRemove runs only after the commit succeeds; on failure the catch
				// block rolls back and it is not reached.
				table.removeSelectedEntity(false, em);	
				em.getTransaction().commit();
				primopredajnica.setVredNaIzlazu(intrac.getVredNaIzlazu());
				primopredajnica.setVredNaUlazu(intrac.getVredNaUlazu());
				primopredajnica.setCvProdajnaUkupno(intrac.getCvProdajnaUkupno());
				vrednostIzlaz.setVal(primopredajnica.getVredNaIzlazu());
				vrednostUlaz.setVal(primopredajnica.getVredNaUlazu());
				table.commitRemove();
				refresh();
				return;
			}
			else if (actionCommand.equals("Izmena"))
			{
				// Editing opens the same Dodavanje dialog with the editing flag set.
				editing = true;
				actionCommand = "Dodavanje";
				dialogClass = Dodavanje.class;
			}
			else if (actionCommand.equals("Arhiviranje"))
			{
				// Archiving is refused for a document with no items.
				if (table.getRowCount() == 0)
				{
					JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Nije uneta nijadna stavka na primopredajnici!", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
					return;				
				}
				dialogClass = Arhiviranje.class;
			}
			tableArg = table;
			docArg = primopredajnica;
			// The child dialog gets the item table and the document. The totals are reread from
			// the document afterwards so the fields show any change made to it.
			showDialog(dialogClass, editing, tableArg, docArg);
			refresh();
			vrednostIzlaz.setVal(primopredajnica.getVredNaIzlazu());
			vrednostUlaz.setVal(primopredajnica.getVredNaUlazu());
		}
		catch (Exception ex)
		{
			// Rolls back only if the deletion transaction is still open; failures in the other
			// commands just reach the handler.
			if (em.getTransaction().isActive())
			{
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, ex);
		}
		finally
		{
			em.close();
		}
	}

	/**
	 * Empty: the header is saved in shouldBeShown and items change through actionPerformed.
	 */
	@Override
	protected void onInsert() {}

	@Override
	protected void onUpdate() {}

	@Override
	public boolean shouldBeShown()
	{
		// An existing document needs no RJ choice and is always shown.
		if (izmena)
		{
			return true;
		}
		boolean result = false;
		izlaznaRJ = PzDialogRJ.getRJ(this, new String[]{"V", "VR", "VS", "EL", "EV", "ET", "ELK", "EP", "EW", "ELR"} , "Izbor izlazne radne jedinice");
		// Cancelling the output RJ choice returns false before the input RJ is asked for;
		// cancelling the input choice also leaves result false.
		if (izlaznaRJ == null) return false;

		ulaznaRJ = PzDialogRJ.getRJ(this, new String[]{"V", "VR", "VS", "EL", "EV", "ET", "ELK", "EP", "EW", "ELR"} , "Izbor ulazne radne jedinice");
		if (ulaznaRJ != null)
		{
			// The pair is rejected when both RJs have the same branch and RJ codes.
			if (izlaznaRJ.getId().getOznOgranak().equals(ulaznaRJ.getId().getOznOgranak()) && izlaznaRJ.getId().getOznRj().equals(ulaznaRJ.getId().getOznRj()))
			{
				JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Morate odabrati različite radne jedinice", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			else if (izlaznaRJ.getgTip().equals("V") && !ulaznaRJ.getgTip().equals("V"))
			{
				JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Ulazni magacin mora da bude VELIKOPRODAJA", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
				return false;
			}			
			else if (izlaznaRJ.getgTip().equals("E") && !ulaznaRJ.getgTip().equals("E"))
			{
				JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Ulazni magacin mora da bude MALOPRODAJA", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			else if (izlaznaRJ.getgTip().equals("E") && ulaznaRJ.getgTip().equals("E"))
			{
				// Between two "E" RJs, pTip "L" and "V" form one group and "P" and "W" another. An
				// output "L" with an input "P" is rejected, while "L" with "V" passes; other pTip
				// values on the output side pass.
				if ((izlaznaRJ.getpTip().equals("L") || izlaznaRJ.getpTip().equals("V")) && !ulaznaRJ.getpTip().equals("L") && !ulaznaRJ.getpTip().equals("V"))
				{
					JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Ne mešaju se prodavnice trgovačke robe i sopstvenih proizvoda", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
					return false;
				}
				else if ((izlaznaRJ.getpTip().equals("P") || izlaznaRJ.getpTip().equals("W")) && !ulaznaRJ.getpTip().equals("P") && !ulaznaRJ.getpTip().equals("W"))
				{
					JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Ne mešaju se prodavnice trgovačke robe i sopstvenih proizvoda", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
					return false;
				}
			}
			// From here the pair is accepted; if saving below fails, the failure is reported
			// through the exception handler and false is returned, so the editor does not open.
			result = true;
			setTitle("PRIMOPREDAJNICA     Izlazna RJ: " + izlaznaRJ.getId().getOznRj() + "(" + izlaznaRJ.getgTip() + ") " + izlaznaRJ.getNaziv() + "        Ulazna RJ: " + ulaznaRJ.getId().getOznRj() + "(" + ulaznaRJ.getgTip() + ") " + ulaznaRJ.getNaziv());
			EntityManager em = PzEntityManager.getEm();
			try
			{
				if (primopredajnica == null)
				{
					primopredajnica = new Interniracun();
				}
				// Header defaults for a new document: not cancelled, not archived, not posted, no
				// discount and all totals 0.00.
				primopredajnica.setStorno(0);
				primopredajnica.setArhiviran((short)0);
				primopredajnica.setTip("PRIMO_PREDAJNICA");
				em.getTransaction().begin();
				primopredajnica.setIzlaznaRJ(izlaznaRJ);
				primopredajnica.setUlaznaRJ(ulaznaRJ);
				// Dated with the current time, converted to java.sql.Date.
				primopredajnica.setDatum(new Date(new java.util.Date().getTime()));
				primopredajnica.setProknjizen((short)0);
				primopredajnica.setProcRabata(0.0);
				primopredajnica.setVredNaIzlazu(new BigDecimal("0.00"));
				primopredajnica.setVredNaUlazu(new BigDecimal("0.00"));				
				primopredajnica.setPdvIznos(new BigDecimal("0.00"));
				primopredajnica.setCvProdajnaUkupno(new BigDecimal("0.00"));
				primopredajnica.setRjIzlaz(izlaznaRJ.getPunNaziv());
				primopredajnica.setRjUlaz(ulaznaRJ.getPunNaziv());
				// The document is saved through the shared document manager inside this
				// transaction and is added to the documents table only after the commit.
				PzDokumentManager.getInstance().snimiDokument(primopredajnica, true, null, em);
				em.getTransaction().commit();
				tableInterni.insert(primopredajnica, false); 
			}
			catch (Exception e)
			{
				if (em.getTransaction().isActive())
				{
					em.getTransaction().rollback();
				}
				PzMysqlExceptionHandler.handle(this, e);
				result = false;
			}
			finally
			{
				em.close();
			}
		}
		return result;
	}

	/**
	 * Empty, like the header hooks below: this dialog keeps its data in primopredajnica instead of
	 * copying it to and from an entity.
	 */
	@Override
	public void setEntity(PzEntity entity, Component component) {}

	@Override
	protected void setHeaderOnInsert() {}

	@Override
	protected void setHeaderOnUpdate() {}
	
	// Instance for GUI builder tools; the GUI is not initialized.
	public static Object getGUIBuilderInstance()
	{
		return new PzDialogPrimopredajnicaIzrada(Boolean.FALSE);
	}
	/**
	 * Does nothing, so every field keeps its default null or false value.
	 */
	public PzDialogPrimopredajnicaIzrada(Boolean initGUI)
	{
		
	}

	/**
	 * Calls finish on the dialog passed to the constructor, then disposes this dialog.
	 */
	public void finish() 
	{
		parent.finish();
		dispose();
	}

}
