package rs.evvinor.interniprenos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.Arrays;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.test.DbTest;
import rs.evvinor.test.Ui;

/** Konsignacija jobs: zaduženje and povratnica sa naše konsignacije, from the main window's menu. */
class KonsignacijaTest extends DbTest {

    /**
     * Menu item names of the two jobs; ZT and PT are the tip values their documents are stored
     * under.
     */
    private static final String Z = "miZaduzenjaKonsignacije", P = "miPovratniceKonsignacije";
    private static final String ZT = "ZADUZENJE_NASE_KONSIGNACIJE", PT = "POVRATNICA_SA_NASE_KONS";

    /** A consignment of own products N1, holding A1. */
    @BeforeEach
    void unitN1() throws Exception {
        // N1 holds 10 of A1 at sale price 100.
        sql("INSERT INTO Radnajedinica (oznRj, oznOgranak, naziv, punNaziv, gTip, pTip, nacinVodjenja, minusKolicine)"
                + " VALUES ('N1','01','Konsignacija SP','Konsignacija N1','N','N','PRODAJNA','DOZVOLJEN')",
            "INSERT INTO Stanje (sfrProizvod, oznRj, oznOgranak, kolicina, alocKolicina, prosNabCena, prodCena, zadNabCena)"
                + " VALUES ('A1','N1','01',10,0,70,100,70)");
    }

    /** Opens the list in preparation of the menu item and asks there for a new document izl → ul. */
    private static Window novi(String menu, String izl, String ul) {
        openMenu(menu);
        // The list in preparation is found by its title.
        Window list = Ui.titled("u pripremi");
        Ui.click(list, "insert_zaduzenje");
        Ui.pick("PzDialogRJ", izl);
        Ui.pick("PzDialogRJ", ul);
        return list;
    }

    private static Window editor(String menu, String izl, String ul) {
        novi(menu, izl, ul);
        return Ui.titled("Izlazna RJ: " + izl);
    }

    /** Opens the item dialog with the editor's command; types the article (when given) and checks it. */
    private static Window stavka(Window editor, String command, String art) {
        Ui.click(editor, command);
        // Matched by simple class name, so whichever dialog class is named Dodavanje is taken.
        Window d = Ui.window("Dodavanje", w -> w.getClass().getSimpleName().equals("Dodavanje"));
        if (art != null) {
            Ui.typeAndCheck(d, 0, art);
            // An empty task on the event thread lets the events queued by the article check run
            // before the caller goes on.
            Ui.edt(() -> { });
        }
        return d;
    }

    /** Types quantity and (when given) incoming price, presses OK and waits for the dialog to close. */
    private static void ok(Window d, String kol, String cena) {
        if (cena != null) {
            // Here field 2 is the incoming price and field 1 the quantity.
            Ui.type(d, 2, cena);
        }
        potvrdi(d, kol);
        Ui.waitUntil("item dialog to close", () -> !d.isShowing());
    }

    /** Deletes the line of A1 (Delete, yes) and waits for the rows left; returns the question asked. */
    private static String obrisiA1(Window ed, int ostaje) {
        JTable items = Ui.one(ed, JTable.class);
        Ui.select(items, row -> Arrays.asList(row).contains("Artikal jedan"));
        Ui.click(ed, "Brisanje");
        // The look and feel's yes button text, so the answer matches the button shown.
        String pitanje = Ui.option(yes());
        Ui.waitUntil("row removed", () -> items.getRowCount() == ostaje);
        return pitanje;
    }

    /** Adds A1 once, deletes it and adds it again with the quantity and price: the document's totals follow. */
    private static void ponovo(Window ed, String kol, String cena) {
        // The first add and delete move the totals up and back to zero before the real line is
        // added.
        ok(stavka(ed, "Dodavanje", "A1"), "1", cena);
        obrisiA1(ed, 0);
        ok(stavka(ed, "Dodavanje", "A1"), kol, cena);
    }

    private static JTextComponent field(Window d, int index) {
        // Counts only editable, showing text fields; a disabled field still counts, so the indexes
        // stay fixed.
        return Ui.edt(() -> Ui.find(d, JTextComponent.class, c -> c.isEditable() && c.isShowing()).get(index));
    }

    private static String yes() {
        return UIManager.getString("OptionPane.yesButtonText");
    }

