/*
 * Composite key of a sales document line, mapped to columns idDok, sfrProizvod and rBroj. It
 * exposes only the article code and compares by all three parts.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/** Key of a sales document line: document id, article code, line number. */
@Embeddable
public class ArtikaldokumentPK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "idDok")
    private Integer idDok;
    @Column(name = "sfrProizvod")
    private String sfrProizvod;
    @Column(name = "rBroj")
    private int rBroj;

    public String getSfrProizvod() { return sfrProizvod; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ArtikaldokumentPK)) {
            return false;
        }
        ArtikaldokumentPK k = (ArtikaldokumentPK) o;
        // Objects.equals lets keys with a null idDok or code compare without throwing. rBroj is a
        // primitive, so it defaults to 0.
        return Objects.equals(idDok, k.idDok) && Objects.equals(sfrProizvod, k.sfrProizvod) && rBroj == k.rBroj;
    }

    @Override
    public int hashCode() {
        return Objects.hash(idDok, sfrProizvod, rBroj);
    }
}
