package rs.evvinor.sifarnici.gui;

import java.awt.Window;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzLookupDialog;

/**
 * Lookup of an article stocked in one work unit (Stanjeartikal), the browser of the article
 * code fields. The unit is the field's parameter ({@code setParamToPass}); without one the list
 * is empty.
 */
public class PzArtikliBrowser extends PzLookupDialog<Stanjeartikal> {

    /** @param paramToPass the Radnajedinica whose stock is listed */
    public PzArtikliBrowser(Window owner, Object paramToPass) {
        super(owner, "Izbor artikla", "Šifra", "Naziv", "J. mere");
        // Null or a parameter of another type returns before any query, so the list stays empty.
        if (!(paramToPass instanceof Radnajedinica)) {
            return;
        }
        Radnajedinica rj = (Radnajedinica) paramToPass;
        try {
            EntityManager em = PzEntityManager.getEm();
            try {
                // Both key parts of the unit filter the stock, and the rows come sorted by article
                // code.
                setRows(em.createQuery("SELECT s FROM Stanjeartikal s WHERE s.id.oznRj = :oznRj"
                        + " AND s.id.oznOgranak = :oznOgranak ORDER BY s.id.sfrProizvod", Stanjeartikal.class)
                        .setParameter("oznRj", rj.getId().getOznRj())
                        .setParameter("oznOgranak", rj.getId().getOznOgranak()).getResultList());
            } finally {
                // This is closed in finally, so a failed query still releases the entity manager.
                em.close();
            }
        } catch (Exception e) {
            // On failure the error is shown to the user and the dialog is still built, with no
            // rows.
            PzMysqlExceptionHandler.handle(owner, e);
        }
    }

    @Override
    protected Object[] cells(Stanjeartikal s) {
        return new Object[] {s.getId().getSfrProizvod(), s.getNaziv(), s.getJedMere()};
    }
}
