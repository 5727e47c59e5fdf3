/*
 * Composite key of a levelling line: document id plus article code, with no line number. A
 * levelling therefore holds at most one line per article, and createNivelacija merges repeated
 * document lines of an article into one.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/** Key of a levelling line: levelling id and article code (one line per article). */
@Embeddable
public class ArtikalnivelacijaPK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "idDok")
    private Integer idDok;
    @Column(name = "sfrProizvod")
    private String sfrProizvod;

    public ArtikalnivelacijaPK() {
    }

    public ArtikalnivelacijaPK(Integer idDok, String sfrProizvod) {
        this.idDok = idDok;
        this.sfrProizvod = sfrProizvod;
    }

    public Integer getIdDok() { return idDok; }
    public String getSfrProizvod() { return sfrProizvod; }

    @Override
    public boolean equals(Object o) {
        // Both parts go through Objects.equals, so keys with a null idDok still compare: (null,
        // "A1") equals (null, "A1") but not (41, "A1").
        return o instanceof ArtikalnivelacijaPK && Objects.equals(idDok, ((ArtikalnivelacijaPK) o).idDok)
                && Objects.equals(sfrProizvod, ((ArtikalnivelacijaPK) o).sfrProizvod);
    }

    @Override
    public int hashCode() {
        return Objects.hash(idDok, sfrProizvod);
    }
}