    /** Archives the editor's document (Ctrl+W, OK); returns whether the levelling choice was shown and preselected. */
    private static boolean arhiviraj(Window editor) {
        Ui.click(editor, "Arhiviranje");
        Window a = Ui.titled("Arhiviranje");
        JRadioButton sa = Ui.edt(() -> Ui.find(a, JRadioButton.class, r -> r.getText().equals("Sa nivelacijom")).get(0));
        // True only when the choice is both showing and preselected.
        boolean nivel = Ui.edt(() -> sa.isShowing() && sa.isSelected());
        Ui.click(a, "arhiva");
        return nivel;
    }

    private static void waitArchived() {
        // number throws checked exceptions, which the condition cannot.
        Ui.waitUntil("archived", () -> {
            try {
                // Assumes the test holds a single document.
                return number("SELECT arhiviran FROM Interniracun") == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static void arhiviran(String tip, String ozn, String izl, String ul, double vred, String datum) throws Exception {
        // datum is an SQL expression and is not quoted; vredNaIzlazu is 0 and vred goes to
        // vredNaUlazu. The line takes LAST_INSERT_ID() of the header, which holds only while both
        // statements run on one connection.
        sql("INSERT INTO Interniracun (tip, oznDokumenta, rbrDok, datum, arhiviran, vredNaIzlazu, vredNaUlazu, izlaznaRj,"
                + " izlazniOgranak, ulaznaRj, ulazniOgranak, oznRj, oznOgranak, usernamekraj) VALUES ('" + tip + "','" + ozn
                + "',1," + datum + ",1,0," + vred + ",'" + izl + "','01','" + ul + "','01','" + izl + "','01','test')",
            "INSERT INTO Artikalinterniracun (idDok, sfrProizvod, rBroj, naziv, kolicina) VALUES (LAST_INSERT_ID(),'A1',1,'Artikal jedan',1)");
    }

    /** Opens a review from the menu for the unit and searches from 1.1.2000. */
    private static Window pregled(String menu, String rj) {
        openMenu(menu);
        Ui.pick("PzDialogRJ", rj);
        Window w = Ui.titled("IZ  " + rj);
        // From 1.1.2000 on, every row inserted by the tests falls into the period.
        Ui.edt(() -> Ui.one(w, PzDateField.class).setVal(java.sql.Date.valueOf("2000-01-01")));
        Ui.clickAndWait(w, "trazi");
        return w;
    }

    private static void inReport(String text) {
        String r = reportText();
        assertTrue(r.contains(text), r);
    }

    private static int rows(Window w) {
        return Ui.edt(() -> Ui.one(w, JTable.class).getRowCount());
    }

    /** A new charge V1→K1 is saved and listed, opens again for editing, and is deleted. */
    @Test
    void zaduzenjeNewEditDelete() throws Exception {
        newEditDelete(Z, ZT, "V1", "K1", "ZADUŽENJE     Izlazna RJ: V1");
    }

    /** A new document starts its totals at zero, stands in the list, opens again (F3) and is deleted. */
    private void newEditDelete(String kind, String tip, String izlaz, String ulaz, String title) throws Exception {
        Window list = novi(kind, izlaz, ulaz);
        Window ed = Ui.titled(title);
        // A new document starts with cvProdajnaUkupno at 0.
        assertEquals(1.0, number("SELECT count(*) FROM Interniracun WHERE tip=? AND arhiviran=0 AND izlaznaRj=?"
                + " AND ulaznaRj=? AND cvProdajnaUkupno=0", tip, izlaz, ulaz));
        Ui.edt(ed::dispose);
        JTable t = Ui.one(list, JTable.class);
        Ui.waitUntil("list row", () -> t.getRowCount() == 1);
        Ui.edt(() -> t.setRowSelectionInterval(0, 0));
        Ui.click(list, "update_zaduzenje");
        Window ed2 = Ui.titled(title);
        Ui.edt(ed2::dispose);
        Ui.waitUntil("editor closed", () -> !ed2.isShowing());
        // Selected again before Delete, which acts on the selected row.
        Ui.edt(() -> t.setRowSelectionInterval(0, 0));
        Ui.click(list, "delete_zaduzenje");
        assertEquals("Da li ste sigurni?", Ui.option("Da"));
        Ui.waitUntil("row removed", () -> t.getRowCount() == 0);
        assertEquals(0.0, number("SELECT count(*) FROM Interniracun"));
    }

    /** Saves whose commit fails leave the document, its lines and its totals as stored. */
    @Test
    void zaduzenjeFailedSaves() throws Exception {
        failedSaves(Z, "V1", "K1");
    }

    /**
     * A new header that cannot be saved opens no editor; a failed add, edit or delete of A1 (120
     * a unit on each side) keeps the table and the totals, so the next save counts from them.
     */
    private void failedSaves(String kind, String izlaz, String ulaz) throws Exception {
        // The header insert fails, so no editor window may open.
        failing("INSERT ON Interniracun", () -> novi(kind, izlaz, ulaz));
        assertFalse(Ui.edt(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing()
                && Ui.title(w).contains("Izlazna RJ"))));
        Ui.closeAll();
        Window ed = editor(kind, izlaz, ulaz);
        JTable items = Ui.one(ed, JTable.class);
        // potvrdi, not ok: the error must be answered before the dialog can close.
        failing("INSERT ON Artikalinterniracun", () -> potvrdi(stavka(ed, "Dodavanje", "A1"), "3"));
        assertEquals(0, (int) Ui.edt(items::getRowCount));
        ok(stavka(ed, "Dodavanje", "A1"), "2", null);
        failing("UPDATE ON Artikalinterniracun", () -> {
            Ui.select(items, row -> Arrays.asList(row).contains("Artikal jedan"));
            potvrdi(stavka(ed, "Izmena", null), "5");
        });
        // Still 2 × 120 = 240, not 5 × 120.
        assertEquals(240.0, Ui.edt(() -> Ui.find(ed, PzDoubleField.class, f -> true).get(0).getVal()));
        Ui.select(items, row -> Arrays.asList(row).contains("Artikal jedan"));
        ok(stavka(ed, "Izmena", null), "4", null);
        // 4 × 120 = 480 for all three totals, counted from the kept 240.
        for (String v : new String[] {"vredNaIzlazu", "vredNaUlazu", "cvProdajnaUkupno"}) {
            assertEquals(480.0, number("SELECT " + v + " FROM Interniracun"), v);
        }
        failing("DELETE ON Artikalinterniracun", () -> {
            Ui.select(items, row -> Arrays.asList(row).contains("Artikal jedan"));
            Ui.click(ed, "Brisanje");
            Ui.option(yes());
        });
        // Still 480 after the failed delete.
        assertEquals(480.0, Ui.edt(() -> Ui.find(ed, PzDoubleField.class, f -> true).get(0).getVal()));
        obrisiA1(ed, 0);
        assertEquals(0.0, number("SELECT vredNaIzlazu + vredNaUlazu + cvProdajnaUkupno FROM Interniracun"));
    }

    /** Runs the steps while each such write fails (a trigger), and answers the error shown. */
    private static void failing(String write, Runnable steps) throws Exception {
        // MESSAGE_TEXT 'test' lets the error dialog be recognised; the trigger is dropped in
        // finally, also when a step fails.
        sql("CREATE TRIGGER t_fail BEFORE " + write + " FOR EACH ROW SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT='test'");
        try {
            steps.run();
            assertTrue(Ui.option("OK").contains("test"));
        } finally {
            sql("DROP TRIGGER t_fail");
        }
    }

    /** Types the quantity and presses OK, without waiting (the save's message comes first). */
    private static void potvrdi(Window d, String kol) {
        Ui.type(d, 1, kol);
        Ui.click(d, "OK");
    }

    /** V goes only to K, G only to N; nothing is saved for a refused pair. */
    @Test
    void zaduzenjeUnitRules() throws Exception {
        // V1 may charge only a K unit, so N1 is refused.
        novi(Z, "V1", "N1");
        assertEquals("Ulazni magacin NIJE konsignacija trgovačke robe", Ui.option("OK"));
        Ui.closeAll();
        novi(Z, "G1", "K1");
        assertEquals("Ulazni magacin NIJE konsignacija sopstvenih proizvoda", Ui.option("OK"));
        // Neither refused pair left a header.
        assertEquals(0.0, number("SELECT count(*) FROM Interniracun"));
    }

    /**
     * The incoming price is locked at the receiver's price when it has stock, else typed (also
     * after a locked article was picked first); a repeated article and a zero quantity are refused;
     * an edit up to the line's own allocated quantity passes; values and allocation follow
     * add, edit and delete.
     */
    @Test
    void zaduzenjeItems() throws Exception {
        sql("INSERT INTO Parameter VALUES ('INT_NAL_FORM_ALOC','true')");
        Window ed = editor(Z, "V1", "K1");
        Window d = stavka(ed, "Dodavanje", "A1");
        // K1 has stock of A1, so the price is locked at K1's price.
        assertFalse(Ui.edt(() -> field(d, 2).isEnabled()));
        Ui.typeAndCheck(d, 0, "A2");
        // A2 has no stock at K1, so the price field opens even after A1 locked it.
        assertTrue(Ui.edt(() -> field(d, 2).isEnabled()));
        Ui.typeAndCheck(d, 0, "A1");
        ok(d, "5", null);
        Window d2 = stavka(ed, "Dodavanje", "A2");
        Ui.click(d2, "OK");
        assertEquals("Količina za prenos mora biti veća od 0.", Ui.option("OK"));
        ok(d2, "40", "70");
        Window d3 = stavka(ed, "Dodavanje", "A1");
        assertEquals("Artikal već postoji na zaduženju konsignacije", Ui.option("OK"));
        Ui.edt(d3::dispose);
        // 120 is K1's price for A1.
        assertEquals(120.0, number("SELECT ulCena FROM Artikalinterniracun WHERE sfrProizvod='A1'"));
        // Out 5 × 120 + 40 × 60 = 3000; in 5 × 120 + 40 × 70 = 3400.
        assertEquals(3000.0, number("SELECT vredNaIzlazu FROM Interniracun"));
        assertEquals(3400.0, number("SELECT vredNaUlazu FROM Interniracun"));
        assertEquals(3000.0, number("SELECT cvProdajnaUkupno FROM Interniracun"));
        JTable items = Ui.one(ed, JTable.class);
        Ui.select(items, row -> Arrays.asList(row).contains("Artikal dva"));
        ok(stavka(ed, "Izmena", null), "45", null);
        // 45 is above the 40 first allocated; the line's own 40 count as free.
        assertEquals(45.0, number("SELECT alocKolicina FROM Stanje WHERE sfrProizvod='A2' AND oznRj='V1'"));
        // 600 + 45 × 60 = 3300.
        assertEquals(3300.0, number("SELECT cvProdajnaUkupno FROM Interniracun"));
        assertEquals("Da li ste sigurni?", obrisiA1(ed, 1));
        // Only A2 is left: 45 × 60 = 2700 out, 45 × 70 = 3150 in.
        assertEquals(2700.0, number("SELECT vredNaIzlazu FROM Interniracun"));
        assertEquals(3150.0, number("SELECT vredNaUlazu FROM Interniracun"));
        assertEquals(0.0, number("SELECT alocKolicina FROM Stanje WHERE sfrProizvod='A1' AND oznRj='V1'"));
    }

    /** An article without free stock is refused for a V sender; a G sender skips the stock checks. */
    @Test
    void zaduzenjeGSkipsStockChecks() throws Exception {
        // A2 has no stock anywhere and G1 forbids a shortage, yet the G sender still takes it.
        sql("UPDATE Stanje SET kolicina=0 WHERE sfrProizvod='A2'",
            "UPDATE Radnajedinica SET minusKolicine='ZABRANJEN' WHERE oznRj='G1'",
            "INSERT INTO Stanje (sfrProizvod, oznRj, oznOgranak, kolicina, prosNabCena, prodCena) VALUES ('A2','G1','01',0,0,0)");
        stavka(editor(Z, "V1", "K1"), "Dodavanje", "A2");
        assertEquals("Količina u magacinu = 0. Zabranjen odlazak u minus.", Ui.option("OK"));
        Ui.closeAll();
        Window d = stavka(editor(Z, "G1", "N1"), "Dodavanje", "A2");
        // The filled price field shows the article was accepted without a refusal.
        Ui.waitUntil("article accepted", () -> !field(d, 2).getText().isEmpty());
    }

    /**
     * A V/PRNC sender: stock leaves V2 and enters K1 at the new price, razlika against the
     * average price, a number, and the levelling of K1 from 120 to 130 with its report.
     */
    @Test
    void zaduzenjeArchive() throws Exception {
        // K1 has no stock of A1, so the price 130 can be typed.
        sql("UPDATE Stanje SET kolicina=0 WHERE oznRj='K1'");
        Window ed = editor(Z, "V2", "K1");
        ponovo(ed, "5", "130");
        assertTrue(arhiviraj(ed));
        waitArchived();
        // 600 = 5 × 120.
        assertEquals(600.0, number("SELECT cvProdajnaUkupno FROM Interniracun"));
        assertEquals(80.0, number("SELECT izlCena FROM Artikalinterniracun"));
        assertEquals(95.0, number("SELECT kolicina FROM Stanje WHERE sfrProizvod='A1' AND oznRj='V2'"));
        assertEquals(5.0, number("SELECT kumIzlaza FROM Stanje WHERE sfrProizvod='A1' AND oznRj='V2'"));
        assertEquals(5.0, number("SELECT kolicina FROM Stanje WHERE sfrProizvod='A1' AND oznRj='K1'"));
        assertEquals(130.0, number("SELECT prodCena FROM Stanje WHERE sfrProizvod='A1' AND oznRj='K1'"));
        assertEquals(80.0, number("SELECT zadNabCena FROM Stanje WHERE sfrProizvod='A1' AND oznRj='K1'"));
        // 5 × (130 − 80) = 250, against V2's average price of 80.
        assertEquals(250.0, number("SELECT razlika FROM Interniracun"));
        String ozn = (String) value("SELECT oznDokumenta FROM Interniracun");
        Ui.titled("Zaduženje naše konsignacije br. " + ozn);
        String niv = (String) value("SELECT oznDokumenta FROM Nivelacija WHERE arhiviran=1 AND oznRj='K1'");
        Ui.titled("Nivelacija br. " + niv);
        inReport("Nivelacija br. " + niv);
        assertEquals(130.0, number("SELECT cenaNova FROM Artikalnivelacija WHERE cenaStara=120 AND kolicina=5"));
    }

    /** A shortage stops the archive and leaves the charge's totals, so the next line adds onto them. */
    @Test
    void zaduzenjeArchiveShortage() throws Exception {
        Window ed = editor(Z, "V1", "K1");
        ok(stavka(ed, "Dodavanje", "A1"), "5", null);
        // The shortage is made after the line was added, so only the archive sees it.
        sql("UPDATE Stanje SET kolicina=2 WHERE sfrProizvod='A1' AND oznRj='V1'");
        arhiviraj(ed);
        assertTrue(Ui.option("OK").startsWith("Nedovoljna količina na artiklu A1"));
        ok(stavka(ed, "Dodavanje", "A2"), "1", "70");
        // 5 × 120 + 1 × 60 = 660: the kept totals plus the new line.
        assertEquals(660.0, number("SELECT vredNaIzlazu FROM Interniracun"));
        assertEquals(0.0, number("SELECT arhiviran FROM Interniracun"));
    }

    /** An empty charge is refused; a G sender archives without the levelling choice and prints the charge. */
    @Test
    void zaduzenjeArchiveG() throws Exception {
        Window ed = editor(Z, "G1", "N1");
        Ui.click(ed, "Arhiviranje");
        assertEquals("Nije uneta nijedna stavka na zaduženju.", Ui.option("OK"));
        ok(stavka(ed, "Dodavanje", "A1"), "2", null);
        assertFalse(arhiviraj(ed));
        waitArchived();
        String ozn = (String) value("SELECT oznDokumenta FROM Interniracun");
        Ui.titled("br. " + ozn);
        inReport("Broj: " + ozn);
        // G1 has 100 − 2 = 98 left; N1 has 10 + 2 = 12.
        assertEquals(98.0, number("SELECT kolicina FROM Stanje WHERE sfrProizvod='A1' AND oznRj='G1'"));
        assertEquals(12.0, number("SELECT kolicina FROM Stanje WHERE sfrProizvod='A1' AND oznRj='N1'"));
        assertEquals(0.0, number("SELECT count(*) FROM Nivelacija"));
    }

    /**
     * The review of the chosen sender (default side) finds its archived charges, sums them,
     * hides the id and unit columns, shows one (F2), prints the list (Alt+S) and asks NZK (F5);
     * with ZADUZENJE_KONS_IZ_ARHIVE=ulazna it searches by the receiver.
     */
    @Test
    void zaduzenjePregled() throws Exception {
        // Only ZK-1 and ZK-2 match V1 as sender: ZK-3 is from V2 and PK-1 is a return.
        arhiviran(ZT, "ZK-1", "V1", "K1", 100, "CURDATE()");
        arhiviran(ZT, "ZK-2", "V1", "N1", 50, "CURDATE()");
        arhiviran(ZT, "ZK-3", "V2", "K1", 7, "CURDATE()");
        arhiviran(PT, "PK-1", "V1", "K1", 9, "CURDATE()");
        Window w = pregled("miPregledZaduzenjaKonsignacije", "V1");
        assertEquals(2, rows(w));
        // 7 visible columns once the id and unit columns are hidden.
        assertEquals(7, (int) Ui.edt(() -> Ui.one(w, JTable.class).getColumnCount()));
        // 100 + 50 = 150.
        assertEquals(150.0, Ui.edt(() -> Ui.one(w, PzDoubleField.class).getVal()));
        Ui.clickAndWait(w, "slika");
        inReport("Broj: ZK-1");
        Ui.clickAndWait(w, "stampa");
        inReport("Pregled urađenih zaduženja naše konsignacije");
        inReport("ZK-2");
        Ui.click(w, "nzk");
        assertEquals("Dokument ZK-1 nije proknjižen.", Ui.option("OK"));
        Ui.closeAll();
        sql("INSERT INTO Parameter VALUES ('ZADUZENJE_KONS_IZ_ARHIVE','ulazna')");
        // As receiver, K1 has ZK-1 and ZK-3.
        assertEquals(2, rows(pregled("miPregledZaduzenjaKonsignacije", "K1")));
    }

    /** A new return K1→V1 is saved and listed, opens again for editing, and is deleted. */
    @Test
    void povratnicaNewEditDelete() throws Exception {
        newEditDelete(P, PT, "K1", "V1", "POVRATNICA     Izlazna RJ: K1");
    }

    /** Saves whose commit fails leave the document, its lines and its totals as stored. */
    @Test
    void povratnicaFailedSaves() throws Exception {
        failedSaves(P, "K1", "V1");
    }

    /** K returns only to V, N only to G. */
    @Test
    void povratnicaUnitRules() throws Exception {
        novi(P, "K1", "G1");
        assertEquals("Ulazni magacin NIJE magacin trgovačke robe", Ui.option("OK"));
        Ui.closeAll();
        novi(P, "N1", "V1");
        assertEquals("Ulazni magacin NIJE magacin gotovih proizvoda", Ui.option("OK"));
        assertEquals(0.0, number("SELECT count(*) FROM Interniracun"));
    }

    /**
     * For a PRODAJNA receiver the incoming price becomes the sender's price on OK; a repeated
     * article and a zero quantity are refused; an edit within the line's own allocation passes
     * without a shortage question; delete gives the allocation back.
     */
    @Test
    void povratnicaItems() throws Exception {
        // K1 sells A1 at 125, which becomes the incoming price at PRODAJNA V1.
        sql("INSERT INTO Parameter VALUES ('INT_NAL_FORM_ALOC','true')",
            "UPDATE Stanje SET prodCena=125 WHERE sfrProizvod='A1' AND oznRj='K1'");
        Window ed = editor(P, "K1", "V1");
        Window d = stavka(ed, "Dodavanje", "A1");
        Ui.click(d, "OK");
        assertEquals("Količina za prenos mora biti veća od 0.", Ui.option("OK"));
        ok(d, "8", null);
        assertEquals(125.0, number("SELECT ulCena FROM Artikalinterniracun"));
        // 8 × 125 = 1000.
        assertEquals(1000.0, number("SELECT vredNaUlazu FROM Interniracun"));
        assertEquals(1000.0, number("SELECT cvProdajnaUkupno FROM Interniracun"));
        Window d2 = stavka(ed, "Dodavanje", "A1");
        assertEquals("Artikal već postoji na povratnici sa konsignacije", Ui.option("OK"));
        Ui.edt(d2::dispose);
        JTable items = Ui.one(ed, JTable.class);
        Ui.select(items, row -> Arrays.asList(row).contains("Artikal jedan"));
        ok(stavka(ed, "Izmena", null), "9", null);
        assertEquals(9.0, number("SELECT kolicina FROM Artikalinterniracun"));
        assertEquals(9.0, number("SELECT alocKolicina FROM Stanje WHERE sfrProizvod='A1' AND oznRj='K1'"));
        // 9 × 125 = 1125.
        assertEquals(1125.0, number("SELECT vredNaIzlazu FROM Interniracun"));
        assertEquals(1125.0, number("SELECT cvProdajnaUkupno FROM Interniracun"));
        assertEquals("Da li ste sigurni?", obrisiA1(ed, 0));
        assertEquals(0.0, number("SELECT alocKolicina FROM Stanje WHERE sfrProizvod='A1' AND oznRj='K1'"));
        assertEquals(0.0, number("SELECT vredNaIzlazu FROM Interniracun"));
    }

    /**
     * An empty return is refused; K1→V2 (V/PRNC) keeps the receiver's average price, offers
     * the levelling, moves the stock, sets razlika and the number, and prints the return.
     */
    @Test
    void povratnicaArchive() throws Exception {
        Window ed = editor(P, "K1", "V2");
        Ui.click(ed, "Arhiviranje");
        assertEquals("Nije uneta nijadna stavka na povratnici.", Ui.option("OK"));
        // No price is typed; V2 takes A1 at its average of 80.
        ponovo(ed, "4", null);
        assertEquals(80.0, number("SELECT ulCena FROM Artikalinterniracun"));
        assertTrue(arhiviraj(ed));
        waitArchived();
        assertEquals(480.0, number("SELECT cvProdajnaUkupno FROM Interniracun"));
        // K1 has 10 − 4 = 6 left; V2 has 100 + 4 = 104.
        assertEquals(6.0, number("SELECT kolicina FROM Stanje WHERE sfrProizvod='A1' AND oznRj='K1'"));
        assertEquals(104.0, number("SELECT kolicina FROM Stanje WHERE sfrProizvod='A1' AND oznRj='V2'"));
        assertEquals(80.0, number("SELECT prosNabCena FROM Stanje WHERE sfrProizvod='A1' AND oznRj='V2'"));
        assertEquals(120.0, number("SELECT prodCena FROM Stanje WHERE sfrProizvod='A1' AND oznRj='V2'"));
        // In 4 × 80 = 320 against out 4 × 120 = 480 gives −160.
        assertEquals(-160.0, number("SELECT razlika FROM Interniracun"));
        String ozn = (String) value("SELECT oznDokumenta FROM Interniracun");
        Ui.titled("Povratnica sa naše konsignacije br. " + ozn);
        inReport("Broj: " + ozn);
    }

    /**
     * The review of the chosen receiver (default side) finds its archived returns; the three
     * toolbar searches and Traži filter by document and dates; F2, Alt+S, F5; with
     * POVRATNICA_KONS_IZ_ARHIVE=izlazna it searches by the sender.
     */
    @Test
    void povratnicaPregled() throws Exception {
        // V1 receives PK-1 (yesterday) and PK-2 (today): 60 + 40 = 100; PK-3 goes to V2.
        arhiviran(PT, "PK-1", "K1", "V1", 60, "CURDATE() - INTERVAL 1 DAY");
        arhiviran(PT, "PK-2", "N1", "V1", 40, "CURDATE()");
        arhiviran(PT, "PK-3", "K1", "V2", 5, "CURDATE()");
        Window w = pregled("miPregledPovratnicaKonsignacije", "V1");
        assertEquals(2, rows(w));
        assertEquals(100.0, Ui.edt(() -> Ui.one(w, PzDoubleField.class).getVal()));
        Ui.edt(() -> field(w, 0).setText("PK-2"));
        Ui.clickAndWait(w, "trazidokument");
        assertEquals(1, rows(w));
        Ui.edt(() -> field(w, 0).setText(""));
        Ui.clickAndWait(w, "prikazi_sve");
        assertEquals(2, rows(w));
        // With today's date, only PK-2 is left.
        Ui.edt(() -> Ui.one(w, PzDateField.class).setVal(new java.util.Date()));
        Ui.clickAndWait(w, "trazidatum");
        assertEquals(1, rows(w));
        // Shows the only row left, PK-2.
        Ui.clickAndWait(w, "slika");
        inReport("Broj: PK-2");
        Ui.clickAndWait(w, "stampa");
        inReport("Pregled urađenih povratnica sa naše konsignacije");
        Ui.click(w, "nzk");
        assertEquals("Dokument PK-2 nije proknjižen.", Ui.option("OK"));
        Ui.closeAll();
        sql("INSERT INTO Parameter VALUES ('POVRATNICA_KONS_IZ_ARHIVE','izlazna')");
        // As sender, K1 has PK-1 and PK-3.
        assertEquals(2, rows(pregled("miPregledPovratnicaKonsignacije", "K1")));
    }
}
