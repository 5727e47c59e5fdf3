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

/**
 * Line of an internal transfer: article, quantity and the outgoing (izl) and incoming (ul)
 * prices. The key's idDok is taken from the document.
 */
@Entity
@Table(name = "Artikalinterniracun")
public class Artikalinterniracun implements PzEntity {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private ArtikalinterniracunPK id;
    /**
     * MapsId takes the key's idDok from this relation, so both share the idDok column.
     */
    @MapsId("idDok")
    @ManyToOne
    @JoinColumn(name = "idDok")
    private Interniracun interniracun;
    /** The line's article; looked up by the key's code when init did not set it. */
    @Transient
    private Artikal artikal;
    private String naziv;
    private String jm;
    private double kolicina;
    private double izlCena;
    private double ulCena;
    /**
     * Defaults at scale 2 keep a new line from holding null prices.
     */
    private BigDecimal izlProdCena = new BigDecimal("0.00");
    private BigDecimal izlProsNabCena = new BigDecimal("0.00");
    private BigDecimal ulProdCena = new BigDecimal("0.00");
    private BigDecimal ulProsNabCena = new BigDecimal("0.00");
    private double cvProdajnaIznos;
    private double procRabata;
    private double procMarze;
    /** Scratch value of the dialogs (a kept price, or 1 for a line whose price differs). */
    @Transient
    private double temp;

    /** Starts a new line of the document for the article chosen from the unit's stock. */
    public void init(Stanjeartikal sa, Interniracun ir) {
        // The line is built from the stock entry's article.
        init(sa.getArtikal(), ir);
    }

    /**
     * Starts a new line of the document for the article: the document, the article, its name and
     * unit of measure, and the key (next line number) unless one was set before.
     */
    public void init(Artikal a, Interniracun ir) {
        // A key set earlier is kept, with its article code and line number. Calling init again
        // does not renumber the line or change its key's code.
        if (id == null) {
            // For an unsaved document ir.getIdDok() is null; getId fills it after saving.
            id = new ArtikalinterniracunPK(ir.getIdDok(), a.getSfrProizvod(), ir.getNextRBrojArtikli());
        }
        interniracun = ir;
        artikal = a;
        naziv = a.getNaziv();
        jm = a.getJedMere();
    }

    /** The article's tariff group of the given tax kind ("PDV"). */
    public Tarifnagrupa getTaksa(String vrsta) {
        // May look the article up by code, so it can throw an IllegalStateException.
        return getArtikal().getTarifnaGrupa(vrsta);
    }

    /** The key; its idDok is filled from the interniracun once that has been saved with this line. */
    public ArtikalinterniracunPK getId() {
        // The key has no setters, so a new key is built. Once idDok is set, this check no longer
        // applies.
        if (id != null && id.getIdDok() == null && interniracun != null && interniracun.getIdDok() != null) {
            id = new ArtikalinterniracunPK(interniracun.getIdDok(), id.getSfrProizvod(), id.getrBroj());
        }
        return id;
    }

    public void setId(ArtikalinterniracunPK id) { this.id = id; }
    public Interniracun getInterniracun() { return interniracun; }
    public void setInterniracun(Interniracun interniracun) { this.interniracun = interniracun; }

    /** The line's article (by the key's article code). */
    public Artikal getArtikal() {
        // A found article is cached. A null result is not cached, so the lookup runs again on each
        // call.
        if (artikal == null) {
            // Every failure inside, including a NullPointerException from a null id, is rethrown
            // as an unchecked IllegalStateException.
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
    public double getIzlCena() { return izlCena; }
    public void setIzlCena(double izlCena) { this.izlCena = izlCena; }
    public double getUlCena() { return ulCena; }
    public void setUlCena(double ulCena) { this.ulCena = ulCena; }
    public void setIzlProdCena(BigDecimal izlProdCena) { this.izlProdCena = izlProdCena; }
    public void setIzlProsNabCena(BigDecimal izlProsNabCena) { this.izlProsNabCena = izlProsNabCena; }
    public void setUlProdCena(BigDecimal ulProdCena) { this.ulProdCena = ulProdCena; }
    public void setUlProsNabCena(BigDecimal ulProsNabCena) { this.ulProsNabCena = ulProsNabCena; }
    public double getCvProdajnaIznos() { return cvProdajnaIznos; }
    public void setCvProdajnaIznos(double cvProdajnaIznos) { this.cvProdajnaIznos = cvProdajnaIznos; }
    public void setProcRabata(double procRabata) { this.procRabata = procRabata; }
    public void setProcMarze(double procMarze) { this.procMarze = procMarze; }
    public double getTemp() { return temp; }
    public void setTemp(double temp) { this.temp = temp; }
}
