package rs.evvinor.interniprenos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;

import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.sf.jasperreports.view.JasperViewer;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.Test;

import rs.evvinor.globals.PzSettings;
import rs.evvinor.interniprenos.gui.PzDialogDokumenti;
import rs.evvinor.interniprenos.gui.PzDialogInterniNalogPregled;
import rs.evvinor.interniprenos.gui.interniNalog.Dodavanje;
import rs.evvinor.msg.msg.MsgProtocol;
import rs.evvinor.test.DbTest;
import rs.evvinor.test.Ui;

/** Interni nalog jobs, from the main window's menu. */
class InterniNalogTest extends DbTest {

    /**
     * Set by every order() call to the list that order was opened from; a test that reads it must
     * call order() first.
     */
    private Window list;

    private Window openList() {
        openMenu("miInterniNalozi");
        return Ui.window(PzDialogDokumenti.class);
    }

    /** A new order V1 → L1, its editor. */
    private Window order() {
        return order("V1");
    }

    /** A new order from the unit to L1, its editor. */
    private Window order(String izlazna) {
        // Each call opens a fresh list and replaces the field, so a list held from an earlier call
        // is no longer the one in use.
        list = openList();
        Ui.click(list, "insert_nalog");
        // The first unit picked is the sender, the second the receiver.
        Ui.pick("PzDialogRJ", izlazna);
        Ui.pick("PzDialogRJ", "L1");
        return Ui.titled("INTERNI NALOG");
    }

    /** Adds an item through the article lookup of the item dialog. */
    private void addItem(Window editor, String code, String qty, String... price) {
        // Waits for the dialog to close, unlike saveItem, so use it only where the save succeeds.
        Window d = saveItem(editor, code, qty, price);
        Ui.waitUntil("item dialog to close", () -> !d.isShowing());
    }

    /** Fills the item dialog through the article lookup and presses OK; returns the dialog. */
    private Window saveItem(Window editor, String code, String qty, String... price) {
        // In this dialog field 0 is the article, 1 the quantity and 3 the price; only the first
        // price given is typed.
        Ui.click(editor, "Dodavanje");
        Window d = Ui.window(Dodavanje.class);
        Ui.lookup(d, 0);
        Ui.pick("PzArtikliBrowser", code);
        Ui.type(d, 1, qty);
        if (price.length > 0) {
            Ui.type(d, 3, price[0]);
        }
        Ui.click(d, "OK");
        // Returned while still open: a caller expecting an error message answers it before the
        // dialog can close.
        return d;
    }

    /** A new order with its two units stands in the list and in the database. */
    @Test
    void newOrder() throws Exception {
        Window editor = order();
        // The header row is written when the editor opens, before any item, and belongs to the
        // logged-in user 'test'.
        assertEquals(1.0, number("SELECT count(*) FROM Interniracun WHERE tip='INTERNI_NALOG' AND arhiviran=0"
                + " AND izlaznaRj='V1' AND ulaznaRj='L1' AND usernamekraj='test'"));
        Ui.edt(editor::dispose);
        // The list refills after the editor closes, so the row count is polled.
        Ui.waitUntil("list row", () -> Ui.one(list, JTable.class).getRowCount() == 1);
    }

