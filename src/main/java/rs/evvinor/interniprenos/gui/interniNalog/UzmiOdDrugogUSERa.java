/*
 * Lets the logged-in user take over internal orders held by another user, making the logged-in
 * user their userKraj. The user is chosen through the foreign-key field, and setEntity fills in
 * the username and name. The "odaberi" command loads that user's unarchived orders into the table
 * and records the user in ucitaniUser. Taking over, by the "Potvrdi" command or Enter in the
 * table, calls preuzmi: it locks that user's "fup" resource, asks for confirmation, reassigns the
 * selected row, refreshes the parent documents table, reloads the list and unlocks. The table
 * selection and ucitaniUser are the state shared between loading and taking over.
 */
package rs.evvinor.interniprenos.gui.interniNalog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.interniprenos.PzExtensionLoader;
import rs.evvinor.interniprenos.gui.PzDialogDokumenti;
import rs.evvinor.sifarnici.gui.PzDialogUsera;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.UserLockUtility;

/**
 * Ovaj dijalog sadrzi spisak dokumenata koji su u pripremi izabranom korisniku.
 * Korisnik treba da odabere drugog korisnika od koga zeli da preuzme dokument
 * i pritiskom na dugme, racun postaje u pripremi trenutnom.
 * Dakle, trenutni korisnik postaje krajnji za taj racun.
 */
public class UzmiOdDrugogUSERa extends PzDialog {


    private PzButton btnPotvrdi;
    private PzPanel plTabela;
    private PzPanel panelMain;
    /**
     * Created in initGUI but put into the scroll pane only by the first load; until then the
     * viewport shows the empty plTabela panel.
     */
    private PzTable tabela;
    private JScrollPane scTabela;
    private PzPanel plGlavni;
    private PzButton btnOdaberi;
    private PzTextField userOpis;
    private PzTextField user;
    private JLabel jLabel1;
    // The user whose orders the table shows; takeover locks and reloads this user.
    private String ucitaniUser;
    private PzPanel panelUser;

    public UzmiOdDrugogUSERa(PzDialog dialog) {
        super(dialog);
        initGUI();

    }

