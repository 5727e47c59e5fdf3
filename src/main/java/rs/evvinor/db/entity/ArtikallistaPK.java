/*
 * Composite key of a list line made of the list id and line number only. The article code is
 * therefore a plain column of the line, and the same article may appear on several lines.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/** Key of a list line: list id and line number. */
@Embeddable
public class ArtikallistaPK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "idLista")
    private Integer idLista;
    @Column(name = "rBroj")
    private int rBroj;

    public ArtikallistaPK() {
    }

    public ArtikallistaPK(Integer idLista, int rBroj) {
        this.idLista = idLista;
        this.rBroj = rBroj;
    }

    public Integer getIdLista() { return idLista; }
    public int getrBroj() { return rBroj; }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false before any cast.
        return o instanceof ArtikallistaPK && Objects.equals(idLista, ((ArtikallistaPK) o).idLista)
                && rBroj == ((ArtikallistaPK) o).rBroj;
    }

    @Override
    public int hashCode() {
        return Objects.hash(idLista, rBroj);
    }
}
