/*
 * Builds the module's menus and keeps the signed-in user for the module's screens. Each menu item
 * holds a Supplier, so its dialog is constructed only when the item is clicked. open then either
 * disposes the new dialog or shows it modally. Any exception thrown while building or showing a
 * dialog goes to PzMysqlExceptionHandler instead of the event thread.
 */
package rs.evvinor.interniprenos;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import rs.evvinor.core.PzDialogPodesavanja;
import rs.evvinor.core.transformation.PzDialogListe;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.globals.PzSettings;
import rs.evvinor.interniprenos.gui.PzDialogDokumenti;
import rs.evvinor.interniprenos.gui.PzDialogDokumentiKonsignacijaPovratnica;
import rs.evvinor.interniprenos.gui.PzDialogDokumentiKonsignacijaZaduzenje;
import rs.evvinor.interniprenos.gui.PzDialogDokumentiPovratnica;
import rs.evvinor.interniprenos.gui.PzDialogDokumentiPrimopredajnica;
import rs.evvinor.interniprenos.gui.PzDialogInterniNalogPregled;
import rs.evvinor.interniprenos.gui.PzDialogIzradaPovratnicePregled;
import rs.evvinor.interniprenos.gui.PzDialogKonsignacijaPovratnicaPregled;
import rs.evvinor.interniprenos.gui.PzDialogKonsignacijaZaduzenjePregled;
import rs.evvinor.interniprenos.gui.PzDialogPrimopredajnicaPregled;
import rs.evvinor.interniprenos.gui.PzDialogTrebovanje;
import rs.evvinor.interniprenos.gui.PzDialogTrebovanjePregled;
import rs.evvinor.interniprenos.podesavanja.PnlInterniPrenos;
import rs.evvinor.interniprenos.transformation.InterniNalogTransformersCollection;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * The module's entry: the signed-in user and the menus that open its screens, its settings tab
 * and its article-list transformers.
 */
public class PzExtensionLoader {

    /** Document filter of the lists in preparation: the entity name of their documents. */
    private static final String DOKUMENT = "Interniracun";

    /**
     * Cached result of getLoggedUser; guarded by the class lock of that synchronized method.
     */
    private static Pzuser loggedUser;

    /**
     * The Pzuser whose pzusername is the setting app.user, loaded once; null when there is no such
     * user.
     */
    public static synchronized Pzuser getLoggedUser() {
        // Only a non-null result is cached. When no user matches, every later call queries the
        // database again.
        if (loggedUser == null) {
            try {
                // PzSettings returns the trimmed value of app.user, or an empty string when the
                // setting is missing.
                loggedUser = PzEntityManager.find(Pzuser.class, PzSettings.get("app.user"));
            } catch (Exception e) {
                // Wraps any failure as an unchecked exception, so callers such as dialog
                // constructors need no throws clause.
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return loggedUser;
    }

    /** The menus of the module for the main window; every item has a name (setName). */
    public static List<JMenu> getMenus(JFrame owner) {
        JMenu priprema = new JMenu("Dokumenti u pripremi");
        priprema.setName("menuUPripremi");
        // The DOKUMENT constant restricts these lists to Interniracun documents. The trebovanje
        // screen takes no such filter.
        item(priprema, "miInterniNalozi", "Interni nalozi", () -> new PzDialogDokumenti(owner, DOKUMENT));
        item(priprema, "miPovratnice", "Povratnice", () -> new PzDialogDokumentiPovratnica(owner, DOKUMENT));
        item(priprema, "miPrimopredajnice", "Primopredajnice",
                () -> new PzDialogDokumentiPrimopredajnica(owner, DOKUMENT));
        item(priprema, "miZaduzenjaKonsignacije", "Zaduženja naše konsignacije",
                () -> new PzDialogDokumentiKonsignacijaZaduzenje(owner, DOKUMENT));
        item(priprema, "miPovratniceKonsignacije", "Povratnice sa naše konsignacije",
                () -> new PzDialogDokumentiKonsignacijaPovratnica(owner, DOKUMENT));
        item(priprema, "miTrebovanja", "Trebovanja u garantnom roku", () -> new PzDialogTrebovanje(owner));

        JMenu arhiva = new JMenu("Pregled arhive");
        arhiva.setName("menuArhiva");
        item(arhiva, "miPregledInternihNaloga", "Interni nalozi", () -> new PzDialogInterniNalogPregled(owner));
        item(arhiva, "miPregledPovratnica", "Povratnice", () -> new PzDialogIzradaPovratnicePregled(owner));
        item(arhiva, "miPregledPrimopredajnica", "Primopredajnice", () -> new PzDialogPrimopredajnicaPregled(owner));
        item(arhiva, "miPregledZaduzenjaKonsignacije", "Zaduženja naše konsignacije",
                () -> new PzDialogKonsignacijaZaduzenjePregled(owner));
        item(arhiva, "miPregledPovratnicaKonsignacije", "Povratnice sa naše konsignacije",
                () -> new PzDialogKonsignacijaPovratnicaPregled(owner));
        item(arhiva, "miPregledTrebovanja", "Trebovanja u garantnom roku", () -> new PzDialogTrebovanjePregled(owner));

        JMenu alati = new JMenu("Alati");
        alati.setName("menuAlati");
        item(alati, "miListeArtikala", "Liste artikala",
                () -> new PzDialogListe(owner, new InterniNalogTransformersCollection()));
        item(alati, "miPodesavanja", "Podešavanja", () -> new PzDialogPodesavanja(owner, new PnlInterniPrenos()));
        // The order of this list is the order of the menus in the main window's menu bar.
        return Arrays.asList(priprema, arhiva, alati);
    }

    private static void item(JMenu menu, String name, String text, Supplier<PzDialog> dialog) {
        JMenuItem item = new JMenuItem(text);
        item.setName(name);
        // The Supplier is called on every click, so each click builds a fresh dialog.
        item.addActionListener(e -> open(dialog));
        menu.add(item);
    }

    /**
     * Builds the dialog and shows it modally; a dialog whose shouldBeShown() is false (for
     * example a cancelled unit choice) is disposed instead.
     */
    private static void open(Supplier<PzDialog> dialog) {
        try {
            // Building a dialog can already fail. PzDialogDokumenti, for example, calls
            // getLoggedUser and queries the database in its constructor. Such failures reach the
            // catch below.
            PzDialog dlg = dialog.get();
            if (!dlg.shouldBeShown()) {
                dlg.dispose();
                return;
            }
            // Restores the stored window size before the dialog is made visible.
            dlg.restoreSize();
            dlg.setModal(true);
            // Because the dialog is modal, this call blocks until the dialog closes.
            dlg.setVisible(true);
        } catch (Exception e) {
            // The owner is null because the dialog may not have been created.
            PzMysqlExceptionHandler.handle(null, e);
        }
    }
}
