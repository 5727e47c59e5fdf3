/*
 * Drives the primopredajnica screens from the main menu against a database. Each test opens the
 * list and editor windows, works the item and archive dialogs through Ui, and then checks the
 * saved rows with SQL. The DOC and STANJE templates, with the doc and stanje helpers, read header
 * columns and the A1 stock row of a unit. The report helper captures the text of whatever report
 * an action prints. Several tests first add Parameter rows or a failing trigger, and their
 * assertions show the code acting differently on them.
 */
package rs.evvinor.interniprenos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import rs.evvinor.interniprenos.gui.PzDialogDokumentiPrimopredajnica;
import rs.evvinor.interniprenos.gui.PzDialogPrimopredajnicaIzrada;
import rs.evvinor.interniprenos.gui.PzDialogPrimopredajnicaPregled;
import rs.evvinor.interniprenos.gui.primopredajnica.Arhiviranje;
import rs.evvinor.interniprenos.gui.primopredajnica.Dodavanje;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.test.DbTest;
import rs.evvinor.test.Ui;

/** Primopredajnica jobs, from the main window's menu. */
class PrimopredajnicaTest extends DbTest {

    /**
     * Header query template: %s takes a column or an aggregate, and callers may append further AND
     * conditions, as newEditDelete and archiveWithoutNivelacija do.
     */
    private static final String DOC = "SELECT %s FROM Interniracun WHERE tip='PRIMO_PREDAJNICA'";
    /**
     * Query template for the A1 stock row of one unit: %s takes the column and the ? is bound to
     * the unit code passed to stanje or number.
     */
    private static final String STANJE = "SELECT %s FROM Stanje WHERE sfrProizvod='A1' AND oznRj=?";

    /**
     * The list of notes in preparation. newNote or refusedUnitPairs sets it, and the same test
     * reads it later, so it stays null in a test that never opened the list.
     */
    private Window list;

    /** A new note from izl to ul through the list in preparation; returns its editor. */
    private Window newNote(String izl, String ul) {
        openMenu("miPrimopredajnice");
        list = Ui.window(PzDialogDokumentiPrimopredajnica.class);
        Ui.click(list, "insert_primopredajnica");
        // PzDialogRJ is answered twice: the first pick is the outgoing unit and the second the
        // incoming one, which the editor title later shows as Izlazna RJ.
        Ui.pick("PzDialogRJ", izl);
        Ui.pick("PzDialogRJ", ul);
        return Ui.window(PzDialogPrimopredajnicaIzrada.class);
    }

    /** Opens the item dialog (Insert, or F3 on the first row) with the article checked. */
    private Window item(Window editor, String command, String article) {
        // An edit acts on the selected row, so the first line is selected before the command;
        // Dodavanje needs no selection.
        if (command.equals("Izmena")) {
            selectFirst(editor);
        }
        Ui.click(editor, command);
        Window d = Ui.window(Dodavanje.class);
        // A null article leaves the code field untouched, which is how edits keep the article of
        // the existing line.
        if (article != null) {
            Ui.typeAndCheck(d, 0, article);
        }
        Ui.edt(() -> { });
        return d;
    }

    /** Types the quantity and presses OK. */
    private static void press(Window d, String qty) {
        // Does not wait for the dialog to close, so callers that expect a refusal or a failed
        // commit message use this instead of ok.
        Ui.type(d, 1, qty);
        Ui.click(d, "OK");
    }

    /** Types the quantity and presses OK; returns when the dialog has closed. */
    private void ok(Window d, String qty) {
        press(d, qty);
        // Blocks until OK has been accepted; if a message appears instead, the dialog stays open
        // and the condition never becomes true.
        Ui.waitUntil("item dialog to close", () -> !d.isShowing());
        Ui.edt(() -> { });
    }

    private static List<JTextComponent> fields(Window w) {
        // Only editable, showing text fields are kept, so index 2 in the tests is the price field
        // of the item dialog. A disabled price field still appears in the list, because being
        // enabled and being editable are separate properties.
        return Ui.edt(() -> Ui.find(w, JTextComponent.class, c -> c.isEditable() && c.isShowing()));
    }

