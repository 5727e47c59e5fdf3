/*
 * Drives the Trebovanje u garantnom roku screens from the main menu: the list in preparation, the
 * editor and its item dialog, the archive dialog with or without levelling, and the review with
 * storno. Tests build rows through the dialogs or seed them with sql. They then check the header,
 * the lines and the A1 stock with SQL and with the titles of the reports opened. The list field is
 * set by newRequisition and read later in the same test. Failures are forced with BEFORE INSERT
 * triggers, each dropped in a finally block.
 */
package rs.evvinor.interniprenos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.swing.JTable;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import rs.evvinor.interniprenos.gui.PzDialogIzradaTrebovanja;
import rs.evvinor.interniprenos.gui.PzDialogTrebovanje;
import rs.evvinor.interniprenos.gui.Trebovanje.Kolicina;
import rs.evvinor.interniprenos.gui.Trebovanje.PreuzimanjeArtikala;
import rs.evvinor.interniprenos.gui.Trebovanje.PzDialogStorno;
import rs.evvinor.test.DbTest;
import rs.evvinor.test.Ui;

/** Trebovanje u garantnom roku jobs, from the main window's menu. */
class TrebovanjeTest extends DbTest {

    /**
     * Template for one column of the requisition lines; with no WHERE it expects a single line, as
     * the tests using it have.
     */
    private static final String ITEM = "SELECT %s FROM Artikalopstidokument";

    /**
     * Set by newRequisition and read by the tests that check the list after editing, deleting or
     * archiving.
     */
    private Window list;

    private Window newRequisition() {
        return newRequisition("V1");
    }

    /** Opens the list in preparation and starts a new requisition of the unit: its editor. */
    private Window newRequisition(String rj) {
        openMenu("miTrebovanja");
        list = Ui.window(PzDialogTrebovanje.class);
        Ui.click(list, "dodavanje");
        // The unit is picked before the editor opens; newEditDelete later finds the editor by a
        // title that carries it as V1(V).
        Ui.pick("PzDialogRJ", rj);
        return Ui.window(PzDialogIzradaTrebovanja.class);
    }

    /** Opens the item dialog of the editor (add, or edit of the selected row) and types the article and quantity. */
    private Window item(Window editor, String command, String sifra, String kolicina) {
        Ui.click(editor, command);
        Window d = Ui.window(PreuzimanjeArtikala.class);
        if (sifra != null) {
            Ui.typeAndCheck(d, 0, sifra);
            // The quantity is typed only once the dialog's text no longer contains Poslednja
            // nabavna cena. A null code skips this, for edits of the selected line.
            Ui.waitUntil("article", () -> !Ui.texts(d).contains("Poslednja nabavna cena"));
        }
        Ui.typeAndCheck(d, 1, kolicina);
        return d;
    }

    private void confirm(Window d) {
        Ui.click(d, "Potvrdi");
        // Returns only once the item dialog has closed. A refusal or a question keeps it open, so
        // tests expecting one click Potvrdi themselves.
        Ui.waitUntil("item dialog to close", () -> !d.isShowing());
    }

    /** A new requisition of a V unit is saved with its tip, listed, opened for editing and deleted with its items. */
    @Test
    void newEditDelete() throws Exception {
        Window created = newRequisition();
        confirm(item(created, "Dodavanje", "A2", "1"));
        // The header is already in the database when the editor with one line is closed: number 1,
        // not archived, unit V1, user test.
        Ui.edt(created::dispose);
        assertEquals(1.0, number("SELECT count(*) FROM Opstidokument WHERE tip='TREBOVANJE_U_GARANTNOM_ROKU'"
                + " AND arhiviran=0 AND oznRj='V1' AND usernamekraj='test' AND rbrDok=1"));
        JTable t = Ui.one(list, JTable.class);
        Ui.waitUntil("list row", () -> t.getRowCount() == 1);
        Ui.edt(() -> t.setRowSelectionInterval(0, 0));
        Ui.click(list, "izmena");
        // The editor opened for editing is found by its title and shows the one saved line.
        Window editor = Ui.titled("TREBOVANJE U GARANTNOM ROKU V1(V)/Veleprodaja");
        assertEquals(1, (int) Ui.edt(Ui.one(editor, JTable.class)::getRowCount));
        Ui.edt(editor::dispose);
        // Brisanje acts on the row still selected from the edit, and both the header and its lines
        // are removed.
        Ui.click(list, "brisanje");
        assertEquals("Da li ste sigurni?", Ui.option("Da"));
        Ui.waitUntil("empty list", () -> t.getRowCount() == 0);
        assertEquals(0.0, number("SELECT count(*) FROM Opstidokument") + number("SELECT count(*) FROM Artikalopstidokument"));
    }

