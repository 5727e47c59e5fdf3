/*
 * Shows a list of internal documents of type POVRATNICA_SA_NASE_KONS for the logged-in user and
 * the given otpRJ, with a toolbar to add, edit and delete them and a status bar that shows how
 * many documents are listed. Adding and editing open PzDialogKonsignacijaPovratnicaIzrada and then
 * reload the table. Deleting runs one transaction: it first lowers allocated stock for each
 * article line, when the INT_NAL_FORM_ALOC parameter is "true", and then removes the document.
 * initGUI must run before the table is built, because it creates the scroll pane that the table is
 * put into.
 */
package rs.evvinor.interniprenos.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PZDBF;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikalinterniracun;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.interniprenos.PzExtensionLoader;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * The dialog is the action listener for all three toolbar icons, so every click goes through
 * actionPerformed below.
 */
public class PzDialogDokumentiKonsignacijaPovratnica extends PzDialog {

	private static final long serialVersionUID = 1L;
	private JToolBar toolbar;
	private PzToolBarIcon icnBrisanjeKonsPovratnica;
	private PzToolBarIcon icnIzmenaKonsPovratnica;
	private PzToolBarIcon icnDodavanjeKonsPovratnica;
	private JScrollPane scrollPane;
	private PzTable table;
	private PzPanel mainPanel;
	private PzComponentGroup kIcnGroup, fIcnGroup;
	/**
	 * Holds the document picked for deletion while the delete transaction runs.
	 */
	private Interniracun konsignacijaBrisanje;
	/**
	 * Reused for each article line in the delete loop; after a delete it holds only the last stock
	 * row.
	 */
	private Stanje stanje;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	/**
	 * Shows the row count; only refresh sets its text.
	 */
	private final JLabel brDok = new JLabel();

	/**
	 * Builds only the layout and toolbar; this constructor creates no table.
	 */
	public PzDialogDokumentiKonsignacijaPovratnica(JFrame owner) {
		super(owner);
		initGUI();
	}

	public PzDialogDokumentiKonsignacijaPovratnica(JFrame owner, String otpRJ) {
		super(owner);
		initGUI();
		// otpRJ must not be null, because equalsIgnoreCase is called on it. Only the value
		// "Interniracun" changes anything; the empty-string branch and the other branch do
		// nothing.
		if (otpRJ.equalsIgnoreCase("Interniracun"))
			fIcnGroup.hideAll();
		else if (otpRJ.equalsIgnoreCase(""))
			;
		else
			;
		// Loads the rows for this user and otpRJ, filtered by the document type string. Each row
		// is an Interniracun entity.
		table = new PzTable(PZDBF.getDokumenti(
				PzExtensionLoader.getLoggedUser(), otpRJ, 0, 0,
				"POVRATNICA_SA_NASE_KONS"), Interniracun.class);
		// Enter on a selected row opens the edit dialog with that row's entity. With no row
		// selected, Enter does nothing.
		table.setEnterAction(new AbstractAction() {

			public void actionPerformed(ActionEvent e) {

				if (table.getSelectedRow() == -1)
					return;
				showDialog(PzDialogKonsignacijaPovratnicaIzrada.class, true,
						table, table.getSelectedEntity());
			}
		});

		// The table must be placed here because initGUI created the scroll pane without any
		// content.
		scrollPane.setViewportView(table);
		refresh();
	}