    private static void selectFirst(Window w) {
        // Assumes the window holds exactly one table with at least one row, since selecting row 0
        // of an empty JTable throws.
        JTable t = Ui.one(w, JTable.class);
        Ui.edt(() -> t.setRowSelectionInterval(0, 0));
    }

    /** Deletes the first item of the editor, answering Da. */
    private static void deleteFirst(Window editor) {
        selectFirst(editor);
        Ui.click(editor, "Brisanje");
        Ui.option("Da");
    }

    /** Runs the action and returns the text of the report it fills. */
    private static String report(Runnable action) {
        // The last print is compared by identity, so any new print object ends the wait even if
        // its content repeats an earlier one. An action that prints nothing leaves the wait
        // unsatisfied.
        Object before = PzReportManager.getLastPrint();
        action.run();
        Ui.waitUntil("a report", () -> PzReportManager.getLastPrint() != before);
        return reportText();
    }

    /**
     * No id is filtered, so the value comes from every primopredajnica header, which the tests
     * keep to at most one.
     */
    private static double doc(String column) throws Exception {
        return number(String.format(DOC, column));
    }

    private static double stanje(String column, String rj) throws Exception {
        return number(String.format(STANJE, column), rj);
    }

    /** New note (header as the code saves it), edit it again, delete it with its allocation. */
    @Test
    void newEditDelete() throws Exception {
        // INT_NAL_FORM_ALOC turns on allocation of the sender's stock; the last assertion checks
        // that deleting the note releases it.
        sql("INSERT INTO Parameter VALUES ('INT_NAL_FORM_ALOC','true')");
        Window editor = newNote("V1", "V2");
        // The header row already exists right after both units are picked and before any item is
        // added, with cvProdajnaUkupno at zero and the sender's text name in rjIzlaz.
        assertEquals(1.0, number(String.format(DOC, "count(*)") + " AND arhiviran=0 AND izlaznaRj='V1'"
                + " AND ulaznaRj='V2' AND cvProdajnaUkupno=0 AND rjIzlaz='Veleprodaja V1'"));
        ok(item(editor, "Dodavanje", "A1"), "10");
        // Closing the editor returns to the list, which must then show the saved note as its only
        // row.
        Ui.edt(editor::dispose);
        Ui.waitUntil("list row", () -> Ui.one(list, JTable.class).getRowCount() == 1);
        selectFirst(list);
        Ui.click(list, "update_primopredajnica");
        editor = Ui.window(PzDialogPrimopredajnicaIzrada.class);
        assertTrue(Ui.title(editor).contains("Izlazna RJ: V1"));
        assertEquals(1, Ui.one(editor, JTable.class).getRowCount());
        Ui.edt(editor::dispose);
        selectFirst(list);
        Ui.click(list, "delete_primopredajnica");
        // Ui.option returns the text of the message it answered, here the delete confirmation.
        assertEquals("Da li ste sigurni?", Ui.option("Da"));
        Ui.waitUntil("list empty", () -> Ui.one(list, JTable.class).getRowCount() == 0);
        // Deleting the header also removes its lines and sets the allocated quantity at V1 back to
        // 0.
        assertEquals(0.0, doc("count(*)"));
        assertEquals(0.0, number("SELECT count(*) FROM Artikalinterniracun"));
        assertEquals(0.0, stanje("alocKolicina", "V1"));
    }