    /**
     * A V unit may not send to a shop of own products, a T unit only to a consignment shop; an
     * order whose saving fails does not open.
     */
    @Test
    void forbiddenUnitPair() throws Exception {
        sql("INSERT INTO Radnajedinica (oznRj, oznOgranak, naziv, punNaziv, gTip, pTip, nacinVodjenja, minusKolicine)"
                + " VALUES ('T1','01','Tranzit','Tranzit T1','T','T','PRODAJNA','DOZVOLJEN')");
        // A local list: order() is not used here, so the field stays unset.
        Window list = openList();
        Ui.click(list, "insert_nalog");
        Ui.pick("PzDialogRJ", "V1");
        Ui.pick("PzDialogRJ", "P1");
        assertTrue(Ui.option("OK").contains("TRGOVAČKE ROBE"));
        Ui.click(list, "insert_nalog");
        Ui.pick("PzDialogRJ", "T1");
        Ui.pick("PzDialogRJ", "L1");
        assertEquals("Prodavnica ulaza nije KONSIGNACIONA prodavnica!", Ui.option("OK"));
        // Every header insert fails with SQLSTATE 45000; the trigger is dropped in finally, so it
        // never outlives this block even when a step fails.
        sql("CREATE TRIGGER failOrder BEFORE INSERT ON Interniracun FOR EACH ROW SIGNAL SQLSTATE '45000'");
        try {
            Ui.click(list, "insert_nalog");
            Ui.pick("PzDialogRJ", "V1");
            Ui.pick("PzDialogRJ", "L1");
            Ui.option("OK");
        } finally {
            sql("DROP TRIGGER failOrder");
        }
        // Checked on the event thread: no editor window may have opened for the failed save.
        assertTrue(Ui.edt(() -> Arrays.stream(Window.getWindows())
                .noneMatch(w -> w.isShowing() && Ui.title(w).startsWith("INTERNI NALOG"))));
        // Zero rows: neither the refused pairs nor the failed save left a header.
        assertEquals(0.0, number("SELECT count(*) FROM Interniracun"));
    }

    /**
     * The list: F3 opens the selected order with its items; Delete removes it with its items and,
     * with INT_NAL_FORM_ALOC = true, gives the allocated stock back.
     */
    @Test
    void listOpenAndDelete() throws Exception {
        sql("INSERT INTO Parameter VALUES ('INT_NAL_FORM_ALOC','true')");
        Window editor = order();
        addItem(editor, "A1", "5");
        Ui.edt(editor::dispose);
        JTable table = Ui.one(list, JTable.class);
        // F3 and Delete act on the selected row.
        Ui.edt(() -> table.setRowSelectionInterval(0, 0));
        Ui.click(list, "update_nalog");
        Window again = Ui.titled("INTERNI NALOG     Izlazna RJ: V1");
        Ui.waitUntil("item row", () -> Ui.one(again, JTable.class).getRowCount() == 1);
        Ui.edt(again::dispose);
        // With the parameter set, adding 5 allocated 5 at the sender.
        assertEquals(5.0, number("SELECT alocKolicina FROM Stanje WHERE sfrProizvod='A1' AND oznRj='V1'"));
        Ui.click(list, "delete_nalog");
        Ui.option("Da");
        // The same table instance is refreshed in place.
        Ui.waitUntil("order to leave the list", () -> table.getRowCount() == 0);
        assertEquals(0.0, number("SELECT count(*) FROM Interniracun"));
        assertEquals(0.0, number("SELECT count(*) FROM Artikalinterniracun"));
        // Delete gives the allocation back, from 5 to 0.
        assertEquals(0.0, number("SELECT alocKolicina FROM Stanje WHERE sfrProizvod='A1' AND oznRj='V1'"));
    }

    /**
     * Stock rules: under ZABRANJEN (V1) an article with no free stock and a quantity above it
     * are refused; under DOZVOLJEN (V2, PRNC) the shortage is confirmed and the line takes the
     * average purchase price.
     */
    @Test
    void itemStockRules() throws Exception {
        // All of A2 at V1 is allocated, so it has no free stock and the lookup refuses it.
        sql("UPDATE Stanje SET alocKolicina=50 WHERE sfrProizvod='A2' AND oznRj='V1'");
        Window editor = order();
        Ui.click(editor, "Dodavanje");
        Window d = Ui.window(Dodavanje.class);
        Ui.lookup(d, 0);
        Ui.pick("PzArtikliBrowser", "A2");
        assertEquals("Količina u magacinu = 0. Zabranjen odlazak u minus.", Ui.option("OK"));
        Ui.lookup(d, 0);
        Ui.pick("PzArtikliBrowser", "A1");
        // 101 is above A1's 100 at V1 (the archive test below leaves 100 − 5 = 95).
        Ui.type(d, 1, "101");
        Ui.click(d, "OK");
        assertEquals("Nedovoljna količina. ZABRANJEN ulazak u minus.", Ui.option("OK"));
        Ui.type(d, 1, "60");
        Ui.click(d, "OK");
        Ui.waitUntil("item dialog to close", () -> !d.isShowing());
        // Nothing is allocated, so the line's own 60 are not free stock again: 110 of 100 is refused.
        Ui.click(editor, "Izmena");
        Window u = Ui.window(Dodavanje.class);
        Ui.type(u, 1, "110");
        Ui.click(u, "OK");
        assertEquals("Nedovoljna količina. ZABRANJEN ulazak u minus.", Ui.option("OK"));
        Ui.edt(u::dispose);
        Ui.edt(editor::dispose);
        Ui.edt(list::dispose);
        // V2 allows a shortage: the question is answered with Da and the line is saved.
        Window e = saveItem(order("V2"), "A1", "150");
        assertEquals("Nedovoljna količina! Nastavak rada?", Ui.option("Da"));
        Ui.waitUntil("item dialog to close", () -> !e.isShowing());
        // 80 is A1's average purchase price at V2, not a typed price.
        assertEquals(80.0, number("SELECT izlCena FROM Artikalinterniracun WHERE kolicina=150"));
    }