    /** An item is added with the unit's selling price (with and without tax); its quantity and price are edited. */
    @Test
    void addAndEditItem() throws Exception {
        Window editor = newRequisition();
        Window d = item(editor, "Dodavanje", "A1", "3");
        confirm(d);
        // 3 × A1 at 120 without tax and 144 with it, which is 20% on top. The editor total 432,00
        // is 3 × 144, and the line takes the average cost 80.
        assertEquals(3.0, number(String.format(ITEM, "kolicina")));
        assertEquals(120.0, number(String.format(ITEM, "cenaBezPoreza")));
        assertEquals(144.0, number(String.format(ITEM, "cenaSaPorezom")));
        assertEquals(80.0, number(String.format(ITEM, "prosNabCena")));
        Ui.waitUntil("totals", () -> Ui.texts(editor).contains("432,00"));
        Ui.select(Ui.one(editor, JTable.class), r -> true);
        // Editing the selected line to 5 pieces at 110 gives 132 with tax (110 × 1.2), and
        // prodCena follows the typed price. V1's stock stays at 100 while the line is in
        // preparation.
        Window e = item(editor, "Izmena", null, "5");
        Ui.type(e, 2, "110");
        confirm(e);
        assertEquals(5.0, number(String.format(ITEM, "kolicina")));
        assertEquals(132.0, number(String.format(ITEM, "cenaSaPorezom")));
        assertEquals(110.0, number(String.format(ITEM, "prodCena")));
        assertEquals(100.0, number("SELECT kolicina FROM Stanje WHERE sfrProizvod='A1' AND oznRj='V1'"));
    }

    /** Quantity 0 and more than the ZABRANJEN unit has are refused; a repeated article is added only on "Da". */
    @Test
    void itemChecks() throws Exception {
        Window editor = newRequisition();
        // V1 refuses 0, and refuses 101 against its 100 pieces with no way to go on; 2 is then
        // saved.
        Window d = item(editor, "Dodavanje", "A1", "0");
        assertEquals("Količina ne može biti 0!", Ui.option("OK"));
        Ui.typeAndCheck(d, 1, "101");
        assertEquals("Nema dovoljno raspoložive količine! Unos nije moguć!", Ui.option("OK"));
        Ui.typeAndCheck(d, 1, "2");
        confirm(d);
        // A repeated A1 line asks first. Ne keeps the dialog open and saves nothing. A second
        // Potvrdi answered Da adds a separate line, so the A1 lines hold 2 + 1 = 3.
        Window d2 = item(editor, "Dodavanje", "A1", "1");
        Ui.click(d2, "Potvrdi");
        assertTrue(Ui.option("Ne").startsWith("Artikal već postoji na dokumentu!"));
        assertEquals(1.0, number("SELECT count(*) FROM Artikalopstidokument"));
        Ui.click(d2, "Potvrdi");
        Ui.option("Da");
        Ui.waitUntil("item dialog to close", () -> !d2.isShowing());
        assertEquals(3.0, number("SELECT sum(kolicina) FROM Artikalopstidokument WHERE sfrProizvod='A1'"));
    }

    /** An item whose save fails is not listed. */
    @Test
    void itemSaveFails() throws Exception {
        Window editor = newRequisition();
        // The trigger fails every line insert; once the error is answered, the editor table still
        // has no row.
        sql("CREATE TRIGGER failItem BEFORE INSERT ON Artikalopstidokument FOR EACH ROW SIGNAL SQLSTATE '45000'");
        try {
            Ui.click(item(editor, "Dodavanje", "A1", "3"), "Potvrdi");
            Ui.option("OK");
        } finally {
            sql("DROP TRIGGER failItem");
        }
        assertEquals(0, (int) Ui.edt(Ui.one(editor, JTable.class)::getRowCount));
    }

    /** A unit that allows a negative stock asks before taking more than it has. */
    @Test
    void itemShortageAsked() throws Exception {
        // V2 allows a negative stock, so 150 only asks. No keeps the dialog open, and Yes to 150,5
        // goes on, the decimal comma giving 150.5. The button labels come from UIManager so they
        // match the pane.
        Window d = item(newRequisition("V2"), "Dodavanje", "A1", "150");
        assertEquals("Nema dovoljno raspoložive količine! Nastavak rada?", Ui.option(UIManager.getString("OptionPane.noButtonText")));
        Ui.typeAndCheck(d, 1, "150,5");
        Ui.option(UIManager.getString("OptionPane.yesButtonText"));
        confirm(d);
        assertEquals(150.5, number(String.format(ITEM, "kolicina")));
    }