    /** The unit pairs the code refuses; no note is saved. */
    @Test
    void refusedUnitPairs() throws Exception {
        // Each row holds the sender, the receiver and a fragment of the refusal message: the same
        // unit twice, V to L, L to V and L to P.
        String[][] pairs = { { "V1", "V1", "različite" }, { "V1", "L1", "VELIKOPRODAJA" }, { "L1", "V1", "MALOPRODAJA" },
            { "L1", "P1", "Ne mešaju se" } };
        openMenu("miPrimopredajnice");
        list = Ui.window(PzDialogDokumentiPrimopredajnica.class);
        // The list stays open after each refusal, so every pair starts from the same insert
        // button. The final count shows that no pair wrote a header.
        for (String[] p : pairs) {
            Ui.click(list, "insert_primopredajnica");
            Ui.pick("PzDialogRJ", p[0]);
            Ui.pick("PzDialogRJ", p[1]);
            assertTrue(Ui.option("OK").contains(p[2]), p[2]);
        }
        assertEquals(0.0, doc("count(*)"));
    }

    /** Add (locked PRNC price), edit and delete an item: line, totals, cvProdajnaUkupno, aloc. */
    @Test
    void items() throws Exception {
        sql("INSERT INTO Parameter VALUES ('INT_NAL_FORM_ALOC','true')");
        Window editor = newNote("V1", "V2");
        Window d = item(editor, "Dodavanje", "A1");
        // For sender V1 the incoming price is filled with 80,00 and the field is disabled, so the
        // price cannot be typed over.
        assertEquals("80,00", Ui.edt(() -> fields(d).get(2).getText()));
        assertFalse(Ui.edt(() -> fields(d).get(2).isEnabled()));
        ok(d, "10");
        // 10 pieces at 120 out and 80 in give header totals of 1200 and 800. cvProdajnaUkupno
        // follows the outgoing 1200, and all 10 pieces are allocated at V1.
        assertEquals(80.0, number("SELECT ulCena FROM Artikalinterniracun WHERE izlCena=120 AND cvProdajnaIznos=120"));
        assertEquals(1200.0, doc("vredNaIzlazu"));
        assertEquals(800.0, doc("vredNaUlazu"));
        assertEquals(1200.0, doc("cvProdajnaUkupno"));
        assertEquals(10.0, stanje("alocKolicina", "V1"));
        // The line's own allocated 10 counts as available: 12 passes with 5 free (15 - 10).
        sql("UPDATE Stanje SET kolicina=15 WHERE sfrProizvod='A1' AND oznRj='V1'");
        Window e = item(editor, "Izmena", null);
        Ui.typeAndCheck(e, 1, "12");
        Ui.edt(() -> { });
        assertFalse(message(), "12 refused");
        // Editing to 5 halves every total (5 × 120 = 600, 5 × 80 = 400), and the allocation drops
        // from 10 to 5 rather than adding to it.
        ok(e, "5");
        assertEquals(5.0, number("SELECT kolicina FROM Artikalinterniracun"));
        assertEquals(600.0, doc("vredNaIzlazu"));
        assertEquals(400.0, doc("vredNaUlazu"));
        assertEquals(600.0, doc("cvProdajnaUkupno"));
        assertEquals(5.0, stanje("alocKolicina", "V1"));
        // Deleting the only line brings the three totals and the allocation back to 0.
        deleteFirst(editor);
        Ui.waitUntil("item removed", () -> Ui.one(editor, JTable.class).getRowCount() == 0);
        assertEquals(0.0, number("SELECT count(*) FROM Artikalinterniracun"));
        assertEquals(0.0, doc("vredNaIzlazu") + doc("vredNaUlazu") + doc("cvProdajnaUkupno"));
        assertEquals(0.0, stanje("alocKolicina", "V1"));
    }

    /** The incoming price is the outgoing one without receiving stock, else the receiver's prodCena. */
    @Test
    void incomingPriceByReceiver() throws Exception {
        // L1 to L2: the receiver has no A1 stock, so the incoming price copies the outgoing 150,00
        // and stays editable.
        Window d = item(newNote("L1", "L2"), "Dodavanje", "A1");
        assertEquals("150,00", Ui.edt(() -> fields(d).get(2).getText()));
        assertTrue(Ui.edt(() -> fields(d).get(2).isEnabled()));
        Ui.closeAll();
        // V2 to V1: the receiver has stock, so the incoming price is its prodCena 120,00, while
        // 80,00 appears as the sender's outgoing price.
        Window d2 = item(newNote("V2", "V1"), "Dodavanje", "A1");
        assertEquals("120,00", Ui.edt(() -> fields(d2).get(2).getText()));
        assertTrue(Ui.texts(d2).contains("80,00"), "outgoing price of a PRNC sender");
    }

