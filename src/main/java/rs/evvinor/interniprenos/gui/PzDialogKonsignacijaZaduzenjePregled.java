/*
 * Lets the user browse archived internal documents of type ZADUZENJE_NASE_KONSIGNACIJE for one
 * chosen organizational unit within a date range, sum their incoming values, and open a document
 * image, a printed list or the NZK service for the selected row. shouldBeShown must run first: it
 * fixes the search direction, asks the user for the unit (rj) and prepares the template document
 * (ir) whose column names label the table. The "trazi" action builds a native query, opens a
 * scrollable cursor and wraps it in a new table, after which popuniPodatke fills the total and row
 * count. The other actions read the shared cursor, table and izvestaj state, and the cursor is
 * closed on the next search or when the window closes.
 */
package rs.evvinor.interniprenos.gui;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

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
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

/**
 * A search dialog whose fields are shared across actions: cursor and table hold the last search,
 * rj and ir are set by shouldBeShown, and izvestaj tells showReport which report to build.
 */
public class PzDialogKonsignacijaZaduzenjePregled extends PzDialog {

	private PzPanel pzPanelN;
	private JScrollPane jScrollPane;
	private JLabel jLabel3;
	private PzDoubleField vrednostIzMagacina;
	private JLabel jLabel8;
	private PzPanel pnlSouth;
	private PzPanel mainPanel;
	private PzToolBarIcon icnStampa;
	private PzToolBarIcon icnArhiva;
	private PzToolBarIcon icnUpit;
	private PzDateField krajnjiDatum;
	private PzDateField pocetniDatum;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzScrollableTable table;
	private PzPanel pzPanelC;
	private JToolBar jToolBar;
	private PzTextField brDokumenta;
	private Radnajedinica rj;
	private PzComponentGroup fieldGroup;
	private String izvestaj;
	private PzButton bntTrazi;
	/**
	 * Left open between searches so the table can scroll it; closed before each new search and on
	 * window close.
	 */
	ScrollableCursor cursor = null;
	Interniracun ir = null;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();
	/**
	 * True when rows are matched on the outgoing unit columns, false when matched on the incoming
	 * ones; set from a parameter in shouldBeShown.
	 */
	boolean pretragaPoIzlaznojRJ;

	/**
	 * Auto-generated main method to display this JDialog
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				JFrame frame = new JFrame();
				PzDialogKonsignacijaZaduzenjePregled inst = new PzDialogKonsignacijaZaduzenjePregled(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Both real constructors build the full component tree; table stays null until the first
	 * search.
	 */
	public PzDialogKonsignacijaZaduzenjePregled(JFrame frame) {
		super(frame);
		initGUI();
	}

	/**
	 * Konstruktor sa roditeljskim dijalogom
	 * 
	 * @param parent
	 */
	public PzDialogKonsignacijaZaduzenjePregled(PzDialog parent) {
		super(parent);
		initGUI();
	}