    private void initGUI() {
        try {
            this.setTitle("Preuzimanje od drugog korisnika");
            panelMain = new PzPanel();
            panelMain.setPaintGradient(true);
            BorderLayout jPanel1Layout1 = new BorderLayout();
            getContentPane().add(panelMain, BorderLayout.CENTER);
            panelMain.setLayout(jPanel1Layout1);
            {
                plGlavni = new PzPanel();
                plGlavni.setOpaque(false);
                panelMain.add(plGlavni);
                GridBagLayout plGlavniLayout = new GridBagLayout();
                // The table row stretches vertically (weight 0.1) above the fixed button row; the
                // table spans all four columns.
                plGlavniLayout.rowWeights = new double[] {0.1, 0};
                plGlavniLayout.rowHeights = new int[] {7, 40};
                plGlavniLayout.columnWeights = new double[] {0.0, 0.1, 0.1, 0.1};
                plGlavniLayout.columnWidths = new int[] {346, 20, 7, 20};
                plGlavni.setLayout(plGlavniLayout);
                {
                    scTabela = new JScrollPane();
                    plGlavni.add(scTabela, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
                    scTabela.setBackground(new java.awt.Color(211, 242, 210));
                    {
                        plTabela = new PzPanel();
                        scTabela.setViewportView(plTabela);
                        BorderLayout jPanel1Layout = new BorderLayout();
                        plTabela.setLayout(jPanel1Layout);
                        {
                            tabela = new PzTable();
                            // Pressing Enter in the table takes over the selected row directly,
                            // with the same lock and confirmation as the "Potvrdi" button; with no
                            // row selected it does nothing. It uses its own EntityManager, which
                            // is closed in every case.
                            tabela.setEnterAction(new AbstractAction() {
                            @Override
                            public void actionPerformed(ActionEvent event){
                               // Without a selected row updateFaktura would have no entity to
                               // reassign, so nothing is locked or opened.
                               if (tabela.getSelectedEntity() == null) return;
                               EntityManager em = PzEntityManager.getEm();
                                try{
                                    // Uses ucitaniUser, the last loaded user, not the text
                                    // currently in the user field.
                                    preuzmi(ucitaniUser,em);
                               }catch (UserLockUtility.UserLockException e){
                                    PzSwingUtility.showErrorMessage(UzmiOdDrugogUSERa.this,"Izabrani korisnik na svom računaru trenutno ima aktivan ekran sa internim nalozima u pripremi.\nDa biste mogli da preuzmete njegove interne naloge u pripremi, korisnik mora da zatvori " +
                                            "ekran sa internim nalozima u pripremi.\nPokušajte ponovo.");
                                    return;
                               }catch (Exception ex) {
                                    // Errors are reported with no parent component; the return
                                    // statements only end the handler, and em is still closed by
                                    // finally.
                                    PzMysqlExceptionHandler.handle(null, ex);
                                  return;
                               }finally{
                                  em.close();
                               }

                                   }});
                          }

                    }
                }
                {
                    // Labelled "Preuzmi" but sends the "Potvrdi" command; it stays disabled until
                    // a load finds at least one order.
                    btnPotvrdi = new PzButton();
                    plGlavni.add(btnPotvrdi, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
                    btnPotvrdi.setText("Preuzmi");
                    btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/check.png")));
                    btnPotvrdi.setEnabled(false);
                    btnPotvrdi.addActionListener(this);
                    btnPotvrdi.setActionCommand("Potvrdi");
                }
            }
            {
                // Top strip holding the user label, foreign-key field, name field and the load
                // button.
                panelUser = new PzPanel();
                panelUser.setOpaque(false);
                panelMain.add(panelUser, BorderLayout.NORTH);
                GridBagLayout panelUserLayout = new GridBagLayout();
                panelUser.setPreferredSize(new java.awt.Dimension(1378, 79));
                panelUserLayout.rowWeights = new double[] {0.0, 0.0, 0.0};
                panelUserLayout.rowHeights = new int[] {7, 25, 40};
                panelUserLayout.columnWeights = new double[] {0.0, 0.0, 0.1, 0.1};
                panelUserLayout.columnWidths = new int[] {64, 120, 380, 7};
                panelUser.setLayout(panelUserLayout);
                {
                    jLabel1 = new JLabel();
                    panelUser.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 13, 0, 0), 0, 0));
                    jLabel1.setText("Korisnik");
                }
                {
                    user = new PzTextField();
                    panelUser.add(user, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
                    // Bound to Pzuser with PzDialogUsera as its lookup; getVal here gives the
                    // username used for loading and for the self-check.
                    user.setFKField(Pzuser.class, PzDialogUsera.class, true, null);
                    user.requestFocus();
                }
                {
                    userOpis = new PzTextField();
                    panelUser.add(userOpis, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 1, 11), 0, 0));
                    userOpis.setEditable(false);
                    userOpis.setFocusable(false);
                }
                {
                    btnOdaberi = new PzButton();
                    panelUser.add(btnOdaberi, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
                    btnOdaberi.setText("Potvrdi");
                    btnOdaberi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/check.png")));
                }
                // This button is labelled "Potvrdi" but sends "odaberi", which loads the table;
                // the other button's "Potvrdi" command is the takeover.
                btnOdaberi.addActionListener(this);
                btnOdaberi.setActionCommand("odaberi");
            }
            pack();
            this.setRestorable(false);
            this.setMinimumSize(new java.awt.Dimension(700, 350));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the source button's action command, so only PzButton sources are expected. The
     * self-check reads the user field, while the takeover path passes ucitaniUser. Picking a new
     * user without loading again leaves the table and ucitaniUser on the old user. A fresh
     * EntityManager is made for each click and closed in finally whatever the outcome.
     */
    public void actionPerformed(ActionEvent e) {
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        String username = user.getVal();
        if (username.equals(PzExtensionLoader.getLoggedUser().getPzusername())){
            JOptionPane.showMessageDialog(this,"Ulogovani ste kao izabrani korisnik! Odaberite drugog!","Greška",JOptionPane.ERROR_MESSAGE);
            user.requestFocus();
        }else{
            EntityManager em = PzEntityManager.getEm();
            try{

            if (actionCommand.equals("odaberi")){
                initializeTable(username,em);
            }else if (actionCommand.equals("Potvrdi")){
                preuzmi(ucitaniUser,em);
            }
            } catch (UserLockUtility.UserLockException e1) {
                PzSwingUtility.showErrorMessage(this,"Izabrani korisnik na svom računaru trenutno ima aktivan ekran sa fakturama u pripremi.\n" +
                    "Da biste mogli da preuzmete njegove fakture u pripremi, korisnik mora da zatvori " +
                    "ekran  sa fakturama u pripremi.\nPokušajte ponovo.");
        }catch (Exception ex) {
            PzMysqlExceptionHandler.handle(this, ex);
        }finally{
            em.close();
        }

        }
    }

    /**
     * Locks the chosen user's "fup" resource before asking for confirmation, so that user cannot
     * edit while the invoice changes owner. The lock is released also when the update or refresh
     * throws.
     */
    private void preuzmi(String username,EntityManager em) throws Exception {
        // If lockObject throws, the try below is never entered, so no unlock is attempted for a
        // lock this call did not take; the exception goes to the caller.
        UserLockUtility.lockObject(username, "fup");
        try {
            int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Da li ste sigurni?!", "Preuzimanje internog racuna od drugog korisnika",null, true);
            if (rez == JOptionPane.YES_OPTION) {
                // The order of steps is: save, refresh the parent, then reload this user's list.
                // The reassigned row now has the logged-in user as userKraj, so it no longer
                // matches the query for username and drops out. For example, with three orders
                // loaded and the first taken, the reload shows two. The parent must be a
                // PzDialogDokumenti, since it is cast to one.
                updateFaktura();
                ((PzDialogDokumenti) this.getParent()).refreshTable();
                initializeTable(username,em);
            }
        } finally {
            UserLockUtility.unLockObject(username, "fup");
        }
    }

    /**
     * Reassigns whichever row is selected. The Enter path checks that a row exists, and the button
     * becomes enabled only after a non-empty load, which selects row 0. The new owner is fetched
     * by the logged-in username rather than taken from the logged-user object directly.
     */
    private void updateFaktura() throws Exception {
            Interniracun r = (Interniracun) tabela.getSelectedEntity();
            r.setUserKraj(PzEntityManager.find(Pzuser.class, PzExtensionLoader.getLoggedUser().getPzusername()));
            PzEntityManager.update(r);
    }


    private void initializeTable(String username,EntityManager em) {
        Query q = null;
        // Only orders owned by the user (userKraj) and not archived (arhiviran = 0), in idDok
        // order.
        String upit = "SELECT r FROM Interniracun r where r.userKraj.pzusername=:user and r.arhiviran = 0";
        upit+= " order by r.idDok";
        q= em.createQuery(upit);
        q.setParameter("user",username);
        // The cast requires the query's result list to be a Vector.
        Vector<PzEntity> data = (Vector<PzEntity>) q.getResultList();
        tabela.setData(data, Interniracun.class);
        // Set only after the query succeeds, so a failed load leaves the previous user in place.
        ucitaniUser = username;
        // Swaps the placeholder panel for the table; later calls set the same view again.
        scTabela.setViewportView(tabela);
        tabela.getTableHeader().setFocusable(false);
        tabela.requestFocusInWindow();
        // A non-empty result selects the first row and enables takeover. An empty result, such as
        // a user with no unarchived orders, disables takeover and returns focus to the user field.
        if (tabela.getAllEntities().size() > 0) {
            tabela.setRowSelectionInterval(0, 0);
            btnPotvrdi.setEnabled(true);
    }else {
            btnPotvrdi.setEnabled(false);
            user.requestFocus();
    }
    }

    /**
     * Receives the entity picked for a field; only a Pzuser is used, and loading its orders still
     * needs the "odaberi" button.
     */
    public void setEntity(PzEntity entity, Component component) {
        if (entity instanceof Pzuser) {
            Pzuser u = (Pzuser) entity;
            user.setText(u.getPzusername());
            userOpis.setText(u.getIme()+" "+u.getPrezime());
                    }
        }

    /**
     * Uses the Boolean constructor, so no components are built.
     */
    public static Object getGUIBuilderInstance(){
        return new UzmiOdDrugogUSERa(Boolean.FALSE);
    }

    /**
     * Builds nothing; every field stays null.
     */
    public UzmiOdDrugogUSERa(Boolean initGUI) {}
}
