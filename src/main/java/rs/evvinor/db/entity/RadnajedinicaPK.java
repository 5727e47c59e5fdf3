/*
 * Composite key of a unit, mapped onto oznRj and oznOgranak. equals compares both codes
 * null-safely and hashCode hashes the same pair, so the key works as an entity identity and as a
 * map or set key. The same two column names serve as the unit join columns of the document and
 * stock entities.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/** Key of a business unit: unit code and branch code. */
@Embeddable
public class RadnajedinicaPK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "oznRj")
    private String oznRj;
    @Column(name = "oznOgranak")
    private String oznOgranak;

    public RadnajedinicaPK() {
    }

    public RadnajedinicaPK(String oznRj, String oznOgranak) {
        this.oznRj = oznRj;
        this.oznOgranak = oznOgranak;
    }

    public String getOznRj() { return oznRj; }
    public String getOznOgranak() { return oznOgranak; }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null and for other types, so neither cast runs in those cases.
        return o instanceof RadnajedinicaPK && Objects.equals(oznRj, ((RadnajedinicaPK) o).oznRj)
                && Objects.equals(oznOgranak, ((RadnajedinicaPK) o).oznOgranak);
    }

    @Override
    public int hashCode() {
        return Objects.hash(oznRj, oznOgranak);
    }
}