    /** Makes a requisition of V1 with 4 × A1 at the price 130 and opens its archive dialog. */
    private Window toArchive() {
        Window editor = newRequisition();
        Window d = item(editor, "Dodavanje", "A1", "4");
        // Field 2 is the price, so the line is priced 130 against V1's selling price of 120; the
        // levelling tests expect a line from 120 to 130.
        Ui.type(d, 2, "130");
        confirm(d);
        Ui.click(editor, "Arhiviranje");
        return Ui.titled("Arhiviranje dokumenta");
    }

    /** Archiving lowers the unit's stock, levels its price on the whole quantity, numbers and shows both documents. */
    @Test
    void archiveWithLevelling() throws Exception {
        Window a = toArchive();
        Ui.clickAndWait(a, "Sa nivelacijom");
        // Na ukupnu količinu levels the stock left after the 4 go out, 100 − 4 = 96, from 120 to
        // 130, and V1's prodCena becomes 130. The header amount is 4 × 130 = 520, and the typed
        // text is saved as poruka.
        Ui.clickAndWait(a, "Na ukupnu količinu");
        Ui.type(a, 1, "Zamena u garantnom roku");
        Ui.click(a, "Potvrdi");
        Ui.titled("Trebovanje u garantnom roku br. TUGR-000001");
        Ui.titled("Nivelacija br. N-000001");
        assertEquals(1.0, number("SELECT count(*) FROM Opstidokument WHERE arhiviran=1 AND oznDokumenta='TUGR-000001'"
                + " AND iznosBezPoreza=520 AND poruka='Zamena u garantnom roku'"));
        assertEquals(96.0, number("SELECT kolicina FROM Stanje WHERE sfrProizvod='A1' AND oznRj='V1'"));
        assertEquals(4.0, number("SELECT kumIzlaza FROM Stanje WHERE sfrProizvod='A1' AND oznRj='V1'"));
        assertEquals(130.0, number("SELECT prodCena FROM Stanje WHERE sfrProizvod='A1' AND oznRj='V1'"));
        assertEquals(96.0, number("SELECT kolicina FROM Artikalnivelacija WHERE cenaStara=120 AND cenaNova=130"));
        assertTrue(reportText().contains("N-000001"));
        // The archived requisition leaves the list in preparation.
        Ui.waitUntil("list reloaded without it", () -> Ui.one(list, JTable.class).getRowCount() == 0);
    }

    /** Levelling on the outgoing quantity takes the document's quantity and leaves the stock price. */
    @Test
    void archiveLevellingOnOutgoingQuantity() throws Exception {
        Window a = toArchive();
        Ui.clickAndWait(a, "Sa nivelacijom");
        // Without the total-quantity choice, the levelling covers only the document's 4 pieces and
        // V1 keeps prodCena 120.
        Ui.click(a, "Potvrdi");
        Ui.titled("Nivelacija br. N-000001");
        assertEquals(4.0, number("SELECT kolicina FROM Artikalnivelacija WHERE cenaStara=120 AND cenaNova=130"));
        assertEquals(120.0, number("SELECT prodCena FROM Stanje WHERE sfrProizvod='A1' AND oznRj='V1'"));
    }

    /** After a confirm with levelling fails, a confirm without it archives no levelling. */
    @Test
    void archiveWithoutLevellingAfterFailure() throws Exception {
        Window a = toArchive();
        Ui.clickAndWait(a, "Sa nivelacijom");
        // The first confirm fails on the levelling line. The same dialog then archives without
        // levelling, with no Nivelacija header or line, and the stock is lowered once: 100 − 4 =
        // 96.
        sql("CREATE TRIGGER failLevelling BEFORE INSERT ON Artikalnivelacija FOR EACH ROW SIGNAL SQLSTATE '45000'");
        try {
            Ui.click(a, "Potvrdi");
            Ui.option("OK");
        } finally {
            sql("DROP TRIGGER failLevelling");
        }
        Ui.clickAndWait(a, "Bez nivelacije");
        Ui.click(a, "Potvrdi");
        Ui.titled("Trebovanje u garantnom roku br. TUGR-000001");
        assertEquals(0.0, number("SELECT count(*) FROM Nivelacija") + number("SELECT count(*) FROM Artikalnivelacija"));
        assertEquals(96.0, number("SELECT kolicina FROM Stanje WHERE sfrProizvod='A1' AND oznRj='V1'"));
    }