	/**
	 * Queues the label update on the event thread. The count is read when the task runs, so it
	 * shows the table after the current event has finished.
	 */
	private void refresh() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				brDok.setText(Integer.toString(table.getDataSize()));
			}
		});
	}

	@SuppressWarnings("static-access")
	private void initGUI() {
		try {

			mainPanel = new PzPanel();
			GridBagLayout mainPanelLayout = new GridBagLayout();
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			// Row 0 holds the toolbar and has weight 0, so it stays at its 98 pixel height. Rows 1
			// to 3 hold the scroll pane and share any extra space.
			mainPanelLayout.rowWeights = new double[] { 0.0, 0.1, 0.1, 0.1 };
			mainPanelLayout.rowHeights = new int[] { 98, 7, 7, 7 };
			mainPanelLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
			mainPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };
			mainPanel.setLayout(mainPanelLayout);
			{
				scrollPane = new JScrollPane();
				mainPanel.add(
						scrollPane,
						new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0,
								GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(10, 10,
										10, 10), 0, 0));

			}
			{
				toolbar = new JToolBar();
				mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0,
						0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				FlowLayout toolbarLayout = new FlowLayout();
				toolbar.setLayout(toolbarLayout);
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				{
					// Only kIcnGroup receives icons in this class; fIcnGroup stays empty.
					kIcnGroup = new PzComponentGroup();
					fIcnGroup = new PzComponentGroup();

				}
				toolbar.setOpaque(false);
				{
					icnDodavanjeKonsPovratnica = new PzToolBarIcon();
					kIcnGroup.add(icnDodavanjeKonsPovratnica);
					toolbar.add(icnDodavanjeKonsPovratnica);
					icnDodavanjeKonsPovratnica.setText("Nova povratnica|sa konsignacije|(Insert)");
					icnDodavanjeKonsPovratnica.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/document_add.png")));
					icnDodavanjeKonsPovratnica.addActionListener(this);
					// These command strings must match the literals tested in actionPerformed, or
					// a click falls through to the insert/update path.
					icnDodavanjeKonsPovratnica.setActionCommand("insert_zaduzenje");
					icnDodavanjeKonsPovratnica.setShortcut("insert");
				}
				{
					icnIzmenaKonsPovratnica = new PzToolBarIcon();
					kIcnGroup.add(icnIzmenaKonsPovratnica);
					toolbar.add(icnIzmenaKonsPovratnica);
					icnIzmenaKonsPovratnica.setText("Izmena povratnice|sa konsignacije|(F3)");
					icnIzmenaKonsPovratnica.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/document_edit.png")));
					icnIzmenaKonsPovratnica.setActionCommand("update_zaduzenje");
					icnIzmenaKonsPovratnica.addActionListener(this);
					icnIzmenaKonsPovratnica.setShortcut("f3");
				}
				{
					icnBrisanjeKonsPovratnica = new PzToolBarIcon();
					kIcnGroup.add(icnBrisanjeKonsPovratnica);
					toolbar.add(icnBrisanjeKonsPovratnica);
					icnBrisanjeKonsPovratnica.setText("Brisanje povratnice|sa konsignacije|(Delete)");
					icnBrisanjeKonsPovratnica.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/document_delete.png")));
					icnBrisanjeKonsPovratnica.addActionListener(this);
					icnBrisanjeKonsPovratnica.setActionCommand("delete_zaduzenje");
					icnBrisanjeKonsPovratnica.setShortcut("delete");
				}
			}
			statusBar = new PzStatusBar();
			getContentPane().add(statusBar, BorderLayout.SOUTH);
			statusBar.add(jlStatusBar);
			jlStatusBar.setText("  Broj dokumenata"); // NOI18N
			statusBar.add(brDok);
			brDok.setFocusable(false);
			brDok.setOpaque(false);
			setSize(1000, 600);
			setMinimumSize(new java.awt.Dimension(800, 600));
			setTitle("Povratnice sa konsignacije u pripremi");
		} catch (Exception e) {
			// If any step fails, the handler reports it and the dialog stays partly built.
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	public void actionPerformed(ActionEvent e) {
		// The cast means that only PzToolBarIcon sources may be registered with this listener.
		String actionCommand = ((PzToolBarIcon) e.getSource())
				.getActionCommand();
		boolean izmena = false;
		// Insert needs no selection, so izmena stays false.
		if (actionCommand.equals("insert_zaduzenje")) {
		} else if (actionCommand.equals("update_zaduzenje")) {
			if (table.getSelectedRow() == -1)
				return;
			izmena = true;
		} else if (actionCommand.equals("delete_zaduzenje")) {
			konsignacijaBrisanje = (Interniracun) table.getSelectedEntity();
			if (konsignacijaBrisanje == null)
				return;
			// Only "yes" deletes. Any other answer cancels the delete without any change.
			int rez = PzSwingUtility.daNeDijalog(
					SwingUtilities.getRoot(null), "Da li ste sigurni?",
					"Brisanje", null, false);
			if (rez != JOptionPane.YES_OPTION)
				return;
			// Each delete gets its own EntityManager, which is closed in finally on every path.
			EntityManager em = PzEntityManager.getEm();
			try {
				em.getTransaction().begin();
				// For each article line, the stock row is found by product code and the document's
				// output unit. When the parameter is exactly "true", the line quantity is taken
				// from the allocated amount; for example, allocated 10 and quantity 3 give 7. The
				// row is merged either way.
				for (Artikalinterniracun aintrac : konsignacijaBrisanje
						.getArtikalinterniracuns()) {
					stanje = em.find(Stanje.class, new StanjePK(aintrac
							.getId().getSfrProizvod(),
							konsignacijaBrisanje.getIzlaznaRJ()));
					if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC")
							.equals("true")) {
						stanje.setAlocKolicina(stanje.getAlocKolicina()
								- aintrac.getKolicina());
					}
					em.merge(stanje);
				}
				// The document is looked up again by id, because JPA can remove only an entity
				// managed by this EntityManager; the table's copy was not loaded through it.
				em.remove(em.find(Interniracun.class,
						konsignacijaBrisanje.getIdDok()));
				em.getTransaction().commit();
				// The row leaves the table only after the commit succeeds, so a failed delete
				// keeps the list unchanged.
				table.removeSelectedEntity(false, false);
				refresh();
				return;
			} catch (Exception e1) {
				// The transaction may no longer be active, for example if the failure happened
				// during commit, so rollback is called only when it is.
				if (em.getTransaction().isActive())
					em.getTransaction().rollback();
				PzMysqlExceptionHandler.handle(this, e1);
				return;
			} finally {
				em.close();
			}
		}
		// This is reached for insert and update only. For update, the selected entity is not
		// passed here.
		showDialog(PzDialogKonsignacijaPovratnicaIzrada.class, izmena, table,
				null);
		// Reloads from the database after the dialog call returns, so any change made in it shows
		// up and the count is recomputed.
		table.refreshData();
		refresh();

	}

	public static Object getGUIBuilderInstance() {
		// Uses the no-op constructor, so initGUI is skipped and every component field stays null.
		return new PzDialogDokumentiKonsignacijaPovratnica(Boolean.FALSE);
	};

	public PzDialogDokumentiKonsignacijaPovratnica(Boolean initGUI) {

	}

	public void finish() {
		// Makes the same table call that the delete path makes after a commit.
		table.removeSelectedEntity(false, false);
	}

	public boolean shouldBeShown() {
		// Turns on gradient painting as a side effect and always allows the dialog to be shown.
		mainPanel.setPaintGradient(true);
		return true;
	}

}
