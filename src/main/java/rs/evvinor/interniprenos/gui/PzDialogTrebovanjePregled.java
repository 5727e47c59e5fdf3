/*
 * Lets a user search archived documents of the configured trebovanje type for one chosen
 * Radnajedinica and date range, optionally narrowed by a document-number prefix, then view, print
 * or reverse them. shouldBeShown must run before any search, because it sets rj, which the search
 * query reads and the print report receives. actionPerformed dispatches on the button's action
 * command: the search fills the table from an EclipseLink scrollable cursor, "slika" and "stampa"
 * set izvestaj and call showReport, and "storniraj" hands a storno built from the selected
 * document to PzDialogStorno and then reruns the search. The cursor field is shared across
 * searches and is closed before each new search and when the window closes.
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
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.interniprenos.gui.Trebovanje.PzDialogStorno;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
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

/**
 * Dialog listing finished trebovanja, with row totals below the table and the row count in the
 * status bar.
 */
public class PzDialogTrebovanjePregled extends PzDialog {

    private PzPanel pzPanelN;
    private JScrollPane jScrollPane;
    private JLabel lblBezPoreza;
    private JLabel lblSaPorezom;
    private PzDoubleField dfVrednostBezPoreza;
    private JLabel jLabel8;
    private PzPanel pnlSouth;
    private PzPanel mainPanel;
    private PzToolBarIcon icnStampa;
    private PzToolBarIcon icnArhiva;
    private PzToolBarIcon icnStorno;
    private PzDateField krajnjiDatum;
    private PzDateField pocetniDatum;
    private PzDoubleField dfVrednostSaPorezom;
    private JLabel jLabel2;
    private JLabel jLabel1;
    private PzScrollableTable table;
    private PzPanel pzPanelC;
    private JToolBar toolbar;
    private PzTextField brDokumenta;
    /**
     * Set only by shouldBeShown; its getId().getOznRj() filters every search, and the whole entity
     * is the first element of the print data.
     */
    private Radnajedinica rj;
    /**
     * Selects the branch showReport takes; each toolbar action sets it immediately before calling
     * showReport.
     */
    private String izvestaj;
    private PzButton btnTrazi;
    /**
     * Cursor from the last search; it stays open while its results are shown and is closed on the
     * next search and on window close.
     */
    ScrollableCursor cursor = null;
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    private final JLabel brDok = new JLabel();
    boolean pretragaPoIzlaznojRJ;
    /**
     * Model index of the "iddok" column, recomputed after every search; getSelectedEntity uses it
     * to find the document behind a row.
     */
    private int idDokColumnIndex;
    private PzToolBarIcon icnStorniraj;

    public PzDialogTrebovanjePregled(JFrame frame) {
        super(frame);
        initGUI();
    }

    public PzDialogTrebovanjePregled(PzDialog dialog) {
        super(dialog);
        initGUI();
    }

