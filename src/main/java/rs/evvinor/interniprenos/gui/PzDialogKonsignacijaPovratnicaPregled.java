/*
 * Shows, in a Swing dialog, the archived Interniracun documents of type POVRATNICA_SA_NASE_KONS
 * for one chosen Radnajedinica within a date range, optionally narrowed by a document-number
 * prefix. shouldBeShown must run first: it reads a parameter that decides whether rj is matched on
 * the outgoing or the incoming side, lets the user pick rj, and creates the Interniracun template
 * whose column names the table uses. Each search builds a native SQL query, opens an EclipseLink
 * scrollable cursor and wraps it in a PzScrollableTable; popuniPodatke then fills the total and
 * the row count. The open cursor is shared by search, printing and totals, and is closed before
 * the next search and when the window closes.
 */
package rs.evvinor.interniprenos.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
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
 * Every button and toolbar icon registers this dialog as its listener, so actionPerformed
 * dispatches all user commands by action command string.
 */
public class PzDialogKonsignacijaPovratnicaPregled extends PzDialog {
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
	private PzToolBarIcon icnTraziDokument;
	private PzToolBarIcon icnTraziDatum;
	private PzToolBarIcon pzPrikaziSve;
	private PzDateField krajnjiDatum;
    private PzDateField pocetniDatum;
	private JSeparator jSeparator1;
	private JSeparator jSeparator2;
    private JLabel jLabel2;
	private JLabel jLabel1;
	private PzScrollableTable table;
	private PzPanel pzPanelC;
	private JToolBar jToolBar;
	private PzTextField brDokumenta;
	/**
	 * Set by shouldBeShown from the user's choice; the search and the printed report both read its
	 * id codes.
	 */
	private Radnajedinica rj;
	private PzComponentGroup fieldGroup;
	private String pretraga;
	/**
	 * Holds "slika" or "stampa" and tells showReport which report to build.
	 */
	private String izvestaj;
    private PzButton bntTrazi;
	/**
	 * The current search result; it stays open while the table reads from it and is closed before
	 * a new search or when the window closes.
	 */
	ScrollableCursor cursor = null;
	/**
	 * Template created in shouldBeShown; the search takes the table's column names from it.
	 */
	Interniracun ir = null;
	/**
	 * True only when the parameter read in shouldBeShown equals "izlazna"; it selects the side of
	 * the query's rj condition.
	 */
	boolean pretragaPoIzlaznojRJ;
	
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	/**
	 * Shows the row count of the last search, written by popuniPodatke.
	 */
	private final JLabel brDok = new JLabel();

	/** This method allows you to set up the test environment */
    public static void main(String[] args) {
        // The dialog is created on the event dispatch thread, as Swing requires, with a plain
        // JFrame as owner and without calling shouldBeShown.
        SwingUtilities.invokeLater(new Runnable() {
            
            public void run() {
            	JFrame frame = new JFrame();
                PzDialogKonsignacijaPovratnicaPregled inst = new PzDialogKonsignacijaPovratnicaPregled(frame);
                inst.setVisible(true);
            }
        });
		
    }
    
    /**
     * Builds the GUI at once; the result table itself only appears after the first search.
     */
    public PzDialogKonsignacijaPovratnicaPregled(JFrame frame) {
		super(frame);
        initGUI();
    }    
	
    public PzDialogKonsignacijaPovratnicaPregled(PzDialog dialog) {
		super(dialog);
        initGUI();
    }