	private void initGUI() {
		try {
			setTitle("PREGLED URAĐENIH ZADUZENJA NASE KONSIGNACIJE");
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				mainPanel.setGradient(Color.WHITE, Color.GRAY, PzPanel.GRADIENT_WEST_EAST);
				GridBagLayout mainPanelLayout = new GridBagLayout();
				mainPanelLayout.columnWidths = new int[] { 7, 7 };
				// Grid rows hold, in order, the toolbar, the filter panel, the result table and
				// the sum panel; only the table row has weight, so it takes any extra height.
				mainPanelLayout.rowHeights = new int[] { 7, 7, 524, 7 };
				mainPanelLayout.columnWeights = new double[] { 0.0, 0.1 };
				mainPanelLayout.rowWeights = new double[] { 0.0, 0.0, 0.1, 0.0 };
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(mainPanelLayout);
				{
					pzPanelN = new PzPanel();
					mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					GridBagLayout pzPanelNLayout = new GridBagLayout();
					pzPanelNLayout.rowWeights = new double[] { 14.0, 0.0, 14.0 };
					pzPanelNLayout.rowHeights = new int[] { 7, 23, 7 };
					pzPanelNLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
					// Columns form label, field, spacer triples for document, start date and end
					// date, with the search button at column 9 and a trailing column that absorbs
					// width.
					pzPanelNLayout.columnWidths = new int[] { 78, 120, 20, 79, 120, 20, 77, 120, 20, 119, 20 };
					pzPanelN.setLayout(pzPanelNLayout);
					pzPanelN.setBounds(0, 777, 1008, 22);
					pzPanelN.setOpaque(false);
					{
						jLabel1 = new JLabel();
						pzPanelN.add(jLabel1, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						jLabel1.setText("Početni datum:");
					}
					{
						jLabel2 = new JLabel();
						pzPanelN.add(jLabel2, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						jLabel2.setText("Krajnji datum:");
					}
					{
						jLabel8 = new JLabel();
						pzPanelN.add(jLabel8, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						jLabel8.setText("Dokument:");
					}
					{
						fieldGroup = new PzComponentGroup();
						brDokumenta = new PzTextField();
						fieldGroup.add(brDokumenta);
						pzPanelN.add(brDokumenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						// The document filter is used as a prefix pattern, so at most 15
						// characters can be typed.
						brDokumenta.setMaxLength(15);
						brDokumenta.setPreferredSize(new java.awt.Dimension(47, 21));
					}
					{
						pocetniDatum = new PzDateField();
						fieldGroup.add(pocetniDatum);
						pzPanelN.add(pocetniDatum, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						// The date range starts on the first day of the current year and ends
						// today, so a search with no edits covers the year to date.
						pocetniDatum.setVal(PzDateUtility.getFirstDayOfCurrentYear());
					}
					{
						krajnjiDatum = new PzDateField();
						fieldGroup.add(krajnjiDatum);
						pzPanelN.add(krajnjiDatum, new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						krajnjiDatum.setDefaultDate(new Date(new java.util.Date().getTime()));
					}
					{
						bntTrazi = new PzButton();
						// The button spans rows 0 and 1 so it lines up with the filter row despite
						// the top inset.
						pzPanelN.add(bntTrazi, new GridBagConstraints(9, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
						bntTrazi.setText("Traži");
						bntTrazi.setBounds(90, 6, 126, 33);
						bntTrazi.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/find.png")));
						bntTrazi.addActionListener(this);
						bntTrazi.setActionCommand("trazi");
					}
				}
				{
					jToolBar = new JToolBar();
					mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					FlowLayout toolbarLayout = new FlowLayout();
					jToolBar.setLayout(toolbarLayout);
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					jToolBar.setOpaque(false);
					{
						icnArhiva = new PzToolBarIcon();
						jToolBar.add(icnArhiva);
						icnArhiva.setText("Slika iz|arhive (F2)");
						icnArhiva.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/presentation_chart.png")));
						icnArhiva.setActionCommand("slika");
						icnArhiva.addActionListener(this);
						icnArhiva.setShortcut("F2");
					}
					{
						icnUpit = new PzToolBarIcon();
						jToolBar.add(icnUpit);
						icnUpit.setText("Upit u NZK|(F5)");
						icnUpit.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/nzk.png")));
						icnUpit.setActionCommand("nzk");
						icnUpit.setShortcut("F5");
						icnUpit.addActionListener(this);
					}
					{
						icnStampa = new PzToolBarIcon();
						jToolBar.add(icnStampa);
						icnStampa.setText("Priprema za|štampu (Alt+S)");
						icnStampa.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/printer_view.png")));
						icnStampa.setActionCommand("stampa");
						icnStampa.addActionListener(this);
						icnStampa.setShortcut("alt+s");
					}
				}
				{
					pzPanelC = new PzPanel();
					GridBagLayout pzPanelCLayout = new GridBagLayout();
					mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pzPanelC.setLayout(pzPanelCLayout);
					pzPanelCLayout.rowWeights = new double[] { 0.1 };
					pzPanelCLayout.rowHeights = new int[] { 7 };
					pzPanelCLayout.columnWeights = new double[] { 0.1 };
					pzPanelCLayout.columnWidths = new int[] { 7 };
					pzPanelC.setOpaque(false);
					{
						jScrollPane = new JScrollPane();
						pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
						// table is still null here, so the scroll pane starts empty until a search
						// sets a real table.
						jScrollPane.setViewportView(table);
					}
				}
				{
					pnlSouth = new PzPanel();
					GridBagLayout pnlSouthLayout = new GridBagLayout();
					mainPanel.add(pnlSouth, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlSouth.setLayout(pnlSouthLayout);
					pnlSouth.setOpaque(false);
					pnlSouthLayout.rowWeights = new double[] { 0.0, 0.0, 0.1 };
					pnlSouthLayout.rowHeights = new int[] { 7, 25, 7 };
					pnlSouthLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.1 };
					pnlSouthLayout.columnWidths = new int[] { 72, 150, 7, 7 };
					{
						jLabel3 = new JLabel();
						pnlSouth.add(jLabel3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						jLabel3.setText("Vrednost");
						jLabel3.setName("jLabel3");
					}
					{
						vrednostIzMagacina = new PzDoubleField();
						pnlSouth.add(vrednostIzMagacina, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						vrednostIzMagacina.setFocusable(false);
					}
				}
			}
			statusBar = new PzStatusBar();
			this.getContentPane().add(statusBar, BorderLayout.SOUTH);
			statusBar.add(jlStatusBar);
			jlStatusBar.setText("  Broj stavki ");

			statusBar.add(brDok);
			brDok.setFocusable(false);
			brDok.setOpaque(false);

			pack();
			// pack sizes the dialog to its contents first; the minimum size then keeps the 524
			// pixel table area from being squeezed.
			setMinimumSize(new java.awt.Dimension(1024, 786));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prihvatanje dogadjaja
	 */
	@SuppressWarnings("deprecation")
	public void actionPerformed(ActionEvent e) {
		// Actions are dispatched by action command; each branch returns so only one action runs
		// per event.
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();

		if (actionCommand.equals("trazi")) {
			// Closes the previous search's cursor before its fields are replaced.
			if (cursor != null) {
				cursor.close();
			}
			EntityManager em = PzEntityManager.getEm();
			Query q = null;
			// Selected columns by position: 0 oznDokumenta, 1 datum, 2 vredNaUlazu, 3
			// vredNaIzlazu, 4 their difference, 5 vredNaUlazu again, 6 idDok, 7 rjUlaz, 8 rjIzlaz,
			// 9 usernamekraj; popuniPodatke and getSelectedEntity depend on positions 2 and 6, and
			// the names from ir.getDokColumnNames label them in this order.
			String query = "SELECT k.oznDokumenta, k.datum, k.vredNaUlazu, k.vredNaIzlazu, k.vredNaUlazu-k.vredNaIzlazu, k.vredNaUlazu, k.idDok, k.rjUlaz, k.rjIzlaz, k.usernamekraj " + "FROM Interniracun k where k.datum>=':datumOD' AND k.datum<=':datumDO' AND k.arhiviran=:arh AND k.tip=':tipdok'";
			// The placeholders sit inside quotes in the query text, so each replacement becomes a
			// SQL literal; only archived rows (arh = 1) of this document type are matched.
			query = query.replace(":arh", "1").replace(":tipdok", "ZADUZENJE_NASE_KONSIGNACIJE").replace(":datumOD", pocetniDatum.getVal().toString()).replace(":datumDO", krajnjiDatum.getVal().toString());

			// The unit filter uses the same rj code and branch in both modes and differs only in
			// whether the outgoing or incoming columns are compared.
			if (pretragaPoIzlaznojRJ) {
				query += " AND k.izlaznaRj=':oznRJ' AND k.izlazniOgranak=':oznOgranak'";
				query = query.replace(":oznRJ", rj.getId().getOznRj()).replace(":oznOgranak", rj.getId().getOznOgranak());
			} else {
				query += " AND k.ulaznaRj=':oznRJ' AND k.ulazniOgranak=':oznOgranak'";
				query = query.replace(":oznRJ", rj.getId().getOznRj()).replace(":oznOgranak", rj.getId().getOznOgranak());
			}
			// An empty document field means no document filter.
			boolean filterPoDokumentu = !brDokumenta.getVal().equals("");
			if (filterPoDokumentu)
			{
				// korisnicki unos se vezuje kao parametar
				query += " AND k.oznDokumenta like ?1";
			}

			query += " ORDER BY k.oznDokumenta ASC";

			q = em.createNativeQuery(query);
			if (filterPoDokumentu) {
				// The typed value becomes a prefix match, for example "Z12" binds as "Z12%".
				q.setParameter(1, brDokumenta.getVal() + "%");
			}

			q.setHint("eclipselink.cursor.scrollable", "True");
			// With the EclipseLink scrollable-cursor hint, getSingleResult returns the cursor
			// itself rather than a row.
			cursor = (ScrollableCursor) q.getSingleResult();

			// Uses ir, so a search before shouldBeShown has prepared ir cannot build the table.
			table = new PzScrollableTable(cursor, ir.getDokColumnNames());
			jScrollPane.setViewportView(table);

			em.close();
			table.getTableHeader().setFocusable(false);

			// The sum field and row count follow every search; selection and column hiding run
			// only when the search returned rows.
			popuniPodatke();
			// Selecting row 0 needs at least one row; the id and unit columns are hidden from view
			// only, so they remain readable from the model.
			if (cursor.size() > 0) {
				table.setRowSelectionInterval(0, 0);
				table.requestFocusInWindow();
				table.hideColumnByName("idDok");
				table.hideColumnByName("rjUlaz");
				table.hideColumnByName("rjIzlaz");
			}

			return;
		}
		if (actionCommand.equals("slika")) {
			// Without a table or a selected row there is no document to show.
			if (table == null || table.getSelectedRow() == -1)
				return;
			izvestaj = "slika";

			showReport();
			return;
		}
		if (actionCommand.equals("nzk")) {
			try {
				PzGenericService gs = PzApplication.getApplication().getGenericServiceRegistry().getService("NZK_SERVICE");
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				// The service gets the selected document, loaded fresh from the database, and this
				// dialog as its parent; any failure goes to the shared exception handler.
				params.put("NZK_DOKUMENT", getSelectedEntity());
				params.put("NZK_PARENT_DIALOG", this);
				gs.run(params);		
			} catch (Exception ex) {
				PzMysqlExceptionHandler.handle(this, ex);
			}
			return;
		}

		if (actionCommand.equals("stampa")) {
			// Printing needs a search that returned at least one row.
			if ((cursor == null) || (cursor.size() == 0))
				return;
			izvestaj = "stampa";
			showReport();
			return;
		}
	}

	public boolean shouldBeShown() {
		mainPanel.setPaintGradient(true);
		// When the parameter is absent the default "izlazna" applies, so search by outgoing unit
		// is the default; any other value switches to incoming-unit search.
		pretragaPoIzlaznojRJ = PzParameter.getParameterValue("ZADUZENJE_KONS_IZ_ARHIVE", "izlazna").equals("izlazna");

		boolean result = false;
		if (pretragaPoIzlaznojRJ) {
			// Each direction offers the unit picker a different list of unit type codes.
			rj = PzDialogRJ.getRJ(this, new String[] { "V", "VR", "VS", "G" });
		} else {
			rj = PzDialogRJ.getRJ(this, new String[] { "K", "N" });
		}
		// Cancelling the unit picker leaves rj null and returns false, so the dialog should not be
		// shown; on success the title names the chosen unit.
		if (rj != null) {
			result = true;
			setTitle("PREGLED URAĐENIH ZADUŽENJA NAŠE KONSIGNACIJE IZ  " + rj.getId().getOznRj() + "(" + rj.getgTip() + ") " + rj.getNaziv());
		}
		else return false;
		try {
			// A template document carrying only the type; it supplies the column names for the
			// result table.
			ir = new Interniracun();
			ir.setTip("ZADUZENJE_NASE_KONSIGNACIJE");
		} catch (Exception ex) {
			PzMysqlExceptionHandler.handle(this, ex);
		}		
		return result;
	}

	public void showReport() {
		try {
			// izvestaj is set by the calling action just before this call, "slika" for the
			// selected document's image and "stampa" for the list report.
			if (izvestaj.equalsIgnoreCase("slika")) {
				Interniracun zaduzenje = (Interniracun) getSelectedEntity();
				if (zaduzenje == null)
					return;
				PzReportManager.createAndShowReport(this, zaduzenje);
			} else if (izvestaj.equalsIgnoreCase("stampa")) {
				// The report data source combines the current table rows with the chosen unit and
				// the company record, in that order.
				Vector<PzEntity> data = new Vector<PzEntity>();
				data.addElement(rj);
				data.addElement(PzFirma.getFirma());
				PzTableDataSource ds = new PzTableDataSource(table, data);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("datumOd", pocetniDatum.getVal());
				params.put("datumDo", krajnjiDatum.getVal());
				params.put("datum", new Date(new java.util.Date().getTime()));
				params.put("title", "Pregled urađenih zaduženja naše konsignacije");
				// The chosen unit code is passed as rjIzlaz in both search directions.
				params.put("rjIzlaz", rj.getId().getOznRj());
				PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/kons.nasaroba.zaduzenje.stampa.jasper", params, "Pregled urađenih zaduženja naše konsignacije");
			}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Sums column 2 (vredNaUlazu) over all cursor rows into the value field and shows the row
	 * count, for example rows 100.50 and null give 100.50 + 0 = 100.50 with count 2.
	 */
	private void popuniPodatke() {
		int i;
		BigDecimal vredMag, vredUlaza = new BigDecimal(0);

		for (i = 0; i < cursor.size(); i++) {
			// A null value counts as zero; other values go through their string form to a Double
			// before BDConverter.getIznos.
			vredMag = table.getValueAt(i, 2)!=null?BDConverter.getIznos(Double.valueOf(table.getValueAt(i, 2).toString())):new BigDecimal(0.00);
			vredUlaza = vredUlaza.add(vredMag);
		}

		vrednostIzMagacina.setVal(vredUlaza);
		brDok.setText(" " + cursor.size());
	}

	/**
	 * GUI mode
	 */
	public static Object getGUIBuilderInstance() {
		// Builder-only instance: the Boolean constructor skips initGUI, so no components exist.
		return new PzDialogKonsignacijaZaduzenjePregled(Boolean.FALSE);
	}

	/**
	 * GUI mode, ovde se nista ne radi
	 */
	public PzDialogKonsignacijaZaduzenjePregled(Boolean initGUI) {
	}

	/**
	 * Closes the open cursor after the base class handles the window closing.
	 */
	protected void thisWindowClosing(WindowEvent evt) {
		super.thisWindowClosing(evt);
		if (cursor != null) {
			cursor.close();
		}
	}

	private PzEntity getSelectedEntity() {
		// The real index maps the view selection to the model row, so sorting or hidden columns do
		// not change which document is read.
		int selectedRow = table.getRealSelectedRowIndex();
		if (selectedRow == -1)
			return null;
		EntityManager em = PzEntityManager.getEm();
		// Model column 6 is idDok, which stays available in the model even though it is hidden
		// from view.
		String ozn = table.getModel().getValueAt(selectedRow, 6).toString();
		System.out.println(ozn);
		// getSingleResult throws if no document or more than one matches the id, which callers
		// receive as an exception.
		Interniracun intrac = (Interniracun) em.createQuery("select k from Interniracun k where k.idDok='" + ozn + "'").getSingleResult();
		em.close();
		return intrac;
	}
}
