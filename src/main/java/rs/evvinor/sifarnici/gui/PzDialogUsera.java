/*
 * Lists every application user, ordered by user name, in a lookup dialog with user name, first
 * name and last name columns. The constructor loads the rows once through a short-lived
 * EntityManager and reports any failure to the exception handler.
 */
package rs.evvinor.sifarnici.gui;

import java.awt.Window;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzLookupDialog;

/**
 * Lookup of an application user (Pzuser), the browser of the user fields.
 */
public class PzDialogUsera extends PzLookupDialog<Pzuser> {

    /** @param paramToPass not used */
    public PzDialogUsera(Window owner, Object paramToPass) {
        super(owner, "Izbor korisnika", "Korisnik", "Ime", "Prezime");
        try {
            EntityManager em = PzEntityManager.getEm();
            try {
                setRows(em.createQuery("SELECT u FROM Pzuser u ORDER BY u.pzusername", Pzuser.class).getResultList());
            } finally {
                em.close();
            }
        } catch (Exception e) {
            // Failures in getting the EntityManager, running the query or closing it all land
            // here, so setRows is skipped.
            PzMysqlExceptionHandler.handle(owner, e);
        }
    }

    @Override
    protected Object[] cells(Pzuser u) {
        return new Object[] {u.getPzusername(), u.getIme(), u.getPrezime()};
    }
}