    /**
     * Two items through the lookup, one edited, one deleted; the two values and the allocated
     * stock follow; a repeated article and a zero quantity are refused; a failed delete or insert
     * changes neither the rows nor the values later saved.
     */
    @Test
    void items() throws Exception {
        sql("INSERT INTO Parameter VALUES ('INT_NAL_FORM_ALOC','true')");
        Window editor = order();
        addItem(editor, "A1", "5");
        Ui.click(editor, "Dodavanje");
        Window d = Ui.window(Dodavanje.class);
        // A1 is already on the order.
        Ui.typeAndCheck(d, 0, "A1");
        assertEquals("Artikal već postoji na internom nalogu", Ui.option("OK"));
        Ui.lookup(d, 0);
        Ui.pick("PzArtikliBrowser", "A2");
        // No quantity is typed, so the zero check fires.
        Ui.click(d, "OK");
        assertEquals("Količina za prenos mora biti veća od 0.", Ui.option("OK"));
        Ui.type(d, 1, "10");
        Ui.click(d, "OK");
        Ui.waitUntil("item dialog to close", () -> !d.isShowing());
        // Outgoing 5 × 120 + 10 × 60 = 1200; incoming 5 × 150 + 10 × 72 = 1470.
        assertEquals(1200.0, number("SELECT vredNaIzlazu FROM Interniracun"));
        assertEquals(1470.0, number("SELECT vredNaUlazu FROM Interniracun"));
        JTable items = Ui.one(editor, JTable.class);
        Ui.select(items, row -> Arrays.asList(row).contains("Artikal jedan"));
        Ui.click(editor, "Izmena");
        Window e = Ui.window(Dodavanje.class);
        Ui.type(e, 1, "8");
        Ui.click(e, "OK");
        Ui.waitUntil("item dialog to close", () -> !e.isShowing());
        Ui.select(items, row -> Arrays.asList(row).contains("Artikal dva"));
        Ui.click(editor, "Brisanje");
        Ui.option("Da");
        Ui.waitUntil("row removed", () -> items.getRowCount() == 1);
        // After the edit and the delete: 8 × 120 = 960 out and 8 × 150 = 1200 in.
        assertEquals(960.0, number("SELECT vredNaIzlazu FROM Interniracun"));
        assertEquals(1200.0, number("SELECT vredNaUlazu FROM Interniracun"));
        assertEquals(8.0, number("SELECT kolicina FROM Artikalinterniracun WHERE sfrProizvod='A1'"));
        assertEquals(1.0, number("SELECT count(*) FROM Artikalinterniracun"));
        // Allocation follows each line: A1 at its new 8, A2 back to 0.
        assertEquals(8.0, number("SELECT alocKolicina FROM Stanje WHERE sfrProizvod='A1' AND oznRj='V1'"));
        assertEquals(0.0, number("SELECT alocKolicina FROM Stanje WHERE sfrProizvod='A2' AND oznRj='V1'"));
        // A delete whose commit fails keeps its row, also when a later delete succeeds; neither
        // it nor a failed insert changes the values.
        sql("CREATE TRIGGER failDelete BEFORE DELETE ON Artikalinterniracun FOR EACH ROW SIGNAL SQLSTATE '45000'",
            "CREATE TRIGGER failInsert BEFORE INSERT ON Artikalinterniracun FOR EACH ROW SIGNAL SQLSTATE '45000'");
        try {
            Ui.click(editor, "Brisanje");
            Ui.option("Da");
            Ui.option("OK");
            // saveItem, not addItem: the dialog stays open while the insert's error is answered.
            saveItem(editor, "A2", "1");
            Ui.option("OK");
        } finally {
            sql("DROP TRIGGER failDelete", "DROP TRIGGER failInsert");
        }
        addItem(editor, "A2", "1");
        Ui.select(items, row -> Arrays.asList(row).contains("Artikal dva"));
        Ui.click(editor, "Brisanje");
        Ui.option("Da");
        // Waits for fewer than two rows, then insists on exactly one: a drop to zero would mean
        // the row of the failed delete went too.
        Ui.waitUntil("row removed", () -> items.getRowCount() < 2);
        assertEquals(1, items.getRowCount());
        // The same values as before the failed writes: A2's line, added and then removed, leaves
        // no trace.
        assertEquals(960.0, number("SELECT vredNaIzlazu FROM Interniracun"));
        assertEquals(1200.0, number("SELECT vredNaUlazu FROM Interniracun"));
    }

