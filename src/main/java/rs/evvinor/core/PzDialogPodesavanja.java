/*
 * Lets the user edit the settings on several panels and save them together. Each panel is a Swing
 * component shown as a tab and supplies its own Parameter objects. The single "Snimi" button sends
 * its click to this dialog's actionPerformed, which opens a fresh EntityManager, writes every
 * parameter in one transaction and closes the EntityManager again whether saving succeeded or not.
 */
package rs.evvinor.core;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Parameter;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanelInt;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * Settings: one tab per settings panel; "Snimi" stores the parameters of every panel (table
 * Parameter, by name) in one transaction, where the jobs read them through PzParameter, and
 * closes the dialog.
 */
public class PzDialogPodesavanja extends PzDialog {
    private static final long serialVersionUID = 1L;

    private final PzPanelInt[] panels;

    public PzDialogPodesavanja(JFrame owner, PzPanelInt... panels) {
        super(owner);
        this.panels = panels;
        JTabbedPane tabs = new JTabbedPane();
        for (PzPanelInt panel : panels) {
            // Every panel must also be a Swing Component, or this cast fails while the dialog is
            // being built.
            tabs.addTab(panel.getTabName(), (Component) panel);
        }
        getContentPane().add(tabs, BorderLayout.CENTER);
        PzButton btnSnimi = new PzButton();
        btnSnimi.setName("btnSnimi");
        btnSnimi.setText("Snimi");
        btnSnimi.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                "rs/evvinor/interniprenos/resource/img/check.png")));
        // The dialog itself handles the click, in actionPerformed.
        btnSnimi.addActionListener(this);
        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        south.add(btnSnimi);
        getContentPane().add(south, BorderLayout.SOUTH);
        setTitle("Podešavanja");
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        EntityManager em = PzEntityManager.getEm();
        try {
            em.getTransaction().begin();
            for (PzPanelInt panel : panels) {
                for (Parameter p : panel.getParameters()) {
                    // Stored parameters are matched by name alone; if several rows share a name,
                    // only the first one returned gets the new value.
                    List<Parameter> stored = em.createQuery("SELECT p FROM Parameter p WHERE p.name = :name",
                            Parameter.class).setParameter("name", p.getName()).getResultList();
                    if (stored.isEmpty()) {
                        // A name not yet in the table stores the panel's own Parameter instance.
                        em.persist(p);
                    } else {
                        stored.get(0).setValue(p.getValue());
                    }
                }
            }
            em.getTransaction().commit();
            // The dialog closes only after a successful commit; on a failure it stays open so the
            // user can try again.
            dispose();
        } catch (Exception ex) {
            // The transaction may not be active if begin itself failed, so rollback is attempted
            // only when it is.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, ex);
        } finally {
            em.close();
        }
    }
}
