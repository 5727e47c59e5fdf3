package rs.evvinor.db.entity;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;
import javax.persistence.Transient;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;

/** Line of a general document: article, quantity and prices. The key's idDok is the document's. */
@Entity
@Table(name = "Artikalopstidokument")
public class Artikalopstidokument implements PzEntity {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private ArtikalopstidokumentPK id;
    /**
     * MapsId shares the idDok column between the key and this relation.
     */
    @MapsId("idDok")
    @ManyToOne
    @JoinColumn(name = "idDok")
    private Opstidokument opstidokument;
    /** The line's article; looked up by the key's code when init did not set it. */
    @Transient
    private Artikal artikal;
    private String naziv;
    private String jm;
    private double kolicina;
    private double cenaBezPoreza;
    private double cenaSaPorezom;
    private double nabCena;
    /**
     * Defaults at scale 2 keep prodCena, which createNivelacija reads, from being null on a new
     * line.
     */
    private BigDecimal prodCena = new BigDecimal("0.00");
    private BigDecimal prosNabCena = new BigDecimal("0.00");
    private String dobSifra;

    /**
     * Starts a new line of the document for the article chosen from the unit's stock: key (next
     * line number, so an article may repeat), document, article, name and unit of measure.
     */
    public void init(Stanjeartikal sa, Opstidokument od) {
        int rBroj = 0;
        if (od.getArtikalopstidokuments() != null) {
            for (Artikalopstidokument a : od.getArtikalopstidokuments()) {
                // Every existing line must already have a key, or this throws a
                // NullPointerException.
                rBroj = Math.max(rBroj, a.getId().getrBroj());
            }
        }
        // Unlike Artikalinterniracun.init, an existing key is always replaced. idDok is null for
        // an unsaved document.
        id = new ArtikalopstidokumentPK(od.getIdDok(), sa.getId().getSfrProizvod(), rBroj + 1);
        opstidokument = od;
        artikal = sa.getArtikal();
        naziv = sa.getNaziv();
        jm = sa.getJedMere();
    }

    /** Article code (of the key). */
    public String getSifra() {
        // Throws a NullPointerException for a line without a key.
        return id.getSfrProizvod();
    }

    /** Price without tax. */
    public double getCena() {
        // This is the price without tax, not prodCena, which the levelling reads.
        return cenaBezPoreza;
    }

    /** The key; its idDok is filled from the opstidokument once that has been saved with this line. */
    public ArtikalopstidokumentPK getId() {
        if (id != null && id.getIdDok() == null && opstidokument != null && opstidokument.getIdDok() != null) {
            id = new ArtikalopstidokumentPK(opstidokument.getIdDok(), id.getSfrProizvod(), id.getrBroj());
        }
        return id;
    }

    public void setId(ArtikalopstidokumentPK id) { this.id = id; }
    public void setOpstidokument(Opstidokument opstidokument) { this.opstidokument = opstidokument; }

    /** The line's article (by the key's article code). */
    public Artikal getArtikal() {
        // A found article is cached. A null result is looked up again on each call.
        if (artikal == null) {
            // Every failure inside, including a null id, is rethrown as an unchecked
            // IllegalStateException.
            try {
                artikal = PzEntityManager.find(Artikal.class, id.getSfrProizvod());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return artikal;
    }

    public String getNaziv() { return naziv; }
    public void setNaziv(String naziv) { this.naziv = naziv; }
    public String getJm() { return jm; }
    public void setJm(String jm) { this.jm = jm; }
    public double getKolicina() { return kolicina; }
    public void setKolicina(double kolicina) { this.kolicina = kolicina; }
    public double getCenaBezPoreza() { return cenaBezPoreza; }
    public void setCenaBezPoreza(double cenaBezPoreza) { this.cenaBezPoreza = cenaBezPoreza; }
    public double getCenaSaPorezom() { return cenaSaPorezom; }
    public void setCenaSaPorezom(double cenaSaPorezom) { this.cenaSaPorezom = cenaSaPorezom; }
    public double getNabCena() { return nabCena; }
    public void setNabCena(double nabCena) { this.nabCena = nabCena; }
    public BigDecimal getProdCena() { return prodCena; }
    public void setProdCena(BigDecimal prodCena) { this.prodCena = prodCena; }
    public BigDecimal getProsNabCena() { return prosNabCena; }
    public void setProsNabCena(BigDecimal prosNabCena) { this.prosNabCena = prosNabCena; }
    public String getDobSifra() { return dobSifra; }
    public void setDobSifra(String dobSifra) { this.dobSifra = dobSifra; }
}
