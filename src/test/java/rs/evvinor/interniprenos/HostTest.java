package rs.evvinor.interniprenos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import rs.evvinor.interniprenos.gui.PzDialogDokumenti;
import rs.evvinor.interniprenos.gui.PzDialogInterniNalogPregled;
import rs.evvinor.interniprenos.gui.PzDialogIzradaPovratnicePregled;
import rs.evvinor.interniprenos.transformation.InterniNalogTransformerParametri;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.test.DbTest;
import rs.evvinor.test.Ui;

/** The host side: the settings dialog and the article-list screen, from the menu. */
class HostTest extends DbTest {

    /**
     * %s is the column read. ? is the document type, then the article; each query expects one
     * line.
     */
    private static final String LINE = "SELECT %s FROM Artikalinterniracun a JOIN Interniracun d ON d.idDok=a.idDok"
            + " WHERE d.tip=? AND a.sfrProizvod=?";

    /** The tab's choices are stored (a new row and an existing one) and the archive review reads them. */
    @Test
    void settingsReadByTheJobs() throws Exception {
        // An existing row, to check that saving updates it instead of adding a second one.
        sql("INSERT INTO Parameter (name, value) VALUES ('INT_NAL_IZ_ARHIVE','izlazna')");
        openMenu("miPodesavanja");
        Window w = Ui.titled("Podešavanja");
        // Groups are counted in the order Ui.find returns them.
        radio(w, 0, "Da");
        radio(w, 2, "Ulazna RJ");
        Ui.clickAndWait(w, "Snimi");
        // Saving writes seven parameters in all, the existing one included.
        assertEquals(7.0, number("SELECT count(*) FROM Parameter"));
        assertEquals("true", value("SELECT value FROM Parameter WHERE name='INT_NAL_FORM_ALOC'"));
        assertEquals("ulazna", value("SELECT value FROM Parameter WHERE name='INT_NAL_IZ_ARHIVE'"));
        assertEquals("ulazna", value("SELECT value FROM Parameter WHERE name='POVRATNICA_IZ_ARHIVE'"));

        // The review now offers the receiving (E) units; cancelling the picker keeps it closed.
        openMenu("miPregledInternihNaloga");
        Window rj = Ui.window("PzDialogRJ", x -> "PzDialogRJ".equals(x.getName()));
        // With "ulazna" the picker lists only the receiving units.
        assertEquals(List.of("L1", "L2", "P1"), column(Ui.one(rj, JTable.class)));
        Ui.cancel("PzDialogRJ");
        assertFalse(Ui.edt(() -> List.of(Window.getWindows()).stream()
                .anyMatch(x -> x instanceof PzDialogInterniNalogPregled && x.isShowing())));
    }

    /** A list becomes an interni nalog in preparation, priced from both units' stock and the margin. */
    @Test
    void listToInterniNalog() throws Exception {
        // List 1: A1 × 5, A2 × 2.
        lista(1, "A1", 5, "A2", 2);
        // Transformer 0 makes an interni nalog from list index 0.
        Window w = liste(0, 0);
        Ui.click(w, "Lista u dokument");
        Ui.pick("PzDialogRJ", "V1");
        Ui.pick("PzDialogRJ", "L1");
        Window p = Ui.window(InterniNalogTransformerParametri.class);
        radio(p, 0, "Unesi procenat marže");
        Ui.type(p, 0, "10");
        Ui.click(p, "Potvrdi");
        waitSaved(w);
        // In preparation (arhiviran 0), number 1 from V1's new counter, dated today, by user test.
        assertEquals(1.0, number("SELECT count(*) FROM Interniracun WHERE tip='INTERNI_NALOG' AND arhiviran=0"
                + " AND izlaznaRj='V1' AND ulaznaRj='L1' AND usernamekraj='test' AND rbrDok=1 AND datum=CURDATE()"));
        assertEquals(5.0, number(String.format(LINE, "kolicina"), "INTERNI_NALOG", "A1"));
        assertEquals(120.0, number(String.format(LINE, "izlCena"), "INTERNI_NALOG", "A1"));
        // A1: the receiving unit's price 150 + 10 %; A2 (no stock in L1): average purchase price 40 + VAT + 10 %.
        assertEquals(165.0, number(String.format(LINE, "ulCena"), "INTERNI_NALOG", "A1"), 1e-9);
        // 40 · 1.2 = 48, and 48 · 1.1 = 52.8.
        assertEquals(52.8, number(String.format(LINE, "ulCena"), "INTERNI_NALOG", "A2"), 1e-9);
    }

