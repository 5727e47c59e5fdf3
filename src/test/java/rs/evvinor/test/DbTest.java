/*
 * Gives the tests one MariaDB test database and a Swing frame, both shared by every test class in
 * the JVM through static state. Before the first class runs, database() drops the configured
 * database unless it is named interniprenos, lets PzEntityManager rebuild it and creates the
 * frame. Before each test, fixtures() empties every table and inserts the fixed rows, and after
 * each test every window is closed. The JDBC helpers open a new connection on each call.
 * reportText() and openMenu() read the program's last filled report and its module menus.
 */
package rs.evvinor.test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.globals.PzSettings;
import rs.evvinor.interniprenos.PzExtensionLoader;
import rs.evvinor.reports.PzReportManager;

/**
 * Base of the tests: the test database (created with the program's schema by PzEntityManager) is
 * emptied and filled with the same small set of units, articles and stock before each test.
 * Units: V1 wholesale (V, PRODAJNA, minus ZABRANJEN), V2 wholesale (V, PRNC), L1 shop (E/L), L2
 * shop (E/L), K1 consignment (K), G1 own products (G), P1 shop of own products (E/P).
 */
public abstract class DbTest {

    protected static JFrame frame;

    @BeforeAll
    static void database() throws Exception {
        // The program is the BSAF application before any dialog asks for its resource map.
        PzApplication.getApplication();
        // The field is static, so the drop and the frame creation happen only before the first
        // test class in the JVM; later classes reuse both.
        if (frame == null) {
            // Each run starts from a new test database with the program's current schema.
            String name = PzSettings.get("db.name");
            if (!name.equals("interniprenos")) {
                // The URL ends at "/" with no database, because the database about to be dropped
                // cannot be the connection's target.
                try (Connection c = DriverManager.getConnection("jdbc:mariadb://" + PzSettings.get("db.host") + ":"
                        + PzSettings.get("db.port") + "/", PzSettings.get("db.user"), PzSettings.get("db.password"));
                        Statement s = c.createStatement()) {
                    s.executeUpdate("DROP DATABASE IF EXISTS `" + name + "`");
                }
            }
        }
        // Asking for the entity manager is what lets PzEntityManager create the schema in the
        // emptied database; only that side effect is wanted, so it is closed at once.
        PzEntityManager.getEm().close();
        if (frame == null) {
            // Built on the event thread through Ui.edt; openMenu passes it to
            // PzExtensionLoader.getMenus as the main window.
            frame = Ui.edt(() -> new JFrame("Test"));
        }
    }

    @BeforeEach
    void fixtures() throws Exception {
        try (Connection c = connection(); Statement s = c.createStatement()) {
            List<String> tables = new ArrayList<>();
            // Table names are collected first because running another update on the same Statement
            // closes its open ResultSet.
            try (ResultSet rs = s.executeQuery("SHOW TABLES")) {
                while (rs.next()) {
                    tables.add(rs.getString(1));
                }
            }
            for (String t : tables) {
                // Every table is emptied in SHOW TABLES order, so each test starts from only the
                // rows inserted below.
                s.executeUpdate("DELETE FROM `" + t + "`");
            }
        }
        // The statements run in this order on one connection, so Stanje rows come after the
        // articles and units they name.
        sql("INSERT INTO Pzuser (pzusername, ime, prezime) VALUES ('test','Test','Korisnik'),('drugi','Drugi','Korisnik')",
            "INSERT INTO Firma (id, naziv, adresa, mesto, pib) VALUES (1,'Evvinor doo','Glavna 1','Beograd','100200300')",
            "INSERT INTO Tarifnagrupa (sfrTarGr, oznTarGr, stopa) VALUES ('1','P20',20)",
            "INSERT INTO Radnajedinica (oznRj, oznOgranak, naziv, punNaziv, gTip, pTip, nacinVodjenja, minusKolicine) VALUES"
                + " ('V1','01','Veleprodaja','Veleprodaja V1','V','V','PRODAJNA','ZABRANJEN'),"
                + " ('V2','01','Magacin','Magacin V2','V','V','PRNC','DOZVOLJEN'),"
                + " ('L1','01','Prodavnica','Prodavnica L1','E','L','PRODAJNA','DOZVOLJEN'),"
                + " ('L2','01','Prodavnica 2','Prodavnica L2','E','L','PRODAJNA','DOZVOLJEN'),"
                + " ('K1','01','Konsignacija','Konsignacija K1','K','K','PRODAJNA','DOZVOLJEN'),"
                + " ('G1','01','Gotovi proizvodi','Gotovi proizvodi G1','G','G','PRODAJNA','DOZVOLJEN'),"
                + " ('P1','01','Prodavnica SP','Prodavnica P1','E','P','PRODAJNA','DOZVOLJEN')",
            "INSERT INTO Artikal (sfrProizvod, naziv, jedMere, sfrTarGr) VALUES ('A1','Artikal jedan','kom','1'),"
                + " ('A2','Artikal dva','kom','1')",
            "INSERT INTO Stanje (sfrProizvod, oznRj, oznOgranak, kolicina, alocKolicina, prosNabCena, prodCena, zadNabCena) VALUES"
                + " ('A1','V1','01',100,0,80,120,80), ('A2','V1','01',50,0,40,60,40),"
                + " ('A1','V2','01',100,0,80,120,80), ('A1','L1','01',10,0,90,150,90),"
                + " ('A1','K1','01',10,0,80,120,80), ('A1','G1','01',100,0,70,100,70)");
    }

