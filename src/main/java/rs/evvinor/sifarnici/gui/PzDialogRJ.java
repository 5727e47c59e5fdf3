package rs.evvinor.sifarnici.gui;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzLookupDialog;

/**
 * Modal choice of a work unit (Radnajedinica) of the allowed types. A type code is a gTip
 * followed by an optional pTip: "V" allows gTip V with any pTip, "EL" allows gTip E with pTip L.
 */
public class PzDialogRJ extends PzLookupDialog<Radnajedinica> {

    private PzDialogRJ(Window owner, String title, Predicate<Radnajedinica> allowed) {
        super(owner, title, "Oznaka", "Ogranak", "Naziv", "Tip");
        try {
            EntityManager em = PzEntityManager.getEm();
            try {
                // All units are read, then the type predicate filters them in memory, keeping the
                // query's order.
                setRows(em.createQuery("SELECT r FROM Radnajedinica r ORDER BY r.id.oznRj, r.id.oznOgranak",
                        Radnajedinica.class).getResultList().stream().filter(allowed).collect(Collectors.toList()));
            } finally {
                em.close();
            }
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(owner, e);
        }
    }

    @Override
    protected Object[] cells(Radnajedinica r) {
        // The type column shows gTip followed by pTip, e.g. "E" and "L" give "EL". A null pTip
        // adds nothing.
        return new Object[] {r.getId().getOznRj(), r.getId().getOznOgranak(), r.getNaziv(),
                r.getgTip() + (r.getpTip() != null ? r.getpTip() : "")};
    }

    /** The unit chosen among those matching one of the type codes, or null when cancelled. */
    public static Radnajedinica getRJ(PzDialog parent, String[] typeCodes) {
        return getRJ(parent, typeCodes, "Izbor radne jedinice");
    }

    /** As {@link #getRJ(PzDialog, String[])}, with a window title. */
    public static Radnajedinica getRJ(PzDialog parent, String[] typeCodes, String title) {
        List<String> codes = Arrays.asList(typeCodes);
        // An empty code matches nothing. "V" matches any unit with gTip "V"; "EL" needs gTip "E"
        // and pTip "L". A unit with a null gTip never matches.
        return new PzDialogRJ(parent, title, r -> codes.stream().anyMatch(c -> !c.isEmpty()
                && c.substring(0, 1).equals(r.getgTip())
                && (c.length() == 1 || c.substring(1).equals(r.getpTip())))).choose();
    }

    /** The unit chosen among those whose gTip is one of {@code gTypes}, or null when cancelled. */
    public static Radnajedinica getRJ(PzDialog parent, String title, Character[] gTypes) {
        List<Character> types = Arrays.asList(gTypes);
        // Only a one-character gTip can match; null and longer values are left out.
        return new PzDialogRJ(parent, title, r -> r.getgTip() != null && r.getgTip().length() == 1
                && types.contains(r.getgTip().charAt(0))).choose();
    }
}