    /** No issuing unit, the unit rule, a repeated article, no stock in the issuing unit and a shortage under ZABRANJEN refuse; nothing is saved. */
    @Test
    void listToInterniNalogRefusals() throws Exception {
        // List 1 repeats A1. List 2's A2 has no stock in G1. List 3 asks for 200 of A1.
        lista(1, "A1", 1, "A1", 2);
        lista(2, "A2", 1);
        lista(3, "A1", 200);
        Window w = liste(0, 0);
        Ui.click(w, "Lista u dokument");
        Ui.cancel("PzDialogRJ");
        // With the issuing unit cancelled, picking the receiving unit still opens no parameters
        // dialog.
        Ui.pick("PzDialogRJ", "L1");
        assertFalse(Ui.edt(() -> List.of(Window.getWindows()).stream()
                .anyMatch(x -> x instanceof InterniNalogTransformerParametri && x.isShowing())));
        Ui.click(w, "Lista u dokument");
        Ui.pick("PzDialogRJ", "G1");
        Ui.pick("PzDialogRJ", "L1");
        // The unit rule refuses before the parameters dialog opens.
        assertEquals("Greška! Prodavnica ulaza nije prodavnica SOPSTVENIH PROIZVODA", Ui.option("OK"));

        assertEquals("Greška! Artikal A1 se nalazi u listi dva ili više puta", refused(w, 0, "V1", "L1"));
        assertEquals("Greška! Artikal A2 nema stanje u izlaznom magacinu. RAD NEMOGUĆ", refused(w, 1, "G1", "P1"));
        // V1 forbids negative stock and holds 100 of A1.
        assertEquals("Greška! Nedovoljna količina. ZABRANJEN ulazak u minus.", refused(w, 2, "V1", "L1"));
        // No counter row either: refusals use up no number.
        assertEquals(0.0, number("SELECT count(*) FROM Interniracun"));
        assertEquals(0.0, number("SELECT count(*) FROM Brojacrj"));
    }

    /**
     * A list becomes a povratnica (shop → warehouse); a shop of own products may not return to
     * a V unit, and nothing is made without the issuing unit.
     */
    @Test
    void listToPovratnica() throws Exception {
        // L1 holds 5 of A2 at average purchase price 48, selling at 70.
        sql("INSERT INTO Stanje (sfrProizvod, oznRj, oznOgranak, kolicina, prosNabCena, prodCena) VALUES ('A2','L1','01',5,48,70)");
        lista(1, "A1", 2, "A2", 1);
        // Transformer 1 makes a povratnica.
        Window w = liste(1, 0);
        // No issuing unit picked: nothing is made and no error shows.
        Ui.click(w, "Lista u dokument");
        Ui.cancel("PzDialogRJ");
        Ui.pick("PzDialogRJ", "V1");
        assertFalse(Ui.edt(() -> List.of(Window.getWindows()).stream()
                .anyMatch(x -> x.isShowing() && !Ui.find(x, JOptionPane.class, o -> true).isEmpty())));
        Ui.click(w, "Lista u dokument");
        Ui.pick("PzDialogRJ", "P1");
        Ui.pick("PzDialogRJ", "V1");
        // P1, a shop of own products, may not return to V1.
        assertEquals("Greška! Magacin ulaza nije magacin GOTOVIH PROIZVODA", Ui.option("OK"));
        Ui.click(w, "Lista u dokument");
        Ui.pick("PzDialogRJ", "L1");
        Ui.pick("PzDialogRJ", "V2");
        waitSaved(w);
        assertEquals(1.0, number("SELECT count(*) FROM Interniracun WHERE tip='POVRATNICA' AND arhiviran=0"
                + " AND izlaznaRj='L1' AND ulaznaRj='V2' AND rbrDok=1"));
        assertEquals(150.0, number(String.format(LINE, "izlCena"), "POVRATNICA", "A1"));
        // A1 leaves L1 at 150 and enters V2 at 120.
        assertEquals(120.0, number(String.format(LINE, "ulCena"), "POVRATNICA", "A1"));
        // V2 holds no A2: the shop's average purchase price without its 20 % VAT, 48 · 100 / 120.
        assertEquals(40.0, number(String.format(LINE, "ulCena"), "POVRATNICA", "A2"), 1e-9);
    }

