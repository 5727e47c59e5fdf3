/*
 * Links article lists with documents in both directions, using transformers that come from the
 * given collections. A combo box shows the transformers by name and another shows the lists read
 * from the database. Both buttons send their clicks to actionPerformed, which tells them apart by
 * action command. It builds a fresh transformer list and takes the one at the selected combo
 * index, then runs uDokument or uListu. Each of these opens its own EntityManager and transaction,
 * rolls back on any failure and closes the EntityManager at the end.
 */
package rs.evvinor.core.transformation;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Article lists: turns the chosen list into a document in preparation, or a document chosen by
 * the transformer into a new list, with the transformer chosen by name.
 */
public class PzDialogListe extends PzDialog {
    private static final long serialVersionUID = 1L;

    private final JComboBox<DokumentTransformer> cbTransformer = new JComboBox<DokumentTransformer>();
    private final JComboBox<Lista> cbLista = new JComboBox<Lista>();
    private final JLabel lblPoruka = new JLabel(" ");
    /**
     * Kept so that transformeri() can build new transformer instances for each action.
     */
    private final DokumentTransformerCollection[] collections;

    public PzDialogListe(JFrame owner, DokumentTransformerCollection... collections) {
        super(owner);
        this.collections = collections;
        // The instances in the combo are used only for their names and for the selected index,
        // never to run a transformation.
        for (DokumentTransformer t : transformeri()) {
            cbTransformer.addItem(t);
        }
        cbTransformer.setName("cbTransformer");
        cbTransformer.setRenderer(renderer(t -> ((DokumentTransformer) t).getName()));
        cbLista.setName("cbLista");
        cbLista.setRenderer(renderer(l -> ((Lista) l).getIdLista() + "  " + ((Lista) l).getNaslov()));
        lblPoruka.setName("lblPoruka");
        getContentPane().setLayout(new GridBagLayout());
        add(new JLabel("Transformator"), 0, 0, 1);
        add(cbTransformer, 1, 0, 2);
        add(new JLabel("Lista"), 0, 1, 1);
        add(cbLista, 1, 1, 2);
        add(button("btnUDokument", "Lista u dokument", "uDokument"), 1, 2, 1);
        add(button("btnUListu", "Dokument u listu", "uListu"), 2, 2, 1);
        add(lblPoruka, 0, 3, 3);
        setTitle("Liste artikala");
        // With a null id nothing matches, so the model's own choice stays selected: the first
        // list, or none when there are no lists.
        ucitajListe(null);
        pack();
    }

    private void add(Component c, int x, int y, int width) {
        // Components are anchored west, stretch horizontally with weight 1.0 and have 5 px of
        // space on every side.
        getContentPane().add(c, new GridBagConstraints(x, y, width, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    }

    private PzButton button(String name, String text, String command) {
        PzButton b = new PzButton();
        b.setName(name);
        b.setText(text);
        b.setActionCommand(command);
        b.addActionListener(this);
        return b;
    }

    private static DefaultListCellRenderer renderer(final Function<Object, String> text) {
        return new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                // An empty combo passes null, so the text function is called only with real items.
                return super.getListCellRendererComponent(list, value == null ? "" : text.apply(value), index,
                        isSelected, cellHasFocus);
            }
        };
    }

    /** Loads the lists of the database and selects the one with the given id (or the first). */
    private void ucitajListe(Integer idLista) {
        EntityManager em = PzEntityManager.getEm();
        try {
            Vector<Lista> liste = new Vector<Lista>(em.createQuery("SELECT l FROM Lista l ORDER BY l.idLista",
                    Lista.class).getResultList());
            cbLista.setModel(new DefaultComboBoxModel<Lista>(liste));
            for (Lista l : liste) {
                // Integer.equals returns false for null, so nothing is selected from here when
                // called with null.
                if (l.getIdLista().equals(idLista)) {
                    cbLista.setSelectedItem(l);
                }
            }
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        } finally {
            em.close();
        }
    }

    /** The collections' transformers, new on each call, since a transformer keeps its last choice. */
    private List<DokumentTransformer> transformeri() {
        List<DokumentTransformer> transformeri = new ArrayList<DokumentTransformer>();
        for (DokumentTransformerCollection c : collections) {
            transformeri.addAll(c.getTransformers());
        }
        return transformeri;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // With no transformers, or none selected, a click does nothing.
        if (cbTransformer.getSelectedIndex() < 0) {
            return;
        }
        // The index matches only if the collections return the same transformers in the same order
        // on every call. For example, index 1 picks the second transformer of the new list.
        DokumentTransformer t = transformeri().get(cbTransformer.getSelectedIndex());
        // Any other command, here only "uListu", converts a document into a list.
        if (e.getActionCommand().equals("uDokument")) {
            uDokument(t);
        } else {
            uListu(t);
        }
    }

    /**
     * List to document: the transformer asks its parameters, builds the document inside the
     * transaction, and the document is saved in preparation together with its lines.
     */
    private void uDokument(DokumentTransformer t) {
        Lista l = (Lista) cbLista.getSelectedItem();
        if (l == null) {
            return;
        }
        // The user is asked before any EntityManager is opened, so cancelling touches nothing and
        // no transaction stays open while the dialog waits.
        HashMap<String, Object> params = t.getDokumentParameters(this, l);
        if (params == null) {
            return;
        }
        EntityManager em = PzEntityManager.getEm();
        try {
            em.getTransaction().begin();
            // The combo's Lista came from an EntityManager that is already closed, so the list is
            // read again here to load its rows within this transaction.
            PzDokument doc = t.toDokument(em.find(Lista.class, l.getIdLista()), params, em);
            // Persisting the header cascades to its lines.
            PzDokumentManager.getInstance().snimiDokument(doc, true, null, em);
            em.getTransaction().commit();
            lblPoruka.setText("Dokument je snimljen u pripremi.");
        } catch (TransformationException ex) {
            rollback(em);
            PzSwingUtility.showErrorMessage(this, ex.getMessage());
        } catch (Exception ex) {
            rollback(em);
            PzMysqlExceptionHandler.handle(this, ex);
        } finally {
            em.close();
        }
    }

    /** Document to list: the transformer picks the document and builds the list, which is saved. */
    private void uListu(DokumentTransformer t) {
        // A null result means the user cancelled, and the method returns before opening any
        // EntityManager.
        PzDokument doc = t.getDokumentToTransform(this);
        if (doc == null) {
            return;
        }
        EntityManager em = PzEntityManager.getEm();
        try {
            em.getTransaction().begin();
            // No user parameters are asked for in this direction, so the transformer gets an empty
            // map.
            Lista l = t.toLista(doc, new HashMap<String, Object>(), em);
            em.persist(l);
            em.getTransaction().commit();
            lblPoruka.setText("Lista \"" + l.getNaslov() + "\" je snimljena.");
            // The combo is reloaded after the commit so that it contains the new list and selects
            // it by its id.
            ucitajListe(l.getIdLista());
        } catch (Exception ex) {
            rollback(em);
            PzMysqlExceptionHandler.handle(this, ex);
        } finally {
            em.close();
        }
    }

    private static void rollback(EntityManager em) {
        // After a successful commit, or when begin itself failed, there is no active transaction,
        // so rollback runs only when one is active.
        if (em.getTransaction().isActive()) {
            em.getTransaction().rollback();
        }
    }
}
