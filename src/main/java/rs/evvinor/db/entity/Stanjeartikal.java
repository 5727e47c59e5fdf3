/*
 * Maps a row of the Stanje table as a read-only entity, keyed by product code and unit, and joins
 * it to its unit and its article. The article getters at the bottom read through the joined
 * Artikal, so each one needs that article to be loaded. Any screen that lists a unit's stock can
 * then read name, unit of measure and prices without a second lookup.
 */
package rs.evvinor.db.entity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.ReadOnly;

import rs.evvinor.db.PzEntity;

/**
 * Read-only view of a stock row (table Stanje) together with its article: what the article
 * look-ups of a unit list. The article data come from Artikal.
 */
@Entity
@ReadOnly
@Table(name = "Stanje")
public class Stanjeartikal implements PzEntity {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private StanjeartikalPK id;
    /**
     * The join columns are also part of the embedded id. JPA allows a column to be written by only
     * one mapping, so these joins are marked insertable and updatable false and the id owns the
     * values.
     */
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "oznRj", referencedColumnName = "oznRj", insertable = false, updatable = false),
            @JoinColumn(name = "oznOgranak", referencedColumnName = "oznOgranak", insertable = false, updatable = false)})
    private Radnajedinica radnajedinica;
    @ManyToOne
    @JoinColumn(name = "sfrProizvod", insertable = false, updatable = false)
    private Artikal artikal;

    public StanjeartikalPK getId() { return id; }
    public Radnajedinica getRadnajedinica() { return radnajedinica; }
    public Artikal getArtikal() { return artikal; }
    /**
     * Delegates to the joined article. The call throws NullPointerException when no Artikal row
     * matches sfrProizvod.
     */
    public String getNaziv() { return artikal.getNaziv(); }
    public String getJedMere() { return artikal.getJedMere(); }
    public double getCenaPlanska() { return artikal.getCenaPlanska(); }
    public String getDobSifra() { return artikal.getDobSifra(); }
    public String getOznRobGr() { return artikal.getOznRobGr(); }
    public double getStandPak() { return artikal.getStandPak(); }
    public String getProizvodjac() { return artikal.getProizvodjac(); }
    public String getSfrProizvodjac() { return artikal.getSfrProizvodjac(); }
}
