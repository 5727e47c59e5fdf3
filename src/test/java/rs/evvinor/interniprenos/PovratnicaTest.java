package rs.evvinor.interniprenos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import javax.swing.JTable;

import net.sf.jasperreports.view.JasperViewer;
import org.junit.jupiter.api.Test;

import rs.evvinor.interniprenos.gui.PzDialogDokumentiPovratnica;
import rs.evvinor.interniprenos.gui.PzDialogIzradaPovratnice;
import rs.evvinor.interniprenos.gui.PzDialogIzradaPovratnicePregled;
import rs.evvinor.interniprenos.gui.povratnica.Dodavanje;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.test.DbTest;
import rs.evvinor.test.Ui;

/** Povratnica jobs, from the main window's menu. */
class PovratnicaTest extends DbTest {

    private static final String LINE = "SELECT %s FROM Artikalinterniracun WHERE idDok=1";
    private static final String DOC = "SELECT %s FROM Interniracun WHERE idDok=%d";
    private static final String STANJE = "SELECT %s FROM Stanje WHERE sfrProizvod='%s' AND oznRj='%s'";

    private Window list;

    /** A return in preparation of user test, with no lines. */
    private static void doc(int id, String out, String in) throws Exception {
        // Only header values are set; line() is what adds to vredNaIzlazu and vredNaUlazu.
        sql("INSERT INTO Interniracun (idDok, tip, datum, izlaznaRj, izlazniOgranak, ulaznaRj, ulazniOgranak, oznRj,"
                + " oznOgranak, usernamekraj) VALUES (" + id + ",'POVRATNICA',CURDATE(),'" + out + "','01','" + in
                + "','01','" + out + "','01','test')");
    }

    /** A line of the return, added to its totals. */
    private static void line(int id, String art, int kol, int izl, int ul) throws Exception {
        // rBroj is always 1, even for a second line. Totals grow by quantity times price, e.g. 4 x
        // 150 = 600 and 4 x 120 = 480.
        sql("INSERT INTO Artikalinterniracun (idDok, sfrProizvod, rBroj, naziv, jm, kolicina, izlCena, ulCena) VALUES ("
                + id + ",'" + art + "',1,'" + art + "','kom'," + kol + "," + izl + "," + ul + ")",
                "UPDATE Interniracun SET vredNaIzlazu=vredNaIzlazu+" + kol * izl + ", vredNaUlazu=vredNaUlazu+"
                        + kol * ul + " WHERE idDok=" + id);
    }

    private void openList() {
        openMenu("miPovratnice");
        list = Ui.window(PzDialogDokumentiPovratnica.class);
    }

    /** Opens the editor of return {@code id} from the list (F3). */
    private Window edit(int id) {
        JTable t = Ui.one(list, JTable.class);
        // The list fills after it opens; selecting earlier would find no row.
        Ui.waitUntil("list rows", () -> t.getRowCount() > 0);
        // The first column must hold an Integer equal to id, or no row matches.
        Ui.select(t, r -> Integer.valueOf(id).equals(r[0]));
        Ui.click(list, "update_povratnica");
        return Ui.window(PzDialogIzradaPovratnice.class);
    }

    /** A new return from a shop to a wholesale unit is saved numbered and stands in the list. */
    @Test
    void newReturn() throws Exception {
        openList();
        Ui.click(list, "insert_povratnica");
        // The first unit picked issues the goods and the second receives them.
        Ui.pick("PzDialogRJ", "L1");
        Ui.pick("PzDialogRJ", "V1");
        Window editor = Ui.titled("POVRATNICA IZ MALOPRODAJE");
        // The return is stored and numbered as soon as the editor opens, before it has any line.
        assertEquals(1.0, number("SELECT count(*) FROM Interniracun WHERE tip='POVRATNICA' AND arhiviran=0"
                + " AND izlaznaRj='L1' AND ulaznaRj='V1' AND usernamekraj='test' AND rbrDok=1"));
        Ui.edt(editor::dispose);
        Ui.waitUntil("list row", () -> Ui.one(list, JTable.class).getRowCount() == 1);
    }

