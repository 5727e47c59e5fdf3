package rs.evvinor.swing.event;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.swing.fields.PzTextField;

/**
 * Checks an article code field against the stock of one work unit: the code is valid when a
 * {@link Stanjeartikal} exists for it in that unit.
 */
public class PzStanjeartikalChecker implements PzEntityChecker {

    private final PzTextField field;
    private final Radnajedinica rj;

    public PzStanjeartikalChecker(PzTextField field, Radnajedinica rj) {
        this.field = field;
        this.rj = rj;
    }

    @Override
    public PzEntity check() throws Exception {
        // The key is built on every call from the field's current value and the unit fixed at
        // construction, so later edits to the field are checked.
        return PzEntityManager.find(Stanjeartikal.class, new StanjeartikalPK(field.getVal(), rj));
    }
}