    /** The trial listing shows the order's report. */
    @Test
    void trialListing() throws Exception {
        Window editor = order();
        addItem(editor, "A1", "5");
        Ui.click(editor, "listanje");
        Ui.titled("Interni nalog");
        // 750.00 is 5 × 150, the line's incoming value.
        assertTrue(reportText().contains("750.00"));
    }

    /**
     * Refused without items; after a failed archive, archived without nivelacija, stock leaves V1 and enters L1 (with
     * INT_NAL_AZURIRA_CENE = true at the weighted purchase price), the order gets its number and
     * the price difference, leaves the list and its report shows.
     */
    @Test
    void archive() throws Exception {
        sql("INSERT INTO Parameter VALUES ('INT_NAL_AZURIRA_CENE','true')");
        Window editor = order();
        Ui.click(editor, "Arhiviranje");
        assertEquals("Nije uneta nijedna stavka na internom nalogu!", Ui.option("OK"));
        addItem(editor, "A1", "5");
        // Every header update fails, so the first archive attempt ends in an error; the trigger is
        // dropped in finally.
        sql("CREATE TRIGGER failArchive BEFORE UPDATE ON Interniracun FOR EACH ROW SIGNAL SQLSTATE '45000'");
        try {
            Ui.click(editor, "Arhiviranje");
            // Confirmed without a levelling choice; only the error is expected.
            Ui.click(Ui.titled("Arhiviranje internog naloga"), "Potvrdi");
            Ui.option("OK");
        } finally {
            sql("DROP TRIGGER failArchive");
        }
        Ui.click(editor, "Arhiviranje");
        Window a = Ui.titled("Arhiviranje internog naloga");
        // Clicked and waited for, so the choice is set before Potvrdi.
        Ui.clickAndWait(a, "Bez nivelacije");
        Ui.click(a, "Potvrdi");
        Ui.titled("Interni nalog br.");
        // The number exists only once archived, so it is read from the archived row.
        Object broj = value("SELECT oznDokumenta FROM Interniracun WHERE arhiviran=1");
        assertTrue(reportText().contains("Broj: " + broj));
        // 100 − 5 = 95 stay at V1; L1 goes from 10 to 15.
        assertEquals(95.0, number("SELECT kolicina FROM Stanje WHERE sfrProizvod='A1' AND oznRj='V1'"));
        assertEquals(15.0, number("SELECT kolicina FROM Stanje WHERE sfrProizvod='A1' AND oznRj='L1'"));
        assertEquals(86.67, number("SELECT prosNabCena FROM Stanje WHERE sfrProizvod='A1' AND oznRj='L1'"));
        assertEquals(200.0, number("SELECT razlika FROM Interniracun"));
        assertEquals(0.0, number("SELECT count(*) FROM Nivelacija"));
        Ui.waitUntil("order to leave the list", () -> Ui.one(list, JTable.class).getRowCount() == 0);
    }

