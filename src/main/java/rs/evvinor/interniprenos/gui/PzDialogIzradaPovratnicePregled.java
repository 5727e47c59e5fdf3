/*
 * Shows archived internal documents of type POVRATNICA for one chosen work unit within a date
 * range, lists them in a table fed by an EclipseLink scrollable cursor, and totals three amount
 * columns into read-only footer fields. shouldBeShown must run before any search: it picks the
 * unit, decides whether to filter on the outgoing or the incoming unit, and creates the template
 * entity whose column names the table uses. The "trazi" action builds a native query, reads the
 * cursor into the table, records the model index of the id column, then recomputes the totals.
 * Pressing Enter on a row, when opened through getInterniRacunIzArhive, loads the full entity,
 * hands it over through a static field and closes the modal dialog. The cursor of the last search
 * stays open until a new search replaces it or the window closes.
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

public class PzDialogIzradaPovratnicePregled extends PzDialog {

	/**
	 * Hand-over slot between the Enter action and getInterniRacunIzArhive; it is static, so all
	 * instances share it, and it is cleared right after it is read.
	 */
	protected static Interniracun selected;

	private PzPanel pzPanelN;
	private JScrollPane jScrollPane;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private PzDoubleField vrednostIzMagacina;
	private JLabel jLabel6;
	private JLabel jLabel8;
	private PzPanel pnlSouth;
	private PzPanel mainPanel;
	private PzToolBarIcon icnStampa;
	private PzToolBarIcon icnArhiva;
	private PzToolBarIcon icnUpit;
	private PzDateField krajnjiDatum;
	private PzDateField pocetniDatum;
	private PzDoubleField vrednostUProdavnici;
	private PzDoubleField ukalkulisaniPdv;
	private PzDoubleField razlikaUCeni;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzScrollableTable table;
	private PzPanel pzPanelC;
	private JToolBar jToolBar;
	private PzTextField brDokumenta;
	/**
	 * Work unit chosen in shouldBeShown; it stays null until then, and searching and printing
	 * dereference it.
	 */
	private Radnajedinica rj;
	private PzComponentGroup fieldGroup;
	/**
	 * Either "slika" or "stampa", set just before showReport is called, which branches on it.
	 */
	private String izvestaj;
	private PzButton bntTrazi;
	/**
	 * Open result of the last search; the table and popuniPodatke read rows and the row count from
	 * it, and it is closed before the next search and when the window closes.
	 */
	ScrollableCursor cursor = null;
	/**
	 * Template entity of type POVRATNICA created in shouldBeShown; here it is only used for
	 * getDokColumnNames when filling the table.
	 */
	Interniracun ir = null;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();

	/**
	 * True when the search filters on the outgoing unit columns (izlaznaRj, izlazniOgranak), false
	 * for the incoming ones; set from a parameter in shouldBeShown.
	 */
	boolean pretragaPoIzlaznojRJ;

	/**
	 * Model index of the iddok column, -1 until the first search; getSelectedEntity reads by model
	 * index, so hiding the column in the view does not shift it.
	 */
	private int idDokColumnIndex = -1;

	public PzDialogIzradaPovratnicePregled(JFrame frame) {
		super(frame);
		initGUI();
	}

	public PzDialogIzradaPovratnicePregled(PzDialog dialog) {
		super(dialog);
		initGUI();
	}

	/**
	 * Builds the fixed layout; any exception while building is passed to the shared exception
	 * handler rather than propagated.
	 */
	private void initGUI() {
		try {
			setTitle("PREGLED URAĐENIH INTERNIH NALOGA");
			{
				BorderLayout thisLayout = new BorderLayout();
				getContentPane().setLayout(thisLayout);
				mainPanel = new PzPanel();
				GridBagLayout mainPanelLayout = new GridBagLayout();
				mainPanelLayout.columnWidths = new int[] {7, 7 };
				// Toolbar sits in row 0, the filter panel in row 1, the table in row 2 and the
				// totals in row 3; only row 2 has weight, so it takes extra height when the dialog
				// grows.
				mainPanelLayout.rowHeights = new int[] {7, 7, 270, 7 };
				mainPanelLayout.columnWeights = new double[] {0.0, 0.1 };
				mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.1, 0.0 };
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(mainPanelLayout);
				{
					pzPanelN = new PzPanel();
					mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					GridBagLayout pzPanelNLayout = new GridBagLayout();
					pzPanelNLayout.rowWeights = new double[] {0.0, 0.0, 0.0 };
					pzPanelNLayout.rowHeights = new int[] {14, 25, 7 };
					pzPanelNLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
					pzPanelNLayout.columnWidths = new int[] {81, 99, 25, 80, 120, 25, 80, 120, 24, 96, 70, 97 };
					pzPanelN.setLayout(pzPanelNLayout);
					pzPanelN.setOpaque(false);
					{
						jLabel1 = new JLabel();
						pzPanelN.add(jLabel1, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						jLabel1.setText("Početni datum:");
					}
					{
						jLabel2 = new JLabel();
						pzPanelN.add(jLabel2, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
						jLabel2.setText("Krajnji datum:");
					}
					{
						jLabel8 = new JLabel();
						pzPanelN.add(jLabel8, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 5), 0, 0));
						jLabel8.setText("Dokument:");
					}
					{
						fieldGroup = new PzComponentGroup();
						brDokumenta = new PzTextField();
						fieldGroup.add(brDokumenta);
						pzPanelN.add(brDokumenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						brDokumenta.setMaxLength(15);
					}
					{
						pocetniDatum = new PzDateField();
						fieldGroup.add(pocetniDatum);
						pzPanelN.add(pocetniDatum, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						// Default range runs from the first day of the current year to today.
						pocetniDatum.setVal(PzDateUtility.getFirstDayOfCurrentYear());
					}
					{
						krajnjiDatum = new PzDateField();
						fieldGroup.add(krajnjiDatum);
						pzPanelN.add(krajnjiDatum, new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						krajnjiDatum.setDefaultDate(new java.sql.Date(new java.util.Date().getTime()));
					}
					{
						bntTrazi = new PzButton();
						// The button spans rows 0 and 1 of the filter grid, so it stands taller
						// than the fields beside it.
						pzPanelN.add(bntTrazi, new GridBagConstraints(9, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
						bntTrazi.setText("Traži");
						bntTrazi.setBounds(90, 6, 126, 33);
						bntTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/find.png")));
						// Every button and toolbar icon registers the dialog itself as listener;
						// actionPerformed tells them apart by the action command strings set here.
						bntTrazi.addActionListener(this);
						bntTrazi.setActionCommand("trazi");
					}
				}
				{
					jToolBar = new JToolBar();
					mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					FlowLayout jToolBarLayout = new FlowLayout();
					jToolBar.setLayout(jToolBarLayout);
					jToolBarLayout.setAlignment(FlowLayout.LEFT);
					jToolBarLayout.setHgap(10);
					jToolBar.setOpaque(false);
					{
						icnArhiva = new PzToolBarIcon();
						jToolBar.add(icnArhiva);
						icnArhiva.setText("Slika iz|arhive (F2)");
						icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/presentation_chart.png")));
						icnArhiva.setActionCommand("slika");
						icnArhiva.addActionListener(this);
						icnArhiva.setShortcut("F2");
					}
					{
						icnUpit = new PzToolBarIcon();
						jToolBar.add(icnUpit);
						icnUpit.setText("Upit u NZK|(F5)");
						icnUpit.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/nzk.png")));
						icnUpit.setActionCommand("nzk");
						icnUpit.setShortcut("F5");
						icnUpit.addActionListener(this);
					}
					{
						icnStampa = new PzToolBarIcon();
						jToolBar.add(icnStampa);
						icnStampa.setText("Priprema za|štampu (Alt+S)");
						icnStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/printer_view.png")));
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
					pzPanelC.setOpaque(false);
					pzPanelCLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1 };
					pzPanelCLayout.rowHeights = new int[] {7, 7, 7, 7 };
					pzPanelCLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1 };
					pzPanelCLayout.columnWidths = new int[] {7, 7, 7, 7 };
					{
						jScrollPane = new JScrollPane();
						pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
						{
							table = new PzScrollableTable();
							jScrollPane.setViewportView(table);
						}
					}
				}
				{
					pnlSouth = new PzPanel();
					pnlSouth.setOpaque(false);
					GridBagLayout pnlSouthLayout = new GridBagLayout();
					mainPanel.add(pnlSouth, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlSouthLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1 };
					pnlSouthLayout.rowHeights = new int[] {9, 25, 25, 20 };
					pnlSouthLayout.columnWeights = new double[] {0.0, 0.0, 0.1, 0.0, 2.0 };
					pnlSouthLayout.columnWidths = new int[] {122, 135, 20, 135, 7 };
					pnlSouth.setLayout(pnlSouthLayout);
					pnlSouth.setOpaque(false);
					{
						jLabel3 = new JLabel();
						pnlSouth.add(jLabel3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
						jLabel3.setText("Vrednost iz magacina");
					}
					{
						jLabel4 = new JLabel();
						pnlSouth.add(jLabel4, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
						jLabel4.setText("Razlika u ceni");
					}
					{
						jLabel5 = new JLabel();
						pnlSouth.add(jLabel5, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
						jLabel5.setText("Ukalkulisani PDV");
					}
					{
						jLabel6 = new JLabel();
						pnlSouth.add(jLabel6, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
						jLabel6.setText("Vrednost u prodavnici");
					}
					{
						vrednostIzMagacina = new PzDoubleField();
						pnlSouth.add(vrednostIzMagacina, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
						vrednostIzMagacina.setFocusable(false);
					}
					{
						razlikaUCeni = new PzDoubleField();
						pnlSouth.add(razlikaUCeni, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
						razlikaUCeni.setFocusable(false);
					}
					{
						ukalkulisaniPdv = new PzDoubleField();
						pnlSouth.add(ukalkulisaniPdv, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
						ukalkulisaniPdv.setFocusable(false);
					}
					{
						vrednostUProdavnici = new PzDoubleField();
						pnlSouth.add(vrednostUProdavnici, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
						vrednostUProdavnici.setFocusable(false);
					}
				}
				{
					statusBar = new PzStatusBar();
					getContentPane().add(statusBar, BorderLayout.SOUTH);
					statusBar.add(jlStatusBar);

					jlStatusBar.setText("  Broj stavki ");
					statusBar.add(brDok);
					brDok.setFocusable(false);
					brDok.setOpaque(false);

				}
			}

			setMinimumSize(new Dimension(1000, 700));
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches on the action command: "trazi" searches, "slika" and "stampa" open reports,
		// "nzk" runs a registered service.
		String actionCommand = ((PzButton) e.getSource()).getActionCommand();
		if (actionCommand.equals("trazi")) {
			// The previous cursor is closed before its reference is overwritten by the new search.
			if (cursor != null) {
				cursor.close();
			}
			EntityManager em = PzEntityManager.getEm();
			Query q = null;

			// Column order matters: popuniPodatke reads model columns 2 (vredNaIzlazu), 4 (summed
			// PDV of type UK) and 5 (vredNaUlazu). Column 3 is vredNaIzlazu minus that PDV minus
			// vredNaUlazu, e.g. 120 - 20 - 80 = 20; when no matching tax rows exist the SQL SUM is
			// NULL, so column 3 and column 4 are NULL for that row.
			String query = "SELECT k.oznDokumenta, k.datum, k.vredNaIzlazu, k.vredNaIzlazu-(SELECT SUM(taksa.iznos) FROM TaksaInterniRacun taksa WHERE k.idDok = taksa.idDok and taksa.vrsta='PDV' "
					+ "and taksa.tip='UK')-k.vredNaUlazu, (SELECT SUM(taksa.iznos) FROM TaksaInterniRacun taksa WHERE k.idDok = taksa.idDok and taksa.vrsta='PDV' and taksa.tip='UK'),"
					+ " k.vredNaUlazu, k.idDok, k.rjUlaz, k.rjIzlaz, k.usernamekraj FROM Interniracun k where"
					+ " k.datum>=':datumOD' AND k.datum<=':datumDO' AND k.arhiviran=:arh AND k.tip=':tipdok'";

			// Placeholders are replaced as text, and the quotes around them stay in the query;
			// only archived rows (arhiviran 1) of type POVRATNICA are selected, with dates written
			// through the toString of the field values.
			query = query.replace(":arh", "1").replace(":tipdok", "POVRATNICA").replace(":datumOD", pocetniDatum.getVal().toString()).replace(":datumDO", krajnjiDatum.getVal().toString());

			// The unit filter uses either the outgoing or the incoming unit columns, depending on
			// the parameter read in shouldBeShown.
			if (pretragaPoIzlaznojRJ)
				query += " AND k.izlaznaRj=':oznRJ' AND k.izlazniOgranak=':oznOgranak'".replace(":oznRJ", rj.getId().getOznRj()).replace(":oznOgranak", rj.getId().getOznOgranak());
			else
				query += " AND k.ulaznaRj=':oznRJ' AND k.ulazniOgranak=':oznOgranak'".replace(":oznRJ", rj.getId().getOznRj()).replace(":oznOgranak", rj.getId().getOznOgranak());

			// An empty document field adds no filter; otherwise the bound value gets a trailing %
			// so it matches by prefix.
			if (!brDokumenta.getVal().equals("")) {
				query += " AND k.oznDokumenta like ?1";
			}
			query += " ORDER BY k.oznDokumenta ASC";

			q = em.createNativeQuery(query);
			// the document number is user input, so it is bound as a parameter
			if (!brDokumenta.getVal().equals(""))
				q.setParameter(1, brDokumenta.getVal() + "%");
			// With this hint getSingleResult returns a ScrollableCursor over all rows instead of
			// one row.
			q.setHint("eclipselink.cursor.scrollable", "True");
			cursor = (ScrollableCursor) q.getSingleResult();

			// The table is created in initGUI, so a search normally refills the existing table
			// from the new cursor.
			if (table == null) {
				table = new PzScrollableTable(cursor, ir.getDokColumnNames());
				jScrollPane.setViewportView(table);
			} else
				table.read(cursor, ir.getDokColumnNames());

			// Looked up after reading, so the index matches the model of the current result.
			idDokColumnIndex = ((PzScrollableTableModel) table.getModel()).getColumnIndexByName("iddok");

			em.close();

			// The first row is selected and the id and unit columns are hidden only when the
			// search found rows.
			if (cursor.size() > 0) {
				table.setRowSelectionInterval(0, 0);
				table.requestFocusInWindow();
				table.hideColumnByName("iddok");
				table.hideColumnByName("rjUlaz");
				table.hideColumnByName("rjIzlaz");
			}

			// Totals are recomputed on every search; with no rows all three sums and the
			// difference become zero.
			popuniPodatke();
		} else if (actionCommand.equals("slika")) {
			// The archive image needs a selected row; without one the action does nothing.
			if (table.getSelectedRow() == -1)
				return;
			izvestaj = "slika";
			showReport();
		} else if (actionCommand.equals("nzk")) {
			try {
				// Runs the service registered as NZK_SERVICE with the selected entity (null when
				// no row is selected) and this dialog as parent.
				PzGenericService gs = PzApplication.getApplication().getGenericServiceRegistry().getService("NZK_SERVICE");

				HashMap<Object, Object> params = new HashMap<>();
				params.put("NZK_DOKUMENT", getSelectedEntity());
				params.put("NZK_PARENT_DIALOG", this);
				gs.run(params);
			} catch (Exception e1) {
				PzMysqlExceptionHandler.handle(this, e1);
			}
		} else if (actionCommand.equals("stampa")) {
			// Printing needs a search with at least one row.
			if (cursor == null || cursor.size() == 0)
				return;
			izvestaj = "stampa";
			showReport();
		}
	}

	/**
	 * Returns false when no work unit is picked; in that case rj and ir stay null and the dialog
	 * is not meant to be shown.
	 */
	public boolean shouldBeShown() {
		mainPanel.setPaintGradient(true);

		// Parametar POVRATNICA_IZ_ARHIVE odredjuje po kojoj RJ se vrši pretraga: 'ulazna' ili 'izlazna'
		pretragaPoIzlaznojRJ = PzParameter.getParameterValue("POVRATNICA_IZ_ARHIVE", "ulazna").equals("izlazna");

		boolean result = false;

		// The list of unit type codes offered in the picker depends on which side the search
		// filters on.
		if (pretragaPoIzlaznojRJ)
			rj = PzDialogRJ.getRJ(this, new String[] {"EL", "EV", "ET", "ELK", "EP", "EW", "ELR" });
		else
			rj = PzDialogRJ.getRJ(this, new String[] {"V", "VR", "VS", "T", "G" });

		if (rj != null) {
			result = true;
			setTitle("PREGLED URAĐENIH POVRATNICA MALOPRODAJE U RJ  " + rj.getId().getOznRj() + "(" + rj.getgTip() + ") " + rj.getNaziv());
			try {
				ir = new Interniracun();
				ir.setTip("POVRATNICA");
			} catch (Exception e) {
				PzMysqlExceptionHandler.handle(this, e);
			}
		}
		return result;
	}

	/**
	 * Branches on izvestaj, ignoring case; any exception is sent to the shared handler.
	 */
	public void showReport() {
		try {
			if (izvestaj.equalsIgnoreCase("slika")) {
				// The selected row is reloaded as a full entity; with no selection nothing is
				// shown.
				Interniracun povratnica = (Interniracun) getSelectedEntity();
				if (povratnica == null)
					return;
				PzReportManager.createAndShowReport(this, povratnica);
			} else if (izvestaj.equalsIgnoreCase("stampa")) {
				// Print data combines the current table rows with the work unit and the firm
				// entity.
				Vector<PzEntity> data = new Vector<PzEntity>();
				data.addElement(rj);
				data.addElement(PzFirma.getFirma());

				PzTableDataSource ds = new PzTableDataSource(table, data);

				Map<String, Object> params = new HashMap<>();

				params.put("datumOd", pocetniDatum.getVal());
				params.put("datumDo", krajnjiDatum.getVal());
				params.put("datum", new Date(new java.util.Date().getTime()));
				params.put("title", "Pregled urađenih povratnica");
				// The unit code is passed as rjIzlaz whichever side the search filtered on.
				params.put("rjIzlaz", rj.getId().getOznRj());

				PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/povratnica.stampa.jasper", params, "Pregled urađenih povratnica");
			}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Adds up each row of the last result: null cells count as zero, other values go through
	 * toString, Double and BDConverter.getIznos. For rows (izlaz 120, PDV 20, ulaz 80) and (60,
	 * 10, 45) the store value is 180, warehouse 125, PDV 30.
	 */
	private void popuniPodatke() {
		BigDecimal vredMagacina = new BigDecimal(0.00);
		BigDecimal ukalkPDV = new BigDecimal(0.00);
		BigDecimal vredProdavnica = new BigDecimal(0.00);
		// Loops over the cursor's row count, which equals the number of rows read into the table
		// by the last search.
		for (int i = 0; i < cursor.size(); i++) {
			BigDecimal vredMag;
			BigDecimal vredProd;
			BigDecimal vredPDV;
			if (table.getModel().getValueAt(i, 5) == null)
				vredMag = new BigDecimal(0.00);
			else
				vredMag = BDConverter.getIznos(Double.valueOf(table.getValueAt(i, 5).toString()));
			if (table.getModel().getValueAt(i, 2) == null)
				vredProd = new BigDecimal(0.00);
			else
				vredProd = BDConverter.getIznos(Double.valueOf(table.getValueAt(i, 2).toString()));
			if (table.getModel().getValueAt(i, 4) == null)
				vredPDV = new BigDecimal(0.00);
			else
				vredPDV = BDConverter.getIznos(Double.valueOf(table.getValueAt(i, 4).toString()));

			vredMagacina = vredMagacina.add(vredMag);
			vredProdavnica = vredProdavnica.add(vredProd);
			ukalkPDV = ukalkPDV.add(vredPDV);
		}
		vrednostIzMagacina.setVal(vredMagacina);
		ukalkulisaniPdv.setVal(ukalkPDV);
		vrednostUProdavnici.setVal(vredProdavnica);
		// The status bar shows the row count of the last search.
		brDok.setText(" " + cursor.size());
		// Price difference is store value minus warehouse value minus PDV; with the sums above,
		// 180 - 125 - 30 = 25.
		razlikaUCeni.setVal(vredProdavnica.subtract(vredMagacina).subtract(ukalkPDV));
	}

	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		super.thisWindowClosing(evt);
		if (cursor != null)
			cursor.close();
	}

	/**
	 * Maps the selected view row to its model row, reads the iddok value there and loads the
	 * matching Interniracun with a JPQL query; returns null when no row is selected. A search must
	 * have run first so idDokColumnIndex is set, and getSingleResult throws if no single row
	 * matches.
	 */
	private PzEntity getSelectedEntity() {
		int selectedRow = table.getRealSelectedRowIndex();
		if (selectedRow == -1)
			return null;

		EntityManager em = PzEntityManager.getEm();

		String ozn = table.getModel().getValueAt(selectedRow, idDokColumnIndex).toString();
		System.out.println(ozn);

		String queryString = "select k from Interniracun k where k.idDok='" + ozn  + "'";
		Query intracQuery = em.createQuery(queryString);

		Interniracun intrac = (Interniracun)intracQuery.getSingleResult();
		em.close();
		return intrac;
	}

	/**
	 * Opens the dialog over the given parent and blocks until it closes; returns the entity chosen
	 * with Enter, or null when no unit was picked or the dialog closed without Enter.
	 */
	public static Interniracun getInterniRacunIzArhive(PzDialog parent) {
		final PzDialogIzradaPovratnicePregled dlg = new PzDialogIzradaPovratnicePregled(parent);

		if (!dlg.shouldBeShown())
			return null;

		// Enter stores the selected row's entity in the static slot and disposes the dialog, which
		// lets the blocking setVisible call return.
		dlg.table.setEnterAction(new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				selected = (Interniracun) dlg.getSelectedEntity();
				dlg.dispose();
			}
		});

		dlg.restoreSize();

		// Modal, so setVisible below does not return until the dialog is disposed.
		dlg.setModal(true);
		dlg.setVisible(true);

		// The value is read and the slot reset, so a later call does not return an earlier
		// selection.
		Interniracun res = selected;
		selected = null;
		return res;

	}
}