    /** Each kind of shop returns only to its kind of warehouse. */
    @Test
    void wrongUnitPairs() throws Exception {
        // A third kind of shop, so that each shop kind is paired with the wrong warehouse once.
        sql("INSERT INTO Radnajedinica (oznRj, oznOgranak, naziv, punNaziv, gTip, pTip, nacinVodjenja, minusKolicine)"
                + " VALUES ('T1','01','Tudja roba','Prodavnica T1','E','T','PRODAJNA','DOZVOLJEN')");
        openList();
        // The messages are compared exactly as the application shows them.
        String[][] cases = {{"L1", "G1", "Magacin ulaza nije magacin TRGOVACKE ROBE"},
            {"P1", "V1", "Magacin ulaza nije magacin GOTOVIH PROIZVODA"},
            {"T1", "V1", "Magain ulaza nije KONSIGNACIJA TUDJE ROBE"}};
        for (String[] c : cases) {
            Ui.click(list, "insert_povratnica");
            Ui.pick("PzDialogRJ", c[0]);
            Ui.pick("PzDialogRJ", c[1]);
            assertEquals(c[2], Ui.option("OK"));
        }
        // A refused pair must not leave a document behind.
        assertEquals(0.0, number("SELECT count(*) FROM Interniracun"));
    }

    /** Deleting a return removes it with its lines and releases their allocation. */
    @Test
    void deleteReturn() throws Exception {
        // With allocation on, L1 holds 4 allocated, matching the line's 4, so deleting it should
        // bring this to 0.
        sql("INSERT INTO Parameter (name, value) VALUES ('INT_NAL_FORM_ALOC','true')",
                "UPDATE Stanje SET alocKolicina=4 WHERE sfrProizvod='A1' AND oznRj='L1'");
        doc(1, "L1", "V1");
        line(1, "A1", 4, 150, 120);
        openList();
        Ui.select(Ui.one(list, JTable.class), r -> true);
        Ui.click(list, "delete_povratnica");
        assertEquals("Da li ste sigurni?", Ui.option("Da"));
        Ui.waitUntil("empty list", () -> Ui.one(list, JTable.class).getRowCount() == 0);
        // Both counts must be zero, so their sum is checked.
        assertEquals(0.0, number("SELECT count(*) FROM Interniracun") + number("SELECT count(*) FROM Artikalinterniracun"));
        assertEquals(0.0, number(String.format(STANJE, "alocKolicina", "A1", "L1")));
    }

    private static PzDoubleField price(Window item) {
        // The price is the second editable double field; it is read on the event thread.
        return Ui.edt(() -> Ui.find(item, PzDoubleField.class, f -> f.isEditable()).get(1));
    }

