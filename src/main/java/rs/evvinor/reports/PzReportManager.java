package rs.evvinor.reports;

import java.awt.Component;
import java.awt.Dialog;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Opstidokument;

/**
 * Fills compiled report templates (classpath rs/evvinor/reports/compiled/*.jasper) and shows them
 * in a JasperViewer window titled with the report title; closing it does not end the program.
 */
public final class PzReportManager {

    private static final String PATH = "rs/evvinor/reports/compiled/";
    /**
     * The keys are Interniracun tip codes. An unknown tip falls back to "Interni račun" through
     * getOrDefault.
     */
    private static final Map<String, String> NAZIVI = Map.of("INTERNI_NALOG", "Interni nalog",
            "POVRATNICA", "Povratnica", "PRIMO_PREDAJNICA", "Primopredajnica",
            "ZADUZENJE_NASE_KONSIGNACIJE", "Zaduženje naše konsignacije",
            "POVRATNICA_SA_NASE_KONS", "Povratnica sa naše konsignacije");

    /**
     * The field is volatile, so a read on another thread sees the last assigned print.
     */
    private static volatile JasperPrint lastPrint;

    private PzReportManager() {
    }

    /**
     * Shows the document's own report: template {@code <class name in lower case>.jasper}
     * (interniracun, nivelacija, opstidokument), header beans [document, izlazna RJ (the unit of
     * a nivelacija or trebovanje), ulazna RJ, firma], rows the document's lines, parameter
     * "title" the document kind (by tip) and number.
     */
    public static void createAndShowReport(Component owner, PzDokument doc) throws Exception {
        String naziv;
        List<?> lines;
        // rj2 stays null except for Interniracun, so "h2." fields of other documents find no bean
        // and fail the fill.
        Object rj1 = doc.getRadnajedinica(), rj2 = null;
        if (doc instanceof Interniracun ir) {
            naziv = NAZIVI.getOrDefault(ir.getTip(), "Interni račun");
            lines = ir.getArtikalinterniracuns();
            rj1 = ir.getIzlaznaRJ();
            rj2 = ir.getUlaznaRJ();
        } else if (doc instanceof Nivelacija n) {
            naziv = "Nivelacija";
            lines = n.getArtikalnivelacijas();
        } else if (doc instanceof Opstidokument o) {
            // Only storno == 1 counts as storno; any other value is the plain trebovanje.
            naziv = o.getStorno() == 1 ? "Storno trebovanja u garantnom roku" : "Trebovanje u garantnom roku";
            lines = o.getArtikalopstidokuments();
        } else {
            throw new IllegalArgumentException("Nema izveštaja za " + doc.getClass().getSimpleName());
        }
        // Example: number "15" gives "Interni nalog br. 15"; a null number gives the kind alone.
        String title = naziv + (doc.getOznDokumenta() == null ? "" : " br. " + doc.getOznDokumenta());
        Map<String, Object> params = new HashMap<>();
        params.put("title", title);
        // The header order must match the hN indexes of PzDataSource. The single detail list gives
        // one report row per line. Locale.ROOT keeps the file name independent of the default
        // locale, e.g. Interniracun -> interniracun.jasper.
        createAndShowReport(owner, new PzDataSource(Arrays.asList(doc, rj1, rj2, PzFirma.getFirma()),
                Collections.singletonList(lines)), PATH + doc.getClass().getSimpleName().toLowerCase(Locale.ROOT) + ".jasper",
                params, title);
    }

    /**
     * Fills the template at classpath path {@code jasperPath} with {@code ds} and {@code params}
     * and shows it in a viewer titled {@code title}.
     */
    public static void createAndShowReport(Component owner, JRDataSource ds, String jasperPath,
            Map<String, Object> params, String title) throws Exception {
        JasperPrint print;
        try (InputStream in = PzReportManager.class.getClassLoader().getResourceAsStream(jasperPath)) {
            if (in == null)
                throw new JRException("Nema izveštaja " + jasperPath);
            // The fill gets a mutable copy, so the caller's map, even an immutable one, is left as
            // given.
            print = JasperFillManager.fillReport(in, new HashMap<>(params), ds);
        }
        lastPrint = print;
        JasperViewer viewer = new JasperViewer(print, false);
        viewer.setTitle(title);
        // the callers are mostly modal dialogs, which would otherwise block the viewer
        viewer.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        // With a null owner the viewer is centred on the screen.
        viewer.setLocationRelativeTo(owner);
        viewer.setVisible(true);
    }

    /** The report filled last (for tests). */
    public static JasperPrint getLastPrint() {
        return lastPrint;
    }
}
