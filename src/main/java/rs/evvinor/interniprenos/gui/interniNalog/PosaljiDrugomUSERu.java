/*
 * Lets the logged-in user hand the internal order stored under the session parameter "racun" over
 * to another user by making that user its userKraj. The user is picked in the foreign-key field,
 * and the chosen Pzuser arrives through setEntity, which fills the username and full-name fields.
 * On confirm, the handler refuses the logged-in user and unknown usernames, then asks for
 * confirmation. After a "yes" it saves the order, refreshes the parent documents table, sends the
 * recipient a message and a notification, and closes.
 */
package rs.evvinor.interniprenos.gui.interniNalog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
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
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

import util.PzInterniNalogUtil;

public class PosaljiDrugomUSERu extends PzDialog {
    private PzButton btnPotvrdi;
    private PzTextField tfOznakaUser;
    private JLabel lblOznakaUsera;
    private PzPanel plGlavni;
    /**
     * Read once in the constructor, so the caller must put the order into the session as "racun"
     * before creating the dialog.
     */
    private Interniracun racun;
    private PzTextField userOpis;

    public PosaljiDrugomUSERu(PzDialog dialog) {
        super(dialog);
        this.racun = (Interniracun) getSession().getParameter("racun");
        initGUI();

    }

    private void initGUI() {
        try {
            this.setTitle("Slanje drugom korisniku");
            plGlavni = new PzPanel();
            plGlavni.setPaintGradient(true);
            GridBagLayout plGlavniLayout = new GridBagLayout();
            getContentPane().add(plGlavni, BorderLayout.CENTER);
            // Two rows (fields, then button) and three columns; only the last column has a weight,
            // so any extra width goes to the full-name field.
            plGlavniLayout.rowWeights = new double[] {0.0, 0.0};
            plGlavniLayout.rowHeights = new int[] {30, 40};
            plGlavniLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
            plGlavniLayout.columnWidths = new int[] {120, 120, 7};
            plGlavni.setLayout(plGlavniLayout);
            {
                lblOznakaUsera = new JLabel();
                plGlavni.add(lblOznakaUsera, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(5, 5, 1, 0), 0, 0));
                lblOznakaUsera.setText("Oznaka korisnika");
                lblOznakaUsera.setFont(new Font("Tahoma", Font.PLAIN, 14));
            }
            {
                tfOznakaUser = new PzTextField();
                plGlavni.add(tfOznakaUser, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 1, 0), 0, 0));
                tfOznakaUser.setFont(new Font("Tahoma", Font.PLAIN, 14));
                // Bound to Pzuser with PzDialogUsera as its lookup; getVal on this field supplies
                // the username that the confirm handler checks and looks up.
                tfOznakaUser.setFKField(Pzuser.class, PzDialogUsera.class, true, null);
            }
            {
                userOpis = new PzTextField();
                plGlavni.add(userOpis, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 1, 5), 0, 0));
                // Display only: it is filled by setEntity and never read back.
                userOpis.setFocusable(false);
                userOpis.setEditable(false);
            }
            {
                btnPotvrdi = new PzButton();
                plGlavni.add(btnPotvrdi, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
                btnPotvrdi.setText("Potvrdi");
                btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/check.png")));
                btnPotvrdi.addActionListener(this);
            }
            // Fixed 620 by 115 size; the dialog cannot be resized.
            this.setPreferredSize(new java.awt.Dimension(620, 115));
            this.setResizable(false);
            pack();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Confirm handler. Sending to yourself, or to a username that matches no user, is refused
     * before any question or database write.
     */
    public void actionPerformed(ActionEvent e) {
        String username = tfOznakaUser.getVal();
        // Obtained before the self-check, so the refusal branch closes it too; otherwise it is
        // closed in the finally block of the else branch.
        EntityManager em = PzEntityManager.getEm();
        if (username.equals(PzExtensionLoader.getLoggedUser().getPzusername())){
            em.close();
            JOptionPane.showMessageDialog(this,"Ulogovani ste kao izabrani korisnik! Odaberite drugog!","Greška",JOptionPane.ERROR_MESSAGE);
            tfOznakaUser.requestFocus();}
        else{
            try{
                // The username is used as the key for the lookup. If the result is null the user
                // is refused here, and the return still runs the finally block, so em is closed.
                Pzuser primalac = PzEntityManager.find(Pzuser.class, username);
                if (primalac == null) {
                    JOptionPane.showMessageDialog(this,"Korisnik "+username+" ne postoji! Odaberite drugog!","Greška",JOptionPane.ERROR_MESSAGE);
                    tfOznakaUser.requestFocus();
                    return;
                }
                int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Da li ste sigurni?!", "Slanje fakture drugom korisniku",null, true);
                // Any answer other than "yes" leaves the invoice unchanged and keeps
                // the dialog open.
                if (rez == JOptionPane.YES_OPTION) {
                    // The order is assigned and saved before the parent table is refreshed, so the
                    // refresh shows the new owner. The parent must be a PzDialogDokumenti, since
                    // it is cast to one.
                    racun.setUserKraj(primalac);
                    PzEntityManager.update(racun);
                    ((PzDialogDokumenti) this.getParent()).initializeTable();
                    // getUserKraj now returns the recipient just assigned; the text names the
                    // sender by the logged-in user's full name.
                    PzInterniNalogUtil.sendMessage(racun.getUserKraj(),"Korisnik "+PzExtensionLoader.getLoggedUser().getFullName()+" vam je prosledio interni nalog u pripremi");
                    PzInterniNalogUtil.sendNotification(racun.getUserKraj(),"Pristigao je novi interni nalog u pripremi");
                    // Reached only on a "yes"; after an error is reported the dialog stays open.
                    dispose();
                }

            }catch (Exception ex) {
                PzMysqlExceptionHandler.handle(this, ex);
            }finally{
                em.close();
            }

        }
    }


    /**
     * Receives the entity picked for a field; only a Pzuser is used, filling the username field
     * and the "first last" name line, and any other type is ignored.
     */
    public void setEntity(PzEntity entity, Component component) {
        if (entity instanceof Pzuser) {
            Pzuser u = (Pzuser) entity;
            tfOznakaUser.setText(u.getPzusername());
            userOpis.setText(u.getIme()+" "+u.getPrezime());
        }
    }



    /**
     * Goes through the Boolean constructor, so no components are built and no session parameter is
     * read.
     */
    public static Object getGUIBuilderInstance(){
        return new PosaljiDrugomUSERu(Boolean.FALSE);
    }

    /**
     * Builds nothing and leaves every field null.
     */
    public PosaljiDrugomUSERu(Boolean initGUI) {}
}
