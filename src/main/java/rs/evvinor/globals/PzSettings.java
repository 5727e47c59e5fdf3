package rs.evvinor.globals;

import java.io.InputStream;
import java.util.Properties;

/**
 * The program's settings from interniprenos.properties; a system property of the
 * same name overrides a value of the file.
 */
public class PzSettings {

    private static Properties props;

    public static synchronized String get(String key) {
        // The file is loaded once, under the class lock. If the file is missing, props stays empty
        // and every key falls back to system properties or "".
        if (props == null) {
            props = new Properties();
            try (InputStream in = PzSettings.class.getClassLoader().getResourceAsStream("interniprenos.properties")) {
                if (in != null) {
                    props.load(in);
                }
            } catch (Exception e) {
                throw new IllegalStateException("Podešavanja nisu učitana: " + e.getMessage(), e);
            }
        }
        // A system property wins over the file. The result is never null and is always trimmed.
        return System.getProperty(key, props.getProperty(key, "")).trim();
    }
}