    /** A list becomes a primopredajnica between two V units; the same unit twice and V → shop refuse. */
    @Test
    void listToPrimopredajnica() throws Exception {
        lista(1, "A1", 3);
        // Transformer 2 makes a primopredajnica.
        Window w = liste(2, 0);
        Ui.click(w, "Lista u dokument");
        Ui.pick("PzDialogRJ", "V1");
        Ui.pick("PzDialogRJ", "V1");
        assertEquals("Greška! Morate odabrati različite radne jedinice", Ui.option("OK"));
        Ui.click(w, "Lista u dokument");
        Ui.pick("PzDialogRJ", "V1");
        Ui.pick("PzDialogRJ", "L1");
        assertEquals("Greška! Ulazni magacin mora da bude VELIKOPRODAJA", Ui.option("OK"));
        Ui.click(w, "Lista u dokument");
        Ui.pick("PzDialogRJ", "V1");
        Ui.pick("PzDialogRJ", "V2");
        waitSaved(w);
        assertEquals(1.0, number("SELECT count(*) FROM Interniracun WHERE tip='PRIMO_PREDAJNICA' AND arhiviran=0"
                + " AND izlaznaRj='V1' AND ulaznaRj='V2' AND cvProdajnaUkupno=0"));
        assertEquals(3.0, number(String.format(LINE, "kolicina"), "PRIMO_PREDAJNICA", "A1"));
    }

    /**
     * An interni nalog in preparation, then an archived one (titled as an archived document,
     * not as the earlier pick), and an archived povratnica turn back into lists.
     */
    @Test
    void documentToList() throws Exception {
        // Document 1 is in preparation; 2 (povratnica) and 3 (interni nalog) are archived below
        // with their codes.
        sql("INSERT INTO Interniracun (idDok, tip, rbrDok, datum, izlaznaRj, izlazniOgranak, ulaznaRj, ulazniOgranak,"
                + " oznRj, oznOgranak, usernamekraj) VALUES (1,'INTERNI_NALOG',1,'2024-03-05','V1','01','L1','01','V1','01','test'),"
                + " (2,'POVRATNICA',1,CURDATE(),'L1','01','V1','01','L1','01','test'),"
                + " (3,'INTERNI_NALOG',7,CURDATE(),'V1','01','L1','01','V1','01','test')",
            "UPDATE Interniracun SET arhiviran=1, oznDokumenta=IF(idDok=2,'P-000001','IN000007') WHERE idDok>1",
            "INSERT INTO Artikalinterniracun (idDok, sfrProizvod, rBroj, kolicina) VALUES (1,'A1',1,4),(1,'A2',2,6),"
                + " (2,'A1',1,7)");
        // -1 leaves no list chosen.
        Window w = liste(0, -1);
        Ui.click(w, "Dokument u listu");
        Ui.click(Ui.titled("Izabor internog naloga"), "Interni nalog u pripremi");
        enter(Ui.one(Ui.window(PzDialogDokumenti.class), JTable.class));
        waitSaved(w);
        // The title is the type and the date as dd.MM.yyyy.
        assertEquals("INTERNI NALOG OD 05.03.2024", value("SELECT naslov FROM Lista"));
        // 4 of A1 + 6 of A2.
        assertEquals(10.0, number("SELECT sum(kolicina) FROM Artikallista"));

        izArhive(w, "Izabor internog naloga", "Interni nalog iz arhive", PzDialogInterniNalogPregled.class,
                "Lista iz dokumenta IN000007");

        // Index 1 makes the chooser offer povratnice instead of interni nalozi.
        Ui.edt(() -> Ui.named(w, JComboBox.class, "cbTransformer").setSelectedIndex(1));
        izArhive(w, "Izabor povratnice", "Povratnica iz arhive", PzDialogIzradaPovratnicePregled.class,
                "Lista iz dokumenta P-000001");
        // The quantity, 7, is copied unchanged from the archived document.
        assertEquals(7.0, number("SELECT kolicina FROM Artikallista a JOIN Lista l ON l.idLista=a.idLista"
                + " WHERE l.naslov='Lista iz dokumenta P-000001' AND a.sfrProizvod='A1'"));
    }