    /**
     * A shortage under ZABRANJEN rolls everything back, the order's values too; then archived
     * with nivelacija and with equalised prices: both levellings are archived, L1 takes the new price.
     */
    @Test
    void archiveShortageThenLevellings() throws Exception {
        Window editor = order();
        addItem(editor, "A1", "5", "160");
        // Stock is lowered after the line was added, so only the archive sees the shortage.
        sql("UPDATE Stanje SET kolicina=2 WHERE sfrProizvod='A1' AND oznRj='V1'");
        Ui.click(editor, "Arhiviranje");
        Ui.click(Ui.titled("Arhiviranje internog naloga"), "Potvrdi");
        assertEquals("Nedovoljna količina na artiklu A1. Količina na stanju: 2.0", Ui.option("OK"));
        // The editor keeps its values after the rollback: 5 × 120 out and 5 × 160 in, shown with
        // comma decimals.
        assertTrue(Ui.texts(editor).contains("\n600,00\n800,00\n"), Ui.texts(editor));
        assertEquals(0.0, number("SELECT count(*) FROM Interniracun WHERE arhiviran=1"));
        assertEquals(2.0, number("SELECT kolicina FROM Stanje WHERE sfrProizvod='A1' AND oznRj='V1'"));
        assertEquals(0.0, number("SELECT count(*) FROM Nivelacija"));
        sql("UPDATE Stanje SET kolicina=100 WHERE sfrProizvod='A1' AND oznRj='V1'");
        Ui.click(editor, "Arhiviranje");
        Window a = Ui.titled("Arhiviranje internog naloga");
        Ui.clickAndWait(a, "Izjednačavanje cena u veleprodaji");
        Ui.click(a, "Potvrdi");
        Ui.waitUntil("archived", () -> !a.isShowing());
        assertEquals(1.0, number("SELECT count(*) FROM Interniracun WHERE arhiviran=1"));
        assertEquals(1.0, number("SELECT count(*) FROM Nivelacija WHERE arhiviran=1 AND oznRj='L1'"));
        assertEquals(1.0, number("SELECT count(*) FROM Nivelacija WHERE arhiviran=1 AND oznRj='V1'"));
        assertEquals(160.0, number("SELECT prodCena FROM Stanje WHERE sfrProizvod='A1' AND oznRj='L1'"));
        assertEquals(133.33, number("SELECT izlCena FROM Artikalinterniracun"));
    }

