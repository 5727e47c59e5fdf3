/*
 * Edits the quantity of one article row in the table of a PzDialogStorno. The constructor reads
 * the "artikal" and "tabela" session parameters, requires a PzDialogStorno parent and prefills the
 * field from parentStorno.getKolicinaFor(art). An input verifier limits the new value, and OK
 * writes it into the article, refreshes the selected row and marks it checked.
 */
package rs.evvinor.interniprenos.gui.Trebovanje;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.jdesktop.application.Application;

import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;

public class Kolicina extends PzDialog {

    private static final long serialVersionUID = 1L;
    private PzDoubleField kolicina;
    private JLabel jLabel1;
    private Artikalopstidokument art;
    private PzButton btnOK;
    private PzTable table;
    private PzDialogStorno parentStorno = null;
    private PzPanel mainPanel;

    public Kolicina(PzDialog dialog) {
        super(dialog);
        initGUI();
        art = (Artikalopstidokument) getSession().getParameter("artikal");
        table = (PzTable) getSession().getParameter("tabela");
        // The opener must be a PzDialogStorno, or this cast throws. The verifier and the prefill
        // both depend on it.
        parentStorno = (PzDialogStorno) getParent();
        kolicina.setVal(parentStorno.getKolicinaFor(art));
    }

    private void initGUI() {
        try {
            mainPanel = new PzPanel();
            getContentPane().add(mainPanel);
            // With a null layout, the setBounds calls below place each component.
            mainPanel.setLayout(null);
            this.setPreferredSize(new Dimension(350, 150));
            {
                this.setTitle("A\u017euriranje koli\u010dine");
            }
            {
                kolicina = new PzDoubleField();
                mainPanel.add(kolicina);
                kolicina.setBounds(130, 25, 140, 24);
                kolicina.setFont(new Font("Tahoma", Font.PLAIN, 14));
                // Rejects values above the current quantity and exactly zero. With a current
                // quantity of 5, entering 6 or 0 shows a message and returns false, while 2.5
                // passes. Negative values pass both checks. The limit is read from parentStorno on
                // every check.
                kolicina.setInputVerifier(new InputVerifier() {
                    @Override
                    public boolean verify(JComponent input) {
                        if (kolicina.getVal() > parentStorno.getKolicinaFor(art)) {
                            JOptionPane.showMessageDialog(getParent(), "Nova količina ne može biti veća od postojeće!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                            return false;
                        }
                        if (kolicina.getVal().doubleValue() == 0d) {
                            JOptionPane.showMessageDialog(getParent(), "Količina ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                            return false;
                        }
                        return true;
                    }
                });
            }
            {
                jLabel1 = new JLabel();
                mainPanel.add(jLabel1);
                jLabel1.setText("Nova koli\u010dina");
                jLabel1.setBounds(55, 25, 75, 24);
            }
            {
                btnOK = new PzButton();
                mainPanel.add(btnOK);
                btnOK.setText("OK");
                btnOK.setBounds(130, 70, 140, 27);
                {
                    //Set the icon image
                    btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/check.png")));
                }
                btnOK.addActionListener(this);
            }
            this.pack();
            this.setResizable(false);
            // Injects resource-map properties into the content pane's components after they are
            // built.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The article is updated in place and the table is refreshed for that entity. The row is
        // checked by model index, because getSelectedRow returns a view index that differs once
        // the table is sorted or filtered.
        art.setKolicina(kolicina.getVal());
        table.updateSelectedEntity(art, false);
        table.setRowChecked(table.convertRowIndexToModel(table.getSelectedRow()), true);
        dispose();
    }
    
    /**
     * Returns an instance built by the Boolean constructor, so initGUI and the session reads are
     * skipped and every field stays null.
     */
    public static Object getGUIBuilderInstance() {
        return new Kolicina(Boolean.FALSE);
    }
    
    /**
     * Calls the implicit no-argument super constructor, and the initGUI argument is not used.
     */
    public Kolicina(Boolean initGUI) {
    }    
}
