package rs.evvinor.db;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import rs.evvinor.globals.PzSettings;

/**
 * Entry to the persistence unit "interniprenos" on the database named by the settings
 * (db.host, db.port, db.name, db.user, db.password). The first use creates the database and
 * every missing table (classpath rs/evvinor/db/schema.sql), so an empty server works.
 */
public class PzEntityManager {

    /** Storno mode: the stock quantities grow by the reversed quantities (goods come back). */
    public static final int KOLICINE_UVECANJE = 1;
    /** Storno mode: the reversal moves the total stock quantity ({@code Stanje.kolicina}). */
    public static final int KOLICINA_UKUPNA = 1;

    /**
     * Created once, on first use, under the class lock.
     */
    private static EntityManagerFactory emf;

    /** A new EntityManager; the caller begins, commits and closes it. */
    public static EntityManager getEm() {
        return getEmf().createEntityManager();
    }

    private static synchronized EntityManagerFactory getEmf() {
        // If the schema step fails, emf stays null, so the next call tries again.
        if (emf == null) {
            try {
                createSchema();
            } catch (Exception e) {
                // Any failure to reach the server or create tables becomes one
                // IllegalStateException, whose message startup shows.
                throw new IllegalStateException("Baza podataka nije dostupna: " + e.getMessage(), e);
            }
            Map<String, String> props = new HashMap<>();
            props.put("javax.persistence.jdbc.driver", "org.mariadb.jdbc.Driver");
            // The database name goes last in the URL, after the trailing '/' of serverUrl().
            props.put("javax.persistence.jdbc.url", serverUrl() + PzSettings.get("db.name"));
            props.put("javax.persistence.jdbc.user", PzSettings.get("db.user"));
            props.put("javax.persistence.jdbc.password", PzSettings.get("db.password"));
            // other programs change the same rows: every EntityManager reads the database
            props.put("eclipselink.cache.shared.default", "false");
            emf = Persistence.createEntityManagerFactory("interniprenos", props);
        }
        return emf;
    }

    /** A plain JDBC connection to the settings' database (the caller closes it). */
    public static Connection openConnection() throws Exception {
        // It uses the same settings as the persistence unit, but the connection is outside any
        // EntityManager's transaction.
        return DriverManager.getConnection(serverUrl() + PzSettings.get("db.name"),
                PzSettings.get("db.user"), PzSettings.get("db.password"));
    }

    private static String serverUrl() {
        // No database name: createSchema connects here before the database exists.
        return "jdbc:mariadb://" + PzSettings.get("db.host") + ":" + PzSettings.get("db.port") + "/";
    }

    /** CREATE DATABASE IF NOT EXISTS, then every statement of schema.sql (each ends with ';' at a line end). */
    private static void createSchema() throws Exception {
        // Backticks in the name are doubled so that it stays one quoted identifier.
        String db = PzSettings.get("db.name").replace("`", "``");
        try (Connection c = DriverManager.getConnection(serverUrl(), PzSettings.get("db.user"), PzSettings.get("db.password"));
                Statement st = c.createStatement()) {
            st.execute("CREATE DATABASE IF NOT EXISTS `" + db + "` CHARACTER SET utf8mb4");
        }
        try (InputStream in = PzEntityManager.class.getClassLoader().getResourceAsStream("rs/evvinor/db/schema.sql");
                Connection c = openConnection(); Statement st = c.createStatement()) {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            StringBuilder sql = new StringBuilder();
            for (String line; (line = r.readLine()) != null;) {
                sql.append(line).append('\n');
                // A statement ends only at a line whose last non-blank character is ';'. A ';'
                // inside a line does not split it. Text after the last ';' is never run.
                if (line.trim().endsWith(";")) {
                    String s = sql.toString().trim();
                    // The final ';' is cut off before the statement is executed.
                    st.execute(s.substring(0, s.length() - 1));
                    sql.setLength(0);
                }
            }
        }
    }

    /** The row with this key, detached (read by its own EntityManager), or null. */
    public static <T> T find(Class<T> c, Object key) throws Exception {
        EntityManager em = getEm();
        try {
            // The EntityManager is closed before returning, so the entity is detached and lazy
            // relations may not be loadable.
            return em.find(c, key);
        } finally {
            em.close();
        }
    }

    /** Merges a detached entity and commits at once, in its own transaction. */
    public static void update(PzEntity e) throws Exception {
        EntityManager em = getEm();
        try {
            em.getTransaction().begin();
            // merge copies the detached state in. The passed object itself stays detached.
            em.merge(e);
            em.getTransaction().commit();
        } finally {
            // If merge or commit failed, the transaction is rolled back and the exception passes
            // to the caller.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
    }
}
