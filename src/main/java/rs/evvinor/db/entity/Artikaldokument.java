package rs.evvinor.db.entity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.ReadOnly;

import rs.evvinor.db.PzEntity;

/** Line of a sales document (read only here): article, sold quantity and price. */
@Entity
@ReadOnly
@Table(name = "Artikaldokument")
public class Artikaldokument implements PzEntity {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private ArtikaldokumentPK id;
    /**
     * The idDok and sfrProizvod columns are also mapped by the key. These relations are read only,
     * and only the key writes the columns.
     */
    @ManyToOne
    @JoinColumn(name = "idDok", insertable = false, updatable = false)
    private Dokument dokument;
    @ManyToOne
    @JoinColumn(name = "sfrProizvod", insertable = false, updatable = false)
    private Artikal artikal;
    private double kolicina;
    private double cena;

    /** The article's tariff group of the given tax kind ("PDV"). */
    public Tarifnagrupa getTaksa(String vrsta) {
        // Throws a NullPointerException when the line's article did not resolve.
        return artikal.getTarifnaGrupa(vrsta);
    }

    public ArtikaldokumentPK getId() { return id; }
    public double getKolicina() { return kolicina; }
    public double getCena() { return cena; }
}