    /** Archived requisitions of V1 (id 1: 3 × A1 + 2 × A2, 400/480; id 2: a storno of 1 × A1 of it) and noise. */
    private static void archived() throws Exception {
        String doc = "INSERT INTO Opstidokument (idDok, tip, oznDokumenta, rbrDok, datum, datArh, arhiviran, storno,"
                + " iznosBezPoreza, iznosSaPorezom, stornoIznos, stornoIdDok, oznRj, oznOgranak, usernamekraj) VALUES ";
        // Row 3 belongs to V2 and row 4 is not archived, so the V1 review lists rows 1 and 2. Row
        // 1's stornoIznos of 120 equals the with-tax value of its storno, row 2.
        sql(doc + "(1,'TREBOVANJE_U_GARANTNOM_ROKU','TUGR-000007',7,CURDATE(),CURDATE(),1,0,400,480,120,NULL,'V1','01','test'),"
                + "(2,'TREBOVANJE_U_GARANTNOM_ROKU','TUGR-000008',8,CURDATE(),CURDATE(),1,1,100,120,0,1,'V1','01','test'),"
                + "(3,'TREBOVANJE_U_GARANTNOM_ROKU','TUGR-000001',1,CURDATE(),CURDATE(),1,0,50,60,0,NULL,'V2','01','test'),"
                + "(4,'TREBOVANJE_U_GARANTNOM_ROKU',NULL,9,CURDATE(),NULL,0,0,70,84,0,NULL,'V1','01','test')",
            "INSERT INTO Artikalopstidokument (idDok, sfrProizvod, rBroj, naziv, jm, kolicina, cenaBezPoreza, cenaSaPorezom,"
                + " nabCena, prodCena, prosNabCena) VALUES (1,'A1',1,'Artikal jedan','kom',3,100,120,80,100,80),"
                + " (1,'A2',2,'Artikal dva','kom',2,50,60,40,50,40), (2,'A1',1,'Artikal jedan','kom',1,100,120,80,100,80)");
    }

    /** Opens the review of unit V1 and searches. */
    private static Window review() {
        openMenu("miPregledTrebovanja");
        Ui.pick("PzDialogRJ", "V1");
        Window r = Ui.titled("PREGLED URAĐENIH TREBOVANJA");
        Ui.clickAndWait(r, "trazi");
        return r;
    }

    /** The V1 archive with the storno negated, its totals under the resource-map labels, F2 and Alt+S reports, a prefix search. */
    @Test
    void reviewArchive() throws Exception {
        archived();
        Window r = review();
        JTable t = Ui.one(r, JTable.class);
        assertEquals(2, (int) Ui.edt(t::getRowCount));
        String texts = Ui.texts(r);
        // The storno row counts negatively: 400 − 100 = 300 without tax and 480 − 120 = 360 with
        // tax.
        assertTrue(texts.contains("Iznos bez poreza\nIznos sa porezom\n"), texts);
        assertTrue(texts.contains("300,00") && texts.contains("360,00"), texts);
        // slika opens the report of TUGR-000007, whose lines include Artikal dva.
        Ui.clickAndWait(r, "slika");
        Ui.titled("Trebovanje u garantnom roku br. TUGR-000007");
        assertTrue(reportText().contains("Artikal dva"));
        // Sorting column 0 descending puts TUGR-000008 first, and the stampa print follows the
        // table's order with the storno amounts as -100.00 and -120.00.
        Ui.edt(() -> ((org.jdesktop.swingx.JXTable) t).setSortOrder(0, javax.swing.SortOrder.DESCENDING));
        Ui.clickAndWait(r, "stampa");
        Ui.titled("Pregled urađenih trebovanje");
        assertTrue(reportText().contains("TUGR-000008\n" + LocalDate.now().format(DateTimeFormatter.ofPattern(
                "dd.MM.yyyy")) + "\n-100.00\n-120.00\ntest\nTUGR-000007"), reportText()); // in the table's order
        // Searching for the full number narrows the result to that one document.
        Ui.type(r, 0, "TUGR-000008");
        Ui.clickAndWait(r, "trazi");
        assertEquals(1, (int) Ui.edt(t::getRowCount));
    }