    /** A line is added at the receiving unit's price, edited and deleted; totals and allocation follow. */
    @Test
    void items() throws Exception {
        sql("INSERT INTO Parameter (name, value) VALUES ('INT_NAL_FORM_ALOC','true')");
        doc(1, "L1", "V1");
        openList();
        Window editor = edit(1);
        Ui.click(editor, "Dodavanje");
        Window add = Ui.window(Dodavanje.class);
        Ui.typeAndCheck(add, 0, "A1");
        PzDoubleField cena = price(add);
        // V1 still has the article: its selling price, not to be changed
        Ui.waitUntil("price offered", () -> cena.getVal() == 120.0 && !cena.isEnabled());
        Ui.type(add, 1, "4");
        Ui.click(add, "OK");
        Ui.waitUntil("item dialog to close", () -> !add.isShowing());
        assertEquals(4.0, number(String.format(LINE, "kolicina") + " AND izlCena=150 AND ulCena=120"));
        assertEquals(600.0, number(String.format(DOC, "vredNaIzlazu", 1)));
        assertEquals(480.0, number(String.format(DOC, "vredNaUlazu", 1)));
        // Allocation in the issuing unit follows the line's quantity.
        assertEquals(4.0, number(String.format(STANJE, "alocKolicina", "A1", "L1")));

        Ui.select(Ui.one(editor, JTable.class), r -> true);
        Ui.click(editor, "Izmena");
        Window upd = Ui.window(Dodavanje.class);
        Ui.type(upd, 1, "2");
        Ui.click(upd, "OK");
        Ui.waitUntil("item dialog to close", () -> !upd.isShowing());
        assertEquals(2.0, number(String.format(LINE, "kolicina")));
        // 2 x 150 after the quantity is lowered.
        assertEquals(300.0, number(String.format(DOC, "vredNaIzlazu", 1)));
        assertEquals(2.0, number(String.format(STANJE, "alocKolicina", "A1", "L1")));

        Ui.click(editor, "Brisanje");
        assertEquals("Da li ste sigurni?", Ui.option("Da"));
        Ui.waitUntil("no lines", () -> Ui.one(editor, JTable.class).getRowCount() == 0);
        // Each of the three is expected to be zero.
        assertEquals(0.0, number(String.format(LINE, "count(*)")) + number(String.format(DOC, "vredNaIzlazu", 1))
                + number(String.format(STANJE, "alocKolicina", "A1", "L1")));
    }

    /** A line whose save fails is not listed and leaves the return's totals as they were, shown and saved next. */
    @Test
    void itemSaveFails() throws Exception {
        doc(1, "L1", "V1");
        // Gives A2 an L1 row with price 70, so it can be added once the trigger is gone.
        sql("INSERT INTO Stanje (sfrProizvod, oznRj, oznOgranak, kolicina, prodCena) VALUES ('A2','L1','01',5,70)",
                "CREATE TRIGGER t_fail BEFORE INSERT ON Artikalinterniracun FOR EACH ROW"
                        + " SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT='test'");
        Window editor;
        // The trigger fails every insert into Artikalinterniracun, so finally drops it even when a
        // UI step throws; left behind, it would break every later insert in this database.
        try {
            openList();
            editor = edit(1);
            addLine(editor, "A1", "4", false);
        } finally {
            sql("DROP TRIGGER t_fail");
        }
        // The editor shows both totals as 0,00 (decimal comma), so the failed line added nothing
        // to them.
        assertTrue(Ui.texts(editor).contains("\n0,00\n0,00\n"), Ui.texts(editor));
        assertEquals(0, Ui.edt(() -> Ui.one(editor, JTable.class).getRowCount()));
        addLine(editor, "A2", "1", true);
        // Only the second line counts: 1 x 70 and 1 x 60.
        assertEquals(70.0, number(String.format(DOC, "vredNaIzlazu", 1)));
        assertEquals(60.0, number(String.format(DOC, "vredNaUlazu", 1)));
    }

    /** Adds a line of the article and quantity to the open return; {@code saved} false answers the error shown. */
    private static void addLine(Window editor, String art, String kol, boolean saved) {
        Ui.click(editor, "Dodavanje");
        Window add = Ui.window(Dodavanje.class);
        Ui.typeAndCheck(add, 0, art);
        Ui.type(add, 1, kol);
        Ui.click(add, "OK");
        // The error dialog has to be answered before the item dialog can close.
        if (!saved) {
            Ui.option("OK");
        }
        Ui.waitUntil("item dialog to close", () -> !add.isShowing());
    }

