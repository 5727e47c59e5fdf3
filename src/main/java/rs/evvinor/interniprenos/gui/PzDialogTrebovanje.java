/*
 * Shows the logged-in user's documents of the TREBOVANJE_U_GARANTNOM_ROKU type in a table, with a
 * toolbar to add, edit and delete them and a status bar that shows how many rows are loaded. The
 * constructors build the layout first and then load the table. Add and edit both put an "update"
 * flag and the table itself into the session, then open PzDialogIzradaTrebovanja. The flag is
 * false for a new document and true for an edit. Delete asks for confirmation, removes the
 * selected entity from the table and recounts the rows.
 */
package rs.evvinor.interniprenos.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PZDBF;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.interniprenos.PzExtensionLoader;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogTrebovanje extends PzDialog {
    private static final long serialVersionUID = 1L;
    protected static Interniracun selected = null;
    private JToolBar toolbar;
    private PzToolBarIcon icnBrisanjeTrebovanja;
    private PzToolBarIcon icnIzmenaTrebovanja;
    private PzToolBarIcon icnDodavanjeTrebovanja;
    private JScrollPane scrollPane;
    private PzTable tblTrebovanja;
    private PzPanel mainPanel;
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    /**
     * Holds the row count that refresh writes, shown after the "Broj dokumenata" label in the
     * status bar.
     */
    private final JLabel brDok = new JLabel();

    /**
     * initGUI must run before createTable, because createTable places the table into scrollPane,
     * which initGUI creates; in the other order the viewport call would hit a null scrollPane.
     */
    public PzDialogTrebovanje(final JFrame mainFrame) {
        super(mainFrame);
        initGUI();
        createTable();
    }
    
    /**
     * title2 is not used; the title always comes from initGUI.
     */
    public PzDialogTrebovanje(final JFrame owner, final String title2) {
        super(owner);
        initGUI();
        createTable();
    }

    public void createTable() {
        // The rows are fetched once, here, as Opstidokument entities filtered by the logged user
        // and the configured document type.
        tblTrebovanja = new PzTable(PZDBF.getDokumenti(PzExtensionLoader.getLoggedUser(), "Opstidokument", 0, 0,
                TipDokumentConfig.get().TREBOVANJE_U_GARANTNOM_ROKU), Opstidokument.class);
        // Enter does the same as the edit button: it only opens the edit dialog when a row is
        // selected.
        tblTrebovanja.setEnterAction(new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if (tblTrebovanja.getSelectedRow() != -1) {
                    getSession().putParameter("update", true);
                    getSession().putParameter("tabela", tblTrebovanja);
                    showDialog(PzDialogIzradaTrebovanja.class);
                }
            }
        });
        scrollPane.setViewportView(tblTrebovanja);
        refresh();
    }

    /**
     * The count update is queued on the event dispatch thread, so the label reads the table size
     * after pending UI events, for example after a delete, have run.
     */
    private void refresh() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                brDok.setText(Integer.toString(tblTrebovanja.getDataSize()));
            }
        });
    }

    private void initGUI() {
        try {
            GridBagLayout mainPanelLayout;
            mainPanel = new PzPanel();
            getContentPane().add(mainPanel, BorderLayout.CENTER);
            mainPanelLayout = new GridBagLayout();
            // Row 0 has weight 0 and a height of 104, so the toolbar keeps a fixed height; rows 1
            // to 3 share the extra height and hold the scroll pane, which spans all three.
            mainPanelLayout.rowWeights = new double[] { 0.0, 0.1, 0.1, 0.1 };
            mainPanelLayout.rowHeights = new int[] { 104, 7, 7, 7 };
            mainPanelLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
            mainPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };
            mainPanel.setLayout(mainPanelLayout);

            scrollPane = new JScrollPane();
            mainPanel.add(scrollPane, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));

            toolbar = new JToolBar();
            mainPanel.add(toolbar,
                    new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            new Insets(0, 0, 0, 0), 0, 0));
            FlowLayout toolbarLayout = new FlowLayout();
            toolbar.setLayout(toolbarLayout);
            toolbarLayout.setAlignment(FlowLayout.LEFT);
            toolbar.setOpaque(false);

            icnDodavanjeTrebovanja = new PzToolBarIcon();
            toolbar.add(icnDodavanjeTrebovanja);
            icnDodavanjeTrebovanja.setText("Novo|trebovanje|(Insert)");
            icnDodavanjeTrebovanja.setIcon(new ImageIcon(
                    getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/document_add.png")));
            // The dialog itself is the listener; the action command set next chooses the branch in
            // actionPerformed, and setShortcut adds the key hint shown in the text.
            icnDodavanjeTrebovanja.addActionListener(this);
            icnDodavanjeTrebovanja.setActionCommand("dodavanje");
            icnDodavanjeTrebovanja.setShortcut("insert");

            icnIzmenaTrebovanja = new PzToolBarIcon();
            toolbar.add(icnIzmenaTrebovanja);
            icnIzmenaTrebovanja.setText("Izmena|trebovanja|(F3)");
            icnIzmenaTrebovanja.setIcon(new ImageIcon(
                    getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/document_edit.png")));
            icnIzmenaTrebovanja.setActionCommand("izmena");
            icnIzmenaTrebovanja.addActionListener(this);
            icnIzmenaTrebovanja.setShortcut("f3");

            icnBrisanjeTrebovanja = new PzToolBarIcon();
            toolbar.add(icnBrisanjeTrebovanja);
            icnBrisanjeTrebovanja.setText("Brisanje|trebovanja|(Delete)");
            icnBrisanjeTrebovanja.setIcon(new ImageIcon(getClass().getClassLoader()
                    .getResource("rs/evvinor/interniprenos/resource/img/document_delete.png")));
            icnBrisanjeTrebovanja.addActionListener(this);
            icnBrisanjeTrebovanja.setActionCommand("brisanje");
            icnBrisanjeTrebovanja.setShortcut("delete");

            statusBar = new PzStatusBar();
            getContentPane().add(statusBar, BorderLayout.SOUTH);

            statusBar.add(jlStatusBar);
            jlStatusBar.setText("  Broj dokumenata");
            statusBar.add(brDok);
            brDok.setFocusable(false);
            brDok.setOpaque(false);

            this.setSize(1000, 600);
            this.setMinimumSize(new Dimension(800, 600));
            this.setTitle("Trebovanja u pripremi");
        } catch (Exception e) {
            // Any exception while building the GUI goes to PzMysqlExceptionHandler with this
            // dialog as parent, so the dialog may open partly built.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The event source is cast to PzButton, so only events from PzButton sources are expected
        // here.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        if (actionCommand.equals("dodavanje")) {
            getSession().putParameter("update", false);
            getSession().putParameter("tabela", tblTrebovanja);
            showDialog(PzDialogIzradaTrebovanja.class);
        } else if (actionCommand.equals("izmena")) {
            // As with Enter, nothing opens without a selected row.
            if (tblTrebovanja.getSelectedRow() == -1)
                return;
            getSession().putParameter("update", true);
            getSession().putParameter("tabela", tblTrebovanja);
            showDialog(PzDialogIzradaTrebovanja.class);
        } else if (actionCommand.equals("brisanje")) {
            // On an empty table the delete returns before the confirmation dialog is shown.
            if (tblTrebovanja.getRowCount() == 0)
                return;
            int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Da li ste sigurni?", "Brisanje", null,
                    false);
            // Any answer other than yes cancels the delete.
            if (rez != JOptionPane.YES_OPTION)
                return;
            // After removal, refresh recounts the rows, so a count of 5 becomes 4.
            tblTrebovanja.removeSelectedEntity(false, true);
            refresh();
        }
    }
    
    /**
     * Returns an instance made by the Boolean constructor, which skips initGUI and createTable, so
     * its fields stay null.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogTrebovanje(false);
    }
    
    // Builds no GUI; used only by getGUIBuilderInstance.
    public PzDialogTrebovanje(Boolean dummy) {
        
    }
    
    /**
     * Removes the selected entity without a prompt, passing false as the second flag, where the
     * delete button passes true.
     */
    public void finish() {
        tblTrebovanja.removeSelectedEntity(false, false);
    }
    
    /**
     * Turns on gradient painting of the main panel as a side effect and always returns true; it
     * needs mainPanel, which only initGUI creates.
     */
    public boolean shouldBeShown() {
        mainPanel.setPaintGradient(true);
        return true;
    }
}
