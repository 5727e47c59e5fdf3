/*
 * A dialog that lists archived internal orders of type INTERNI_NALOG for one chosen unit and date
 * range, with value totals below the table. shouldBeShown must run first: it reads a parameter to
 * decide whether the unit is matched as the outgoing or the incoming one, asks the user for the
 * unit, and prepares the Interniracun that supplies column names. The "trazi" action builds a
 * native SQL query and loads its scrollable cursor into the table, then popuniPodatke sums the
 * money columns. The other toolbar actions work on that loaded result or the selected row.
 * getInterniRacunIzArhive shows the dialog modally and hands back the row chosen with Enter
 * through the static selected field.
 */
package rs.evvinor.interniprenos.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.data.models.PzScrollableTableModel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

public class PzDialogInterniNalogPregled extends PzDialog
{

	/**
	 * Static hand-off slot: the Enter action in getInterniRacunIzArhive writes the chosen entity
	 * here, and that method reads it after the modal dialog returns and then resets it to null.
	 */
	protected static Interniracun		selected;
	private PzPanel pzPanelN;
	private JScrollPane				 jScrollPane;
	private JLabel				   jLabel3;
	private JLabel				   jLabel4;
	private JLabel				   jLabel5;
	private PzDoubleField			 vrednostIzMagacina;
	private JLabel				   jLabel6;
	private JLabel				   jLabel8;
	private PzPanel					   pnlSouth;
	private PzPanel					   mainPanel;
	private PzToolBarIcon			 icnStampa;
	private PzToolBarIcon			 icnArhiva;
	private PzToolBarIcon			 icnUpit;
	private PzDateField			   krajnjiDatum;
	private PzDateField			   pocetniDatum;
	private PzDoubleField			 vrednostUProdavnici;
	private PzDoubleField			 ukalkulisaniPdv;
	private PzDoubleField			 razlikaUCeni;
	private JLabel				   jLabel2;
	private JLabel				   jLabel1;
	private PzScrollableTable		   table;
	private PzPanel					   pzPanelC;
	private JToolBar				   jToolBar;
	private PzTextField			   brDokumenta;
	/**
	 * Unit picked in shouldBeShown; its unit and branch codes fill query parameters 3 and 4, and
	 * it is also passed to the print report.
	 */
	private Radnajedinica				 rj;
	private PzComponentGroup		   fieldGroup;
	/**
	 * Report kind ("slika" or "stampa"), set by actionPerformed just before showReport reads it.
	 */
	private String		izvestaj;
	private PzButton			   bntTrazi;
	/**
	 * Scrollable result of the last search; it stays open while the table uses it and is closed
	 * before the next search and when the window closes.
	 */
	ScrollableCursor cursor = null;
	/**
	 * Created in shouldBeShown only when a unit was chosen; its getDokColumnNames supplies the
	 * table headers.
	 */
	Interniracun ir = null;
	/**
	 * True when the INT_NAL_IZ_ARHIVE parameter equals "izlazna"; it selects which unit columns
	 * the search filters on and which type codes the unit picker offers.
	 */
	boolean pretragaPoIzlaznojRJ;

	/**
	 * Model column of "iddok", found by name after each search; it stays -1 until the first search
	 * has run.
	 */
	private int idDokColumnIndex = -1;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();

	/**
	 * konstruktor dijaloga za otvoren glavni prozor
	 * @param frame otvoren  glavni prozor
	 */
	public PzDialogInterniNalogPregled(javax.swing.JFrame frame)
	{
		super(frame);
		initGUI();
	}

	/**
	 * konstruktor dijaloga za otvoren dijalog
	 * @param dialog otvoren dijalog
	 */
	public PzDialogInterniNalogPregled(PzDialog dialog)
	{
		super(dialog);
		initGUI();
	}