    /** Without receiving stock the shop price without VAT is offered; zero quantity and a duplicate are refused. */
    @Test
    void itemRefusals() throws Exception {
        sql("DELETE FROM Stanje WHERE sfrProizvod='A1' AND oznRj='V1'");
        doc(1, "L1", "V1");
        openList();
        Window editor = edit(1);
        Ui.click(editor, "Dodavanje");
        Window add = Ui.window(Dodavanje.class);
        Ui.typeAndCheck(add, 0, "A1");
        PzDoubleField cena = price(add);
        // With no V1 stock row, the shop price without VAT is offered and may be edited: 150 / 1.2
        // = 125.
        Ui.waitUntil("price offered", () -> cena.getVal() == 125.0 && cena.isEnabled());
        // No quantity has been typed yet, so it counts as zero; the dialog stays open for the next
        // try.
        Ui.click(add, "OK");
        assertEquals("Kolicina za prenos mora biti veca od 0.", Ui.option("OK"));
        Ui.type(add, 1, "1");
        Ui.click(add, "OK");
        Ui.waitUntil("item dialog to close", () -> !add.isShowing());
        Ui.click(editor, "Dodavanje");
        Window again = Ui.window(Dodavanje.class);
        Ui.typeAndCheck(again, 0, "A1");
        // The duplicate is refused as soon as the article is checked, before any quantity.
        assertEquals("Artikal vec postoji na povratnici", Ui.option("OK"));
        assertEquals(1.0, number(String.format(LINE, "count(*)")));
    }

    /**
     * Shop storno receipts add to a line of the return or make a new one, sales take from it;
     * an article without a shop price is only reported.
     */
    @Test
    void dopuna() throws Exception {
        doc(1, "L1", "V1");
        line(1, "A1", 5, 150, 120);
        sql("INSERT INTO Artikal (sfrProizvod, naziv, jedMere, sfrTarGr) VALUES ('A3','Artikal tri','kom','1')",
                "INSERT INTO Stanje (sfrProizvod, oznRj, oznOgranak, kolicina, prodCena) VALUES ('A3','L1','01',5,60)");
        // Dokument 1 is a storno fiscal receipt (storno=1) and 2 a sale (storno=0). A1 goes 5 + 1
        // - 2 = 4, A2 has no shop price and is only reported, and A3 gets a new line of 2.
        Window editor = dopuna("(1,'FISKALNI_RACUN',CURDATE(),1,1,'L1','01'), (2,'FAKTURA',CURDATE(),1,0,'L1','01')",
                "(1,'A1',1,1,150), (1,'A2',2,2,70), (1,'A3',3,2,60), (2,'A1',1,2,150)");
        // The report lists the articles that could not be added.
        Ui.window("report", w -> w instanceof JasperViewer);
        String text = reportText();
        assertTrue(text.contains("Cena u maloprodaji je = 0") && text.contains("A2"), text);
        assertEquals(4.0, number(String.format(LINE, "kolicina") + " AND sfrProizvod='A1'"));
        // A3 has no stock in V1: the shop price without VAT, 60 / 1.2
        assertEquals(2.0, number(String.format(LINE, "kolicina") + " AND sfrProizvod='A3' AND izlCena=60 AND ulCena=50"));
        // A1 and A3 only; A2 got no line.
        assertEquals(2.0, number(String.format(LINE, "count(*)")));
        // 4 x 150 + 2 x 60 = 720, and for the warehouse 4 x 120 + 2 x 50 = 580.
        assertEquals(720.0, number(String.format(DOC, "vredNaIzlazu", 1)));
        assertEquals(580.0, number(String.format(DOC, "vredNaUlazu", 1)));
        Ui.waitUntil("new line shown", () -> Ui.one(editor, JTable.class).getRowCount() == 2);
    }

