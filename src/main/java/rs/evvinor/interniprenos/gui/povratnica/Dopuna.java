/*
 * Offers a small dialog with a start and end date and, on confirmation, adjusts an internal return
 * (povratnica) to the archived sales of its outgoing unit within that range. Cancelled (storno)
 * invoice and fiscal-receipt lines are applied first and put quantity back on the return, creating
 * lines where needed; then non-cancelled lines take the sold quantity off it. Both passes share
 * one working list of lines and update the return's in and out value totals as they go, all inside
 * one transaction that ends by inserting new lines through the table and merging existing ones.
 * Document lines that could not be applied are collected and shown afterwards as a report. On
 * failure the return's in-memory lines, quantities and totals are restored from a snapshot taken
 * before the work began.
 */
package rs.evvinor.interniprenos.gui.povratnica;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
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

/**
 * Insert dialog whose only real action is the OK button; the insert and update hooks of the base
 * class are left empty, and the table is reached through getTable().
 */
public class Dopuna extends PzDialogInsert {

    private PzPanel mainPanel;
    private PzButton btnOk;
    private PzDateField krajnjiDatum;
    private PzDateField pocetniDatum;
    private JLabel jLabel2;
    private JLabel jLabel1;
    /**
     * The return being adjusted. Only the four-argument constructor sets it, so actionPerformed,
     * dopuniStavke and showReport need a dialog built that way.
     */
    private Interniracun povratnica;
    /**
     * Scratch holders for the line being created in dopuniStavke; each new line overwrites them,
     * so they carry nothing from one line to the next.
     */
    private Artikalinterniracun artintrac;
    private ArtikalinterniracunPK artintracpk;

    /**
     * Document lines that could not be applied, with a reason; filled by both passes and shown by
     * showReport only when non-empty.
     */
    private Vector<DopunaPoProdaji> zaReport;

    public Dopuna(JFrame frame) {
        super(frame);
        initGUI();
    }

    /**
     * table and data are cast without checks, so table must be a PzTable and data the Interniracun
     * to adjust, or a ClassCastException is thrown here.
     */
    public Dopuna(PzDialog dialog, boolean izmena, Object table, Object data) {
        super(dialog, izmena, (PzTable) table, data);
        this.povratnica = (Interniracun) data;
    }