    /**
     * Lays out the toolbar in row 0, the filter panel in row 1, the table in row 2 and the totals
     * in row 3 of mainPanel, and puts the status bar along the south edge.
     */
    private void initGUI() {
        try {
            this.setTitle("PREGLED URAĐENIH TREBOVANJA");
            BorderLayout thisLayout = new BorderLayout();
            this.getContentPane().setLayout(thisLayout);
            {
                mainPanel = new PzPanel();
                GridBagLayout mainPanelLayout = new GridBagLayout();
                mainPanelLayout.columnWidths = new int[]{7, 7};
                mainPanelLayout.rowHeights = new int[]{7, 7, 270, 7};
                mainPanelLayout.columnWeights = new double[]{0.0, 0.1};
                // Only row 2, the table area, has a nonzero weight, so it alone takes extra height
                // when the dialog grows.
                mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 0.1, 0.0};
                this.getContentPane().add(mainPanel, BorderLayout.CENTER);
                mainPanel.setLayout(mainPanelLayout);

                {
                    pzPanelN = new PzPanel();
                    mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    {
                        GridBagLayout pzPanelNLayout = new GridBagLayout();
                        pzPanelNLayout.rowWeights = new double[]{0.0, 0.0, 0.0};
                        pzPanelNLayout.rowHeights = new int[]{14, 25, 7};
                        // Only the last of the twelve columns has weight, so extra width goes to
                        // that empty column and the fields keep their fixed widths. Columns 2, 5
                        // and 8 are spacers between the label/field pairs.
                        pzPanelNLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                        pzPanelNLayout.columnWidths = new int[]{81, 99, 25, 80, 120, 25, 80, 120, 24, 96, 70, 97};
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
                            brDokumenta = new PzTextField();
                            pzPanelN.add(brDokumenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            brDokumenta.setMaxLength(15);
                        }
                        {
                            pocetniDatum = new PzDateField();
                            pzPanelN.add(pocetniDatum, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

                            // The default search range runs from the first day of the current year
                            // to today.
                            pocetniDatum.setVal(PzDateUtility.getFirstDayOfCurrentYear());
                        }
                        {
                            krajnjiDatum = new PzDateField();
                            pzPanelN.add(krajnjiDatum, new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

                            krajnjiDatum.setDefaultDate(new Date(new java.util.Date().getTime()));
                        }
                        {
                            btnTrazi = new PzButton();
                            // The button starts at row 0 and spans two rows, so it covers the
                            // 14-pixel spacer row and the field row and stands taller than the
                            // inputs.
                            pzPanelN.add(btnTrazi, new GridBagConstraints(9, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
                            btnTrazi.setText("Traži");
                            btnTrazi.setBounds(90, 6, 126, 33);
                            btnTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/find.png")));
                            btnTrazi.addActionListener(this);
                            // The "trazi" command is also what btnTrazi.doClick() triggers after a
                            // reversal, so that path reruns the same search.
                            btnTrazi.setActionCommand("trazi");
                        }
                    }
                }
                {
                    toolbar = new JToolBar();
                    mainPanel.add(toolbar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    {
                        FlowLayout jToolBar1Layout = new FlowLayout();
                        toolbar.setLayout(jToolBar1Layout);
                        jToolBar1Layout.setAlignment(FlowLayout.LEFT);
                        jToolBar1Layout.setHgap(10);
                        toolbar.setOpaque(false);
                    }
                    {
                        icnArhiva = new PzToolBarIcon();
                        toolbar.add(icnArhiva);
                        icnArhiva.setText("Slika iz|arhive (F2)");
                        icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/presentation_chart.png")));
                        // The action commands set on the three toolbar icons must match the
                        // strings tested in actionPerformed; an unmatched command does nothing.
                        icnArhiva.setActionCommand("slika");
                        icnArhiva.addActionListener(this);
                        icnArhiva.setShortcut("F2");
                    }
                    {
                        icnStampa = new PzToolBarIcon();
                        toolbar.add(icnStampa);
                        icnStampa.setText("Priprema za|štampu (Alt+S)");
                        icnStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/printer_view.png")));
                        icnStampa.setActionCommand("stampa");
                        icnStampa.addActionListener(this);
                        icnStampa.setShortcut("alt+s");
                    }

                    icnStorniraj = new PzToolBarIcon();
                    toolbar.add(icnStorniraj);
                    icnStorniraj.setText("Storniranje|dokumenta|(F10)");
                    icnStorniraj.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/document_edit.png")));
                    icnStorniraj.setActionCommand("storniraj");
                    icnStorniraj.addActionListener(this);
                    icnStorniraj.setShortcut("f10");
                }
                {
                    pzPanelC = new PzPanel();
                    GridBagLayout pzPanelCLayout1 = new GridBagLayout();
                    mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pzPanelC.setLayout(pzPanelCLayout1);
                    pzPanelC.setOpaque(false);
                    pzPanelCLayout1.rowWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                    pzPanelCLayout1.rowHeights = new int[]{7, 7, 7, 7};
                    pzPanelCLayout1.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                    pzPanelCLayout1.columnWidths = new int[]{7, 7, 7, 7};
                    {
                        jScrollPane = new JScrollPane();
                        // The scroll pane spans all four equally weighted cells of pzPanelC, so it
                        // fills the panel inside a 10-pixel margin.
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
                    pnlSouthLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                    pnlSouthLayout.rowHeights = new int[]{9, 25, 25, 20};
                    pnlSouthLayout.columnWeights = new double[]{0.0, 0.0, 0.1, 0.0, 2.0};
                    pnlSouthLayout.columnWidths = new int[]{137, 135, 20, 135, 7};
                    pnlSouth.setLayout(pnlSouthLayout);
                    pnlSouth.setOpaque(false);
                    {
                        lblBezPoreza = new JLabel();
                        pnlSouth.add(lblBezPoreza, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        // These labels get only a component name here and no text; the
                        // resource-map injection at the end of initGUI supplies their properties
                        // by matching those names.
                        lblBezPoreza.setName("lblBezPoreza");
                    }
                    {
                        lblSaPorezom = new JLabel();
                        pnlSouth.add(lblSaPorezom, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblSaPorezom.setName("lblSaPorezom");
                    }
                    {
                        // The table creates these totals fields. Zero-based columns 2 and 3 of the
                        // query are the sign-adjusted amounts without and with tax, and
                        // table.calculateFields() is called after each search. Both fields are
                        // made unfocusable because they only display values.
                        dfVrednostBezPoreza = table.createExpresionField("$2$");
                        pnlSouth.add(dfVrednostBezPoreza, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        dfVrednostBezPoreza.setFocusable(false);
                    }
                    {
                        dfVrednostSaPorezom = table.createExpresionField("$3$");
                        pnlSouth.add(dfVrednostSaPorezom, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        dfVrednostSaPorezom.setFocusable(false);
                    }
                }
            }
            {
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
            this.setMinimumSize(new Dimension(1000, 700));

            // Injection runs last so that every named component already exists when resources for
            // the content pane are applied.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            // Any failure while building is passed to the handler, and the dialog keeps whatever
            // was built up to that point.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // The source is cast to PzButton before the try block, so a failed cast would not reach
        // the exception handler below.
        String actionCommand = ((PzButton) e.getSource()).getActionCommand();



        // A fresh manager is opened for every command and closed in finally, including on the
        // early returns. The storno path also loads entities through other managers.
        EntityManager em = PzEntityManager.getEm();
        try {
            if (actionCommand.equals("trazi")) {
                if (cursor != null) {
                    // Closing the previous cursor first means at most one search cursor is held at
                    // a time.
                    cursor.close();
                }
                Query q = null;
                // The CASE expressions negate both amounts when storno is 1, so a reversal shows
                // as a negative row and the totals net it out. For example, a 1000 document and
                // its 1000 storno appear as 1000 and -1000 and sum to 0.
                String query = "SELECT t.oznDokumenta, t.datum, CASE t.storno WHEN 1 THEN -t.iznosBezPoreza ELSE t.iznosBezPoreza END, CASE t.storno WHEN 1 THEN -t.iznosSaPorezom ELSE t.iznosSaPorezom END, t.usernamekraj,  t.iddok FROM Opstidokument t "
                        + "WHERE  t.datum>=':datumOD' AND t.datum<=':datumDO' AND t.arhiviran=1 AND t.tip=':tipdok' and t.oznRj=':rj' ";
                // The named placeholders are replaced as text before the optional clause is
                // appended, and rj must already be set by shouldBeShown. Only the document-number
                // filter is a bound positional parameter.
                query = query.replace(":tipdok", TipDokumentConfig.get().TREBOVANJE_U_GARANTNOM_ROKU).replace(":datumOD", pocetniDatum.getVal().toString()).replace(":datumDO", krajnjiDatum.getVal().toString()).replace(":rj", rj.getId().getOznRj());
                boolean filterPoDokumentu = !brDokumenta.getVal().equals("");
                if (filterPoDokumentu) {
                    // This is a prefix match: entering "TR-12" binds "TR-12%", which matches every
                    // document number that begins with those characters.
                    query += " AND t.oznDokumenta like ?";
                }
                query += " ORDER BY t.oznDokumenta ASC";

                q = em.createNativeQuery(query);
                if (filterPoDokumentu) {
                    q.setParameter(1, brDokumenta.getVal() + "%");
                }
                // With this hint, getSingleResult returns a ScrollableCursor over all rows rather
                // than a single row. The table reads all its rows at once and closes it, so the
                // manager can be closed after the search.
                q.setHint("eclipselink.cursor.scrollable", "True");
                cursor = (ScrollableCursor) q.getSingleResult();
                // A missing table is built from the cursor and placed in the scroll pane. An
                // existing one reloads from the cursor with the same column names.
                if (table == null) {
                    table = new PzScrollableTable(cursor, getDokColumnNames());
                    jScrollPane.setViewportView(table);
                } else {
                    table.read(cursor, getDokColumnNames());
                }
                // the document id column is only needed for lookups, not for display
                idDokColumnIndex = ((PzScrollableTableModel) table.getModel()).getColumnIndexByName("iddok");
                // convertColumnIndexToView gives -1 for a column that is already hidden, so hiding
                // is attempted only while the column is still visible.
                if (table.convertColumnIndexToView(idDokColumnIndex) != -1) {
                    table.getColumnExt(idDokColumnIndex).setVisible(false);
                }

                // Selecting the first row and focusing the table lets "slika" or "storniraj" act
                // at once without a click.
                if (cursor.size() > 0) {
                    table.setRowSelectionInterval(0, 0);
                    table.requestFocusInWindow();
                }
                table.calculateFields();
                brDok.setText(cursor.size() + "");

            } else if (actionCommand.equals("slika")) {
                // Both report actions return silently when the last search found no rows.
                if (table.getRowCount() == 0) {
                    return;
                }
                izvestaj = "slika";
                showReport();
            } else if (actionCommand.equals("stampa")) {
                if (table.getRowCount() == 0) {
                    return;
                }
                izvestaj = "stampa";
                showReport();
            } else if (actionCommand.equals("storniraj")) {
                // Reversal needs a selected row; getSelectedEntity then reloads that row's
                // document by its iddok.
                if (table.getSelectedRow() == -1) {
                    return;
                }
                Opstidokument trebovanje = (Opstidokument) getSelectedEntity();
                // A document that is itself a storno cannot be reversed again.
                if (trebovanje.getStorno() == 1) {
                    JOptionPane.showMessageDialog(this, "Storno dokument! Storniranje nije moguće!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // The document is reloaded and its iznos compared with its stornoIznos; when they
                // are equal, the document has been fully reversed by earlier stornos.
                Opstidokument dok = PzEntityManager.find(Opstidokument.class, trebovanje.getIdDok());
                if (dok.getIznos().equals(dok.getStornoIznos())) {
                    JOptionPane.showMessageDialog(this, "Dokument je u potpunosti storniran! Storniranje nije moguće!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // If the built storno has no article rows, nothing is left to reverse, and the
                // user sees the same message as for a full reversal.
                Opstidokument storno = (Opstidokument) PzEntityUtil.createStorno(dok);
                if (storno.getArtikalopstidokuments().size() != 0) {
                    // The storno reaches PzDialogStorno through the session parameter
                    // "stornoTrebovanje". Once showDialog returns, the search reruns so the list
                    // reflects the result.
                    getSession().putParameter("stornoTrebovanje", storno);
                    showDialog(PzDialogStorno.class);
                    btnTrazi.doClick();
                } else {
                    JOptionPane.showMessageDialog(this, "Dokument je u potpunosti storniran! Storniranje nije moguće!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            }

        } catch (Exception e1) {
            // Any transaction left active on this manager is rolled back before the error is
            // reported.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e1);
        } finally {
            em.close();
        }

    }

    /**
     * The six names follow the order of the six selected columns. "iddok" must stay last and keep
     * this exact spelling, because actionPerformed looks the column up by that name.
     */
    public String[] getDokColumnNames() {
        return new String[]{"Dokument", "Datum", "Vrednost bez poreza", "Vrednost sa porezom", "Dokument arhivirao", "iddok"};
    }

    /**
     * Turns on the gradient, then asks the user to pick a Radnajedinica through PzDialogRJ with
     * the filter 'V'. Returns true only when one was chosen, and stores the choice in rj for
     * searching and printing.
     */
    public boolean shouldBeShown() {
        mainPanel.setPaintGradient(true);

        boolean result = false;

        rj = PzDialogRJ.getRJ(this, "Izbor radne jedinica", new Character[]{'V'});
        if (rj != null) {
            result = true;
        }

        return result;

    }

    /**
     * "slika" shows the report for the selected document and does nothing without a selection.
     * "stampa" prints the table's rows with rj and the firm as extra data, the search dates,
     * today's date and a title, through the compiled trebovanje report.
     */
    public void showReport() {

        try {
            if (izvestaj.equalsIgnoreCase("slika")) {

                Opstidokument trebovanje = (Opstidokument) getSelectedEntity();
                if (trebovanje == null) {
                    return;
                }
                PzReportManager.createAndShowReport(this, trebovanje);

            } else if (izvestaj.equalsIgnoreCase("stampa")) {
                Vector<PzEntity> data = new Vector<PzEntity>();
                // The order matters to the data source: rj is the first element and the firm the
                // second.
                data.addElement(rj);
                data.addElement(PzFirma.getFirma());

                PzTableDataSource ds = new PzTableDataSource(table, data);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("datumOd", pocetniDatum.getVal());
                params.put("datumDo", krajnjiDatum.getVal());
                // "datum" is the print date, taken when the report is generated, unlike "datumOd"
                // and "datumDo", which come from the filter fields.
                params.put("datum", new Date(new java.util.Date().getTime()));
                params.put("title", "Pregled urađenih trebovanje");

                PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/trebovanje.u.garanciji.stampa.jasper", params, "Pregled urađenih trebovanje");
            }

        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }


    }

    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        super.thisWindowClosing(evt);
        // The superclass closing runs first, then the search cursor is released.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Reads the iddok value from the table model at the selected row and loads the matching
     * Opstidokument with its own manager, which is closed in finally. Returns null when nothing is
     * selected. As getSingleResult is used, a missing document raises NoResultException instead of
     * returning null.
     */
    private PzEntity getSelectedEntity() {
        int selectedRow = table.getRealSelectedRowIndex();
        if (selectedRow == -1) {
            return null;
        }
        EntityManager em = PzEntityManager.getEm();
        try {
            Integer idDok = (Integer) table.getModel().getValueAt(selectedRow, idDokColumnIndex);
            System.out.println(idDok);
            Opstidokument intrac = (Opstidokument) em.createQuery(
                    "select k from Opstidokument k where k.idDok='" + idDok + "'").getSingleResult();
            return intrac;
        } finally {
            em.close();
        }

    }
}