    /** Sales alone take from the return; a line sold out is deleted, and the totals follow. */
    @Test
    void dopunaBySales() throws Exception {
        doc(1, "L1", "V1");
        line(1, "A1", 5, 150, 120);
        line(1, "A2", 2, 70, 60);
        // Gives A2 a shop price of 70 in L1.
        sql("INSERT INTO Stanje (sfrProizvod, oznRj, oznOgranak, kolicina, prodCena) VALUES ('A2','L1','01',5,70)");
        // Only a sale here, so both lines shrink by 2: A1 to 3, and A2 from 2 to 0, which deletes
        // it.
        Window editor = dopuna("(1,'FAKTURA',CURDATE(),1,0,'L1','01')", "(1,'A1',1,2,150), (1,'A2',2,2,70)");
        Ui.waitUntil("sold-out line gone", () -> Ui.one(editor, JTable.class).getRowCount() == 1);
        assertEquals(3.0, number(String.format(LINE, "kolicina") + " AND sfrProizvod='A1'"));
        assertEquals(1.0, number(String.format(LINE, "count(*)")));
        // 3 x 150 = 450 and 3 x 120 = 360, so the deleted A2 line left nothing in the totals.
        assertEquals(450.0, number(String.format(DOC, "vredNaIzlazu", 1)));
        assertEquals(360.0, number(String.format(DOC, "vredNaUlazu", 1)));
    }

    /** Shop documents (Dokument rows, then their Artikaldokument rows), and the Dopuna of return 1 confirmed; its editor. */
    private Window dopuna(String dokumenti, String stavke) throws Exception {
        sql("INSERT INTO Dokument (idDok, tip, datPrometa, arhiviran, storno, oznRj, oznOgranak) VALUES " + dokumenti,
                "INSERT INTO Artikaldokument (idDok, sfrProizvod, rBroj, kolicina, cena) VALUES " + stavke);
        openList();
        Window editor = edit(1);
        Ui.click(editor, "Dopuna");
        Ui.click(Ui.titled("Dopuna povratnice po prodaji"), "Potvrdi");
        return editor;
    }

    /** Only a wholesale receiver can be filled, and a period without sales data changes nothing. */
    @Test
    void dopunaRefusals() throws Exception {
        // The receiving unit G1 is not wholesale, so filling is refused.
        doc(1, "P1", "G1");
        // No Dokument rows exist, so this return finds no sales data.
        doc(2, "L1", "V1");
        openList();
        Window editor = edit(1);
        Ui.click(editor, "Dopuna");
        assertEquals("Ulazna RJ nije velikoprodaja. Dopuna nije moguća!", Ui.option("OK"));
        // Closed before another return is opened from the list.
        Ui.edt(editor::dispose);
        edit(2);
        Ui.click(Ui.window(PzDialogIzradaPovratnice.class), "Dopuna");
        Ui.click(Ui.titled("Dopuna povratnice po prodaji"), "Potvrdi");
        assertEquals("Nema podataka za dopunu.", Ui.option("OK"));
        assertEquals(0.0, number(String.format(LINE, "count(*)")));
    }

    /** Archives the open return with a reason and waits for its report, titled with its number. */
    private static void archive(Window editor, String reason, String number) {
        Ui.click(editor, "Arhiviranje");
        Window a = Ui.titled("Arhiviranje povratnice");
        // Swing components are changed on the event thread.
        Ui.edt(() -> Ui.one(a, PzTextAreaPanel.class).getArea().setText(reason));
        Ui.click(a, "OK");
        // The report opens titled with the number given at archiving.
        Ui.titled("Povratnica br. " + number);
    }

