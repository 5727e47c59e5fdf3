/*
 * Composite key of a document counter, mapped onto the oznRj, oznOgranak and tip columns. equals
 * compares all three strings null-safely and hashCode hashes the same three. As a result, a unit's
 * two code parts together with a tip pick out exactly one counter, and each tip of a unit keeps
 * its own count.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/** Key of a document counter: unit code, branch code and document tip. */
@Embeddable
public class BrojacrjPK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "oznRj")
    private String oznRj;
    @Column(name = "oznOgranak")
    private String oznOgranak;
    @Column(name = "tip")
    private String tip;

    /**
     * JPA needs this no-argument constructor to build the key when it loads a row.
     */
    public BrojacrjPK() {
    }

    public BrojacrjPK(String oznRj, String oznOgranak, String tip) {
        this.oznRj = oznRj;
        this.oznOgranak = oznOgranak;
        this.tip = tip;
    }

    public String getOznRj() { return oznRj; }
    public String getOznOgranak() { return oznOgranak; }
    public String getTip() { return tip; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BrojacrjPK)) {
            return false;
        }
        BrojacrjPK k = (BrojacrjPK) o;
        return Objects.equals(oznRj, k.oznRj) && Objects.equals(oznOgranak, k.oznOgranak) && Objects.equals(tip, k.tip);
    }

    @Override
    public int hashCode() {
        return Objects.hash(oznRj, oznOgranak, tip);
    }
}
