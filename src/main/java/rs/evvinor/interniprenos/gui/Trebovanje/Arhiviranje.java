/*
 * Archives the document stored under the session parameter "trebovanje", subtracts its article
 * quantities from stock and can also create a price leveling (Nivelacija). initGUI builds the
 * form, and the Potvrdi button sends control to actionPerformed. That method does all the work in
 * one EntityManager transaction: it updates the document fields, calls azurirajStanje, optionally
 * creates a leveling, archives the document and then calls arhiviraj for the leveling. Reports are
 * shown and the parent dialogs closed and refreshed only after commit. Any exception before commit
 * rolls the whole transaction back.
 */
package rs.evvinor.interniprenos.gui.Trebovanje;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Artikalnivelacija;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.interniprenos.gui.PzDialogIzradaTrebovanja;
import rs.evvinor.interniprenos.gui.PzDialogTrebovanje;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextAreaPanel;

public class Arhiviranje extends PzDialog {

    /**
     * These labels are both the radio button texts and the values compared with equals in
     * actionPerformed and arhiviraj, so editing a text changes the logic too.
     */
    private static final String SA_NIVELACIJOM = "Sa nivelacijom";
    private static final String BEZ_NIVELACIJE = "Bez nivelacije";
    private static final String NA_UKUPNU_KOLICINU = "Na ukupnu količinu";
    private static final String NA_IZLAZNU_KOLICINU = "Na izlaznu količinu";
    //<editor-fold defaultstate="collapsed" desc="GUI Private Variables">
    private PzPanel mainPanel;
    private PzDateField dfDatum;
    /**
     * panelRbs1 picks whether a leveling is made. panelRbs2 picks its quantity basis and is
     * enabled only while panelRbs1 holds SA_NIVELACIJOM.
     */
    private PzRadioGroup<String> panelRbs1;
    private PzButton btnPotvrdi;
    private PzTextAreaPanel areaRazlogIzrade;
    private PzRadioGroup<String> panelRbs2;
    private JLabel lblDatum;
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Private Variables">
    private final Opstidokument trebovanje;
    /**
     * Holds the leveling created by the current confirm, or null when none was requested.
     */
    private Nivelacija nivelacija = null;
    /**
     * Set in the constructor; actionPerformed disposes it and refreshes its own parent.
     */
    private final PzDialog parent;
    //</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Constructor">
    public Arhiviranje(PzDialog dialog) {
        super(dialog);
        initGUI();
        // The opener must be a PzDialogIzradaTrebovanja, or this cast throws. Its parent must in
        // turn be a PzDialogTrebovanje, because actionPerformed casts to that.
        parent = (PzDialogIzradaTrebovanja) getParent();
        // Read once, so the session parameter must be set before this dialog is constructed.
        trebovanje = (Opstidokument) getSession().getParameter("trebovanje");
    }
    //</editor-fold>

    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            this.setTitle("Arhiviranje dokumenta");
            {
                mainPanel = new PzPanel();
                mainPanel.setPaintGradient(true);
                GridBagLayout mainPanelLayout = new GridBagLayout();
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                // Rows 1 to 4 hold the components. Row 3, the reason text area, has the only
                // nonzero row weight, so it takes any extra height, and column 2 takes extra
                // width.
                mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.1, 0.0};
                mainPanelLayout.rowHeights = new int[]{20, 7, 45, 7, 7};
                mainPanelLayout.columnWeights = new double[]{0.0, 0.0, 0.1};
                mainPanelLayout.columnWidths = new int[]{120, 120, 7};
                mainPanel.setLayout(mainPanelLayout);
                {
                    lblDatum = new JLabel();
                    mainPanel.add(lblDatum, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
                    lblDatum.setText("Datum izrade");
                }
                {
                    dfDatum = new PzDateField();
                    mainPanel.add(dfDatum, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                }
                {

                    panelRbs1 = new PzRadioGroup<String>(new String[]{
                                SA_NIVELACIJOM,
                                BEZ_NIVELACIJE
                            });
                    BoxLayout panelRbs1Layout = new BoxLayout(panelRbs1, javax.swing.BoxLayout.Y_AXIS);
                    panelRbs1.setLayout(panelRbs1Layout);
                    mainPanel.add(panelRbs1, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 5), 0, 0));
                    panelRbs1.setBorder(BorderFactory.createTitledBorder(""));
                    // The default is selected before the listener is added, so panelRbs2, which is
                    // still null here, is not touched during construction. It also matches
                    // panelRbs2 starting disabled.
                    panelRbs1.setSelectedValue(BEZ_NIVELACIJE);
                    panelRbs1.setOpaque(false);
                    panelRbs1.addRadioGroupListener(new PzRadioGroupListener() {
                        public void selectionChanged(PzRadioGroupEvent evt) {
                            // Only SELECTED events act, so the deselection event of the previous
                            // button does not toggle panelRbs2 a second time.
                            if (evt.getStateChange() == ItemEvent.SELECTED) {
                                if (evt.getValue().equals(SA_NIVELACIJOM)) {
                                    panelRbs2.setFocusable(true);
                                    panelRbs2.setEnabled(true);
                                } else {
                                    panelRbs2.setFocusable(false);
                                    panelRbs2.setEnabled(false);
                                }
                            }
                        }
                    });

                }
                {

                    panelRbs2 = new PzRadioGroup<String>(new String[]{
                                NA_UKUPNU_KOLICINU,
                                NA_IZLAZNU_KOLICINU
                            });
                    BoxLayout panelRbs2Layout = new BoxLayout(panelRbs2, javax.swing.BoxLayout.Y_AXIS);
                    panelRbs2.setLayout(panelRbs2Layout);
                    mainPanel.add(panelRbs2, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    // The quantity basis defaults to outgoing quantity and stays disabled until
                    // SA_NIVELACIJOM is chosen.
                    panelRbs2.setSelectedValue(NA_IZLAZNU_KOLICINU);
                    panelRbs2.setBorder(BorderFactory.createTitledBorder(""));
                    panelRbs2.setOpaque(false);
                    panelRbs2.setFocusable(false);
                    panelRbs2.setEnabled(false);
                }
                {
                    areaRazlogIzrade = new PzTextAreaPanel();
                    // Spans all three columns below the radio groups.
                    mainPanel.add(areaRazlogIzrade, new GridBagConstraints(0, 3, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
                    areaRazlogIzrade.setName("areaRazlogIzrade");
                    areaRazlogIzrade.getArea().setBorder(BorderFactory.createTitledBorder("Razlog izrade"));
                    areaRazlogIzrade.setOpaque(false);
                }
                {
                    btnPotvrdi = new PzButton();
                    mainPanel.add(btnPotvrdi, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
                    btnPotvrdi.setText("Potvrdi");
                    btnPotvrdi.setBounds(195, 12, 133, 30);
                    btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
                    {
                        btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/check.png")));
                    }
                    btnPotvrdi.setPreferredSize(new Dimension(125, 36));
                    btnPotvrdi.setActionCommand("potvrdi");
                    // The dialog itself is the listener, and actionPerformed tells sources apart
                    // by their action command.
                    btnPotvrdi.addActionListener(this);
                    btnPotvrdi.setShortcut("Ctrl+W");
                }
            }
            this.pack();
            // This fixed size replaces the size computed by pack.
            this.setSize(419, 405);
            this.setResizable(false);
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Assumes every event source is a PzButton, which holds because only btnPotvrdi registers
        // this listener.
        PzButton button = (PzButton) e.getSource();

        String actionCommand = button.getActionCommand();
        if (actionCommand.equalsIgnoreCase("potvrdi")) {
            // Each confirm gets its own EntityManager, which the finally block closes on every
            // path.
            EntityManager em = PzEntityManager.getEm();
            try {
                em.getTransaction().begin();
                // Both dates come from the field. setDatum must run before azurirajStanje, which
                // writes trebovanje.getDatum() as the last outgoing date.
                trebovanje.setDatArh(dfDatum.getVal());
                trebovanje.setDatum(dfDatum.getVal());
                trebovanje.setPoruka(areaRazlogIzrade.getVal());
                // Totals are recomputed from the current article list so the archived amounts
                // match the rows.
                trebovanje.setIznosBezPoreza(trebovanje.getIznosBezPoreza(trebovanje.getArtikalopstidokuments()));
                trebovanje.setIznosSaPorezom(trebovanje.getIznosSaPorezom(trebovanje.getArtikalopstidokuments()));
                azurirajStanje(em);

                // A leveling left from an earlier, rolled-back confirm is not reused.
                nivelacija = null;
                // A leveling is made only for SA_NIVELACIJOM. NA_UKUPNU_KOLICINU passes true as
                // the second argument and NA_IZLAZNU_KOLICINU passes false; the third argument is
                // true in both cases.
                if (panelRbs1.getSelectedValue().equals(SA_NIVELACIJOM)) {
                    if (panelRbs2.getSelectedValue().equals(NA_UKUPNU_KOLICINU)) {
                        nivelacija = PzEntityUtil.createNivelacija(trebovanje, true, true, em);
                    } else {
                        nivelacija = PzEntityUtil.createNivelacija(trebovanje, false, true, em);
                    }
                }

                // The document is archived in the same transaction as the stock changes, so a
                // later failure undoes both.
                PzDokumentManager.getInstance().arhivirajDokument(trebovanje, true, null, em);
                // Does nothing when nivelacija is null, meaning BEZ_NIVELACIJE was chosen.
                arhiviraj(nivelacija, em);
                em.getTransaction().commit();
                // Reports run after commit. If one throws, the transaction is no longer active, so
                // the catch only reports the error and the archived data stays saved.
                PzReportManager.createAndShowReport(this, trebovanje);
                if (nivelacija != null) {
                    PzReportManager.createAndShowReport(this, nivelacija);
                }
                // The requesting dialog is closed first, then its parent's table is rebuilt so it
                // shows the archived state.
                parent.dispose();
                ((PzDialogTrebovanje) parent.getParent()).createTable();
                this.dispose();
            } catch (Exception ex) {
                // After a successful commit the transaction is inactive, so the rollback is
                // skipped for errors raised by reports or dialog handling.
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                PzMysqlExceptionHandler.handle(this, ex);
            } finally {
                em.close();
            }

        }
    }

    /**
     * With the total-quantity option, copies each leveled article's new price into its Stanje row
     * for the leveling's unit, then archives the leveling. With outgoing quantity it only
     * archives.
     */
    private void arhiviraj(Nivelacija nivel, EntityManager em) throws Exception {
        if (nivel == null) {
            return;
        }
        if (panelRbs1.getSelectedValue().equals(SA_NIVELACIJOM)
                && panelRbs2.getSelectedValue().equals(NA_UKUPNU_KOLICINU)) {
            for (Artikalnivelacija arniv : nivel.getArtikalnivelacijas()) {
                StanjePK stanjePk = new StanjePK(arniv.getId().getSfrProizvod(), nivel.getRadnajedinica());
                // If no Stanje row exists for an article, s is null and the resulting
                // NullPointerException rolls back the whole confirm in actionPerformed.
                Stanje s = em.find(Stanje.class, stanjePk);
                s.setProdCena(arniv.getCenaNova());
                em.merge(s);
            }
        }
        PzDokumentManager.getInstance().arhivirajDokument(nivel, true, null, em);

    }

    /**
     * Each article is looked up by its code and the document's unit. For example, stock 10 with
     * article quantity 3 becomes 7, and the cumulative outgoing total grows by 3. A missing row is
     * created with quantity -3, cumulative outgoing 3 and allocated 0. Found rows are managed
     * entities, so the changes are written at commit without a merge. A repeated code finds the
     * row persisted earlier in the same context, so its quantities accumulate.
     */
    private void azurirajStanje(EntityManager em) {
        for (Artikalopstidokument art : trebovanje.getArtikalopstidokuments()) {
            Stanje stanje = em.find(Stanje.class, new StanjePK(art.getSifra(), trebovanje.getRadnajedinica()));
            if (stanje == null) {
                stanje = new Stanje();
                stanje.setId(new StanjePK(art.getSifra(), trebovanje.getRadnajedinica()));
                stanje.setAlocKolicina(0d);
                stanje.setKolicina(-art.getKolicina());
                stanje.setDatZadIzlaza(trebovanje.getDatum());
                stanje.setKumIzlaza(art.getKolicina());
                em.persist(stanje);
            } else {
                stanje.setKolicina(stanje.getKolicina() - art.getKolicina());
                stanje.setDatZadIzlaza(trebovanje.getDatum());
                stanje.setKumIzlaza(stanje.getKumIzlaza() + art.getKolicina());
            }
        }
    }
}