    /** Archiving moves the stock out of the shop and into the warehouse, numbers the return and shows it. */
    @Test
    void archiveReturn() throws Exception {
        // Lets archiving set V1's selling price from the line's ulCena 120.
        sql("INSERT INTO Parameter (name, value) VALUES ('INT_NAL_AZURIRA_CENE','true')");
        doc(1, "L1", "V1");
        line(1, "A1", 4, 150, 120);
        openList();
        archive(edit(1), "Povrat robe", "P-000001");
        assertTrue(reportText().contains("P-000001"), reportText());
        // L1 holds 10 of A1, as archiveRefusals also expects: 10 - 4 = 6.
        assertEquals(6.0, number(String.format(STANJE, "kolicina", "A1", "L1")));
        assertEquals(4.0, number(String.format(STANJE, "kumIzlaza", "A1", "L1")));
        assertEquals(104.0, number(String.format(STANJE, "kolicina", "A1", "V1")));
        assertEquals(120.0, number(String.format(STANJE, "prodCena", "A1", "V1")));
        // (100 x 80 + 4 x 90) / 104
        assertEquals(80.38, number(String.format(STANJE, "prosNabCena", "A1", "V1")));
        // The reason typed at archiving is stored as poruka.
        assertEquals("P-000001", value("SELECT oznDokumenta FROM Interniracun WHERE arhiviran=1 AND poruka='Povrat robe'"));
        // 4 x (150 - 90)
        assertEquals(240.0, number(String.format(DOC, "razlika", 1)));
        assertEquals(480.0, number(String.format(DOC, "vredNaUlazu", 1)));
        // the VAT in the shop's value 600 at 20%, not in the warehouse's 480
        assertEquals(100.0, number("SELECT iznos FROM TaksaInterniRacun WHERE idDok=1 AND tip='UK'"));
        // The list shows only returns in preparation, so the archived one leaves it.
        Ui.waitUntil("list emptied", () -> Ui.one(list, JTable.class).getRowCount() == 0);
    }

    /**
     * With double-entry bookkeeping (the default) goods of own products get no selling price
     * in a new stock row; simple bookkeeping gives a zero price the line's price.
     */
    @Test
    void archivePrices() throws Exception {
        sql("INSERT INTO Parameter (name, value) VALUES ('INT_NAL_AZURIRA_CENE','true')",
                "INSERT INTO Stanje (sfrProizvod, oznRj, oznOgranak, kolicina, prosNabCena, prodCena) VALUES"
                        + " ('A2','P1','01',10,30,72)");
        doc(1, "P1", "G1");
        line(1, "A2", 2, 72, 60);
        doc(2, "P1", "G1");
        line(2, "A2", 1, 72, 60);
        openList();
        archive(edit(1), "", "P-000001");
        assertEquals(2.0, number(String.format(STANJE, "kolicina", "A2", "G1")));
        // Double-entry bookkeeping is the default: the new G1 row takes P1's average purchase
        // price 30 but no selling price.
        assertEquals(0.0, number(String.format(STANJE, "prodCena", "A2", "G1")));
        assertEquals(30.0, number(String.format(STANJE, "prosNabCena", "A2", "G1")));
        // Inserted after the first archive, and it already changes how the second one prices.
        sql("INSERT INTO Parameter (name, value) VALUES ('TIP_KNJIGOVODSTVA','prosto')");
        archive(edit(2), "", "P-000002");
        assertEquals(3.0, number(String.format(STANJE, "kolicina", "A2", "G1")));
        // The row made by the first archive had price 0, and simple bookkeeping gives it the
        // line's ulCena 60.
        assertEquals(60.0, number(String.format(STANJE, "prodCena", "A2", "G1")));
    }

    /** A shop that may go below zero returns an article it has no stock row for. */
    @Test
    void archiveWithoutStock() throws Exception {
        doc(1, "L1", "V1");
        line(1, "A2", 2, 70, 60);
        openList();
        archive(edit(1), "", "P-000001");
        // No L1 row existed, so one is made at -2; L1 allows negatives unless a test sets
        // ZABRANJEN.
        assertEquals(-2.0, number(String.format(STANJE, "kolicina", "A2", "L1")));
        assertEquals(52.0, number(String.format(STANJE, "kolicina", "A2", "V1")));
    }

