/*
 * Lists the internal documents of type ZADUZENJE_NASE_KONSIGNACIJE for the logged-in user and the
 * given otpRJ, with toolbar actions to add, edit and delete them and a document count in the
 * status bar. Add and edit open PzDialogKonsignacijaZaduzenjeIzrada and reload the table
 * afterwards. Delete works in one transaction: it lowers allocated stock for each article line
 * when INT_NAL_FORM_ALOC is "true", then removes the document. The table can be built only after
 * initGUI, because initGUI creates the scroll pane that holds it.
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
 * Registered as the listener of its own toolbar icons, so all toolbar clicks arrive at
 * actionPerformed.
 */
public class PzDialogDokumentiKonsignacijaZaduzenje extends PzDialog {

	private static final long serialVersionUID = 1L;
	private JToolBar toolbar;
	private PzToolBarIcon icnBrisanjeKonsZaduzenje;
	private PzToolBarIcon icnIzmenaKonsZaduzenje;
	private PzToolBarIcon icnDodavanjeKonsZaduzenje;
	private JScrollPane scrollPane;
	private PzTable table;
	private PzPanel mainPanel;
	private PzComponentGroup kIcnGroup, fIcnGroup;
	/**
	 * The document being deleted, held for the length of the delete transaction.
	 */
	private Interniracun konsignacijaBrisanje;
	/**
	 * Overwritten on each pass of the delete loop.
	 */
	private Stanje stanje;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	/**
	 * Count label, written only by refresh.
	 */
	private final JLabel brDok = new JLabel();

	/**
	 * Sets up layout and toolbar only; no table is created here.
	 */
	public PzDialogDokumentiKonsignacijaZaduzenje(JFrame owner) {
		super(owner);
		initGUI();
	}

	public PzDialogDokumentiKonsignacijaZaduzenje(JFrame owner, String otpRJ) {
		super(owner);
		initGUI();
		// Calling equalsIgnoreCase requires a non-null otpRJ. Only "Interniracun" has an effect;
		// the remaining branches are empty.
		if (otpRJ.equalsIgnoreCase("Interniracun"))
			fIcnGroup.hideAll();
		else if (otpRJ.equalsIgnoreCase(""))
			;
		else
			;
		// Rows come back as Interniracun entities, chosen by user, otpRJ and the document type
		// string.
		table = new PzTable(PZDBF.getDokumenti(
				PzExtensionLoader.getLoggedUser(), otpRJ, 0, 0,
				"ZADUZENJE_NASE_KONSIGNACIJE"), Interniracun.class);
		// Enter opens the edit dialog for the selected entity; with no selection, it returns at
		// once.
		table.setEnterAction(new AbstractAction() {

			public void actionPerformed(ActionEvent e) {

				if (table.getSelectedRow() == -1)
					return;
				showDialog(PzDialogKonsignacijaZaduzenjeIzrada.class, true,
						table, table.getSelectedEntity());
			}
		});

		// The table is placed into the scroll pane that initGUI left empty.
		scrollPane.setViewportView(table);
		refresh();
	}

