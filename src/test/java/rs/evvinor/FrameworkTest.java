package rs.evvinor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Window;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.globals.PzSettings;
import rs.evvinor.interniprenos.gui.PzDialogDokumenti;
import rs.evvinor.test.DbTest;
import rs.evvinor.test.Ui;
import rs.evvinor.util.UserLockUtility;

/**
 * The rules of the data services and the Swing contracts that the job tests do not reach
 * (the storno quantities, the lock refusal and the table's insert/remove are tested through the jobs).
 */
class FrameworkTest extends DbTest {

    /** New documents take the next number of their unit's counter for their tip. */
    @Test
    void numberingPerUnitAndTip() throws Exception {
        // V1 continues from 7. V2 has no counter row yet and starts at 1. The POVRATNICA counter
        // must stay at 40.
        sql("INSERT INTO Brojacrj (oznRj, oznOgranak, tip, brojac) VALUES ('V1','01','INTERNI_NALOG',7),"
                + " ('V1','01','POVRATNICA',40)");
        openMenu("miInterniNalozi");
        Window list = Ui.window(PzDialogDokumenti.class);
        // V1, V2, V1 shows that V1's counter is not advanced by V2's document.
        for (String rj : new String[] {"V1", "V2", "V1"}) {
            Ui.click(list, "insert_nalog");
            Ui.pick("PzDialogRJ", rj);
            // The second pick is the receiving unit.
            Ui.pick("PzDialogRJ", "L1");
            Window editor = Ui.titled("INTERNI NALOG");
            // Closing the editor unsaved still leaves the numbered document, hence three rows.
            Ui.edt(editor::dispose);
        }
        Ui.waitUntil("three rows", () -> Ui.one(list, JTable.class).getRowCount() == 3);
        assertEquals("V1:8 V2:1 V1:9", value("SELECT group_concat(concat(izlaznaRj,':',rbrDok) ORDER BY idDok"
                + " SEPARATOR ' ') FROM Interniracun"));
        assertEquals(40.0, number("SELECT brojac FROM Brojacrj WHERE tip='POVRATNICA'"));
    }

    /** showDialog with shouldBeShown false: a cancelled unit picker opens no editor and saves nothing. */
    @Test
    void cancelledUnitPicker() throws Exception {
        openMenu("miInterniNalozi");
        Window list = Ui.window(PzDialogDokumenti.class);
        Ui.click(list, "insert_nalog");
        // First the issuing-unit picker is cancelled, then (571) the receiving-unit picker.
        Ui.cancel("PzDialogRJ");
        Ui.click(list, "insert_nalog");
        Ui.pick("PzDialogRJ", "V1");
        Ui.cancel("PzDialogRJ");
        // An empty task flushes pending events before the windows are checked.
        Ui.edt(() -> { });
        assertFalse(Ui.edt(() -> List.of(Window.getWindows()).stream()
                .anyMatch(w -> w.isShowing() && Ui.title(w).contains("INTERNI NALOG"))));
        assertEquals(0, Ui.edt(() -> Ui.one(list, JTable.class).getRowCount()));
        // Both counts must be 0: no document and no counter row, so a cancel uses up no number.
        assertEquals(0.0, number("SELECT count(*) FROM Interniracun") + number("SELECT count(*) FROM Brojacrj"));
    }

    /** Levelling: null when no price changes; quantities and old prices per the flags; the issuing unit. */
    @Test
    void nivelacija() throws Exception {
        sql("INSERT INTO Interniracun (idDok, tip, datum, izlaznaRj, izlazniOgranak, ulaznaRj, ulazniOgranak)"
                + " VALUES (1,'INTERNI_NALOG',CURDATE(),'V1','01','L1','01')",
            "INSERT INTO Artikalinterniracun (idDok, sfrProizvod, rBroj, kolicina, izlCena, ulCena) VALUES"
                + " (1,'A1',1,2,120,150), (1,'A2',2,1,65,70), (1,'A2',3,3,65,70)");
        EntityManager em = PzEntityManager.getEm();
        try {
            Interniracun ir = em.find(Interniracun.class, 1);
            // L1 already sells A1 at 150 and holds no A2: nothing to level on its whole stock.
            assertNull(PzEntityUtil.createNivelacija(ir, true, true, em));
            // The format is unit, then article:quantity:old:new. A2's two lines (1 + 3) become one
            // line of 4.
            assertEquals("L1 A1:2.0:120.0:150.0 A2:4.0:65.0:70.0", lines(PzEntityUtil.createNivelacija(ir, false, false, em)));
            // With the extra true, the issuing unit V1 is levelled: A2, 4 pieces, 60 to 65.
            assertEquals("V1 A2:4.0:60.0:65.0", lines(PzEntityUtil.createNivelacija(ir, false, true, em, true)));
        } finally {
            em.close();
        }
    }

    /** A lock taken by lockObject is held for the other connections until unLockObject releases it. */
    @Test
    void userLockReleased() throws Exception {
        try (Connection other = connection()) {
            UserLockUtility.lockObject("drugi", "t6lock");
            // Another connection gets 0 at once while the lock is held.
            assertEquals(0, query(other, "SELECT GET_LOCK('" + PzSettings.get("db.name") + ".t6lock:drugi', 0)"));
            UserLockUtility.unLockObject("drugi", "t6lock");
            // After the release the other connection gets it; it holds it until `other` closes.
            assertEquals(1, query(other, "SELECT GET_LOCK('" + PzSettings.get("db.name") + ".t6lock:drugi', 0)"));
        }
    }

    private static int query(Connection c, String sql) throws Exception {
        try (ResultSet rs = c.createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    private static String lines(Nivelacija n) {
        // For example, "L1 A1:2.0:120.0:150.0", with the lines in collection order.
        return n.getRadnajedinica().getId().getOznRj() + n.getArtikalnivelacijas().stream().map(a -> " "
                + a.getId().getSfrProizvod() + ":" + a.getKolicina() + ":" + a.getCenaStara() + ":" + a.getCenaNova())
                .collect(Collectors.joining());
    }
}