    /** An empty return is not archived, nor one that would take a forbidden unit below zero; its totals stay. */
    @Test
    void archiveRefusals() throws Exception {
        sql("UPDATE Radnajedinica SET minusKolicine='ZABRANJEN' WHERE oznRj='L1'");
        doc(1, "L1", "V1");
        doc(2, "L1", "V1");
        line(2, "A1", 20, 150, 120);
        openList();
        Window editor = edit(1);
        Ui.click(editor, "Arhiviranje");
        assertEquals("Nije uneta nijadna stavka na povratnici.", Ui.option("OK"));
        Ui.edt(editor::dispose);
        editor = edit(2);
        Ui.click(editor, "Arhiviranje");
        Ui.click(Ui.titled("Arhiviranje povratnice"), "OK");
        // L1 now forbids going below zero and holds 10, less than the 20 on the line.
        assertTrue(Ui.option("OK").startsWith("Nedovoljna količina na artiklu A1."));
        assertEquals(10.0, number(String.format(STANJE, "kolicina", "A1", "L1")));
        assertEquals(0.0, number("SELECT count(*) FROM Interniracun WHERE arhiviran=1"));
        sql("INSERT INTO Stanje (sfrProizvod, oznRj, oznOgranak, kolicina, prodCena) VALUES ('A2','L1','01',5,70)");
        addLine(editor, "A2", "1", true);
        // The refused archive kept the totals: 20 x 150 + 1 x 70.
        assertEquals(3070.0, number(String.format(DOC, "vredNaIzlazu", 2)));
    }

    /** An archived return L1 → V1 numbered P-000001 with its VAT row. */
    private static void archived() throws Exception {
        doc(1, "L1", "V1");
        line(1, "A1", 4, 150, 120);
        // The VAT row holds 100, the VAT in the shop value 600 at 20%, as archiving would compute.
        sql("UPDATE Interniracun SET arhiviran=1, oznDokumenta='P-000001', rbrDok=1 WHERE idDok=1",
                "INSERT INTO TaksaInterniRacun (idDok, vrsta, tip, iznos) VALUES (1,'PDV','UK',100)");
    }

    /** The review of a receiving unit finds its returns, totals them, shows, prints and asks NZK. */
    @Test
    void review() throws Exception {
        archived();
        openMenu("miPregledPovratnica");
        Ui.pick("PzDialogRJ", "V1");
        Window r = Ui.window(PzDialogIzradaPovratnicePregled.class);
        Ui.clickAndWait(r, "trazi");
        assertEquals(1, Ui.edt(() -> Ui.one(r, JTable.class).getRowCount()));
        // shop 600, warehouse 480, VAT 100 (in the shop's 600), difference 600 - 480 - 100
        String texts = Ui.texts(r);
        assertTrue(texts.contains("\n600,00\n") && texts.contains("\n480,00\n")
                && texts.contains("\n100,00\n") && texts.contains("\n20,00\n"), texts);
        Ui.clickAndWait(r, "slika");
        Ui.titled("Povratnica br. P-000001");
        Ui.clickAndWait(r, "stampa");
        Ui.titled("Pregled urađenih povratnica");
        assertTrue(reportText().contains("Pregled urađenih povratnica") && reportText().contains("P-000001"),
                reportText());
        Ui.click(r, "nzk");
        // NZK is refused because the return has not been booked.
        assertEquals("Dokument P-000001 nije proknjižen.", Ui.option("OK"));
    }

    /**
     * With POVRATNICA_IZ_ARHIVE = izlazna the shops are offered and searched by the issuing
     * unit; a document number is matched as a prefix.
     */
    @Test
    void reviewByIssuingUnit() throws Exception {
        archived();
        sql("INSERT INTO Parameter (name, value) VALUES ('POVRATNICA_IZ_ARHIVE','izlazna')");
        openMenu("miPregledPovratnica");
        Ui.pick("PzDialogRJ", "L1");
        Window r = Ui.window(PzDialogIzradaPovratnicePregled.class);
        // "P-0" matches P-000001 as a prefix, while "Q" matches nothing.
        Ui.type(r, 0, "P-0");
        Ui.clickAndWait(r, "trazi");
        assertEquals(1, Ui.edt(() -> Ui.one(r, JTable.class).getRowCount()));
        Ui.type(r, 0, "Q");
        Ui.clickAndWait(r, "trazi");
        assertEquals(0, Ui.edt(() -> Ui.one(r, JTable.class).getRowCount()));
    }
}
