/*
 * Builds a dialog that cancels chosen articles of a requisition document taken from the session
 * and archives a storno document for them. The constructor reads the document under the session
 * key "stornoTrebovanje" and fills a quantity map from its articles. It then lays out a table of
 * those articles, a toolbar and a reason area. Archiving takes two steps: the first press of the
 * archive icon only enables the Dalje button and changes the icon's command to "dalje". The next
 * "dalje" action validates the input, and arhiviraj then creates, fills and archives the storno
 * inside a transaction, shows its report and closes the dialog.
 */
package rs.evvinor.interniprenos.gui.Trebovanje;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

/**
 * Dijalog za storniranje trebovanja: izbor artikala i unos razloga storniranja.
 */
public class PzDialogStorno extends PzDialog {

	private static final long serialVersionUID = -7745443644331406254L;
	private PzTextAreaPanel razlog;
	private JLabel jLabel6;
	private PzPanel panelRazlog;
	private PzToolBarIcon icnArhiva;
	private PzPanel pnlGlavni;
	private JToolBar toolbar;
	private PzButton icnInverznaSelekcija;
	private PzButton icnDeselektujSve;
	private PzButton icnSelektujSve;
	private PzButton icnSelektuj;
	private JPanel pnlSelect;
	private PzButton btnOK;
	private PzDateField datIzrade;
	private JLabel jLabel1;
	private PzToolBarIcon icnIzmena;
	private PzTable table;
	private JScrollPane scpArtikli;

	/** kolicine artikala trebovanja po kljucu "sifra proizvoda/redni broj" */
	private HashMap<String, Double> mapaKolicina = null;

	/**
	 * Document being cancelled. It is read once from the session in the constructor and used by
	 * the quantity map, the table and createStorno.
	 */
	private Opstidokument trebovanje;

	public PzDialogStorno(PzDialog parent) {
		super(parent);
		try {
			// The caller must store the document under "stornoTrebovanje" before opening this
			// dialog. If that key is absent, the cast gives null, and reading its articles in
			// setMapaKolicina throws into the catch below.
			trebovanje = (Opstidokument) getSession().getParameter("stornoTrebovanje");

			// Filled before initGUI, and the map holds Double values. It therefore keeps the
			// quantities as they were when the dialog opened, even if the articles' quantities
			// change later.
			mapaKolicina = setMapaKolicina(trebovanje);
			initGUI();
			setTitle("Storno maloprodajnog racuna");
		} catch (Exception e) {
			// Errors from the session read, the map or the layout are reported through the
			// handler, and the stack trace is also printed. If the map fails, initGUI never runs
			// and the dialog has no components.
			PzMysqlExceptionHandler.handle(this, e);
			e.printStackTrace();
		}
	}

	/**
	 * metod koji stavlja u mapu kolicine artikala dokumenta zajedno sa
	 * kljucem "sifra proizvoda/redni broj"
	 */
	private HashMap<String, Double> setMapaKolicina(Opstidokument trebovanje) {
		HashMap<String, Double> rez = new HashMap<String, Double>();
		for (Artikalopstidokument artikal : trebovanje.getArtikalopstidokuments()) {
			// Key example: product code 1045 with serial number 3 gives "1045/3". A later article
			// with the same code and number overwrites the earlier quantity.
			rez.put(artikal.getId().getSfrProizvod() + "/" + artikal.getId().getrBroj(), artikal.getKolicina());
		}
		return rez;
	}

	/**
	 * metod koji na osnovu prosledjenog artikla vraca njegovu kolicinu nadjenu za
	 * dati dokument u mapi
	 */
	public double getKolicinaFor(Artikalopstidokument artikal) {
		// Builds the key exactly as setMapaKolicina does, so only articles of the document loaded
		// in the constructor are found. The Double is unboxed to the primitive return type.
		return mapaKolicina.get(artikal.getId().getSfrProizvod() + "/" + artikal.getId().getrBroj());
	}

	/**
	 * Casts each PzEntity to Artikalopstidokument and adds it to a new Vector in the same order. A
	 * null input gives null, an empty list gives an empty Vector, and an element of another type
	 * throws ClassCastException.
	 */
	public List<Artikalopstidokument> prebaciUListu(List<PzEntity> lista) {
		List<Artikalopstidokument> rez = null;
		if (lista != null) {
			rez = new Vector<Artikalopstidokument>();
			for (PzEntity entitet : lista) {
				rez.add((Artikalopstidokument) entitet);
			}
			return rez;
		} else
			return rez;
	}

