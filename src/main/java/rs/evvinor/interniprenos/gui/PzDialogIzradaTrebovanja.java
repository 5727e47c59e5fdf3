/*
 * Swing dialog for building a requisition document of type TREBOVANJE_U_GARANTNOM_ROKU one item at
 * a time. The caller first puts "update" and "tabela" into the session. The constructor uses them
 * to either take the selected document from that table (edit mode) or start a new one. In add
 * mode, shouldBeShown asks for an outgoing work unit, fills default values, saves the document and
 * inserts it into the caller's table. The toolbar commands hand the document and the item table to
 * PreuzimanjeArtikala or Arhiviranje through session parameters, and refresh then recomputes the
 * totals and the item count.
 */
package rs.evvinor.interniprenos.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.indirection.IndirectList;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.interniprenos.gui.Trebovanje.Arhiviranje;
import rs.evvinor.interniprenos.gui.Trebovanje.PreuzimanjeArtikala;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogIzradaTrebovanja extends PzDialog
{

	private PzPanel pzPanelN;
	private JScrollPane jScrollPane;
	private PzToolBarIcon icnArhiva;
	private PzToolBarIcon icnDodavanje;
	private PzToolBarIcon icnIzmena;
	private PzDoubleField dfSaPorezom;
	private JLabel jLabel2;
	private PzDoubleField dfBezPoreza;
	private JLabel jLabel1;
	private PzPanel pzPanelC;
	private JToolBar jToolBar;
	/**
	 * Caller's table of documents, taken from the session: in edit mode it supplies the selected
	 * document, and in add mode the newly saved document is inserted into it.
	 */
	private PzTable tblTrebovanja;
	/**
	 * The document being built or edited; its item list is the list handed to the item table.
	 */
	private Opstidokument trebovanje;
	/**
	 * True when an existing document is edited; it decides whether a title is set and whether
	 * shouldBeShown creates and saves a new document.
	 */
	private boolean izmena;
	private Radnajedinica rj;
	private PzToolBarIcon icnBrisanje;
	/**
	 * Item table of the current document, passed through the session to the item dialog so that it
	 * can work on the same rows.
	 */
	private PzTable table;
	private PzDialogDokumenti parent;
	private PzPanel mainPanel;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	/**
	 * Shows the row count of the item table in the status bar; it is set only by refresh.
	 */
	private final JLabel brDok = new JLabel();

	/**
	 * Creates only an empty document: it neither reads the session nor calls initGUI, so izmena
	 * stays false and table stays null.
	 */
	public PzDialogIzradaTrebovanja(JFrame frame)
	{
		super(frame);
		trebovanje = new Opstidokument();
	}

	public PzDialogIzradaTrebovanja(PzDialog parent)
	{
		super(parent);
		// The caller must have put "update" and "tabela" into the session before this constructor
		// runs.
		izmena = (Boolean) getSession().getParameter("update");
		tblTrebovanja = (PzTable) getSession().getParameter("tabela");

		if (izmena)
		{
			trebovanje = (Opstidokument) tblTrebovanja.getSelectedEntity();
		}
		else
		{
			trebovanje = new Opstidokument();
		}

		// initGUI must come first, because refresh reads table and the two amount fields that
		// initGUI creates.
		initGUI();
		refresh();
	}

	/**
	 * Deferred with invokeLater, so it runs on the event thread after the current event. The
	 * totals come from the document's own methods applied to its item list.
	 */
	private void refresh()
	{
		SwingUtilities.invokeLater(new Runnable()
		{

			@Override
			public void run()
			{
				brDok.setText(Integer.toString(table.getRowCount()));
				dfSaPorezom.setVal(trebovanje.getIznosSaPorezom(trebovanje.getArtikalopstidokuments()));
				dfBezPoreza.setVal(trebovanje.getIznosBezPoreza(trebovanje.getArtikalopstidokuments()));
			}
		});
	}

	protected void initGUI()
	{
		try
		{
			if (izmena)
			{
				// Only edit mode sets a title. It joins the work unit's code, its type in
				// parentheses, and its name; a new document gets its work unit later, in
				// shouldBeShown.
				setTitle("TREBOVANJE U GARANTNOM ROKU " + trebovanje.getRadnajedinica().getId().getOznRj() + "(" + trebovanje.getRadnajedinica().getgTip()
						+ ")/" + trebovanje.getRadnajedinica().getNaziv());
			}
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				GridBagLayout mainPanelLayout = new GridBagLayout();
				// Three rows: toolbar in row 0, totals in row 1, item table in row 2. Only row 2
				// has a nonzero weight, so it takes all extra height.
				mainPanelLayout.columnWidths = new int[] { 7 };
				mainPanelLayout.rowHeights = new int[] { 97, 45, 7 };
				mainPanelLayout.columnWeights = new double[] { 0.1 };
				mainPanelLayout.rowWeights = new double[] { 0.0, 0.0, 20 };
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(mainPanelLayout);
				{
					pzPanelN = new PzPanel();
					mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					GridBagLayout pzPanelNLayout = new GridBagLayout();
					pzPanelNLayout.rowWeights = new double[] { 0.0, 0.0, 0.1 };
					pzPanelNLayout.rowHeights = new int[] { 14, 25, 7 };
					// Only the last column has weight, so extra width goes there and the totals
					// stay packed to the left.
					pzPanelNLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
					pzPanelNLayout.columnWidths = new int[] { 113, 99, 20, 98, 123, 99, 324 };
					pzPanelN.setLayout(pzPanelNLayout);
					{
						pzPanelN.setBounds(0, 777, 1008, 22);
						pzPanelN.setOpaque(false);
						{
							jLabel1 = new JLabel();
							pzPanelN.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
							jLabel1.setText("Iznos bez poreza");
						}
						{
							dfBezPoreza = new PzDoubleField();
							pzPanelN.add(dfBezPoreza, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							// Read-only: the amounts change only through refresh, never by typing.
							dfBezPoreza.setEditable(false);
							dfBezPoreza.setFocusable(false);
						}
						{
							jLabel2 = new JLabel();
							pzPanelN.add(jLabel2, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							jLabel2.setText("Iznos sa porezom");
						}
						{
							dfSaPorezom = new PzDoubleField();
							pzPanelN.add(dfSaPorezom, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
							dfSaPorezom.setEditable(false);
							dfSaPorezom.setFocusable(false);
						}
					}
				}
				{
					pzPanelC = new PzPanel();
					GridBagLayout pzPanelCLayout = new GridBagLayout();
					mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pzPanelC.setLayout(pzPanelCLayout);
					{
						pzPanelC.setBounds(1030, 0, 8, 604);
						pzPanelCLayout.rowWeights = new double[] { 0.1 };
						pzPanelCLayout.rowHeights = new int[] { 7 };
						pzPanelCLayout.columnWeights = new double[] { 0.1 };
						pzPanelCLayout.columnWidths = new int[] { 7 };
						pzPanelC.setOpaque(false);
						{
							jScrollPane = new JScrollPane();
							pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));

							// A new document has no item list yet. An empty IndirectList is set on
							// the document so that the table and the totals work on the document's
							// own list.
							if (trebovanje.getArtikalopstidokuments() == null)
							{
								trebovanje.setArtikalopstidokuments(new IndirectList());
							}
							table = new PzTable(trebovanje.getArtikalopstidokuments(), Artikalopstidokument.class);

							// Pressing Enter in the item table does the same as the add button.
							table.setEnterAction(new AbstractAction()
							{

								public void actionPerformed(ActionEvent e)
								{
									icnDodavanje.doClick();
								}
							});
							table.setFilter(new PzEntityFilter()
							{

								public String[] getColumnNames()
								{
									return new String[] { "Šifr", "Naziv", "Jm", "Tg", "Cena", "Količina" };
								}

								public Object[] getValues(PzEntity entity)
								{
									Artikalopstidokument dok = (Artikalopstidokument) entity;
									// The Tg column shows the code of the article's PDV tariff
									// group.
									return new Object[] { dok.getSifra(), dok.getNaziv(), dok.getJm(), dok.getArtikal().getTarifnaGrupa("PDV").getOznTarGr(), dok.getCena(), dok.getKolicina() };
								}
							});
							jScrollPane.setViewportView(table);
						}
					}
				}
				{
					jToolBar = new JToolBar();
					mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					FlowLayout toolbarLayout = new FlowLayout();
					jToolBar.setLayout(toolbarLayout);
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					toolbarLayout.setHgap(10);
					jToolBar.setOpaque(false);
					{
						{
							icnDodavanje = new PzToolBarIcon();
							jToolBar.add(icnDodavanje);
							icnDodavanje.setText("Dodavanje|stavke|(Insert)");
							icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/product_add.png")));
							icnDodavanje.setActionCommand("Dodavanje");
							// All four buttons share this dialog's actionPerformed; the action
							// command set on each one selects the branch there.
							icnDodavanje.addActionListener(this);
							icnDodavanje.setShortcut("insert");
						}
						{
							icnIzmena = new PzToolBarIcon();
							jToolBar.add(icnIzmena);
							icnIzmena.setText("Izmena|stavke|(F3)");
							icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/product_edit.png")));
							icnIzmena.setActionCommand("Izmena");
							icnIzmena.addActionListener(this);
							icnIzmena.setShortcut("f3");
						}
					}
					{
						icnBrisanje = new PzToolBarIcon();
						jToolBar.add(icnBrisanje);
						icnBrisanje.setText("Brisanje|stavke|(Delete)");
						icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/product_delete.png")));
						icnBrisanje.setActionCommand("Brisanje");
						icnBrisanje.addActionListener(this);
						icnBrisanje.setShortcut("delete");
					}
					{
						icnArhiva = new PzToolBarIcon();
						jToolBar.add(icnArhiva);
						icnArhiva.setText("Arhiva|i štampa|(Ctrl+W)");
						icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/printer_preferences.png")));
						icnArhiva.setActionCommand("Arhiviranje");
						icnArhiva.addActionListener(this);
						icnArhiva.setShortcut("ctrl+w");
					}
				}
			}
			{
				statusBar = new PzStatusBar();
				getContentPane().add(statusBar, BorderLayout.SOUTH);
				statusBar.add(jlStatusBar);
				jlStatusBar.setText("  Broj stavki");
				statusBar.add(brDok);
				brDok.setFocusable(false);
				brDok.setOpaque(false);
			}
			setSize(900, 550);
			setMinimumSize(new Dimension(900, 550));
		}
		catch (Exception e)
		{
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Every command opens an EntityManager, even commands that never use it, and the finally block
	 * always closes it. If an exception occurs while a transaction is active, that transaction is
	 * rolled back before the error is reported. The source is cast to PzButton to read the
	 * command.
	 */
	public void actionPerformed(ActionEvent e)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			String actionCommand = ((PzButton) e.getSource()).getActionCommand();
			if (actionCommand.equals("Brisanje"))
			{
				// With no row selected, the delete command returns at once, without asking the
				// user.
				if (table.getSelectedEntity() == null)
				{
					return;
				}
				// Removal goes ahead only when the answer is yes; any other answer, or closing the
				// dialog, leaves the item in place.
				int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Da li ste sigurni?", "Brisanje", null, false);
				if (rez != JOptionPane.YES_OPTION)
				{
					return;
				}
				table.removeSelectedEntity(false, true);
				// After the row is removed, the table data is reloaded and refresh updates the row
				// count and both totals.
				table.refreshData();
				refresh();
				return;
			}
			else if (actionCommand.equals("Dodavanje"))
			{
				// Add mode: the document, update=false and the item table are passed to
				// PreuzimanjeArtikala. After showDialog returns, refresh recomputes the totals
				// from the document's items.
				getSession().putParameter("trebovanje", trebovanje);
				getSession().putParameter("update", false);
				getSession().putParameter("tabela", table);
				showDialog(PreuzimanjeArtikala.class);
				refresh();
				return;
			}
			else if (actionCommand.equals("Izmena"))
			{
				// With no row selected editing has no item to act on, so the command does nothing.
				if (table.getSelectedRow() != -1)
				{
					// Same as adding, but with update=true, so the item dialog works on the row
					// selected in the table.
					getSession().putParameter("trebovanje", trebovanje);
					getSession().putParameter("update", true);
					getSession().putParameter("tabela", table);
					showDialog(PreuzimanjeArtikala.class);
					refresh();
					return;
				}
			}
			else if (actionCommand.equals("Arhiviranje"))
			{
				// Archiving and printing start only when the document has at least one item; with
				// an empty table the command does nothing.
				if (table.getRowCount() != 0)
				{
					getSession().putParameter("trebovanje", trebovanje);
					showDialog(Arhiviranje.class);
					return;
				}
			}
		}
		catch (Exception e1)
		{
			if (em.getTransaction().isActive())
			{
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e1);
		}
		finally
		{
			em.close();
		}
	}

	/**
	 * Edit mode returns true straight away and saves nothing. In add mode, cancelling the choice
	 * of work unit returns false with nothing saved. Otherwise the new document is filled, saved
	 * and committed, then added to the caller's table, and true is returned. If saving fails, the
	 * transaction is rolled back, the error is reported, and false is returned.
	 */
	public boolean shouldBeShown()
	{
		if (izmena)
		{
			return true;
		}

		boolean result = false;

		// Only work units of type 'V' are offered as the outgoing unit.
		rj = PzDialogRJ.getRJ(this, "Izbor izlazne radne jedinice", new Character[] { 'V' });
		if (rj == null)
		{
			return false;
		}

		EntityManager em = PzEntityManager.getEm();
		try
		{

			if (trebovanje == null)
			{
				trebovanje = new Opstidokument();
			}
			// Default state of a new document: not reversed, not archived, not posted, zero
			// discount, empty incoming unit, and a PDV amount of 0.00.
			trebovanje.setStorno(0);
			trebovanje.setArhiviran((short) 0);
			trebovanje.setTip(TipDokumentConfig.get().TREBOVANJE_U_GARANTNOM_ROKU);
			em.getTransaction().begin();
			trebovanje.setRadnajedinica(rj);
			// The document date is the current moment, turned into a java.sql.Date from the
			// millisecond time.
			trebovanje.setDatum(new Date(new java.util.Date().getTime()));
			trebovanje.setProknjizen((short) 0);
			trebovanje.setProcRabata(0.0);
			trebovanje.setRjUlaz("");
			trebovanje.setPdvIznos(new BigDecimal("0.00"));
			PzDokumentManager.getInstance().snimiDokument(trebovanje, true, null, em);
			em.getTransaction().commit();
			// The document is inserted into the caller's table only after a successful commit, so
			// a failed save never shows up in that list.
			tblTrebovanja.insert(trebovanje, false);
			result = true;
		}
		catch (Exception e)
		{
			if (em.getTransaction().isActive())
			{
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e);
		}
		finally
		{
			em.close();
		}
		return result;
	}

	public void setEntity(PzEntity entity, Component component)
	{
	}

}
