package rs.evvinor.db.entity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/** Line of a list: article code and quantity. The key's idLista is the list's. */
@Entity
@Table(name = "Artikallista")
public class Artikallista implements PzEntity {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private ArtikallistaPK id;
    /**
     * MapsId shares the idLista column between the key and this relation.
     */
    @MapsId("idLista")
    @ManyToOne
    @JoinColumn(name = "idLista")
    private Lista lista;
    /**
     * The article code is a plain column outside the key, so one article may fill several lines
     * and can be changed without rekeying.
     */
    private String sfrProizvod;
    private double kolicina;

    /** The key; its idLista is filled from the lista once that has been saved with this line. */
    public ArtikallistaPK getId() {
        // A new key is built because ArtikallistaPK has no setters; the line number is kept.
        if (id != null && id.getIdLista() == null && lista != null && lista.getIdLista() != null) {
            id = new ArtikallistaPK(lista.getIdLista(), id.getrBroj());
        }
        return id;
    }

    public void setId(ArtikallistaPK id) { this.id = id; }
    public void setLista(Lista lista) { this.lista = lista; }
    public String getSfrProizvod() { return sfrProizvod; }
    public void setSfrProizvod(String sfrProizvod) { this.sfrProizvod = sfrProizvod; }
    public double getKolicina() { return kolicina; }
    public void setKolicina(double kolicina) { this.kolicina = kolicina; }
}