    /** OK refuses a zero quantity and, for a ZABRANJEN sender, a shortage; nothing is written. */
    @Test
    void itemRefusals() throws Exception {
        Window editor = newNote("V1", "V2");
        Window d = item(editor, "Dodavanje", "A1");
        // No allocation parameter is set here. Zero is refused first, then 200 is refused as a
        // shortage. The dialog stays open with no line written, so it can be reused for 60.
        Ui.type(d, 1, "0");
        Ui.click(d, "OK");
        assertEquals("Količina za prenos mora biti veća od 0!", Ui.option("OK"));
        Ui.type(d, 1, "200");
        Ui.click(d, "OK");
        assertEquals("Nedovoljna količina. ZABRANJEN ulazak u minus.", Ui.option("OK"));
        assertTrue(d.isShowing());
        assertEquals(0.0, number("SELECT count(*) FROM Artikalinterniracun"));
        ok(d, "60");
        // Nothing is allocated, so the line's own 60 are not free stock again: 110 of 100 is refused.
        Window e = item(editor, "Izmena", null);
        Ui.type(e, 1, "110");
        Ui.click(e, "OK");
        assertEquals("Nedovoljna količina. ZABRANJEN ulazak u minus.", Ui.option("OK"));
        assertEquals(60.0, number("SELECT kolicina FROM Artikalinterniracun"));
    }

    /** True while a message pane shows. */
    private static boolean message() {
        return Ui.edt(() -> Arrays.stream(Window.getWindows())
            .anyMatch(w -> w.isShowing() && !Ui.find(w, JOptionPane.class, o -> true).isEmpty()));
    }

    /** Runs the step while a trigger fails every such change of a line, and answers the error. */
    private static void failing(String event, Runnable step) throws Exception {
        // The trigger raises SQLSTATE 45000 with the text test before every row of the given
        // event, so that change fails and the message shown must carry the text.
        sql("CREATE TRIGGER t_fail BEFORE " + event + " ON Artikalinterniracun FOR EACH ROW"
            + " SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT='test'");
        try {
            step.run();
            assertTrue(Ui.option("OK").contains("test"));
        } finally {
            // The trigger is dropped in finally, so a failed assertion cannot leave it in place to
            // break later steps. Because its name is fixed, failing calls cannot be nested.
            sql("DROP TRIGGER t_fail");
        }
    }

    /** An add, edit or delete whose commit fails leaves the lines and totals; later saves are right. */
    @Test
    void itemCommitFailures() throws Exception {
        sql("INSERT INTO Parameter VALUES ('INT_NAL_FORM_ALOC','true')");
        Window editor = newNote("V1", "V2");
        ok(item(editor, "Dodavanje", "A1"), "10");
        // Each failing step uses press or deleteFirst, which do not wait for a dialog to close,
        // because the error is answered inside failing. The add targets A2, while the edit and
        // delete target the A1 line.
        failing("INSERT", () -> press(item(editor, "Dodavanje", "A2"), "5"));
        failing("UPDATE", () -> press(item(editor, "Izmena", null), "5"));
        failing("DELETE", () -> deleteFirst(editor));
        JTable t = Ui.one(editor, JTable.class);
        // After the three failures, the table still has the single A1 line with 10 in column 2,
        // and the editor still shows the totals 1200 and 800.
        assertEquals("[1, 10.0]", Ui.edt(() -> "[" + t.getRowCount() + ", " + t.getValueAt(0, 2) + "]"));
        assertTrue(Ui.texts(editor).contains("1200,00\n800,00"), Ui.texts(editor));
        // The same three actions then succeed. A2 × 5 is added, then A1 is edited to 5 and deleted
        // as the first row, leaving A2 × 5. That gives totals of 300 and 200 (60 and 40 a piece),
        // and only A2 keeps an allocation of 5.
        ok(item(editor, "Dodavanje", "A2"), "5");
        ok(item(editor, "Izmena", null), "5");
        deleteFirst(editor);
        Ui.waitUntil("item removed", () -> t.getRowCount() == 1);
        assertEquals(300.0, doc("vredNaIzlazu"));
        assertEquals(200.0, doc("vredNaUlazu"));
        assertEquals(300.0, doc("cvProdajnaUkupno"));
        assertEquals(0.0, stanje("alocKolicina", "V1"));
        assertEquals(5.0, number("SELECT alocKolicina FROM Stanje WHERE sfrProizvod='A2' AND oznRj='V1'"));
    }