	/**
	 * The label is set later on the event thread, reading the table size at that moment rather
	 * than at the time of the call.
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
			// A weight of 0 keeps the toolbar row at its fixed 97 pixels, while the three scroll
			// pane rows take any extra height.
			mainPanelLayout.rowWeights = new double[] { 0.0, 0.1, 0.1, 0.1 };
			mainPanelLayout.rowHeights = new int[] { 97, 7, 7, 7 };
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
					// Every icon below joins kIcnGroup; nothing is added to fIcnGroup in this
					// class.
					kIcnGroup = new PzComponentGroup();
					fIcnGroup = new PzComponentGroup();

				}
				toolbar.setOpaque(false);
				{
					icnDodavanjeKonsZaduzenje = new PzToolBarIcon();
					kIcnGroup.add(icnDodavanjeKonsZaduzenje);
					toolbar.add(icnDodavanjeKonsZaduzenje);
					icnDodavanjeKonsZaduzenje.setText("Novo zaduženje|konsignacije|(Insert)"); //NON-NLS
					icnDodavanjeKonsZaduzenje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/document_add.png"))); //NON-NLS
					icnDodavanjeKonsZaduzenje.addActionListener(this);
					// actionPerformed compares these exact strings, so they must stay in step with
					// it.
					icnDodavanjeKonsZaduzenje.setActionCommand("insert_zaduzenje"); //NON-NLS
					icnDodavanjeKonsZaduzenje.setShortcut("insert"); //NON-NLS
				}
				{
					icnIzmenaKonsZaduzenje = new PzToolBarIcon();
					kIcnGroup.add(icnIzmenaKonsZaduzenje);
					toolbar.add(icnIzmenaKonsZaduzenje);
					icnIzmenaKonsZaduzenje.setText("Izmena zaduženja|konsignacije|(F3)"); //NON-NLS
					icnIzmenaKonsZaduzenje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/document_edit.png"))); //NON-NLS
					icnIzmenaKonsZaduzenje.setActionCommand("update_zaduzenje"); //NON-NLS
					icnIzmenaKonsZaduzenje.addActionListener(this);
					icnIzmenaKonsZaduzenje.setShortcut("f3");
				}
				{
					icnBrisanjeKonsZaduzenje = new PzToolBarIcon();
					kIcnGroup.add(icnBrisanjeKonsZaduzenje);
					toolbar.add(icnBrisanjeKonsZaduzenje);
					icnBrisanjeKonsZaduzenje.setText("Brisanje zaduženja|konsignacije|(Delete)");
					icnBrisanjeKonsZaduzenje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/document_delete.png"))); //NON-NLS
					icnBrisanjeKonsZaduzenje.addActionListener(this);
					icnBrisanjeKonsZaduzenje.setActionCommand("delete_zaduzenje"); //NON-NLS
					icnBrisanjeKonsZaduzenje.setShortcut("delete");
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
			setTitle("Zaduženja konsignacije u pripremi");
		} catch (Exception e) {
			// A failure is passed to the handler, leaving whatever was built so far.
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Any source other than a PzToolBarIcon would fail this cast.
		String actionCommand = ((PzToolBarIcon) e.getSource())
				.getActionCommand();
		boolean izmena = false;
		if (actionCommand.equals("insert_zaduzenje")) { //NON-NLS
		} else if (actionCommand.equals("update_zaduzenje")) { //NON-NLS
			if (table.getSelectedRow() == -1)
				return;
			izmena = true;
		} else if (actionCommand.equals("delete_zaduzenje")) { //NON-NLS
			konsignacijaBrisanje = (Interniracun) table.getSelectedEntity();
			if (konsignacijaBrisanje == null)
				return;
			// Only a yes answer goes on to delete; any other answer returns with nothing changed.
			int rez = PzSwingUtility.daNeDijalog(
					SwingUtilities.getRoot(null), "Da li ste sigurni?",
					"Brisanje", null, false);
			if (rez != JOptionPane.YES_OPTION)
				return;
			// The EntityManager is opened for this delete alone and closed in finally.
			EntityManager em = PzEntityManager.getEm();
			try {
				em.getTransaction().begin();
				for (Artikalinterniracun aintrac : konsignacijaBrisanje
						.getArtikalinterniracuns()) {
					// Stock is keyed by product code plus the document's output unit. With the
					// parameter set to "true", allocated 8 and line quantity 5 leave 3. Each stock
					// row is merged whether or not it changed.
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
				// A fresh find gives an entity managed by this EntityManager, which JPA remove
				// requires.
				em.remove(em.find(Interniracun.class,
						konsignacijaBrisanje.getIdDok()));
				em.getTransaction().commit();
				// The table is updated only once the commit has gone through.
				table.removeSelectedEntity(false, false);
				refresh();
				return;
			} catch (Exception e1) {
				// The rollback is guarded, since a failed commit may already have ended the
				// transaction.
				if (em.getTransaction().isActive())
					em.getTransaction().rollback();
				PzMysqlExceptionHandler.handle(this, e1);
				return;
			} finally {
				em.close();
			}
		}
		// Insert and update reach this line; a delete has returned above.
		showDialog(PzDialogKonsignacijaZaduzenjeIzrada.class, izmena, table,
				null);
		// Reloading after the dialog call picks up whatever it saved, then the count is updated.
		table.refreshData();
		refresh();

	}

	public static Object getGUIBuilderInstance() {
		// Goes through the empty constructor, so no components exist on this instance.
		return new PzDialogDokumentiKonsignacijaZaduzenje(Boolean.FALSE);
	};

	public PzDialogDokumentiKonsignacijaZaduzenje(Boolean initGUI) {

	}

	public void finish() {
		// The same call the delete path makes after a successful commit.
		table.removeSelectedEntity(false, false);
	}

	public boolean shouldBeShown() {
		// Enables the gradient and never refuses to be shown.
		mainPanel.setPaintGradient(true);
		return true;
	}

}