	private void initGUI() {
		try {
			pnlGlavni = new PzPanel();
			pnlGlavni.setPaintGradient(true);
			GridBagLayout pnlGlavniLayout = new GridBagLayout();
			getContentPane().add(pnlGlavni, BorderLayout.CENTER);
			pnlGlavni.setPreferredSize(new java.awt.Dimension(943, 367));
			pnlGlavni.setLayout(pnlGlavniLayout);
			pnlGlavniLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
			pnlGlavniLayout.columnWidths = new int[] { 7, 7, 7, 7 };
			// Only row 2 has weight, so on resize the lower part of the article table (rows 1–2)
			// grows, while the toolbar row and the reason panel row keep their heights.
			pnlGlavniLayout.rowWeights = new double[] { 0.0, 0.0, 0.1, 0.0 };
			pnlGlavniLayout.rowHeights = new int[] { 115, 142, 159, 7 };
			pnlGlavni.setOpaque(false);
			{
				scpArtikli = new JScrollPane();
				pnlGlavni.add(scpArtikli,
						new GridBagConstraints(0, 1, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(0, 10, 10, 10), 0, 0));
				{
					// The table shows the document's own article list, so the rows checked here
					// are the same entities later put on the storno.
					table = new PzTable(trebovanje.getArtikalopstidokuments(), Artikalopstidokument.class);

					// checkbox kolona sa precicama F2, alt+F2, ctrl+F2 i ctrl+alt+F2
					table.setCheckboxColumn(0, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0),
							KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.ALT_DOWN_MASK),
							KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.CTRL_DOWN_MASK),
							KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.CTRL_DOWN_MASK + InputEvent.ALT_DOWN_MASK));

					// All rows start unchecked, so the user must check at least one before "dalje"
					// passes its first validation.
					table.unCheckAll();
					scpArtikli.setViewportView(table);
					table.getTableHeader().setFocusable(false);

