/*
 * Maps one line of a price levelling. Through @MapsId, the key's idDok is the owning Nivelacija's
 * id. PzEntityUtil.createNivelacija builds these lines with a null idDok, and getId fills it in
 * after the levelling gets its id.
 */
package rs.evvinor.db.entity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/** Line of a levelling: the levelled quantity of an article, its old and new price. */
@Entity
@Table(name = "Artikalnivelacija")
public class Artikalnivelacija implements PzEntity {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private ArtikalnivelacijaPK id;
    @MapsId("idDok")
    @ManyToOne
    @JoinColumn(name = "idDok")
    private Nivelacija nivelacija;
    private String naziv;
    private double kolicina;
    private double cenaStara;
    private double cenaNova;

    /** The key; its idDok is filled from the nivelacija once that has been saved with this line. */
    public ArtikalnivelacijaPK getId() {
        // The key is replaced rather than changed because ArtikalnivelacijaPK has no setters. Once
        // the levelling has, say, idDok 41, a key (null, "A1") becomes (41, "A1"). A key with null
        // idDok and no saved levelling is returned as it is.
        if (id != null && id.getIdDok() == null && nivelacija != null && nivelacija.getIdDok() != null) {
            id = new ArtikalnivelacijaPK(nivelacija.getIdDok(), id.getSfrProizvod());
        }
        return id;
    }

    public void setId(ArtikalnivelacijaPK id) { this.id = id; }
    public void setNivelacija(Nivelacija nivelacija) { this.nivelacija = nivelacija; }
    public String getNaziv() { return naziv; }
    public void setNaziv(String naziv) { this.naziv = naziv; }
    public double getKolicina() { return kolicina; }
    public void setKolicina(double kolicina) { this.kolicina = kolicina; }
    public double getCenaStara() { return cenaStara; }
    public void setCenaStara(double cenaStara) { this.cenaStara = cenaStara; }
    public double getCenaNova() { return cenaNova; }
    public void setCenaNova(double cenaNova) { this.cenaNova = cenaNova; }
}