    /** Opens the storno of the selected row of the review. */
    private static Window storno(Window r) {
        Ui.click(r, "storniraj");
        return Ui.window(PzDialogStorno.class);
    }

    /** One line is reversed with a smaller quantity and a reason; its stock comes back and the storno is shown. */
    @Test
    void reverse() throws Exception {
        archived();
        Window r = review();
        Window s = storno(r);
        // Selektuj trenutni checks the current line. In the quantity dialog 3 is refused as more
        // than the existing quantity, and 1,5 is accepted.
        Ui.clickAndWait(s, "Selektuj trenutni");
        Ui.click(s, "Kolicina");
        Window k = Ui.window(Kolicina.class);
        Ui.typeAndCheck(k, 0, "3");
        assertEquals("Nova količina ne može biti veća od postojeće!", Ui.option("OK"));
        Ui.type(k, 0, "1,5");
        Ui.click(k, "OK");
        Ui.waitUntil("quantity dialog to close", () -> !k.isShowing());
        Ui.clickAndWait(s, "arhiva");
        // Dalje without a reason is refused; once a reason is typed, the storno is archived and
        // its report opened.
        Ui.click(s, "Dalje");
        assertEquals("Morate uneti razlog storniranja!", Ui.option("OK"));
        Ui.type(s, 0, "Neispravan artikal");
        Ui.click(s, "Dalje");
        Ui.titled("Storno trebovanja u garantnom roku br. TUGR-000001");
        assertTrue(reportText().contains("1.500"), reportText()); // quantities with 3 decimals
        // 1.5 pieces come back to V1: 100 + 1.5 = 101.5. The storno header carries 1.5 × 120 = 180
        // with tax and points to document 1, whose stornoIznos grows from 120 to 300.
        assertEquals(101.5, number("SELECT kolicina FROM Stanje WHERE sfrProizvod='A1' AND oznRj='V1'"));
        assertEquals(1.0, number("SELECT count(*) FROM Opstidokument WHERE storno=1 AND stornoIdDok=1 AND arhiviran=1"
                + " AND iznosSaPorezom=180 AND poruka='Neispravan artikal' AND oznDokumenta='TUGR-000001'"));
        assertEquals(1.5, number("SELECT a.kolicina FROM Artikalopstidokument a JOIN Opstidokument o ON o.idDok=a.idDok"
                + " WHERE o.oznDokumenta='TUGR-000001' AND a.sfrProizvod='A1'"));
        assertEquals(300.0, number("SELECT stornoIznos FROM Opstidokument WHERE idDok=1"));
        // The review then lists the new storno as a third row.
        Ui.waitUntil("review reloaded", () -> Ui.one(r, JTable.class).getRowCount() == 3);
    }

    /** A storno and a fully reversed document are refused; no line checked and quantity 0 are refused. */
    @Test
    void reverseRefusals() throws Exception {
        archived();
        Window r = review();
        JTable t = Ui.one(r, JTable.class);
        // Rows are matched on column 0, the document number.
        Ui.select(t, row -> row[0].equals("TUGR-000008"));
        Ui.click(r, "storniraj");
        assertEquals("Storno dokument! Storniranje nije moguće!", Ui.option("OK"));
        Ui.select(t, row -> row[0].equals("TUGR-000007"));
        Window s = storno(r);
        Ui.clickAndWait(s, "arhiva");
        Ui.click(s, "Dalje");
        // Dalje with no line checked is refused, and the quantity dialog refuses 0. Closing both
        // windows leaves no new storno of document 1.
        assertEquals("Mora biti selektovan barem jedan artikal!", Ui.option("OK"));
        Ui.click(s, "Kolicina");
        Window k = Ui.window(Kolicina.class);
        Ui.typeAndCheck(k, 0, "0");
        assertEquals("Količina ne može biti 0!", Ui.option("OK"));
        Ui.edt(k::dispose);
        Ui.edt(s::dispose);
        assertEquals(0.0, number("SELECT count(*) FROM Opstidokument WHERE stornoIdDok=1 AND idDok<>2"));
        // A stornoIznos equal to document 1's 480 with tax marks it as fully reversed, so
        // storniraj is refused before any dialog opens.
        sql("UPDATE Opstidokument SET stornoIznos=480 WHERE idDok=1");
        Ui.select(t, row -> row[0].equals("TUGR-000007"));
        Ui.click(r, "storniraj");
        assertEquals("Dokument je u potpunosti storniran! Storniranje nije moguće!", Ui.option("OK"));
    }
}
