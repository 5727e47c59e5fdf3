/*
 * Composite key of an internal-transfer line: document id, article code and line number. It has no
 * setters, so Artikalinterniracun builds a whole new key to fill in idDok once the document is
 * saved.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/** Key of a line of an internal transfer: document id, article code, line number. */
@Embeddable
public class ArtikalinterniracunPK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "idDok")
    private Integer idDok;
    @Column(name = "sfrProizvod")
    private String sfrProizvod;
    @Column(name = "rBroj")
    private int rBroj;

    public ArtikalinterniracunPK() {
    }

    /**
     * idDok may be null for a line of an unsaved document. equals and hashCode still work in that
     * case: (null, "A1", 2) equals (null, "A1", 2) but not (41, "A1", 2).
     */
    public ArtikalinterniracunPK(Integer idDok, String sfrProizvod, int rBroj) {
        this.idDok = idDok;
        this.sfrProizvod = sfrProizvod;
        this.rBroj = rBroj;
    }

    public Integer getIdDok() { return idDok; }
    public String getSfrProizvod() { return sfrProizvod; }
    public int getrBroj() { return rBroj; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ArtikalinterniracunPK)) {
            return false;
        }
        ArtikalinterniracunPK k = (ArtikalinterniracunPK) o;
        return Objects.equals(idDok, k.idDok) && Objects.equals(sfrProizvod, k.sfrProizvod) && rBroj == k.rBroj;
    }

    @Override
    public int hashCode() {
        return Objects.hash(idDok, sfrProizvod, rBroj);
    }
}