    /**
     * Refused from a non-wholesale unit; an empty period gives its message; then the shop's
     * archived fiscal receipts fill the order: a new line (sale minus storno), the line already on
     * the order at the same price grows, another price is reported and, with recalculation, the
     * line takes the weighted price and, with INT_NAL_FORM_ALOC = true, its whole quantity is
     * allocated; the article without wholesale stock is reported. A later period whose storno
     * takes a line down to zero stores it with zero.
     */
    @Test
    void dopunaPoProdaji() throws Exception {
        sql("INSERT INTO Parameter VALUES ('INT_NAL_FORM_ALOC','true')",
            "INSERT INTO Artikal (sfrProizvod, naziv, jedMere, sfrTarGr) VALUES ('A3','Artikal tri','kom','1')",
            "INSERT INTO Dokument VALUES (1,'FISKALNI_RACUN',CURDATE(),1,0,'L1','01'), (2,'FISKALNI_RACUN',CURDATE(),1,1,'L1','01')",
            "INSERT INTO Artikaldokument VALUES (1,'A2',1,3,72), (1,'A3',2,4,50), (1,'A1',3,2,150), (1,'A1',4,3,140),"
                + " (2,'A2',1,1,72)");
        // G1 is not wholesale, so Dopuna is refused before any dialog opens.
        Ui.click(order("G1"), "Dopuna");
        assertEquals("Izlazna RJ nije velikoprodaja. Dopuna nije moguća!", Ui.option("OK"));
        Ui.closeAll();
        Window editor = order();
        addItem(editor, "A1", "5");
        // All sales documents are dated today, so 1.1.2020 finds none.
        dopuna(editor, "01.01.2020");
        assertEquals("Nema podataka za dopunu.", Ui.option("OK"));
        Ui.click(editor, "Dopuna");
        Ui.click(Ui.titled("Dopuna internog naloga"), "Potvrdi");
        // Da recalculates prices, unlike dopuna(), which answers Ne.
        Ui.option("Da");
        Ui.window(JasperViewer.class);
        assertTrue(reportText().contains("A3\nCena u velikoprodaji je = 0\n"), reportText());
        assertTrue(reportText().contains("A1\nVec uneto sa drugom cenom\n"));
        assertEquals(2.0, number("SELECT kolicina FROM Artikalinterniracun WHERE sfrProizvod='A2' AND ulCena=72 AND izlCena=60"));
        // The weighted price with recalculation: (5 × 150 + 2 × 150 + 3 × 140) / 10 = 147.
        assertEquals(10.0, number("SELECT kolicina FROM Artikalinterniracun WHERE sfrProizvod='A1' AND ulCena=147"));
        assertEquals(2.0, number("SELECT count(*) FROM Artikalinterniracun"));
        // Outgoing 10 × 120 + 2 × 60 = 1320; incoming 1470 + 2 × 72 = 1614.
        assertEquals(1320.0, number("SELECT vredNaIzlazu FROM Interniracun WHERE izlaznaRj='V1'"));
        assertEquals(1614.0, number("SELECT vredNaUlazu FROM Interniracun WHERE izlaznaRj='V1'"));
        assertEquals(10.0, number("SELECT alocKolicina FROM Stanje WHERE sfrProizvod='A1' AND oznRj='V1'"));
        Ui.waitUntil("item rows", () -> Ui.one(editor, JTable.class).getRowCount() == 2);
        // In 2021 A2 sells 1 and takes a storno of 3, so the line of 2 drops by 2 to zero.
        sql("INSERT INTO Dokument VALUES (3,'FISKALNI_RACUN','2021-01-01',1,0,'L1','01'), (4,'FISKALNI_RACUN','2021-01-01',1,1,'L1','01')",
            "INSERT INTO Artikaldokument VALUES (3,'A2',1,1,72), (4,'A2',1,3,72)");
        Window again = dopuna(editor, "01.01.2021");
        Ui.waitUntil("filled", () -> !again.isShowing());
        assertEquals(0.0, number("SELECT kolicina FROM Artikalinterniracun WHERE sfrProizvod='A2'"));
        // Only A1's 10 × 120 remain.
        assertEquals(1200.0, number("SELECT vredNaIzlazu FROM Interniracun WHERE izlaznaRj='V1'"));
        assertEquals(0.0, number("SELECT alocKolicina FROM Stanje WHERE sfrProizvod='A2' AND oznRj='V1'"));
    }

    /** Fills the order from the sales of one day, without recalculating prices; returns the dialog. */
    private static Window dopuna(Window editor, String day) {
        Ui.click(editor, "Dopuna");
        Window d = Ui.titled("Dopuna internog naloga");
        // The same day is typed as both the start and the end of the period.
        Ui.type(d, 0, day);
        Ui.type(d, 1, day);
        Ui.click(d, "Potvrdi");
        // Ne means no price recalculation; the returned dialog closes only once the fill is done.
        Ui.option("Ne");
        return d;
    }