    @AfterEach
    void closeWindows() {
        // Runs after every test, so windows left open by one test cannot answer a wait in the
        // next.
        Ui.closeAll();
    }

    public static Connection connection() throws Exception {
        // A new connection is opened per call; it is not pooled and is closed by each caller's try
        // block.
        return DriverManager.getConnection("jdbc:mariadb://" + PzSettings.get("db.host") + ":" + PzSettings.get("db.port")
                + "/" + PzSettings.get("db.name"), PzSettings.get("db.user"), PzSettings.get("db.password"));
    }

    public static void sql(String... statements) throws Exception {
        try (Connection c = connection(); Statement s = c.createStatement()) {
            // The statements run in order; if one fails, the rest do not run, but earlier ones are
            // already committed under JDBC's default auto-commit.
            for (String st : statements) {
                s.executeUpdate(st);
            }
        }
    }

    /** The first column of the first row, or null. */
    public static Object value(String query, Object... params) throws Exception {
        try (Connection c = connection(); PreparedStatement ps = c.prepareStatement(query)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters are 1-based, so params[0] binds the first "?".
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }

    public static double number(String query, Object... params) throws Exception {
        Object v = value(query, params);
        // No row and SQL NULL both give 0; for example, a SUM over no matching rows returns NULL
        // and so yields 0.0. A non-numeric value throws ClassCastException.
        return v == null ? 0 : ((Number) v).doubleValue();
    }

    /** Every text of the last report the program filled (PzReportManager), page after page. */
    public static String reportText() {
        JasperPrint print = PzReportManager.getLastPrint();
        StringBuilder sb = new StringBuilder();
        for (JRPrintPage page : print.getPages()) {
            for (JRPrintElement e : page.getElements()) {
                // Only text elements are kept, each followed by a newline; images and lines add
                // nothing.
                if (e instanceof JRPrintText) {
                    sb.append(((JRPrintText) e).getFullText()).append('\n');
                }
            }
        }
        return sb.toString();
    }

    /** Opens the menu item of the main window's module menu, named as PzExtensionLoader names it. */
    public static void openMenu(String itemName) {
        JMenuItem item = Ui.edt(() -> {
            for (JMenu m : PzExtensionLoader.getMenus(frame)) {
                for (int i = 0; i < m.getItemCount(); i++) {
                    // getItem returns null for separators, so those entries are skipped; the first
                    // item whose name matches wins.
                    if (m.getItem(i) != null && itemName.equals(m.getItem(i).getName())) {
                        return m.getItem(i);
                    }
                }
            }
            throw new AssertionError("No menu item " + itemName);
        });
        // The click is queued on the event thread, so a modal dialog it opens does not block the
        // test, which answers it with Ui's methods.
        Ui.later(item::doClick);
    }
}