    /** Opens the archive dialog of the editor, answers the levelling choice and presses OK. */
    private static void archive(Window editor, String nivelacija) {
        Ui.click(editor, "Arhiviranje");
        Window a = Ui.window(Arhiviranje.class);
        // The label passed is the levelling button to choose, Bez nivelacije or Sa nivelacijom,
        // and it is pressed before arhiva.
        Ui.clickAndWait(a, nivelacija);
        Ui.click(a, "arhiva");
    }

    /** Without levelling: stock out and in, weighted PRNC, number, the note's report. */
    @Test
    void archiveWithoutNivelacija() throws Exception {
        // Sets the receiver's average cost to 91 so the weighted average after receipt can be
        // checked. V2 holds 100 pieces before and receives 10 at 80, so (100 × 91 + 10 × 80) / 110
        // = 90.
        sql("UPDATE Stanje SET prosNabCena=91 WHERE sfrProizvod='A1' AND oznRj='V2'");
        Window editor = newNote("V1", "V2");
        ok(item(editor, "Dodavanje", "A1"), "10");
        // Archiving prints the note's report, which carries the first number PP-000001 and the
        // receiver's name.
        String text = report(() -> archive(editor, "Bez nivelacije"));
        assertTrue(text.contains("Broj: PP-000001"), text);
        assertTrue(text.contains("Magacin V2"), text);
        assertEquals(1.0, number(String.format(DOC, "count(*)") + " AND arhiviran=1 AND oznDokumenta='PP-000001'"));
        // Without levelling, razlika stays 0 and no Nivelacija row is written.
        assertEquals(0.0, doc("razlika"));
        // V1 goes from 100 to 90 with 10 counted as output, and V2 goes from 100 to 110 with 10
        // counted as input dated today.
        assertEquals(90.0, stanje("kolicina", "V1"));
        assertEquals(10.0, stanje("kumIzlaza", "V1"));
        assertEquals(110.0, stanje("kolicina", "V2"));
        assertEquals(1.0, number(String.format(STANJE, "count(*)") + " AND kumUlaza=10 AND datZadUlaza=CURDATE()", "V2"));
        assertEquals(120.0, stanje("prodCena", "V2"));
        assertEquals(90.0, stanje("prosNabCena", "V2"));
        assertEquals(0.0, number("SELECT count(*) FROM Nivelacija"));
        // Archiving closes the editor and removes the note from the list of notes in preparation.
        Ui.waitUntil("editor and list row to close", () -> !editor.isShowing() && Ui.one(list, JTable.class).getRowCount() == 0);
    }

