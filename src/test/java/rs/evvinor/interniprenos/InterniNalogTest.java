package rs.evvinor.interniprenos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import rs.evvinor.interniprenos.gui.PzDialogDokumenti;
import rs.evvinor.test.DbTest;
import rs.evvinor.test.Ui;

/** Interni nalog jobs (J1–J8), from the main window's menu. */
class InterniNalogTest extends DbTest {

    private Window openList() {
        openMenu("miInterniNalozi");
        return Ui.window(PzDialogDokumenti.class);
    }

    /** J1: a new order with its two units stands in the list and in the database. */
    @Test
    void newOrder() throws Exception {
        Window list = openList();
        Ui.click(list, "insert_nalog");
        Ui.pick("PzDialogRJ", "V1");
        Ui.pick("PzDialogRJ", "L1");
        Window editor = Ui.titled("INTERNI NALOG");
        assertEquals(1.0, number("SELECT count(*) FROM Interniracun WHERE tip='INTERNI_NALOG' AND arhiviran=0"
                + " AND izlaznaRj='V1' AND ulaznaRj='L1' AND usernamekraj='test'"));
        Ui.edt(editor::dispose);
        Ui.waitUntil("list row", () -> Ui.one(list, JTable.class).getRowCount() == 1);
    }

    /** J1: a V unit may not send to a shop of own products. */
    @Test
    void forbiddenUnitPair() throws Exception {
        Window list = openList();
        Ui.click(list, "insert_nalog");
        Ui.pick("PzDialogRJ", "V1");
        Ui.pick("PzDialogRJ", "P1");
        assertTrue(Ui.option("OK").contains("TRGOVAČKE ROBE"));
        assertEquals(0.0, number("SELECT count(*) FROM Interniracun"));
    }
}