    @Override
    protected void initGUI() {
        try {
            setTitle("Dopuna povratnice po prodaji");
            {
                mainPanel = new PzPanel();
                mainPanel.setPaintGradient(true);
                GridBagLayout mainPanelLayout = new GridBagLayout();
                // Four columns and three rows: columns 0 and 3 stay empty as 20-pixel margins,
                // labels sit in column 1, and the date fields and button sit in column 2. All
                // weights are zero, so no cell receives extra space.
                mainPanelLayout.columnWidths = new int[]{20, 90, 100, 20};
                mainPanelLayout.rowHeights = new int[]{35, 30, 50};
                mainPanelLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0};
                mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 0.0};
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                mainPanel.setLayout(mainPanelLayout);
                {
                    btnOk = new PzButton();
                    mainPanel.add(btnOk, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    btnOk.setText("Potvrdi");
                    btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/check.png")));
                    btnOk.setPreferredSize(new java.awt.Dimension(160, 30));
                    // actionPerformed compares against this exact string; with any other command a
                    // click does nothing.
                    btnOk.setActionCommand("OK");
                    btnOk.addActionListener(this);
                }
                {
                    jLabel2 = new JLabel();
                    mainPanel.add(jLabel2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    jLabel2.setText("Krajnji datum:");
                }
                {
                    krajnjiDatum = new PzDateField();

                    mainPanel.add(krajnjiDatum, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    krajnjiDatum.setPreferredSize(new java.awt.Dimension(80, 25));
                    krajnjiDatum.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
                }
                {
                    pocetniDatum = new PzDateField();
                    mainPanel.add(pocetniDatum, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    pocetniDatum.setPreferredSize(new java.awt.Dimension(80, 25));
                    pocetniDatum.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
                }
                {
                    jLabel1 = new JLabel();
                    mainPanel.add(jLabel1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    jLabel1.setText("Početni datum:");
                }
            }
            // Fixed 350 by 200 size, and the dialog cannot be resized.
            setPreferredSize(new Dimension(350, 200));
            this.setResizable(false);

            pack();
        } catch (Exception ex) {
            PzMysqlExceptionHandler.handle(this, ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        EntityManager em = PzEntityManager.getEm();
        Query q;

        // The event source is cast to PzButton, so only PzButton sources may fire this listener.
        String actionCommand = ((PzButton) e.getSource()).getActionCommand();
        if (actionCommand.equals("OK")) {
            // The return's totals, lines and their quantities as they were, put back in the catch
            // when the fill fails.
            BigDecimal vredNaIzlazu = povratnica.getVredNaIzlazu(), vredNaUlazu = povratnica.getVredNaUlazu();
            ArrayList<Artikalinterniracun> stareStavke = new ArrayList<Artikalinterniracun>(povratnica.getArtikalinterniracuns());
            double[] stareKolicine = new double[stareStavke.size()];
            for (int i = 0; i < stareKolicine.length; i++)
                stareKolicine[i] = stareStavke.get(i).getKolicina();
            boolean snimljeno = false;
            try {
                // Non-cancelled, archived invoices and fiscal receipts of the return's outgoing
                // unit whose turnover date lies in the range, both ends inclusive; their lines
                // reduce the return.
                q = em.createQuery("SELECT e FROM Artikaldokument e WHERE e.dokument.datPrometa >=:dat1 AND e.dokument.datPrometa <=:dat2 AND (e.dokument.tip=:tip1 OR e.dokument.tip=:tip2) AND e.dokument.radnajedinica=:rj AND e.dokument.arhiviran=1 AND e.dokument.storno=0");
                q.setParameter("dat1", pocetniDatum.getVal());
                q.setParameter("dat2", krajnjiDatum.getVal());
                q.setParameter("tip1", "FAKTURA");
                q.setParameter("tip2", "FISKALNI_RACUN");
                q.setParameter("rj", povratnica.getIzlaznaRJ());

                // Created before either pass, since both passes add entries to it.
                zaReport=new Vector<DopunaPoProdaji>();

                Vector<Artikaldokument> artikalfakture = (Vector<Artikaldokument>) q.getResultList();
                //ovo su storno racuni iz fakture i fiskalnog racuna
                q = em.createQuery("SELECT e FROM Artikaldokument e WHERE e.dokument.datPrometa >=:dat1 AND e.dokument.datPrometa <=:dat2 AND (e.dokument.tip=:tip1 OR e.dokument.tip=:tip2) AND e.dokument.radnajedinica=:rj AND e.dokument.arhiviran=1 AND e.dokument.storno=1");
                q.setParameter("dat1", pocetniDatum.getVal());
                q.setParameter("dat2", krajnjiDatum.getVal());
                q.setParameter("tip1", "FAKTURA");
                q.setParameter("tip2", "FISKALNI_RACUN");
                q.setParameter("rj", povratnica.getIzlaznaRJ());

                Vector<Artikaldokument> artikalfaktureStorno = (Vector<Artikaldokument>) q.getResultList();
                // Without any storno or sales document there is nothing to apply, and the early
                // return still runs the finally block, closing the EntityManager and the dialog.
                if (artikalfaktureStorno.size() == 0 && artikalfakture.size() == 0) {
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Nema podataka za dopunu.", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // The transaction starts only after the reads and covers both passes, the
                // deletions made inside dopuniStavke, and the inserts and merges below.
                em.getTransaction().begin();

                // Working copy of the lines: the passes add, move and drop entries here while the
                // return's own collection keeps its original lines, which lets the save loop tell
                // new lines from existing ones.
                ArrayList<Artikalinterniracun> listaStavki = new ArrayList<Artikalinterniracun>();
                listaStavki.addAll(povratnica.getArtikalinterniracuns());
                //Dodaj na povratnicu vredosti
                dopuniStavke(artikalfaktureStorno, true, listaStavki, em);

                //skidaju se prodate stavke, povratnica se smanjuje
                dopuniStavke(artikalfakture, false, listaStavki, em);

                // Lines not in the povratnica's original collection were created by dopuniStavke
                // and must be inserted through the table. Existing ones are merged. Lines whose
                // quantity reached zero were already dropped from listaStavki and deleted, so they
                // are neither inserted nor merged here.
                for (Artikalinterniracun stavka : listaStavki) {
                    if (povratnica.getArtikalinterniracuns().contains(stavka) == false) {
                        getTable().insert(stavka, em);
                    } else {
                        em.merge(stavka);
                    }
                }

                em.getTransaction().commit();
                snimljeno = true;
                // Only after the commit does the return's collection shrink to the surviving
                // lines, dropping those deleted at zero quantity.
                povratnica.getArtikalinterniracuns().retainAll(listaStavki);

                // Table refresh and report come after the database commit. The report is shown
                // here, before the finally block disposes the dialog.
                getTable().commitInsert();
                getTable().refreshData();
                if(zaReport.size()!=0) {
                    showReport();
                }
            } catch (Exception ex) {
                // Rollback happens only while the transaction is still open. Unless the commit went
                // through, the return then gets back its lines, their quantities and its totals.
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                    getTable().removeSelectedEntity(false, false);
                }
                if (!snimljeno) {
                    povratnica.getArtikalinterniracuns().clear();
                    povratnica.getArtikalinterniracuns().addAll(stareStavke);
                    for (int i = 0; i < stareKolicine.length; i++)
                        stareStavke.get(i).setKolicina(stareKolicine[i]);
                    povratnica.setVredNaIzlazu(vredNaIzlazu);
                    povratnica.setVredNaUlazu(vredNaUlazu);
                    getTable().refreshData();
                }
                PzMysqlExceptionHandler.handle(this, ex);
            } finally {
                // Runs on every path, including the early return and failures: the EntityManager
                // is closed and the dialog disposed, so each dialog serves a single confirmation.
                em.close();
                dispose();
            }
        }
    }

    /**
     * Applies one batch of document lines to listaStavki: with storno true, quantities are added
     * back, and with false they are taken off. Each document line is matched to a return line by
     * product code and priced from the outgoing unit's stock record. Totals are changed on the
     * povratnica object and copied to the managed Interniracun found through em. Exceptions go
     * back to the caller, whose catch rolls back.
     */
    private void dopuniStavke(Vector<Artikaldokument> artikalfakture, boolean storno, ArrayList<Artikalinterniracun> listaStavki, EntityManager em) throws Exception {
        try {
            boolean prnc = false;
            // veleprodaja and prnc depend only on the incoming unit and decide how a newly created
            // line gets its incoming price.
            boolean veleprodaja = (povratnica.getUlaznaRJ().getgTip().equals("V"));
            if (povratnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                prnc = true;
            }
            for (Artikaldokument artfaktura : artikalfakture) {
                double kolicina = 0;
                boolean ima = false;
                String sifra=artfaktura.getId().getSfrProizvod();
                if(sifra.equals("46639071")) {
                    System.out.println("--------");
                }
                //pronadi artikal za fakturu na nalogu
                Artikalinterniracun naNalogu = nadjiStavku(artfaktura.getId().getSfrProizvod(), listaStavki);
                if (naNalogu != null) {
                    //fakturisan je nesto sto je poslato na povratnicu
                    ima = true;
                    kolicina = naNalogu.getKolicina();
                }
                //uzmi cenu iz poslovnjice
                Stanje naStanju = em.find(Stanje.class, new StanjePK(artfaktura.getId().getSfrProizvod(), povratnica.getIzlaznaRJ()));
                double nabcen;
                if (naStanju == null) {
                    nabcen = 0;
                    if(storno) {
                        zaReport.add(new DopunaPoProdaji("Cena u maloprodaji je = 0",artfaktura.getId().getSfrProizvod(),artfaktura.getKolicina(),artfaktura.getCena()));
                    } else {
                        zaReport.add(new DopunaPoProdaji("Cena u maloprodaji je = 0",artfaktura.getId().getSfrProizvod(),-artfaktura.getKolicina(),artfaktura.getCena()));
                    }

                } else {
                    nabcen = naStanju.getProdCena();
                }

                // A zero price skips the line entirely, whether the stock record is missing or
                // holds a price of 0. Only the missing-record case was reported above.
                if (nabcen != 0) {
                    // A sale of a product that is not on the return is ignored without a report.
                    if (!ima && !storno) {
                        //nema ga na povratnici
                        continue;
                    }
                    if (ima && storno == true) {
                        //storno vraca kolicinu na povratnicu
                        naNalogu.setKolicina(kolicina + artfaktura.getKolicina());
                        povratnica.setVredNaIzlazu(povratnica.getVredNaIzlazu().add(BDConverter.getIznos(artfaktura.getKolicina() * naNalogu.getIzlCena())));
                        povratnica.setVredNaUlazu(povratnica.getVredNaUlazu().add(BDConverter.getIznos(artfaktura.getKolicina() * naNalogu.getUlCena())));
                    } else if (ima && storno == false) {
                        //prodato se skida sa povratnice ako ima dovoljno kolicine
                        if (kolicina - artfaktura.getKolicina() >= 0) {
                            naNalogu.setKolicina(kolicina - artfaktura.getKolicina());
                            povratnica.setVredNaIzlazu(povratnica.getVredNaIzlazu().add(BDConverter.getIznos(-artfaktura.getKolicina() * naNalogu.getIzlCena())));
                            povratnica.setVredNaUlazu(povratnica.getVredNaUlazu().add(BDConverter.getIznos(-artfaktura.getKolicina() * naNalogu.getUlCena())));
                        } else {
                            zaReport.add(new DopunaPoProdaji("Nedovoljna količina na povratnici",artfaktura.getId().getSfrProizvod(),artfaktura.getKolicina(),artfaktura.getCena()));
                        }
                    } else {
                        // Reached only for a storno of a product not on the return, so a new line
                        // is built. Without an Artikal record nothing is added and nothing is
                        // reported.
                        Artikal artikal = PzEntityManager.find(Artikal.class, artfaktura.getId().getSfrProizvod());
                        Stanje stanjeVeleprodaja = em.find(Stanje.class, new StanjePK(artfaktura.getId().getSfrProizvod(), povratnica.getUlaznaRJ()));

                        if (artikal != null) {
                            artintrac = new Artikalinterniracun();
                            // The key combines the return's id, the product code and the return's
                            // next line number.
                            artintracpk = new ArtikalinterniracunPK(povratnica.getIdDok(), artikal.getSfrProizvod(), povratnica.getNextRBrojArtikli());
                            artintrac.setId(artintracpk);
                            artintrac.init(artikal, povratnica);
                            artintrac.setKolicina(artfaktura.getKolicina());
                            artintrac.setNaziv(artikal.getNaziv());

                            // The out price is the outgoing unit's price already read into nabcen.
                            artintrac.setIzlCena(nabcen);

                            // The in price comes from the incoming unit's stock record: its
                            // average purchase price for a wholesale unit kept by PRNC, and its
                            // sale price otherwise.
                            if (stanjeVeleprodaja != null) {
                                if (veleprodaja && prnc) {
                                    artintrac.setUlCena(stanjeVeleprodaja.getProsNabCena().doubleValue());
                                } else {
                                    artintrac.setUlCena(stanjeVeleprodaja.getProdCena());
                                }
                            } else {
                                //cena iz poslovnice bez PDV-a
                                artintrac.setUlCena(BDConverter.getIznos(naStanju.getProdCena() / (1 + artikal.getTarifnaGrupa("PDV").getStopa() / 100)).doubleValue());
                            }

                            artintrac.setJm(artikal.getJedMere());
                            artintrac.setProcRabata(0);
                            artintrac.setProcMarze(0);
                            artintrac.setCvProdajnaIznos(artintrac.getUlCena());

                            artintrac.setIzlProdCena(naStanju == null ? new BigDecimal(0) : BDConverter.getProdCena(naStanju.getProdCena()));
                            artintrac.setIzlProsNabCena(naStanju == null ? new BigDecimal(0) : naStanju.getProsNabCena());

                            // Under PRNC the incoming average price is derived from the in price
                            // and the incoming sale price comes from the incoming record;
                            // otherwise the two sources swap.
                            if (prnc) {
                                artintrac.setUlProdCena(stanjeVeleprodaja == null ? new BigDecimal(0) : BDConverter.getProdCena(stanjeVeleprodaja.getProdCena()));
                                artintrac.setUlProsNabCena(BDConverter.getPrnc(artintrac.getUlCena()));
                            } else {
                                artintrac.setUlProdCena(BDConverter.getProdCena(artintrac.getUlCena()));
                                artintrac.setUlProsNabCena(stanjeVeleprodaja == null ? new BigDecimal(0) : stanjeVeleprodaja.getProsNabCena());
                            }

                            artintrac.setInterniracun(povratnica);
                            // It is added to listaStavki and not to the return's own collection,
                            // which is what marks it as new for the insert loop in
                            // actionPerformed.
                            listaStavki.add(artintrac);

                            povratnica.setVredNaIzlazu(povratnica.getVredNaIzlazu().add(BDConverter.getIznos(artintrac.getKolicina() * artintrac.getIzlCena())));
                            povratnica.setVredNaUlazu(povratnica.getVredNaUlazu().add(BDConverter.getIznos(artintrac.getKolicina() * artintrac.getUlCena())));
                            // The new totals are copied onto the entity managed by em, so the
                            // commit writes them.
                            Interniracun intrac = em.find(Interniracun.class, povratnica.getIdDok());

                            intrac.setVredNaIzlazu(povratnica.getVredNaIzlazu());
                            intrac.setVredNaUlazu(povratnica.getVredNaUlazu());
                            // Allocation at the outgoing unit grows by the storno quantity only
                            // when the INT_NAL_FORM_ALOC parameter equals the string true.
                            if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")) {
                                naStanju.setAlocKolicina(naStanju.getAlocKolicina() + artfaktura.getKolicina());
                            }
                        }
                        // continue skips the remove and re-add step below, which only concerns a
                        // line that already existed.
                        continue;
                    }

                    // Reached for both cases with an existing line, including the
                    // insufficient-quantity case in which nothing changed.
                    Interniracun intrac = em.find(Interniracun.class, povratnica.getIdDok());
                    intrac.setVredNaIzlazu(povratnica.getVredNaIzlazu());
                    intrac.setVredNaUlazu(povratnica.getVredNaUlazu());

                    //Azuriraj aloc kolicinu
                    if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")) {
                        if (storno == true) {
                            naStanju.setAlocKolicina(naStanju.getAlocKolicina() + artfaktura.getKolicina());
                        } else {
                            // Same test as the sale branch above: allocation is lowered only when
                            // the quantity was actually taken off.
                            if (kolicina - artfaktura.getKolicina() >= 0) {
                                naStanju.setAlocKolicina(naStanju.getAlocKolicina() - artfaktura.getKolicina());
                            }
                        }
                    }

                    // The line is removed and re-added only when its quantity is non-zero, so a
                    // fully sold line disappears from listaStavki and, when saved, is deleted. A
                    // surviving line moves to the end of the list.
                    listaStavki.remove(naNalogu);
                    if (naNalogu.getKolicina() != 0) {
                        listaStavki.add(naNalogu);
                    } else if (povratnica.getArtikalinterniracuns().contains(naNalogu)) {
                        em.remove(em.merge(naNalogu));
                    }
                }
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Linear search by product code that returns the first match, or null when none matches or the
     * list is empty.
     */
    private Artikalinterniracun nadjiStavku(String sifra, List<Artikalinterniracun> listaStavki) {
        for (Artikalinterniracun air : listaStavki) {
            if (air.getId().getSfrProizvod().equals(sifra)) {
                return air;
            }
        }
        return null;
    }

    /**
     * Passes the outgoing unit as the only entry of the first vector and zaReport, wrapped in a
     * one-element vector, as the second. The unit and both dates go in as report parameters, and
     * the title is empty.
     */
    public void showReport() {
        try {
            Vector<PzEntity> data = new Vector<PzEntity>();
            data.addElement(povratnica.getIzlaznaRJ());
            Vector zaReportList=new Vector();
            zaReportList.addElement(zaReport);
            PzDataSource ds = new PzDataSource(data,zaReportList);
            Map<String, Object> params = new HashMap<String, Object>();

            params.put("title", "");
            params.put("rj",povratnica.getIzlaznaRJ());
            params.put("pocetniDatum",pocetniDatum.getVal());
            params.put("krajnjiDatum",krajnjiDatum.getVal());
 
            PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/dopuna_po_prodaji.jasper", params, "");
        } catch (Exception ex) {
            // Report failures are handled here and never reach actionPerformed's catch, so a
            // committed adjustment stays saved.
            PzMysqlExceptionHandler.handle(this, ex);
        }
    }

    @Override
    protected void onInsert() {
    }

    @Override
    protected void setHeaderOnInsert() {
        // Header text and icon shown while the dialog is in insert mode.
        setHeaderTitle("Dopuna povratnice po prodaji iz maloprodaje");
        setHeaderIcon("rs/evvinor/interniprenos/resource/img/product_text.png");
    }

    @Override
    protected void onUpdate() {
    }

    @Override
    protected void setHeaderOnUpdate() {
    }

    /**
     * No-op; the return comes from the constructor's data argument instead.
     */
    public void setEntity(PzEntity entity, Component component) {
    }
}