    /** "Dokument u listu" from the archive: the chooser's button, unit V1, search, Enter; waits for the list's title. */
    private static void izArhive(Window w, String izbor, String dugme, Class<? extends Window> pregled, String naslov) {
        Ui.click(w, "Dokument u listu");
        Ui.click(Ui.titled(izbor), dugme);
        Ui.pick("PzDialogRJ", "V1");
        Window arhiva = Ui.window(pregled);
        // The archive review shows rows only after the search.
        Ui.clickAndWait(arhiva, "trazi");
        enter(Ui.one(arhiva, JTable.class));
        // The status label naming the new list marks the end of the job.
        Ui.waitUntil(naslov, () -> Ui.named(w, JLabel.class, "lblPoruka").getText().contains(naslov));
    }

    /** A list with rows (article, quantity, ...). */
    private static void lista(int id, Object... rows) throws Exception {
        sql("INSERT INTO Lista (idLista, naslov) VALUES (" + id + ",'Lista " + id + "')");
        // Rows come in pairs, e.g. ("A1", 5, "A2", 2) gives rBroj 1 and 2.
        for (int i = 0; i < rows.length; i += 2) {
            sql("INSERT INTO Artikallista (idLista, rBroj, sfrProizvod, kolicina) VALUES (" + id + "," + (i / 2 + 1)
                    + ",'" + rows[i] + "'," + rows[i + 1] + ")");
        }
    }

    /** Opens the article-list screen with the transformer and the list (index, -1 = none) chosen. */
    private static Window liste(int transformer, int lista) {
        openMenu("miListeArtikala");
        Window w = Ui.titled("Liste artikala");
        Ui.edt(() -> {
            Ui.named(w, JComboBox.class, "cbTransformer").setSelectedIndex(transformer);
            Ui.named(w, JComboBox.class, "cbLista").setSelectedIndex(lista);
        });
        return w;
    }

    /** Turns list number {@code lista} into an interni nalog between the units; returns the refusal shown. */
    private static String refused(Window w, int lista, String izlaz, String ulaz) {
        Ui.edt(() -> Ui.named(w, JComboBox.class, "cbLista").setSelectedIndex(lista));
        Ui.click(w, "Lista u dokument");
        Ui.pick("PzDialogRJ", izlaz);
        Ui.pick("PzDialogRJ", ulaz);
        // Confirms the parameters as offered; the refusal comes after that.
        Ui.click(Ui.window(InterniNalogTransformerParametri.class), "Potvrdi");
        return Ui.option("OK");
    }

    private static void waitSaved(Window w) {
        // "snimljen" in the status label marks a saved document or list.
        Ui.waitUntil("saved", () -> Ui.named(w, JLabel.class, "lblPoruka").getText().contains("snimljen"));
    }

    /** Clicks the radio button with the text in the n-th radio group of the window. */
    private static void radio(Window w, int group, String text) {
        Ui.edt(() -> Ui.find(Ui.find(w, PzRadioGroup.class, g -> true).get(group), JRadioButton.class,
                b -> b.getText().equals(text)).get(0).doClick());
    }

    /** Presses Enter in the table as the user does (the table's Enter action). */
    private static void enter(JTable t) {
        Ui.waitUntil("a row", () -> t.getRowCount() > 0);
        Ui.later(() -> {
            // The Enter action works on the selected row, so row 0 is selected first.
            t.setRowSelectionInterval(0, 0);
            t.getActionMap().get(t.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                    .get(javax.swing.KeyStroke.getKeyStroke("ENTER"))).actionPerformed(null);
        });
    }

    private static List<Object> column(JTable t) {
        return Ui.edt(() -> {
            List<Object> l = new ArrayList<>();
            for (int r = 0; r < t.getRowCount(); r++) {
                // Column 0 of each visible row, in view order.
                l.add(t.getValueAt(r, 0));
            }
            return l;
        });
    }
}
