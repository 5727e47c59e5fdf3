/*
 * Lists archived handover documents (Interniracun rows of type PRIMO_PREDAJNICA) for one
 * organisational unit in a chosen date range and lets the user print the list, view a document,
 * pass it to the NZK service or pick one as a result. shouldBeShown must run first: it asks for
 * the unit in rj and reads whether to match its output or its input side. The "trazi" action
 * builds a native SQL query from those settings and the search fields, and streams rows through an
 * EclipseLink scrollable cursor into the table. The footer total and row count are rebuilt from
 * the table after each search. The cursor stays open until the next search or until the window
 * closes.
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
import rs.evvinor.swing.data.models.PzScrollableTableModel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

public class PzDialogPrimopredajnicaPregled extends PzDialog {

	/**
	 * Handoff slot between the Enter action and getInterniRacunIzArhive; the static method reads
	 * it after the modal dialog closes and then clears it.
	 */
	protected static Interniracun selected;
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
	 * Result cursor of the latest search; it backs the table rows and its size() serves as the row
	 * count elsewhere.
	 */
	ScrollableCursor cursor = null;
	Interniracun ir = null;
	/**
	 * True when matches are on the document's output unit and branch, false for the input side;
	 * set in shouldBeShown from a parameter.
	 */
	boolean pretragaPoIzlaznojRJ;
	
	/**
	 * Model index of the "iddok" column, looked up after each search so getSelectedEntity can read
	 * the document id even when the column is hidden.
	 */
	private int idDokColumnIndex = -1;

	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();

	public static void main(String[] args) {
		// Opens PzDialogInterniNalogPregled in a new frame on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogInterniNalogPregled inst = new PzDialogInterniNalogPregled(frame);
				inst.setVisible(true);
			}
		});
	}

	public PzDialogPrimopredajnicaPregled(JFrame frame) {
		super(frame);
		initGUI();
	}

	public PzDialogPrimopredajnicaPregled(PzDialog dialog) {
		super(dialog);
		initGUI();
	}

	/**
	 * Builds the four grid rows of mainPanel: toolbar (row 0), search fields (row 1), result table
	 * (row 2) and value footer (row 3), with the status bar below them.
	 */
	private void initGUI() {
		try {
			this.setPreferredSize(new Dimension(1024, 786));
			this.setTitle("PREGLED URA\u0110ENIH PRIMOPREDAJNICA");
			BorderLayout thisLayout = new BorderLayout();
			this.getContentPane().setLayout(thisLayout);
			{
				mainPanel = new PzPanel();
				GridBagLayout mainPanelLayout = new GridBagLayout();
				mainPanelLayout.columnWidths = new int[] { 7, 7 };
				mainPanelLayout.rowHeights = new int[] { 7, 49, 530, 30 };
				mainPanelLayout.columnWeights = new double[] { 0.0, 0.1 };
				// Only row 2 has weight, so the table takes all extra vertical space when the
				// dialog is resized.
				mainPanelLayout.rowWeights = new double[] { 0.0, 0.0, 0.1, 0.0 };
				this.getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(mainPanelLayout);
				{
					pzPanelN = new PzPanel();
					mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					GridBagLayout pzPanelNLayout = new GridBagLayout();
					// Column layout of the search strip: document label and field in columns 0–1,
					// start date in 3–4, end date in 6–7, and the search button in column 9
					// spanning both rows.
					pzPanelNLayout.rowWeights = new double[] { 0.0, 0.0, 14.0 };
					pzPanelNLayout.rowHeights = new int[] { 13, 25, 7 };
					pzPanelNLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
							0.1 };
					pzPanelNLayout.columnWidths = new int[] { 91, 99, 20, 80, 110, 20, 80, 110, 16, 84, 124 };
					pzPanelN.setLayout(pzPanelNLayout);
					pzPanelN.setOpaque(false);
					{
						jLabel1 = new JLabel();
						pzPanelN.add(jLabel1, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						jLabel1.setText("Po\u010detni datum:");
					}
					{
						jLabel2 = new JLabel();
						pzPanelN.add(jLabel2, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						jLabel2.setText("Krajnji datum:");
					}
					{
						jLabel8 = new JLabel();
						pzPanelN.add(jLabel8, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						jLabel8.setText("Dokument:");
					}
					{
						fieldGroup = new PzComponentGroup();
						brDokumenta = new PzTextField();
						// The three search inputs share one component group.
						fieldGroup.add(brDokumenta);
						pzPanelN.add(brDokumenta,
								new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
										GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						brDokumenta.setMaxLength(15);
						brDokumenta.setPreferredSize(new java.awt.Dimension(47, 21));
					}
					{
						pocetniDatum = new PzDateField();
						fieldGroup.add(pocetniDatum);
						pzPanelN.add(pocetniDatum,
								new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
										GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						// The range defaults to the span from the first day of the current year to
						// today.
						pocetniDatum.setVal(PzDateUtility.getFirstDayOfCurrentYear());
					}
					{
						krajnjiDatum = new PzDateField();
						fieldGroup.add(krajnjiDatum);
						pzPanelN.add(krajnjiDatum,
								new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
										GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						krajnjiDatum.setDefaultDate(new java.sql.Date(new java.util.Date().getTime()));
					}
					{
						bntTrazi = new PzButton();
						pzPanelN.add(bntTrazi,
								new GridBagConstraints(9, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER,
										GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
						bntTrazi.setText("Traži");
						bntTrazi.setBounds(90, 6, 126, 33);
						bntTrazi.setIcon(new ImageIcon(
								getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/find.png")));
						// Each button routes to actionPerformed here, which dispatches on the
						// action command set next.
						bntTrazi.addActionListener(this);
						bntTrazi.setActionCommand("trazi");
					}
				}
				{
					jToolBar = new JToolBar();
					mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					FlowLayout jToolBarLayout = new FlowLayout();
					jToolBar.setLayout(jToolBarLayout);
					jToolBarLayout.setAlignment(FlowLayout.LEFT);
					jToolBar.setOpaque(false);
					{
						icnArhiva = new PzToolBarIcon();
						jToolBar.add(icnArhiva);
						icnArhiva.setText("Slika iz|arhive (F2)");
						icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
								"rs/evvinor/interniprenos/resource/img/presentation_chart.png")));
						icnArhiva.setActionCommand("slika");
						icnArhiva.addActionListener(this);
						icnArhiva.setShortcut("F2");
					}
					{
						icnUpit = new PzToolBarIcon();
						jToolBar.add(icnUpit);
						icnUpit.setText("Upit u NZK|(F5)");
						icnUpit.setIcon(new ImageIcon(
								getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/nzk.png")));
						icnUpit.setShortcut("F5");
						icnUpit.setActionCommand("nzk");
						icnUpit.addActionListener(this);
					}
					{
						icnStampa = new PzToolBarIcon();
						jToolBar.add(icnStampa);
						icnStampa.setText("Priprema za|štampu (Alt+S)");
						icnStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
								"rs/evvinor/interniprenos/resource/img/printer_view.png")));
						icnStampa.setActionCommand("stampa");
						icnStampa.addActionListener(this);
						icnStampa.setShortcut("alt+s");
					}
				}
				{
					pzPanelC = new PzPanel();
					GridBagLayout pzPanelCLayout = new GridBagLayout();
					// Spans both grid columns so the table uses the full dialog width, unlike the
					// search strip and footer.
					mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pzPanelC.setLayout(pzPanelCLayout);
					pzPanelC.setOpaque(false);
					pzPanelCLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
					pzPanelCLayout.rowHeights = new int[] { 7, 7, 7, 7 };
					pzPanelCLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
					pzPanelCLayout.columnWidths = new int[] { 7, 7, 7, 7 };
					{
						jScrollPane = new JScrollPane();
						pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 0, 10), 0,
								0));
						{
							table = new PzScrollableTable();
							jScrollPane.setViewportView(table);
							table.setName("table");
						}
					}
				}
				{
					pnlSouth = new PzPanel();
					GridBagLayout pnlSouthLayout = new GridBagLayout();
					mainPanel.add(pnlSouth, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlSouthLayout.rowWeights = new double[] { 0.0, 0.0, 0.0 };
					pnlSouthLayout.rowHeights = new int[] { 7, 25, 7 };
					pnlSouthLayout.columnWeights = new double[] { 0.0, 0.0, 2.0 };
					pnlSouthLayout.columnWidths = new int[] { 120, 170, 7 };
					pnlSouth.setLayout(pnlSouthLayout);
					pnlSouth.setOpaque(false);
					{
						jLabel3 = new JLabel();
						pnlSouth.add(jLabel3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0,
								0));
						jLabel3.setText("Vrednost iz magacina");
					}
					{
						vrednostIzMagacina = new PzDoubleField();
						pnlSouth.add(vrednostIzMagacina, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
								0, 0));
						// Shows a computed total only, so it does not take keyboard focus.
						vrednostIzMagacina.setFocusable(false);
					}
				}
			}
			{
				statusBar = new PzStatusBar();
				getContentPane().add(statusBar, BorderLayout.SOUTH);
				{
					statusBar.add(jlStatusBar);
					jlStatusBar.setText("  Broj stavki");
					statusBar.add(brDok);
					brDok.setFocusable(false);
					brDok.setOpaque(false);
				}
			}
			this.setMinimumSize(new Dimension(1000, 700));
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = ((PzButton) e.getSource()).getActionCommand();
		if (actionCommand.equals("trazi")) {
			// Releases the previous result set before a new one replaces it.
			if (cursor != null)
				cursor.close();

			EntityManager em = PzEntityManager.getEm();
			Query q = null;
			String query = "";
			String[] nazivKolona = null;
			// Units of type V get a plain layout with the value difference; other types also get
			// summed PDV amounts per side from TaksaInterniRacun. Column titles must match the
			// SELECT order one to one.
			if (rj.getgTip().equals("V")) {
				query = "SELECT k.oznDokumenta, k.datum, k.vredNaIzlazu, k.vredNaUlazu, k.vredNaUlazu-k.vredNaIzlazu, k.idDok, k.rjUlaz, k.rjIzlaz, k.cvProdajnaUkupno, k.usernamekraj from Interniracun k WHERE k.datum>=':datumOD' AND k.datum<=':datumDO' AND k.arhiviran=:arh AND k.tip=':tipdok'";
				// The placeholders are filled by text replacement, so the archive flag 1, the
				// document type and the dates are written directly into the SQL.
				query = query.replace(":arh", "1").replace(":tipdok", "PRIMO_PREDAJNICA").replace(":datumOD", pocetniDatum.getVal().toString()).replace(":datumDO", krajnjiDatum.getVal().toString());
				nazivKolona = new String[] { "Dokument", "Datum", "Vred. izlazni magacin", "Vred. ulazni magacin", "Razlika u ceni", "iddok", "rj ulaz", "rj izlaz", "cvProdajnaUkupno", "Dokument arhivirao"};
			} else {
				// Difference = input value − output value + output PDV − input PDV, with IFNULL
				// turning a missing PDV sum into 0; e.g. input 120, output 100, PDV I 20, PDV U 24
				// gives 120 − 100 + 20 − 24 = 16.
				query = "SELECT k.oznDokumenta, k.datum, k.vredNaIzlazu, (SELECT SUM(taksa.iznos) FROM TaksaInterniRacun taksa WHERE k.idDok = taksa.idDok and taksa.vrsta='PDV' and taksa.tip='I'), k.vredNaUlazu,  (SELECT SUM(taksa.iznos) FROM TaksaInterniRacun taksa WHERE k.idDok = taksa.idDok and taksa.vrsta='PDV' and taksa.tip='U'), k.vredNaUlazu-k.vredNaIzlazu+IFNULL((SELECT SUM(taksa.iznos) FROM TaksaInterniRacun taksa WHERE k.idDok = taksa.idDok and taksa.vrsta='PDV' and taksa.tip='I'),0)-IFNULL((SELECT SUM(taksa.iznos) FROM TaksaInterniRacun taksa WHERE k.idDok = taksa.idDok and taksa.vrsta='PDV' and taksa.tip='U'),0), k.idDok, k.rjUlaz, k.rjIzlaz, k.usernamekraj from Interniracun k WHERE k.datum>=':datumOD' AND k.datum<=':datumDO' AND k.arhiviran=:arh AND k.tip=':tipdok'";
				query = query.replace(":arh", "1").replace(":tipdok", "PRIMO_PREDAJNICA").replace(":datumOD", pocetniDatum.getVal().toString()).replace(":datumDO", krajnjiDatum.getVal().toString());
				nazivKolona = new String[] { "Dokument", "Datum", "Izlazna prod.", "Ukalk. PDV-izlaz", "Ulazna prod.", "Ukalk. PDV-ulaz", "Razlika u ceni", "iddok", "rj ulaz", "rj izlaz", "Dokument arhivirao"};
			}

			// Restricts rows to the chosen unit and its branch on either the output or the input
			// side, depending on the parameter read in shouldBeShown.
			if (pretragaPoIzlaznojRJ) {
				query += " AND k.izlaznaRj=':oznRJ' AND k.izlazniOgranak=':oznOgranak'";
				query = query.replace(":oznRJ", rj.getId().getOznRj()).replace(":oznOgranak", rj.getId().getOznOgranak());
			} else {
				query += " AND k.ulaznaRj=':oznRJ' AND k.ulazniOgranak=':oznOgranak'";
				query = query.replace(":oznRJ", rj.getId().getOznRj()).replace(":oznOgranak", rj.getId().getOznOgranak());
			}

			// An empty document field means no document filter; otherwise rows are matched by
			// prefix.
			boolean poOznaciDokumenta = !brDokumenta.getVal().equals("");
			if (poOznaciDokumenta) {
				query += " AND k.oznDokumenta like ?1";
			}

			query += " ORDER BY k.oznDokumenta ASC";
			q = em.createNativeQuery(query);
			if (poOznaciDokumenta) {
				// The value gets a trailing "%", so "PP-12" matches every document whose mark
				// starts with "PP-12".
				q.setParameter(1, brDokumenta.getVal() + "%");
			}

			// This hint makes getSingleResult return a ScrollableCursor instead of a list, so the
			// table can page through rows.
			q.setHint("eclipselink.cursor.scrollable", "True");
			cursor = (ScrollableCursor) q.getSingleResult();

			table.read(cursor, nazivKolona);
			// Resolved from the model after read(), since the column set differs between the two
			// query shapes.
			idDokColumnIndex = ((PzScrollableTableModel) table.getModel()).getColumnIndexByName("iddok");

			jScrollPane.setViewportView(table);
			em.close();
			table.getTableHeader().setFocusable(false);

			// The footer total and the item count follow every search; with no rows there is
			// nothing to select.
			popuniPodatke();
			// Only a non-empty result gets a selected first row and focus; the technical id and
			// unit columns are then hidden from view.
			if (cursor.size() > 0) {
				table.setRowSelectionInterval(0, 0);
				table.requestFocusInWindow();
				if (rj.getgTip().equals("V")) {
					table.hideColumnByName("idDok");
					table.hideColumnByName("rjUlaz");
					table.hideColumnByName("rjIzlaz");
					table.hideColumnByName("cvProdajnaUkupno");
				} else {
					table.hideColumnByName("idDok");
					table.hideColumnByName("rjUlaz");
					table.hideColumnByName("rjIzlaz");
				}
			}

		} else if (actionCommand.equals("slika")) {
			// A document image needs a selected row.
			if( table.getSelectedRow() == -1 )
				return;
			izvestaj = "slika";
			showReport();

		} else if(actionCommand.equals("nzk")) {

			try {
				// The service gets the selected Interniracun, or null when no row is selected,
				// plus this dialog as its parent under the keys it reads.
				PzGenericService gs = PzApplication.getApplication().getGenericServiceRegistry().getService("NZK_SERVICE");
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				params.put("NZK_DOKUMENT", getSelectedEntity());
				params.put("NZK_PARENT_DIALOG", this);
				gs.run(params);
			} catch (Exception e2) {
				PzMysqlExceptionHandler.handle(this, e2);
			}

		} else if (actionCommand.equals("stampa")) {
			// Printing needs a search that returned rows.
			if (cursor == null || cursor.size() == 0)
				return;
			izvestaj = "stampa";
			showReport();
		}

	}

	/**
	 * Must run before the dialog is shown and before any search. It returns false when no unit is
	 * picked, and callers then do not show the dialog.
	 */
	public boolean shouldBeShown() {
		mainPanel.setPaintGradient(true);
		// Any parameter value other than "izlazna" switches matching to the input unit; a missing
		// parameter defaults to "izlazna".
		pretragaPoIzlaznojRJ = PzParameter.getParameterValue("PRIMOPREDAJNICA_IZ_ARHIVE", "izlazna").equals("izlazna");
		boolean result = false;
		// The unit picker is limited to the listed unit types.
		rj = PzDialogRJ.getRJ(this, new String[] { "V", "VR", "VS", "EL", "EV", "ET", "ELK", "EP", "EW", "ELR" });
		if (rj != null) {
			result = true;
			setTitle("PREGLED URA\u0110ENIH PRIMOPREDAJNICA IZ  " + rj.getId().getOznRj() + "(" + rj.getgTip() + ") " + rj.getNaziv());
			try {
				ir = new Interniracun();
				ir.setTip("PRIMO_PREDAJNICA");
			} catch (Exception ex) {
				PzMysqlExceptionHandler.handle(this, ex);
			}
		}
		return result;
	}

	/**
	 * Reads izvestaj, which actionPerformed sets just before the call: "slika" shows the selected
	 * document, and "stampa" prints the current table contents.
	 */
	public void showReport() {

		try {
			if (izvestaj.equalsIgnoreCase("slika")) {
				Interniracun primopredajnica = (Interniracun) getSelectedEntity();
				if( primopredajnica == null )
					return;
				PzReportManager.createAndShowReport(this, primopredajnica);
			} else if (izvestaj.equalsIgnoreCase("stampa")) {
				Vector<PzEntity> data = new Vector<>();
				// Sets the unit and company entities next to the table rows for the report header.
				data.addElement(rj);
				data.addElement(PzFirma.getFirma());
				PzTableDataSource ds = new PzTableDataSource(table, data);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("datumOd", pocetniDatum.getVal());
				params.put("datumDo", krajnjiDatum.getVal());
				params.put("datum", new java.sql.Date((new java.util.Date()).getTime()));
				// True when the unit keeps stock at retail prices; the report uses it as the
				// "prodajna" flag.
				params.put("prodajna", rj.getNacinVodjenja().equals("PRODAJNA"));
				params.put("title", "Pregled ura\u0111enih primopredajnica");
				params.put("rjIzlaz", rj.getId().getOznRj());

				String fname;
				// Template choice: unit type V with PRODAJNA uses primopredajnica.v, type V
				// otherwise uses the prnc variant, and every other type uses the m template.
				if (rj.getgTip().equals("V")) {
					if (rj.getNacinVodjenja().equals("PRODAJNA")) {
						System.out.println("Ulaiz ako je prodajna");
						fname = "rs/evvinor/reports/compiled/primopredajnica.v.stampa.jasper";
					} else {
						System.out.println("Ulaiz ako je prnc");
						fname = "rs/evvinor/reports/compiled/primopredajnica.prnc.v.stampa.jasper";
					}
				} else {
					System.out.println("Ulaiz ako je maloprodaja");
					fname = "rs/evvinor/reports/compiled/primopredajnica.m.stampa.jasper";
				}

				PzReportManager.createAndShowReport(this, ds, fname, params, "Pregled ura\u0111enih primopredajnica");
			}

		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Sums table column 2, the output-side value in both query shapes, into the footer and shows
	 * the row count; a null cell adds zero. E.g. 100.50 and 200 give 300.50.
	 */
	private void popuniPodatke() {
		BigDecimal vredMagacina = new BigDecimal(0);
		for (int i = 0; i < cursor.size(); i++) {
			// Each cell is parsed as text to a Double and then converted to BigDecimal by
			// BDConverter.getIznos.
			BigDecimal vredMag = (table.getValueAt(i, 2) != null)?BDConverter.getIznos(Double.valueOf(table.getValueAt(i, 2).toString())):new BigDecimal(0);
			vredMagacina = vredMagacina.add(vredMag);
		}
		vrednostIzMagacina.setVal(vredMagacina);
		brDok.setText(" " + cursor.size());
	}
	
	/**
	 * Returns selected entity from table data model using entity id.
	 */
	private PzEntity getSelectedEntity() {		
		// The row index is used against the model, so it must be a model row and not a sorted view
		// row.
		int selectedRow = table.getRealSelectedRowIndex();
		if( selectedRow == -1 )
			return null;

		EntityManager em = PzEntityManager.getEm();
		String ozn;
		if (rj.getgTip().equals("V")) {
			ozn = table.getModel().getValueAt(selectedRow, idDokColumnIndex).toString();
		} else {
			ozn = table.getModel().getValueAt(selectedRow, idDokColumnIndex).toString();
		}
		System.out.println(ozn);
		// Loads the full entity by the id from the hidden iddok column, then closes the
		// EntityManager before returning it.
		Interniracun intrac = (Interniracun) em.createQuery("select k from Interniracun k where k.idDok='" + ozn + "'").getSingleResult();
		em.close();
		return intrac;
	}

	/**
	 * Opens the dialog as a modal picker; pressing Enter on a row stores that document and closes
	 * the dialog. Returns null when no unit is chosen or the dialog closes without Enter.
	 */
	public static Interniracun getInterniRacunIzArhive(PzDialog parent) {
		final PzDialogPrimopredajnicaPregled dlg = new PzDialogPrimopredajnicaPregled(parent);

		if (!dlg.shouldBeShown())
			return null;

		dlg.table.setEnterAction(new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent arg0) {
				selected = (Interniracun) dlg.getSelectedEntity();
				dlg.dispose();
			}
		});

		dlg.restoreSize();
		dlg.setModal(true);
		// Blocks until the dialog is disposed, because it is modal.
		dlg.setVisible(true);

		Interniracun res = selected;

		// Clearing the slot stops a later call that closes without Enter from returning a stale
		// choice.
		selected = null;
		return res;
	}

	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		super.thisWindowClosing(evt);
		// Closes the open result cursor together with the window.
		if (cursor != null)
			cursor.close();
	}

}
