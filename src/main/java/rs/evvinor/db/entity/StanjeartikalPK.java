/*
 * Composite key of the stock-article row: product code, unit code and branch code. It is
 * Serializable and has value-based equals and hashCode, as JPA requires of an embedded id.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/** Key of a stock-article row (same columns as StanjePK). */
@Embeddable
public class StanjeartikalPK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "sfrProizvod")
    private String sfrProizvod;
    @Column(name = "oznRj")
    private String oznRj;
    @Column(name = "oznOgranak")
    private String oznOgranak;

    public StanjeartikalPK() {
    }

    /** Key of the article's row in the given unit. */
    public StanjeartikalPK(String sfrProizvod, Radnajedinica rj) {
        // Both unit columns are copied from the unit's own key, so rj and rj.getId() must not be
        // null.
        this.sfrProizvod = sfrProizvod;
        this.oznRj = rj.getId().getOznRj();
        this.oznOgranak = rj.getId().getOznOgranak();
    }

    public String getSfrProizvod() { return sfrProizvod; }
    public String getOznRj() { return oznRj; }
    public String getOznOgranak() { return oznOgranak; }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(o instanceof StanjeartikalPK)) {
            return false;
        }
        StanjeartikalPK k = (StanjeartikalPK) o;
        return Objects.equals(sfrProizvod, k.sfrProizvod) && Objects.equals(oznRj, k.oznRj)
                && Objects.equals(oznOgranak, k.oznOgranak);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal keys always have equal
        // hashes when used in maps or persistence caches.
        return Objects.hash(sfrProizvod, oznRj, oznOgranak);
    }
}
