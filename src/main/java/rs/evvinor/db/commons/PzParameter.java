package rs.evvinor.db.commons;

import java.util.List;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Parameter;

/**
 * Reads the module's settings, the rows (name, value) of entity Parameter.
 */
public class PzParameter {

    /** The stored value, or "" when the parameter does not exist. */
    public static String getParameterValue(String name) {
        return getParameterValue(name, "");
    }

    /** The stored value, or {@code def} when the parameter does not exist. */
    public static String getParameterValue(String name, String def) {
        // Opens and closes an EntityManager on every call; the three-argument form reuses one
        // across several reads.
        EntityManager em = PzEntityManager.getEm();
        try {
            return getParameterValue(name, def, em);
        } finally {
            em.close();
        }
    }

    /** Like {@link #getParameterValue(String, String)}, read through the caller's EntityManager. */
    public static String getParameterValue(String name, String def, EntityManager em) {
        // If a name occurs more than once, only the first row returned is used, and the query
        // fixes no order.
        List<Parameter> l = em.createQuery("SELECT p FROM Parameter p WHERE p.name = :name", Parameter.class)
                .setParameter("name", name).getResultList();
        // A stored null value counts as missing and gives def.
        return l.isEmpty() || l.get(0).getValue() == null ? def : l.get(0).getValue();
    }
}
