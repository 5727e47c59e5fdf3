/*
 * Maps the own-company row of table Firma and reads it through a short-lived EntityManager.
 * getFirma takes the row with the lowest id and otherwise returns a new instance whose fields are
 * all null, so callers never get null but must handle null fields.
 */
package rs.evvinor.db.commons;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;

/** The own company (table Firma), printed in report headers. */
@Entity
@Table(name = "Firma")
public class PzFirma implements PzEntity {

    private static final long serialVersionUID = 1L;

    @Id
    private Integer id;
    private String naziv;
    private String adresa;
    private String mesto;
    private String pib;

    /** The first Firma row, or an empty PzFirma when there is none. */
    public static PzFirma getFirma() {
        EntityManager em = PzEntityManager.getEm();
        try {
            // Ordering by id with a limit of one keeps the choice stable when the table has
            // several rows: with ids 3 and 7, row 3 is returned.
            List<PzFirma> l = em.createQuery("SELECT f FROM PzFirma f ORDER BY f.id", PzFirma.class)
                    .setMaxResults(1).getResultList();
            return l.isEmpty() ? new PzFirma() : l.get(0);
        } finally {
            // Closing in finally also runs when the query throws.
            em.close();
        }
    }

    public Integer getId() { return id; }
    public String getNaziv() { return naziv; }
    public String getAdresa() { return adresa; }
    public String getMesto() { return mesto; }
    public String getPib() { return pib; }
}