    /**
     * Initializes the GUI.
     */
    private void initGUI() {
        // Any exception raised while building the layout goes to PzMysqlExceptionHandler with this
        // dialog as parent.
        try {
        	setTitle("PREGLED URAĐENIH POVRATNICA SA NAŠE KONSIGNACIJE");
        	BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            {
            	mainPanel = new PzPanel();
            	GridBagLayout mainPanelLayout = new GridBagLayout();
            	mainPanelLayout.columnWidths = new int[] {7, 7};
            	// Rows hold, in order, the toolbar, the filter panel, the table (526 px base
            	// height, and the only weighted row, so it takes spare height) and the totals
            	// panel.
            	mainPanelLayout.rowHeights = new int[] {7, 7, 526, 7};
            	mainPanelLayout.columnWeights = new double[] {0.0, 0.1};
            	mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.1, 0.0};
            	getContentPane().add(mainPanel, BorderLayout.CENTER);
            	mainPanel.setLayout(mainPanelLayout);
            	{
            		pzPanelN = new PzPanel();
            		mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            		GridBagLayout pzPanelNLayout = new GridBagLayout();
            		pzPanelNLayout.rowWeights = new double[] {14, 0.0, 14};
            		pzPanelNLayout.rowHeights = new int[] {7, 23, 7};
            		pzPanelNLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
            		// Eleven columns: 0 and 1 hold the document label and field, 3 and 4 the start
            		// date, 6 and 7 the end date, 9 the search button; 2, 5 and 8 are 20 px gaps
            		// and the weighted last column soaks up extra width.
            		pzPanelNLayout.columnWidths = new int[] {78, 110, 20, 80, 120, 20, 80, 120, 20, 110, 20};
            		pzPanelN.setLayout(pzPanelNLayout);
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


                    /* Dokument */
            		{
            			jLabel8 = new JLabel();
            			pzPanelN.add(jLabel8, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
            			jLabel8.setText("Dokument:");
            		}
            		{
            			// The three filter fields are grouped in one PzComponentGroup.
            			fieldGroup = new PzComponentGroup();
            			brDokumenta = new PzTextField();
            			fieldGroup.add(brDokumenta);
            			pzPanelN.add(brDokumenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            			// A document prefix longer than 15 characters can't be typed.
            			brDokumenta.setMaxLength(15);
            			brDokumenta.setPreferredSize(new java.awt.Dimension(47, 21));

            			pocetniDatum = new PzDateField();
            			fieldGroup.add(pocetniDatum);
            			pzPanelN.add(pocetniDatum, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            			// The start date defaults to the first day of the current year, and the
            			// end date below to today, so the first search covers the year so far.
            			pocetniDatum.setVal(PzDateUtility.getFirstDayOfCurrentYear());

            			krajnjiDatum = new PzDateField();
            			fieldGroup.add(krajnjiDatum);
            			pzPanelN.add(krajnjiDatum, new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            			krajnjiDatum.setDefaultDate(new Date(new java.util.Date().getTime()));
            		}
                    {
                        bntTrazi = new PzButton();
                        // The button spans grid rows 0 and 1, which makes it taller than the
                        // single-row fields beside it.
                        pzPanelN.add(bntTrazi, new GridBagConstraints(9, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
                        bntTrazi.setText("Traži");
                        bntTrazi.setBounds(90, 6, 126, 33);
                        bntTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/find.png")));
                        bntTrazi.addActionListener(this);
                        // "trazi" is one of the four commands that run the search in
                        // actionPerformed.
                        bntTrazi.setActionCommand("trazi");
                    }
            	}
            	{
            		jToolBar = new JToolBar();
            		mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            		FlowLayout jToolBarLayout = new FlowLayout();
            		jToolBar.setLayout(jToolBarLayout);
            		jToolBarLayout.setAlignment(FlowLayout.LEFT);
            		jToolBar.setOpaque(false);
                    {
                        pzPrikaziSve = new PzToolBarIcon();
                        jToolBar.add(pzPrikaziSve);
                        pzPrikaziSve.setText("Prikaži sve|(F5)");
                        pzPrikaziSve.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/document_refresh.png")));
                        // "prikazi_sve", "trazidokument" and "trazidatum" all lead to the same
                        // search, which always applies both dates and the prefix field.
                        pzPrikaziSve.setActionCommand("prikazi_sve");
                        pzPrikaziSve.addActionListener(this);
                        pzPrikaziSve.setShortcut("f5");
                    }
                    {
                        jSeparator1 = new JSeparator();
                        jToolBar.add(jSeparator1);
                        jSeparator1.setOrientation(SwingConstants.VERTICAL);
                        jSeparator1.setPreferredSize(new java.awt.Dimension(8, 75));
                    }
                    {
                    	icnTraziDokument = new PzToolBarIcon();
                    	jToolBar.add(icnTraziDokument);
                    	icnTraziDokument.setText("Traži po|dokumentu (F8)");
                    	icnTraziDokument.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/documentsearch.png")));
                    	icnTraziDokument.setActionCommand("trazidokument");
                    	icnTraziDokument.addActionListener(this);
                    	icnTraziDokument.setShortcut("f8");
                    }
                    {
                        icnTraziDatum = new PzToolBarIcon();
                        jToolBar.add(icnTraziDatum);
                        icnTraziDatum.setText("Traži po|datumu (F9)");
                        icnTraziDatum.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/date_search.png")));
                        icnTraziDatum.setActionCommand("trazidatum");
                        icnTraziDatum.addActionListener(this);
                        icnTraziDatum.setShortcut("f9");
                    }
                    {
                        jSeparator2 = new JSeparator();
                        jToolBar.add(jSeparator2);
                        jSeparator2.setOrientation(SwingConstants.VERTICAL);
                        jSeparator2.setPreferredSize(new java.awt.Dimension(8, 75));
                    }{
                        icnArhiva = new PzToolBarIcon();
                        jToolBar.add(icnArhiva);
                        icnArhiva.setText("Slika iz|arhive (F2)");
                        icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/presentation_chart.png")));
                        // "slika" opens the archive image of the selected row and does nothing
                        // when no row is selected.
                        icnArhiva.setActionCommand("slika");
                        icnArhiva.addActionListener(this);
                        icnArhiva.setShortcut("F2");
                    }
            		{
            			icnUpit = new PzToolBarIcon();
            			jToolBar.add(icnUpit);
            			icnUpit.setText("Upit u NZK|(F5)");
                        icnUpit.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/nzk.png")));
            			// "nzk" hands the selected document to the NZK_SERVICE from the
            			// application's service registry.
            			icnUpit.setActionCommand("nzk");
            			icnUpit.addActionListener(this);
            			icnUpit.setShortcut("F5");
            		}
            		{
            			icnStampa = new PzToolBarIcon();
            			jToolBar.add(icnStampa);
            			icnStampa.setText("Priprema za|štampu (Alt+S)");
            			icnStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/printer_view.png")));
            			// "stampa" prints the whole current result and does nothing when the last
            			// search returned no rows.
            			icnStampa.setActionCommand("stampa");
            			icnStampa.addActionListener(this);
            			icnStampa.setShortcut("alt+s");
            		}
            	}
            	{
            	    pzPanelC = new PzPanel();
            	    GridBagLayout pzPanelCLayout = new GridBagLayout();
            	    // This panel spans both grid columns of row 2, so the table fills the full
            	    // dialog width.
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
            			pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
            			// table is still null here, so the viewport stays empty until a search
            			// puts a new table in it.
            			jScrollPane.setViewportView(table);
            		}
            	}
            	{
            		pnlSouth = new PzPanel();
            		GridBagLayout pnlSouthLayout = new GridBagLayout();
            		mainPanel.add(pnlSouth, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            		pnlSouth.setLayout(pnlSouthLayout);
            		pnlSouth.setOpaque(false);
            		pnlSouthLayout.rowWeights = new double[] {0.1, 0.0, 0.1};
            		pnlSouthLayout.rowHeights = new int[] {7, 25, 7};
            		pnlSouthLayout.columnWeights = new double[] {0.0, 0.0, 0.1, 0.1};
            		pnlSouthLayout.columnWidths = new int[] {71, 150, 7, 7};
            		{
            			jLabel3 = new JLabel();
            			pnlSouth.add(jLabel3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
            			jLabel3.setText("Vrednost");
            			jLabel3.setFont(new Font("SansSerif",Font.BOLD,12));
            		}
            		{
            			vrednostIzMagacina = new PzDoubleField();
            			pnlSouth.add(vrednostIzMagacina, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // The total is for display only; popuniPodatke writes it after each
                        // search.
                        vrednostIzMagacina.setFocusable(false);
            		}
            	}            	
            	{
            		statusBar = new PzStatusBar();
            		getContentPane().add(statusBar, BorderLayout.SOUTH);
            		// The status bar shows a fixed label followed by brDok, whose text
            		// popuniPodatke sets to the row count.
            		statusBar.add(jlStatusBar);
            		jlStatusBar.setText("  Broj stavki ");

					statusBar.add(brDok);
					brDok.setFocusable(false);
                    brDok.setOpaque(false);
            	}            	
            }
            this.setMinimumSize(new java.awt.Dimension(1000,700));	            
        } catch (Exception e) {
        	PzMysqlExceptionHandler.handle(this, e);
        }
    }	
    	
	/**
	 * Handle action performed event.
	 * @param e Izvor dogadjaja ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		// Every registered source is cast to PzButton, and its action command picks the branch
		// below.
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();
		// The toolbar's "prikazi_sve", "trazidokument" and "trazidatum" run this same search.
		if (actionCommand.equals("trazi") || actionCommand.equals("prikazi_sve")
				|| actionCommand.equals("trazidokument") || actionCommand.equals("trazidatum")) {
			// The previous result is closed before a new one is opened, so only one cursor is ever
			// held.
			if(cursor != null){
				cursor.close();
			}
			EntityManager em = PzEntityManager.getEm();  
			Query q = null;  
			// Column positions matter to the rest of the class: 0 document mark, 1 date, 2
			// vredNaUlazu (summed by popuniPodatke), 3 vredNaIzlazu, 4 their difference, 5
			// vredNaUlazu again, 6 idDok (read by getSelectedEntity), 7 rjUlaz, 8 rjIzlaz, 9
			// usernamekraj. Placeholders are replaced as text, and the quotes around them make the
			// dates and type string literals.
			String query = "SELECT k.oznDokumenta, k.datum, k.vredNaUlazu, k.vredNaIzlazu, k.vredNaUlazu-k.vredNaIzlazu, k.vredNaUlazu, k.idDok, k.rjUlaz, k.rjIzlaz, k.usernamekraj FROM Interniracun k where k.datum>=':datumOD' AND k.datum<=':datumDO' AND k.arhiviran=:arh AND k.tip=':tipdok'";  
			query = query.replace(":arh", "1");
			query = query.replace(":tipdok", "POVRATNICA_SA_NASE_KONS");
			// The date values go into the SQL through their toString text.
			query = query.replace(":datumOD", pocetniDatum.getVal().toString());
			query = query.replace(":datumDO", krajnjiDatum.getVal().toString());      
      
			// Uslov po izlaznoj ili ulaznoj RJ
			if (pretragaPoIzlaznojRJ) {
				query += " AND k.izlaznaRj=':oznRJ' AND k.izlazniOgranak=':oznOgranak'";
				query = query.replace(":oznRJ", rj.getId().getOznRj());
				query = query.replace(":oznOgranak", rj.getId().getOznOgranak());
			} else {
				query += " AND k.ulaznaRj=':oznRJ' AND k.ulazniOgranak=':oznOgranak'";
				query = query.replace(":oznRJ", rj.getId().getOznRj());
				query = query.replace(":oznOgranak", rj.getId().getOznOgranak());
			}      
			// Ukoliko je potrebno dodati broj dokumenta
			boolean poDokumentu = !brDokumenta.getVal().equals("");
			if (poDokumentu) {
				query += " AND k.oznDokumenta like ?1";
			}      
			query += " ORDER BY k.oznDokumenta ASC";          
			q = em.createNativeQuery(query);  
			if (poDokumentu) {
				// The typed text becomes a prefix: "12" becomes "12%" and matches "12", "120" and
				// "12A".
				q.setParameter(1, brDokumenta.getVal() + "%");
			}
			// With this EclipseLink hint, getSingleResult returns a ScrollableCursor over the rows
			// instead of a single row.
			q.setHint("eclipselink.cursor.scrollable", "True");  
			cursor = (ScrollableCursor) q.getSingleResult();  
			// The table reads rows through the cursor and takes its headers from ir, which exists
			// only after shouldBeShown chose an rj.
			table = new PzScrollableTable(cursor, ir.getDokColumnNames());  
			jScrollPane.setViewportView(table);
			// The entity manager is closed once the cursor is in hand; the cursor stays in the
			// field until the next search or window close.
			em.close();
			table.getTableHeader().setFocusable(false);
			// The totals and row count follow every search; on an empty result no row is selected.
			popuniPodatke();
			// With no rows there is nothing to select, so selection, focus and hiding of the id
			// columns are skipped.
			if (cursor.size() > 0) {
				table.setRowSelectionInterval(0, 0);
				table.requestFocusInWindow();
				table.hideColumnByName("idDok");
				table.hideColumnByName("rjUlaz");
				table.hideColumnByName("rjIzlaz");
			}
		}
        else if(actionCommand.equals("slika")) {
            // Without a result table or a selected row the archive image is skipped.
            if (table == null || table.getSelectedRow() == -1) {
                return;
            } else {
                izvestaj = "slika";
                showReport();
            }
        } else if (actionCommand.equals("nzk")) {
        	
        	try {
        		PzGenericService gs = PzApplication.getApplication().getGenericServiceRegistry().getService("NZK_SERVICE");
        		HashMap<Object, Object> params = new HashMap<Object, Object>();
        		// With no selected row, getSelectedEntity gives null and that null is passed on as
        		// the document.
        		params.put("NZK_DOKUMENT", getSelectedEntity());
        		params.put("NZK_PARENT_DIALOG", this);
        		gs.run(params);
        	} catch (Exception ex) {
        		PzMysqlExceptionHandler.handle(this, ex);
        	}       	
        } else if (actionCommand.equals("stampa")) {
	    	if (cursor == null || cursor.size() == 0) {
	    		return;
	    	}
	    	else {
		    	izvestaj = "stampa";
		    	showReport();
	    	}
        }
	}

	/**
	 * Returns true only when the user chose an rj; the search, the title and the print parameters
	 * depend on that choice.
	 */
	public boolean shouldBeShown() {
		boolean result = false;
		mainPanel.setPaintGradient(true);
		// The parameter defaults to "ulazna", so any value other than exactly "izlazna" keeps the
		// incoming-side search.
		pretragaPoIzlaznojRJ = PzParameter.getParameterValue("POVRATNICA_KONS_IZ_ARHIVE", "ulazna").equals("izlazna");
		if (pretragaPoIzlaznojRJ) {
			// Each side passes its own list of type codes to PzDialogRJ.getRJ, which limits the rj
			// values offered for that side.
			rj = PzDialogRJ.getRJ(this, new String[]{"K", "N"});
		} else {
			rj = PzDialogRJ.getRJ(this, new String[]{"V", "VR", "VS", "G"});
		}
    	if (rj != null) {
    		result = true;
    		setTitle("PREGLED URAĐENIH POVRATNICA SA NAŠE KONSIGNACIJE IZ  " + rj.getId().getOznRj() + "(" + rj.getgTip() + ") " + rj.getNaziv());
    		try {
    			// The template carries the same type string that the search puts in its WHERE
    			// clause.
    			ir = new Interniracun();
    			ir.setTip("POVRATNICA_SA_NASE_KONS");
    		} catch (Exception e) {
    			PzMysqlExceptionHandler.handle(this, e);
    		}
    	}
    	return result;
	}

	/**
     * Funkcija koja cita podatke sa servera i na osnovu njih prikazuje izvestajne dokumente
     */
    public void showReport() {
    	try {
		    if (izvestaj.equalsIgnoreCase("slika")) {
		        // The selected row is reloaded as a full entity by its idDok; with no selection
		        // the method returns without a report.
		        Interniracun povratnica = (Interniracun) getSelectedEntity();
		        if (povratnica == null) {
		            return;
		        }
		        PzReportManager.createAndShowReport(this, povratnica);
		    } else if (izvestaj.equalsIgnoreCase("stampa")) {
		        // rj and the firm record travel with the table data into the data source for the
		        // compiled report.
		        Vector<PzEntity> data = new Vector<PzEntity>();
		         data.addElement(rj);
		         data.addElement(PzFirma.getFirma());
		        PzTableDataSource ds = new PzTableDataSource(table, data);
		        Map<String, Object> params = new HashMap<String, Object>();
		        params.put("datumOd", pocetniDatum.getVal());
		        params.put("datumDo", krajnjiDatum.getVal());
		        params.put("datum", new Date(new java.util.Date().getTime()));
		        params.put("title", "Pregled urađenih povratnica sa naše konsignacije");
		        // rjIzlaz receives the chosen rj's code whichever side the search matched on.
		        params.put("rjIzlaz", rj.getId().getOznRj());
		        PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/kons.nasaroba.povratnica.stampa.jasper", params,
		                "Pregled urađenih povratnica sa naše konsignacije");
            }
    	} catch (Exception e) {
    		PzMysqlExceptionHandler.handle(this, e);
    	}
    }

	/**
	 * Adds column 2 (vredNaUlazu) over all cursor.size() rows: each cell is read as text, parsed
	 * to a double and turned into a BigDecimal by BDConverter.getIznos, and a null cell counts as
	 * zero. Values 100.5, null and 20 give 120.5 before any rounding getIznos applies. It runs
	 * before columns 6 to 8 are hidden, and column 2 comes before them anyway.
	 */
	private void popuniPodatke() {
		BigDecimal vredUlaza = new BigDecimal(0D);

		for (int i = 0; i < cursor.size(); i++) {
			BigDecimal vredMag = null;
			if (table.getValueAt(i, 2) != null) {
				vredMag = (BDConverter.getIznos(Double.valueOf(table.getValueAt(i, 2).toString()).doubleValue()));
			} else {
				vredMag = new BigDecimal(0D);
			}
			vredUlaza = vredUlaza.add(vredMag);
		}
		vrednostIzMagacina.setVal(vredUlaza);
		// The leading space separates the count from the status label, e.g. " 3".
		brDok.setText(" " + cursor.size());
	}

	public static Object getGUIBuilderInstance() {
		// Uses the Boolean constructor, which builds no GUI.
		return new PzDialogKonsignacijaPovratnicaPregled(Boolean.FALSE);
	}

	/**
	 * Runs only the implicit no-argument PzDialog constructor; initGUI is not called, so no
	 * components exist.
	 */
	public PzDialogKonsignacijaPovratnicaPregled(Boolean initGUI) {
	}

	/**
	 * After the parent's closing handling, the open cursor is closed so the result doesn't outlive
	 * the dialog.
	 */
	protected void thisWindowClosing(WindowEvent evt) {
		super.thisWindowClosing(evt);
		if (cursor != null) {
			cursor.close();
		}
	}
	
	private PzEntity getSelectedEntity() {
		// Uses the model row index, so the lookup matches the right record even if the view order
		// differs from the model.
		int selectedRow = table.getRealSelectedRowIndex();
		if (selectedRow == -1)
			return null;

		EntityManager em = PzEntityManager.getEm();
		// Model column 6 is idDok, which is hidden in the view but still present in the model.
		String ozn = table.getModel().getValueAt(selectedRow, 6).toString();
		
		System.out.println(ozn);
		
		// JPQL getSingleResult throws when no record or more than one record has this idDok.
		Interniracun intrac = (Interniracun) em
				.createQuery(
						"select k from Interniracun k where k.idDok='" + ozn + "'")
				.getSingleResult();
		// The entity is returned after its entity manager is closed, so callers get a detached
		// Interniracun.
		em.close();
		
		return intrac;
	}
}