    /** With levelling and INT_NAL_AZURIRA_CENE: the nivelacija of the receiver, razlika. */
    @Test
    void archiveWithNivelacija() throws Exception {
        // INT_NAL_AZURIRA_CENE is set and V2's price is lowered to 110, so the receiver's prodCena
        // differs from the note's 120. Levelling then writes a line and prints the report
        // N-000001.
        sql("INSERT INTO Parameter VALUES ('INT_NAL_AZURIRA_CENE','true')",
            "UPDATE Stanje SET prodCena=110 WHERE sfrProizvod='A1' AND oznRj='V2'");
        Window editor = newNote("V1", "V2");
        ok(item(editor, "Dodavanje", "A1"), "10");
        String text = report(() -> archive(editor, "Sa nivelacijom"));
        assertTrue(text.contains("Broj: N-000001") && text.contains("Magacin V2"), text);
        // razlika equals 1200 − 800 = 400. The note's incoming price stays 80, while V2's selling
        // price is raised to 120.
        assertEquals(1000.0, number("SELECT kolicina*(cenaNova-cenaStara) FROM Artikalnivelacija WHERE cenaStara=110"));
        assertEquals(400.0, doc("razlika"));
        assertEquals(80.0, number("SELECT ulCena FROM Artikalinterniracun"));
        assertEquals(120.0, stanje("prodCena", "V2"));
    }

    /** A receiver without stock of the article gets a new stock row at the note's prices. */
    @Test
    void archiveIntoNewStock() throws Exception {
        Window editor = newNote("L1", "L2");
        ok(item(editor, "Dodavanje", "A1"), "4");
        report(() -> archive(editor, "Bez nivelacije"));
        // L1 drops by 4 to 6, and L2 gets a new row whose quantity and kumUlaza are both the 4
        // pieces received.
        assertEquals(6.0, stanje("kolicina", "L1"));
        assertEquals(4.0, number(String.format(STANJE, "kolicina") + " AND prodCena=150 AND prosNabCena=90"
            + " AND zadNabCena=150 AND kumUlaza=4", "L2"));
    }

    /** An empty note is not archived; a shortage at archiving changes nothing. */
    @Test
    void archiveRefusals() throws Exception {
        Window editor = newNote("V1", "V2");
        // Archiving a note with no line is refused before the archive dialog opens.
        Ui.click(editor, "Arhiviranje");
        assertEquals("Nije uneta nijadna stavka na primopredajnici!", Ui.option("OK"));
        ok(item(editor, "Dodavanje", "A1"), "10");
        // V1 stock is cut to 5 after the 10-piece line was saved, so the shortage is found only at
        // archiving. Both stocks and the archived flag stay as they were, and the editor still
        // shows 1200 and 800.
        sql("UPDATE Stanje SET kolicina=5 WHERE sfrProizvod='A1' AND oznRj='V1'");
        archive(editor, "Bez nivelacije");
        assertTrue(Ui.option("OK").startsWith("Nedovoljna količina na artiklu A1"));
        assertEquals(0.0, doc("arhiviran"));
        assertEquals(5.0, stanje("kolicina", "V1"));
        assertEquals(100.0, stanje("kolicina", "V2"));
        Ui.edt(() -> { });
        assertTrue(Ui.texts(editor).contains("1200,00\n800,00"), Ui.texts(editor));
    }

    /**
     * Three archived notes. Notes 1 and 2 mirror V1 and V2, so the review tests can tell matching
     * as sender from matching as receiver. Note 3 is L1 to L2, and only note 1 has
     * cvProdajnaUkupno 1250.
     */
    private static final String ARCHIVED = "INSERT INTO Interniracun (idDok, tip, oznDokumenta, rbrDok, datum, arhiviran,"
        + " vredNaIzlazu, vredNaUlazu, cvProdajnaUkupno, rjIzlaz, rjUlaz, izlaznaRj, izlazniOgranak, ulaznaRj,"
        + " ulazniOgranak, oznRj, oznOgranak, usernamekraj) VALUES"
        + " (1,'PRIMO_PREDAJNICA','PP-000001',1,CURDATE(),1,1200,800,1250,'Veleprodaja V1','Magacin V2','V1','01','V2','01','V1','01','test'),"
        + " (2,'PRIMO_PREDAJNICA','PP-000002',2,CURDATE(),1,300,300,300,'Magacin V2','Veleprodaja V1','V2','01','V1','01','V2','01','test'),"
        + " (3,'PRIMO_PREDAJNICA','PP-000003',3,CURDATE(),1,150,180,150,'Prodavnica L1','Prodavnica L2','L1','01','L2','01','L1','01','test')";