    /**
     * Sending to oneself is refused; sent to "drugi", the order leaves this list, belongs to
     * him and his queue gets the chat message and the notification.
     */
    @Test
    void sendToOtherUser() throws Exception {
        // order() sets the list; the editor itself is not needed.
        Ui.edt(order()::dispose);
        JTable table = Ui.one(list, JTable.class);
        Ui.waitUntil("list row", () -> table.getRowCount() == 1);
        Ui.edt(() -> table.setRowSelectionInterval(0, 0));
        Ui.click(list, "posalji");
        Window d = Ui.titled("Slanje drugom korisniku");
        Ui.type(d, 0, "test");
        Ui.click(d, "Potvrdi");
        assertEquals("Ulogovani ste kao izabrani korisnik! Odaberite drugog!", Ui.option("OK"));
        Ui.type(d, 0, "nema");
        Ui.click(d, "Potvrdi");
        assertEquals("Korisnik nema ne postoji! Odaberite drugog!", Ui.option("OK"));
        Ui.lookup(d, 0);
        Ui.pick("PzDialogUsera", "drugi");
        Ui.click(d, "Potvrdi");
        Ui.option("Da");
        Ui.waitUntil("order to leave the list", () -> table.getRowCount() == 0);
        assertEquals("drugi", value("SELECT usernamekraj FROM Interniracun"));
        // Reads drugi's queue directly on the broker named in the settings; the two messages
        // arrive in this order, each waited for up to 10 seconds.
        javax.jms.Connection c = new ActiveMQConnectionFactory(PzSettings.get("msg.broker")).createConnection();
        try {
            c.start();
            Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer mc = s.createConsumer(s.createQueue(MsgProtocol.getQueueNameFromUserName("drugi", "", "")));
            assertTrue(((TextMessage) mc.receive(10000)).getText().contains("vam je prosledio interni nalog u pripremi"));
            assertTrue(((TextMessage) mc.receive(10000)).getText().endsWith("MESSAGE:Pristigao je novi interni nalog u pripremi"));
        } finally {
            // Closed in finally, so the broker connection does not outlive a failed assertion.
            c.close();
        }
    }

    /**
     * The orders of "drugi" are listed; while he holds his "fup" lock his order cannot be taken,
     * also with another user typed in the field since; a failed takeover releases his lock; once
     * released, it is taken and stands in this user's list; Enter in his emptied list does nothing.
     */
    @Test
    void takeFromOtherUser() throws Exception {
        // A real user, so typing it into the field is accepted.
        sql("INSERT INTO Pzuser (pzusername, ime, prezime) VALUES ('treci','Treci','Korisnik')");
        sql("INSERT INTO Interniracun (tip, datum, izlaznaRj, izlazniOgranak, ulaznaRj, ulazniOgranak, usernamekraj)"
                + " VALUES ('INTERNI_NALOG', CURDATE(), 'V1', '01', 'L1', '01', 'drugi')");
        Window list = openList();
        Ui.click(list, "uzmi");
        Window d = Ui.titled("Preuzimanje od drugog korisnika");
        Ui.lookup(d, 0);
        Ui.pick("PzDialogUsera", "drugi");
        Ui.clickAndWait(d, "odaberi");
        // The scroll pane grows once drugi's orders are listed.
        Ui.waitUntil("the other user's orders shown", () -> Ui.one(d, JScrollPane.class).getHeight() > 50);
        // The takeover must still check drugi's lock, not treci's.
        Ui.type(d, 0, "treci");
        // The lock held for a user's open screen; taken here with timeout 0 on a separate
        // connection and released when that connection closes at the end of the try.
        String lockName = PzSettings.get("db.name") + ".fup:drugi";
        try (Connection lock = connection(); Statement st = lock.createStatement()) {
            st.executeQuery("SELECT GET_LOCK('" + lockName + "',0)");
            Ui.click(d, "Preuzmi");
            assertTrue(Ui.option("OK").startsWith("Izabrani korisnik na svom računaru trenutno ima aktivan ekran"));
        }
        // Every header update fails, so the takeover cannot save.
        sql("CREATE TRIGGER failUpdate BEFORE UPDATE ON Interniracun FOR EACH ROW SIGNAL SQLSTATE '45000'");
        try {
            Ui.click(d, "Preuzmi");
            Ui.option("Da");
            Ui.option("OK");
        } finally {
            sql("DROP TRIGGER failUpdate");
        }
        // IS_FREE_LOCK gives 1: the failed takeover did not keep drugi's lock.
        assertEquals(1.0, number("SELECT IS_FREE_LOCK(?)", lockName));
        assertEquals("drugi", value("SELECT usernamekraj FROM Interniracun"));
        Ui.click(d, "Preuzmi");
        Ui.option("Da");
        Ui.waitUntil("order in this list", () -> Ui.one(list, JTable.class).getRowCount() == 1);
        assertEquals("test", value("SELECT usernamekraj FROM Interniracun"));
        JTable emptied = Ui.one(d, JTable.class);
        // Enter is fired later on the event queue, with no event; no message may appear for the
        // empty list.
        Ui.later(() -> emptied.getActionMap().get("pzEnter").actionPerformed(null));
        assertTrue(Ui.edt(() -> Arrays.stream(Window.getWindows())
                .noneMatch(w -> w.isShowing() && !Ui.find(w, JOptionPane.class, o -> true).isEmpty())));
    }