					table.requestFocusInWindow();
					// Preselects the first row so F3 has an article to work on at once. This
					// expects the document to have at least one article.
					table.setRowSelectionInterval(0, 0);
				}
			}
			{
				toolbar = new JToolBar();
				pnlGlavni.add(toolbar,
						new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(0, 0, 0, 0), 0, 0));
				FlowLayout toolbarLayout = new FlowLayout();
				toolbar.setLayout(toolbarLayout);
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				toolbarLayout.setHgap(10);
				toolbar.setOpaque(false);
				{
					icnIzmena = new PzToolBarIcon();
					toolbar.add(icnIzmena);
					icnIzmena.setText("Ažuriranje|količine|(F3)");
					icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader()
							.getResource("rs/evvinor/interniprenos/resource/img/product_edit_small.png")));
					// Matched case-insensitively in actionPerformed, where the comparison uses
					// "kolicina".
					icnIzmena.setActionCommand("Kolicina");
					icnIzmena.addActionListener(this);
					icnIzmena.setShortcut("F3");
				}
				{
					icnArhiva = new PzToolBarIcon();
					toolbar.add(icnArhiva);
					icnArhiva.setText("Arhiva|i štampa|(CTRL+W)");
					icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader()
							.getResource("rs/evvinor/interniprenos/resource/img/printer_preferences.png")));
					// Replaced by "dalje" on the first press, so the same icon or its shortcut
					// then starts the validation and archiving.
					icnArhiva.setActionCommand("arhiva");
					icnArhiva.addActionListener(this);
					icnArhiva.setShortcut("ctrl+w");
				}
				{
					pnlSelect = new JPanel();
					FlowLayout icnSelectLayout = new FlowLayout();
					icnSelectLayout.setAlignment(FlowLayout.LEFT);
					icnSelectLayout.setVgap(2);
					pnlSelect.setLayout(icnSelectLayout);
					toolbar.add(pnlSelect);
					pnlSelect.setPreferredSize(new java.awt.Dimension(221, 113));
					pnlSelect.setOpaque(false);
					{
						{
							icnSelektuj = new PzButton();
							pnlSelect.add(icnSelektuj);
							icnSelektuj.setText("Selektuj trenutni (f2)");
							icnSelektuj.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
							icnSelektuj.setIcon(new ImageIcon(getClass().getClassLoader()
									.getResource("rs/evvinor/interniprenos/resource/img/selektuj.png")));
							icnSelektuj.setPreferredSize(new java.awt.Dimension(207, 24));
							icnSelektuj.setHorizontalAlignment(SwingConstants.LEADING);
							// The selection buttons are not focusable, so clicking them does not
							// take keyboard focus away from the table.
							icnSelektuj.setFocusable(false);
							icnSelektuj.setOpaque(false);
							icnSelektuj.addActionListener(this);
						}
						{
							icnSelektujSve = new PzButton();
							pnlSelect.add(icnSelektujSve);
							icnSelektujSve.setText("Selektuj sve (alt+f2)");
							icnSelektujSve.setOpaque(false);
							icnSelektujSve.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
							icnSelektujSve.setIcon(new ImageIcon(getClass().getClassLoader()
									.getResource("rs/evvinor/interniprenos/resource/img/selection_sve.png")));

							icnSelektujSve.setPreferredSize(new java.awt.Dimension(207, 24));
							icnSelektujSve.setHorizontalAlignment(SwingConstants.LEADING);
							icnSelektujSve.setFocusable(false);
							icnSelektujSve.addActionListener(this);
						}

						{
							icnDeselektujSve = new PzButton();
							pnlSelect.add(icnDeselektujSve);
							icnDeselektujSve.setText("Deselektuj sve (ctrl+f2)");
							icnDeselektujSve.setOpaque(false);
							icnDeselektujSve.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
							icnDeselektujSve.setIcon(new ImageIcon(getClass().getClassLoader()
									.getResource("rs/evvinor/interniprenos/resource/img/deselektuj_sve.png")));

							icnDeselektujSve.setPreferredSize(new java.awt.Dimension(207, 24));
							icnDeselektujSve.setHorizontalAlignment(SwingConstants.LEADING);
							icnDeselektujSve.setFocusable(false);
							icnDeselektujSve.addActionListener(this);
						}
						{
							icnInverznaSelekcija = new PzButton();
							pnlSelect.add(icnInverznaSelekcija);
							icnInverznaSelekcija.setText("Inverzna selekcija (ctrl+alt+f2)");
							icnInverznaSelekcija.setOpaque(false);
							icnInverznaSelekcija.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
							icnInverznaSelekcija.setIcon(new ImageIcon(getClass().getClassLoader()
									.getResource("rs/evvinor/interniprenos/resource/img/selektuj inverzno.png")));

							icnInverznaSelekcija.setPreferredSize(new java.awt.Dimension(208, 24));
							icnInverznaSelekcija.setHorizontalAlignment(SwingConstants.LEADING);
							icnInverznaSelekcija.setFocusable(false);
							icnInverznaSelekcija.addActionListener(this);
						}

					}
				}
			}
			{
				panelRazlog = new PzPanel();
				pnlGlavni.add(panelRazlog,
						new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(0, 0, 0, 0), 0, 0));
				GridBagLayout panelRazlogLayout = new GridBagLayout();
				panelRazlogLayout.rowWeights = new double[] { 0.0, 0.1, 0.1, 0.1, 0.1 };
				panelRazlogLayout.rowHeights = new int[] { 25, 25, 20, 30, 35 };
				panelRazlogLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.1 };
				panelRazlogLayout.columnWidths = new int[] { 80, 85, 110, 20 };
				panelRazlog.setLayout(panelRazlogLayout);
				panelRazlog.setPreferredSize(new java.awt.Dimension(1295, 163));
				panelRazlog.setOpaque(false);
				{
					jLabel6 = new JLabel();
					panelRazlog.add(jLabel6, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
					jLabel6.setText("Razlog storniranja:");
				}
				{
					razlog = new PzTextAreaPanel();
					panelRazlog.add(razlog, new GridBagConstraints(0, 2, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 10, 8, 10), 0, 0));
					razlog.setPreferredSize(new java.awt.Dimension(762, 96));
					razlog.setTransferFocusOnEnter(true);
				}
				{
					jLabel1 = new JLabel();
					panelRazlog.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 0));
					jLabel1.setText("Datum izrade:");
					jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
				}
				{
					datIzrade = new PzDateField();
					panelRazlog.add(datIzrade, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0));
					datIzrade.setFont(new Font("Tahoma", Font.PLAIN, 14));
				}
				{
					btnOK = new PzButton();
					// Disabled until the archive icon is pressed once. That action is the only
					// place that enables it.
					btnOK.setEnabled(false);
					panelRazlog.add(btnOK, new GridBagConstraints(0, 4, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.NONE, new Insets(0, 0, 4, 0), 0, 0));
					btnOK.setText("Dalje");
					btnOK.setIcon(new ImageIcon(getClass().getClassLoader()
							.getResource("rs/evvinor/interniprenos/resource/img/check.png")));
					btnOK.setPreferredSize(new java.awt.Dimension(100, 30));
					btnOK.setActionCommand("dalje");
					btnOK.addActionListener(this);
					btnOK.setShortcut("ctrl+w");
				}
			}

			setLocationRelativeTo(null);

			pack();
			// pack first computes preferred sizes. The fixed size and minimum size then override
			// them with 1300x645.
			setSize(1300, 645);
			setMinimumSize(new Dimension(1300, 645));
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The four selection buttons carry no action command, so they are matched by source first.
		// Any other source is cast to AbstractButton to read its command.
		if (event.getSource() == icnSelektujSve) {
			table.checkAll();
		} else if (event.getSource() == icnDeselektujSve) {
			table.unCheckAll();
		} else if (event.getSource() == icnInverznaSelekcija) {
			table.inverseCheck();
		} else if (event.getSource() == icnSelektuj) {
			table.switchIt();
		} else {
			String actionCommand = ((AbstractButton) event.getSource()).getActionCommand();
			if (actionCommand.equalsIgnoreCase("kolicina")) {
				// The Kolicina dialog gets the table and the currently selected article through
				// the session, so both must be stored before showDialog.
				getSession().putParameter("tabela", table);
				getSession().putParameter("artikal", table.getSelectedEntity());
				showDialog(Kolicina.class);
			} else if (actionCommand.equals("arhiva")) {
				// First archive step: enable Dalje, send the icon's next press to "dalje", and
				// move focus to the reason text.
				btnOK.setEnabled(true);
				icnArhiva.setActionCommand("dalje");
				razlog.getArea().requestFocusInWindow();
			} else if (actionCommand.equals("dalje")) {
				// Validation order: at least one checked row, then a non-blank reason. Either
				// failure shows a message and leaves the dialog open with its state unchanged.
				if (table.getCheckedEntities().size() == 0) {
					JOptionPane.showMessageDialog(getParent(), "Mora biti selektovan barem jedan artikal!", "Informacija",
							JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// The blank check uses the trimmed text, but arhiviraj stores the reason
				// untrimmed.
				if (razlog.getVal().trim().length() == 0) {
					JOptionPane.showMessageDialog(getParent(), "Morate uneti razlog storniranja!", "Informacija",
							JOptionPane.INFORMATION_MESSAGE);
					razlog.requestFocusInWindow();
					return;
				}
				arhiviraj();
			}
		}
	}

	private void arhiviraj() {
		EntityManager em = PzEntityManager.getEm();
		try {

			// The transaction is opened before createStorno and committed only after
			// arhivirajStorno returns, so an exception at any step reaches the rollback in the
			// catch.
			em.getTransaction().begin();
			Opstidokument storno = (Opstidokument) PzEntityUtil.createStorno(trebovanje);
			// When no storno document can be created, the transaction is rolled back and the method
			// returns before the report and before the dispose below, after the finally block
			// closes the entity manager.
			if(storno == null){
				em.getTransaction().rollback();
				return;
			}
			storno.setDatum(PzDateUtility.getCurrentDate());
			storno.setStorno(1);
			storno.setPoruka(razlog.getVal());
			// Only the checked rows go onto the storno. Both amounts are then recomputed from that
			// list, so unchecked articles add nothing to the totals.
			storno.setArtikalopstidokuments(prebaciUListu(table.getCheckedEntities()));
			storno.setIznosBezPoreza(storno.getIznosBezPoreza(storno.getArtikalopstidokuments()));
			storno.setIznosSaPorezom(storno.getIznosSaPorezom(storno.getArtikalopstidokuments()));
			PzDokumentManager.getInstance().arhivirajStorno(storno, PzEntityManager.KOLICINE_UVECANJE,
					PzEntityManager.KOLICINA_UKUPNA, true, null);

			em.getTransaction().commit();

			// The report is shown only after the commit. If showing it throws, the catch finds no
			// active transaction and only reports the error.
			PzReportManager.createAndShowReport(this, storno);
		} catch (Exception e) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e);
			PzSwingUtility.showErrorMessage(scpArtikli,
					"Greška prilikom storniranja trebovanja. Pokušajte ponovo.");
		}finally {
			em.close();
		}
		// The dialog closes after a success or an error, so a failed attempt must be started
		// again from the parent dialog.
		dispose();
	}

	/**
	 * metod koji vraca novu instancu za potrebe GUI editora
	 */
	public static Object getGUIBuilderInstance() {
		// Uses the empty Boolean constructor, so no session is read and no components are built.
		return new PzDialogStorno(false);
	}

	/**
	 * Does nothing, so every field stays null. getGUIBuilderInstance relies on this to get an
	 * instance without a session document.
	 */
	public PzDialogStorno(Boolean initGUI) {}

}