	/**
	 * GUI dijaloga
	 */
	private void initGUI()
	{
		try
		{
			setTitle("PREGLED URAĐENIH INTERNIH NALOGA");
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			mainPanel = new PzPanel();
			GridBagLayout mainPanelLayout = new GridBagLayout();
			mainPanelLayout.columnWidths = new int[] {7, 7};
			mainPanelLayout.rowHeights = new int[] {7, 7, 270, 7};
			mainPanelLayout.columnWeights = new double[] {0.0, 0.1};
			mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.1, 0.0};
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			mainPanel.setLayout(mainPanelLayout);

			pzPanelN = new PzPanel();
			mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			GridBagLayout pzPanelNLayout = new GridBagLayout();
			pzPanelNLayout.rowWeights = new double[] {0.0, 0.0, 0.0};
			pzPanelNLayout.rowHeights = new int[] {14, 25, 7};
			pzPanelNLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
			pzPanelNLayout.columnWidths = new int[] {81, 99, 25, 80, 120, 25, 80, 120, 24, 96, 70, 97};
			pzPanelN.setLayout(pzPanelNLayout);
			pzPanelN.setOpaque(false);
			
			jLabel1 = new JLabel();
			pzPanelN.add(jLabel1, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			jLabel1.setText("Početni datum:");

			jLabel2 = new JLabel();
			pzPanelN.add(jLabel2, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
			jLabel2.setText("Krajnji datum:");

			jLabel8 = new JLabel();
			pzPanelN.add(jLabel8, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 5), 0, 0));
			jLabel8.setText("Dokument:");

			fieldGroup = new PzComponentGroup();
			
			brDokumenta = new PzTextField();
			fieldGroup.add(brDokumenta);
			pzPanelN.add(brDokumenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			brDokumenta.setMaxLength(15);

			pocetniDatum = new PzDateField();
			fieldGroup.add(pocetniDatum);
			pzPanelN.add(pocetniDatum, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			// A search run without edits covers the current year up to today.
			pocetniDatum.setVal(PzDateUtility.getFirstDayOfCurrentYear());

			krajnjiDatum = new PzDateField();
			fieldGroup.add(krajnjiDatum);
			pzPanelN.add(krajnjiDatum, new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			krajnjiDatum.setDefaultDate(new Date(new java.util.Date().getTime()));

			bntTrazi = new PzButton();
			pzPanelN.add(bntTrazi, new GridBagConstraints(9, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
			bntTrazi.setText("Traži");
			bntTrazi.setBounds(90, 6, 126, 33);
			bntTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/find.png")));
			// The search button and the three toolbar icons all use this dialog as listener;
			// actionPerformed tells them apart by action command.
			bntTrazi.addActionListener(this);
			bntTrazi.setActionCommand("trazi");

			jToolBar = new JToolBar();
			mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			FlowLayout jToolBarLayout = new FlowLayout();
			jToolBar.setLayout(jToolBarLayout);
			jToolBarLayout.setAlignment(FlowLayout.LEFT);
			jToolBarLayout.setHgap(10);
			jToolBar.setOpaque(false);
			icnArhiva = new PzToolBarIcon();
			jToolBar.add(icnArhiva);
			icnArhiva.setText("Slika iz|arhive (F2)");
			icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/presentation_chart.png")));
			icnArhiva.setActionCommand("slika");
			icnArhiva.addActionListener(this);
			icnArhiva.setShortcut("F2");

			icnUpit = new PzToolBarIcon();
			jToolBar.add(icnUpit);
			icnUpit.setText("Upit u NZK|(F5)");
			icnUpit.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/nzk.png")));
			icnUpit.setActionCommand("nzk");
			icnUpit.setShortcut("F5");
			icnUpit.addActionListener(this);

			icnStampa = new PzToolBarIcon();
			jToolBar.add(icnStampa);
			icnStampa.setText("Priprema za|štampu (Alt+S)");
			icnStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/printer_view.png")));
			icnStampa.setActionCommand("stampa");
			icnStampa.addActionListener(this);
			icnStampa.setShortcut("alt+s");

			pzPanelC = new PzPanel();
			GridBagLayout pzPanelCLayout = new GridBagLayout();
			mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			pzPanelC.setLayout(pzPanelCLayout);
			pzPanelC.setOpaque(false);
			pzPanelCLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
			pzPanelCLayout.rowHeights = new int[] {7, 7, 7, 7};
			pzPanelCLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
			pzPanelCLayout.columnWidths = new int[] {7, 7, 7, 7};
			jScrollPane = new JScrollPane();
			pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
			table = new PzScrollableTable();
			jScrollPane.setViewportView(table);

			pnlSouth = new PzPanel();
			pnlSouth.setOpaque(false);
			GridBagLayout pnlSouthLayout = new GridBagLayout();
			mainPanel.add(pnlSouth, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			pnlSouthLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
			pnlSouthLayout.rowHeights = new int[] {9, 25, 25, 20};
			pnlSouthLayout.columnWeights = new double[] {0.0, 0.0, 0.1, 0.0, 2.0};
			pnlSouthLayout.columnWidths = new int[] {122, 135, 20, 135, 7};
			pnlSouth.setLayout(pnlSouthLayout);
			pnlSouth.setOpaque(false);

			jLabel3 = new JLabel();
			pnlSouth.add(jLabel3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
			jLabel3.setText("Vrednost iz magacina");

			jLabel4 = new JLabel();
			pnlSouth.add(jLabel4, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
			jLabel4.setText("Razlika u ceni");

			jLabel5 = new JLabel();
			pnlSouth.add(jLabel5, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
			jLabel5.setText("Ukalkulisani PDV");

			jLabel6 = new JLabel();
			pnlSouth.add(jLabel6, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
			jLabel6.setText("Vrednost u prodavnici");

			vrednostIzMagacina = new PzDoubleField();
			pnlSouth.add(vrednostIzMagacina, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
			// The four total fields are display-only and are filled by popuniPodatke after each
			// search.
			vrednostIzMagacina.setFocusable(false);

			razlikaUCeni = new PzDoubleField();
			pnlSouth.add(razlikaUCeni, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
			razlikaUCeni.setFocusable(false);

			ukalkulisaniPdv = new PzDoubleField();
			pnlSouth.add(ukalkulisaniPdv, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
			ukalkulisaniPdv.setFocusable(false);

			vrednostUProdavnici = new PzDoubleField();
			pnlSouth.add(vrednostUProdavnici, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
			vrednostUProdavnici.setFocusable(false);
			statusBar = new PzStatusBar();
			getContentPane().add(statusBar, BorderLayout.SOUTH);
			statusBar.add(jlStatusBar);
			jlStatusBar.setText("  Broj stavki ");
			statusBar.add(brDok);
			brDok.setFocusable(false);
			brDok.setOpaque(false);
			setMinimumSize(new Dimension(1000, 700));
		}
		catch (Exception e)
		{
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/* (non-Javadoc)
	 * @see rs.evvinor.swing.PzDialog#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
  public void actionPerformed(ActionEvent e) 
	{
		// Dispatch is by the command string set in initGUI: "trazi", "slika", "nzk" or "stampa".
		String actionCommand = ((PzButton) e.getSource()).getActionCommand();
		
		if (actionCommand.equals("trazi"))
		{
			// A new search replaces the previous cursor, so the old one is closed first.
			if (cursor != null)
				cursor.close();
			EntityManager em = PzEntityManager.getEm();
			Query q = null;
			// Column 3 is the incoming value minus the PDV/UK tax sum minus the outgoing value,
			// and column 4 is that tax sum. With no matching tax rows the SUM is NULL, which makes
			// both columns NULL; popuniPodatke counts a NULL as zero.
			String query = "SELECT k.oznDokumenta, k.datum, k.vredNaIzlazu, k.vredNaUlazu-(SELECT SUM(taksa.iznos) FROM TaksaInterniRacun taksa WHERE k.idDok = taksa.idDok and taksa.vrsta='PDV' and taksa.tip='UK')-k.vredNaIzlazu, (SELECT SUM(taksa.iznos) FROM TaksaInterniRacun taksa WHERE k.idDok = taksa.idDok and taksa.vrsta='PDV' and taksa.tip='UK'), k.vredNaUlazu, k.idDok, k.rjUlaz, k.rjIzlaz, k.usernamekraj FROM Interniracun k where k.datum>=? AND k.datum<=? AND k.arhiviran=:arh AND k.tip=':tipdok'";
		query = query.replace(":arh", "1"). //$NON-NLS-1$
			replace(":tipdok", "INTERNI_NALOG"); //$NON-NLS-1$ //$NON-NLS-2$
		// Both branches add exactly two placeholders, so the unit and branch codes are bound to
		// positions 3 and 4 either way.
		if (pretragaPoIzlaznojRJ)
		{
			query += " AND k.izlaznaRj=? AND k.izlazniOgranak=?";
		}
		else
		{
			query += " AND k.ulaznaRj=? AND k.ulazniOgranak=?";
		}

		// An empty document field means no document filter and no fifth parameter.
		boolean poDokumentu = !brDokumenta.getVal().equals("");
		if (poDokumentu)
		{
			// Prefix match: typing "IN-1" binds "IN-1%" and so also finds "IN-10" and "IN-12".
			query += " AND k.oznDokumenta like ?";
		}

		query += " ORDER BY k.oznDokumenta ASC";

		q = em.createNativeQuery(query);
		// The dates are bound as their toString() text, for example "2024-01-01" for a
		// java.sql.Date, in the order of the two date placeholders.
		q.setParameter(1, pocetniDatum.getVal().toString());
		q.setParameter(2, krajnjiDatum.getVal().toString());
		q.setParameter(3, rj.getId().getOznRj());
		q.setParameter(4, rj.getId().getOznOgranak());
		if (poDokumentu)
		{
			// backslash is the LIKE escape character, so a typed backslash is matched literally
			String oznDokumenta = brDokumenta.getVal().replace("\\", "\\\\");
			q.setParameter(5, oznDokumenta + "%"); //$NON-NLS-1$
		}

		// With this EclipseLink hint, getSingleResult returns a ScrollableCursor over all rows
		// instead of a single row, so the cast on the next line relies on the hint being set.
		q.setHint("eclipselink.cursor.scrollable", "True"); //$NON-NLS-1$ //$NON-NLS-2$
		cursor = (ScrollableCursor) q.getSingleResult();
		if (table == null)
		{
			table = new PzScrollableTable(cursor, ir.getDokColumnNames());
			jScrollPane.setViewportView(table);
		}
		else
			table.read(cursor, ir.getDokColumnNames());
		// Looked up by name on the model, so getSelectedEntity still finds the id after the column
		// is hidden from view.
		idDokColumnIndex =((PzScrollableTableModel)table.getModel()).getColumnIndexByName("iddok");
		em.close();

		// Selecting the first row gives the Enter action and F2 a row to work on straight away.
		if (cursor.size() > 0)
		{
			table.setRowSelectionInterval(0, 0);
			table.requestFocusInWindow();
		}
		
		// Runs before the columns are hidden, while table positions 2, 4 and 5 still follow the
		// SELECT order.
		popuniPodatke();
		table.hideColumnByName("iddok"); //$NON-NLS-1$
		table.hideColumnByName("rjUlaz"); //$NON-NLS-1$
		table.hideColumnByName("rjIzlaz"); //$NON-NLS-1$
		return;
		}
		else if (actionCommand.equals("slika"))
		{
			// The archive image needs a selected row; without one the action does nothing.
			if (table.getSelectedRow() == -1)
				return;

			izvestaj = "slika";
			showReport();
			return;
		}
		else if (actionCommand.equals("nzk"))
		{

			try
			{
				PzGenericService gs = PzApplication.getApplication().getGenericServiceRegistry().getService("NZK_SERVICE");
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				// The service receives the selected entity and this dialog as parent. With no
				// selected row, the entity passed is null.
				params.put("NZK_DOKUMENT", getSelectedEntity());
				params.put("NZK_PARENT_DIALOG", this);
				gs.run(params);
			}
			catch (Exception e1)
			{
				PzMysqlExceptionHandler.handle(this, e1);
			}
			return;
		}
		else if (actionCommand.equals("stampa"))
		{
			// Printing needs a search that returned at least one row.
			if (cursor == null || cursor.size() == 0)
				return;

			izvestaj = "stampa";
			showReport();
			return;
		}
		// Reached only for a command other than the four handled above.
		table.hideColumnByName("iddok"); //$NON-NLS-1$
		table.hideColumnByName("rjUlaz"); //$NON-NLS-1$
		table.hideColumnByName("rjIzlaz"); //$NON-NLS-1$

	}

	/**
	 * Returns false when the user cancels the unit picker, in which case the dialog should not be
	 * shown. Each search direction offers its own list of unit type codes. Repeated calls re-read
	 * the parameter and ask for the unit again.
	 */
	public boolean shouldBeShown() {
		mainPanel.setPaintGradient(true);
		pretragaPoIzlaznojRJ = PzParameter.getParameterValue("INT_NAL_IZ_ARHIVE", "izlazna").equals("izlazna");
		boolean result = false;
		if (pretragaPoIzlaznojRJ)
			rj = PzDialogRJ.getRJ (this, new String[]{"V", "VR", "VS", "T", "G"});
		else
			rj = PzDialogRJ.getRJ (this, new String[]{"EL", "EV", "ET", "ELK", "EP", "EW", "ELR"});
		if (rj != null)
		{
			result = true;
			// The title names the chosen unit by code, type and name, so the user can see which
			// unit the list covers.
			setTitle("Pregled urađenih internih naloga iz  " + rj.getId().getOznRj() + "(" + rj.getgTip() + ") " + rj.getNaziv());
			try
			{
				ir = new Interniracun();
				ir.setTip("INTERNI_NALOG");
			}
			catch (Exception e)
			{
				PzMysqlExceptionHandler.handle(this, e);
			}
		}

		return result;
	}

	/**
	 * "slika" opens the report for the selected entity and returns quietly if no row is selected.
	 * "stampa" prints the table's rows with the unit, the firm, the date range and today's date as
	 * extra data. Exceptions are routed to the dialog's handler.
	 */
	public void showReport()
	{
		try
		{
			if (izvestaj.equalsIgnoreCase("slika"))
			{
				Interniracun interninalog = (Interniracun) getSelectedEntity();
				if (interninalog == null)
					return;

				PzReportManager.createAndShowReport(this, interninalog);
			}
			else if (izvestaj.equalsIgnoreCase("stampa"))
			{
				Vector<PzEntity> data = new Vector<PzEntity>();
				data.addElement(rj);
				data.addElement(PzFirma.getFirma());
				// The report reads its rows from the table itself, so it prints what the last
				// search loaded.
				PzTableDataSource ds = new PzTableDataSource(table, data);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("datumOd", pocetniDatum.getVal());
				params.put("datumDo", krajnjiDatum.getVal());
				params.put("datum", new Date(new java.util.Date().getTime()));
				params.put("title", "Pregled urađenih internih naloga");
				// The unit code is passed under "rjIzlaz" whether the search filtered on the
				// outgoing or the incoming unit.
				params.put("rjIzlaz", rj.getId().getOznRj());

				PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/interni.nalog.stampa.jasper", params, "Pregled urađenih internih naloga");
			}
		}
		catch (Exception e)
		{
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Totals are read from table positions 2 (outgoing value), 5 (incoming value) and 4 (tax sum),
	 * over as many rows as the cursor reports. The price difference is incoming minus outgoing
	 * minus tax. For example, 100, 150 and 20 give 30. Each cell is converted through its text to
	 * a double and then by BDConverter.getIznos.
	 */
	private void popuniPodatke()
	{
		BigDecimal vredMagacina = new BigDecimal(0.0);
		BigDecimal ukalkPDV = new BigDecimal(0.0);
		BigDecimal vredProdavnica = new BigDecimal(0.0);

		for (int i = 0; i < cursor.size(); i++)
		{
			BigDecimal vredMag = (table.getValueAt(i, 2) != null) ? BDConverter.getIznos(Double.valueOf(table.getValueAt(i, 2).toString()).doubleValue())
				: new BigDecimal(0.0);
			BigDecimal vredProd = (table.getValueAt(i, 5) != null) ? BDConverter.getIznos(Double.valueOf(table.getValueAt(i, 5).toString()).doubleValue())
				: new BigDecimal(0.0);
			BigDecimal vredPDV = (table.getValueAt(i, 4) != null) ? BDConverter.getIznos(Double.valueOf(table.getValueAt(i, 4).toString()).doubleValue())
				: new BigDecimal(0.0);
			vredMagacina = vredMagacina.add(vredMag);
			vredProdavnica = vredProdavnica.add(vredProd);
			ukalkPDV = ukalkPDV.add(vredPDV);
		}
		vrednostIzMagacina.setVal(vredMagacina);
		ukalkulisaniPdv.setVal(ukalkPDV);
		vrednostUProdavnici.setVal(vredProdavnica);
		// The row count goes into the status bar after the "Broj stavki" label.
		brDok.setText(" " + cursor.size());
		razlikaUCeni.setVal(vredProdavnica.subtract(vredMagacina).subtract(ukalkPDV));
	}
	
	
	public static Object getGUIBuilderInstance()
	{
		// Uses the constructor that skips initGUI and has no parent window.
		return new PzDialogInterniNalogPregled(Boolean.FALSE);
	}
	/**
	 * Ovo je konstruktor koji sme da se koristi samo za GUI builder
	 * @param initGUI mora postojati
	 */
	public PzDialogInterniNalogPregled(Boolean initGUI)
	{
	}

	@Override
	protected void thisWindowClosing(WindowEvent evt)
	{
		// Closes the open cursor after the normal closing handling; closing by dispose alone, as
		// the Enter action does, skips this method.
		super.thisWindowClosing(evt);
		if (cursor != null)
			cursor.close();
	}
	
	
	/**
	 * Maps the selected view row to its model row, reads the iddok value there and loads the full
	 * Interniracun by that id with a fresh entity manager, which is closed in every case. Returns
	 * null when no row is selected. getSingleResult throws if no row or more than one row matches.
	 */
	private PzEntity getSelectedEntity(){
		
		int selectedRow=table.getRealSelectedRowIndex();
		if(selectedRow==-1)return null;
		EntityManager em=PzEntityManager.getEm();
		try {
			String idDok=table.getModel().getValueAt(selectedRow, idDokColumnIndex).toString();
			System.out.println(idDok);
			Interniracun intrac=(Interniracun) em.createQuery("select k from Interniracun k where k.idDok="+"'"+idDok+"'").getSingleResult();
		
			return intrac;
		} finally {
			em.close();
		}
	}

	/**
	 * stalna metoda za pozivanje iz drugih dijaloga za izbor internog naloga iz arhive
	 * @param parent parent dijalog koji zavisi od ovog
	 * @return izabrani Interniracun
	 */
	public static Interniracun getInterniRacunIzArhive(PzDialog parent)
	{
		// Returns null without showing anything if the user cancels the unit picker.
		final PzDialogInterniNalogPregled dlg = new PzDialogInterniNalogPregled(parent);
		if (!dlg.shouldBeShown())
			return null;
		
		// Enter on a row stores that row's entity in the static slot and closes the dialog; a
		// dialog closed any other way leaves the slot null, so the method returns null.
		dlg.table.setEnterAction(new AbstractAction()
			{				
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					selected = (Interniracun) dlg.getSelectedEntity();
					dlg.dispose();		
				}
			});

		dlg.restoreSize();
		// Modal, so setVisible blocks until the dialog is disposed, and only then is the slot
		// read.
		dlg.setModal(true);
		dlg.setVisible(true);
		Interniracun res = selected;
		// Cleared so that the next call does not return a stale choice.
		selected = null;
		return res;
	}


}