    /**
     * Archived orders of V1 in the period, then by document prefix, with the footer totals;
     * F2 the document's report, Alt+S the list report, F5 the NZK answer; with INT_NAL_IZ_ARHIVE
     * = ulazna the search is by the receiving unit.
     */
    @Test
    void review() throws Exception {
        // Only rows 1 and 2 match V1, archived and dated today: row 3 is from V2, row 4 is dated
        // 2020, row 5 is not archived.
        sql("INSERT INTO Interniracun (idDok, tip, oznDokumenta, datum, arhiviran, izlaznaRj, izlazniOgranak, ulaznaRj,"
                + " ulazniOgranak, vredNaIzlazu, vredNaUlazu) VALUES (1,'INTERNI_NALOG','IN-000001',CURDATE(),1,'V1','01','L1','01',600,900),"
                + " (2,'INTERNI_NALOG','XN-000002',CURDATE(),1,'V1','01','L2','01',100,120),"
                + " (3,'INTERNI_NALOG','IN-000003',CURDATE(),1,'V2','01','L1','01',50,60),"
                + " (4,'INTERNI_NALOG','IN-000004','2020-01-01',1,'V1','01','L1','01',70,80),"
                + " (5,'INTERNI_NALOG','IN-000005',CURDATE(),0,'V1','01','L1','01',30,40)",
            "INSERT INTO TaksaInterniRacun (idDok, vrsta, tip, iznos) VALUES (1,'PDV','UK',150), (2,'PDV','UK',20)",
            "INSERT INTO Artikalinterniracun (idDok, sfrProizvod, rBroj, naziv, kolicina, izlCena, ulCena) VALUES (1,'A1',1,'Artikal jedan',5,120,180)");
        openMenu("miPregledInternihNaloga");
        Ui.pick("PzDialogRJ", "V1");
        Window w = Ui.window(PzDialogInterniNalogPregled.class);
        Ui.clickAndWait(w, "trazi");
        // 600 + 100 = 700 out, 150 + 20 = 170 PDV, 900 + 120 = 1020 in; the second figure is in
        // minus out minus PDV: (900 − 600 − 150) + (120 − 100 − 20) = 150.
        assertTrue(Ui.texts(w).contains("\n700,00\n150,00\n170,00\n1020,00\n"), Ui.texts(w));
        Ui.type(w, 0, "IN");
        Ui.clickAndWait(w, "trazi");
        // The prefix IN drops XN-000002.
        assertTrue(Ui.texts(w).contains("\n600,00\n150,00\n150,00\n900,00\n"), Ui.texts(w));
        Ui.click(w, "slika");
        Ui.titled("Interni nalog br. IN-000001");
        assertTrue(reportText().contains("Ulazna RJ: Prodavnica L1"));
        Ui.click(w, "stampa");
        Ui.titled("Pregled urađenih internih naloga");
        assertTrue(reportText().contains("IN-000001\n"), reportText());
        // The list report holds only the rows of the last search.
        assertTrue(!reportText().contains("XN-000002"));
        Ui.click(w, "nzk");
        assertEquals("Dokument IN-000001 nije proknjižen.", Ui.option("OK"));
        sql("INSERT INTO Parameter VALUES ('INT_NAL_IZ_ARHIVE','ulazna')");
        Ui.closeAll();
        openMenu("miPregledInternihNaloga");
        Ui.pick("PzDialogRJ", "L1");
        Window u = Ui.window(PzDialogInterniNalogPregled.class);
        Ui.clickAndWait(u, "trazi");
        // As receiver, L1 gets rows 1 and 3: 600 + 50 = 650 out, 150 + 10 = 160, 150 PDV, 900 + 60
        // = 960 in.
        assertTrue(Ui.texts(u).contains("\n650,00\n160,00\n150,00\n960,00\n"), Ui.texts(u));
    }
}
