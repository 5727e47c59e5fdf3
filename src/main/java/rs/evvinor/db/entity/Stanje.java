/*
 * Maps one stock row, keyed by an article code and a unit's two code parts. The unit and article
 * relations read the same columns as the key, so the key alone decides what is written. Quantities
 * and most prices are doubles, while the average purchase price is a BigDecimal starting at 0.00.
 * Free stock is derived from kolicina and alocKolicina, not stored.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import rs.evvinor.db.PzEntity;

/**
 * Stock of one article in one unit: quantity, reserved (allocated) quantity, prices and the
 * running totals of receipts and issues. The unit and the article are read-only views of the key.
 */
@Entity
@Table(name = "Stanje")
public class Stanje implements PzEntity {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private StanjePK id;
    @ManyToOne
    @JoinColumns({
            // Without insertable=false and updatable=false these columns would be mapped twice,
            // once by the embedded id and once by the join, and JPA providers reject repeated
            // writable columns. Changing the relation objects therefore never changes the stored
            // key.
            @JoinColumn(name = "oznRj", referencedColumnName = "oznRj", insertable = false, updatable = false),
            @JoinColumn(name = "oznOgranak", referencedColumnName = "oznOgranak", insertable = false, updatable = false)})
    private Radnajedinica radnajedinica;
    /**
     * The article is read through the key's sfrProizvod column; assigning a different article
     * requires a new key, not a new relation.
     */
    @ManyToOne
    @JoinColumn(name = "sfrProizvod", insertable = false, updatable = false)
    private Artikal artikal;
    private double kolicina;
    private double alocKolicina;
    private BigDecimal prosNabCena = new BigDecimal("0.00");
    private double prodCena;
    private double zadNabCena;
    private double kumUlaza;
    private double kumIzlaza;
    @Temporal(TemporalType.DATE)
    private Date datZadUlaza;
    @Temporal(TemporalType.DATE)
    private Date datZadIzlaza;

    /** Quantity not reserved by documents in preparation. */
    public double getRaspolozivaKolicina() {
        // For example, kolicina 10 and alocKolicina 3 give 7. The result goes negative when more
        // is reserved than held, and double subtraction can leave small errors, as in 1.0 − 0.9 =
        // 0.09999999999999998.
        return kolicina - alocKolicina;
    }

    public StanjePK getId() { return id; }
    public void setId(StanjePK id) { this.id = id; }
    public Radnajedinica getRadnajedinica() { return radnajedinica; }
    public Artikal getArtikal() { return artikal; }
    public double getKolicina() { return kolicina; }
    public void setKolicina(double kolicina) { this.kolicina = kolicina; }
    public double getAlocKolicina() { return alocKolicina; }
    public void setAlocKolicina(double alocKolicina) { this.alocKolicina = alocKolicina; }
    public BigDecimal getProsNabCena() { return prosNabCena; }
    public void setProsNabCena(BigDecimal prosNabCena) { this.prosNabCena = prosNabCena; }
    public double getProdCena() { return prodCena; }
    public void setProdCena(double prodCena) { this.prodCena = prodCena; }
    public double getZadNabCena() { return zadNabCena; }
    public void setZadNabCena(double zadNabCena) { this.zadNabCena = zadNabCena; }
    public double getKumUlaza() { return kumUlaza; }
    public void setKumUlaza(double kumUlaza) { this.kumUlaza = kumUlaza; }
    public double getKumIzlaza() { return kumIzlaza; }
    public void setKumIzlaza(double kumIzlaza) { this.kumIzlaza = kumIzlaza; }
    public void setDatZadUlaza(Date datZadUlaza) { this.datZadUlaza = datZadUlaza; }
    public void setDatZadIzlaza(Date datZadIzlaza) { this.datZadIzlaza = datZadIzlaza; }
}