    /** Opens the review for the unit, searches and returns the dialog. */
    private static Window review(String rj) {
        openMenu("miPregledPrimopredajnica");
        Ui.pick("PzDialogRJ", rj);
        Window w = Ui.window(PzDialogPrimopredajnicaPregled.class);
        // The search runs before the dialog is returned, so callers see the rows already loaded.
        Ui.clickAndWait(w, "trazi");
        return w;
    }

    private static String columns(Window w) {
        // Column names are joined with a trailing |, matching the expected strings in the review
        // tests.
        PzScrollableTable t = Ui.one(w, PzScrollableTable.class);
        return Ui.edt(() -> {
            StringBuilder sb = new StringBuilder();
            for (int c = 0; c < t.getColumnCount(); c++) {
                sb.append(t.getColumnName(c)).append('|');
            }
            return sb.toString();
        });
    }

    /** A V unit as sender (default side), the V column set without the helper columns, V prodajna print. */
    @Test
    void reviewWholesale() throws Exception {
        sql(ARCHIVED, "INSERT INTO Artikalinterniracun (idDok, sfrProizvod, rBroj, naziv, kolicina, izlCena, ulCena)"
            + " VALUES (1,'A1',1,'Artikal jedan',10,120,80)");
        Window w = review("V1");
        // V1 matches only as sender, so note 2, where V1 receives, is not listed. The wholesale
        // print has no Prodajna vrednost column.
        assertEquals(1, Ui.one(w, JTable.class).getRowCount());
        assertEquals("Dokument|Datum|Vred. izlazni magacin|Vred. ulazni magacin|Razlika u ceni|Dokument arhivirao|",
            columns(w));
        assertTrue(Ui.texts(w).contains("1200,00"), Ui.texts(w));
        String text = report(() -> Ui.click(w, "stampa"));
        assertTrue(text.contains("PP-000001") && !text.contains("PP-000002") && !text.contains("Prodajna vrednost"), text);
        String slika = report(() -> Ui.click(w, "slika"));
        assertTrue(slika.contains("Broj: PP-000001"), slika);
    }

    /** PRIMOPREDAJNICA_IZ_ARHIVE other than izlazna matches the receiver; a PRNC unit prints its layout. */
    @Test
    void reviewReceiverPrnc() throws Exception {
        // With PRIMOPREDAJNICA_IZ_ARHIVE set to ulazna, V2 is matched as receiver. Note 1 is
        // printed and note 2 is not, and the print shows note 1's cvProdajnaUkupno as 1,250.00.
        sql(ARCHIVED, "INSERT INTO Parameter VALUES ('PRIMOPREDAJNICA_IZ_ARHIVE','ulazna')");
        Window w = review("V2");
        String text = report(() -> Ui.click(w, "stampa"));
        assertTrue(text.contains("PP-000001") && !text.contains("PP-000002") && text.contains("Prodajna vrednost"), text);
        assertTrue(text.contains("1,250.00"), text);
    }

    /** A shop gets the retail column set with the PDV sums, and the retail print. */
    @Test
    void reviewRetail() throws Exception {
        // Output and input PDV of note 3 are 25 and 30, and the retail print shows the input
        // 30.00.
        sql(ARCHIVED, "INSERT INTO TaksaInterniRacun (idDok, vrsta, tip, iznos) VALUES (3,'PDV','I',25),(3,'PDV','U',30)");
        Window w = review("L1");
        assertEquals("Dokument|Datum|Izlazna prod.|Ukalk. PDV-izlaz|Ulazna prod.|Ukalk. PDV-ulaz|Razlika u ceni"
            + "|Dokument arhivirao|", columns(w));
        String text = report(() -> Ui.click(w, "stampa"));
        assertTrue(text.contains("PP-000003") && text.contains("Ukalk. PDV-izlaz"), text);
        assertTrue(text.contains("30.00"), text);
    }
}
