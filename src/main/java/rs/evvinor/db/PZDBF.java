package rs.evvinor.db;

import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import rs.evvinor.db.entity.Pzuser;

/**
 * Document lists for the "u pripremi" screens.
 */
public class PZDBF {

    /**
     * The user's documents in preparation (arhiviran = 0, userKraj = user) of type {@code tip},
     * ordered by idDok, detached.
     *
     * @param entityName the document entity, "Interniracun" or "Opstidokument"
     * @param first index of the first row returned (0 = from the start)
     * @param max most rows returned (0 = all)
     */
    public static Vector<PzEntity> getDokumenti(Pzuser user, String entityName, int first, int max, String tip) {
        // Each call opens and closes its own EntityManager, so the returned entities are detached.
        EntityManager em = PzEntityManager.getEm();
        try {
            // entityName becomes part of the query text, so it must be a document entity name that
            // has userKraj, arhiviran, tip and idDok.
            Query q = em.createQuery("SELECT d FROM " + entityName
                    + " d WHERE d.userKraj = :user AND d.arhiviran = 0 AND d.tip = :tip ORDER BY d.idDok");
            q.setParameter("user", user).setParameter("tip", tip).setFirstResult(first);
            // max 0 (or less) sets no limit and returns every row from first on.
            if (max > 0) {
                q.setMaxResults(max);
            }
            return new Vector<PzEntity>(q.getResultList());
        } finally {
            em.close();
        }
    }
}
