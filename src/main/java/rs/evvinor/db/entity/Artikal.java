/*
 * Maps an article's master data in table Artikal, keyed by its code sfrProizvod, and links it to
 * one tariff group through column sfrTarGr. The document line entities reach the tax group through
 * getTarifnaGrupa, which answers only for the tax kind "PDV".
 */
package rs.evvinor.db.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/** Article (product) master data. */
@Entity
@Table(name = "Artikal")
public class Artikal implements PzEntity {

    private static final long serialVersionUID = 1L;

    @Id
    private String sfrProizvod;
    private String naziv;
    private String jedMere;
    private String oznRobGr;
    private double standPak;
    private String dobSifra;
    private double cenaPlanska;
    private String proizvodjac;
    private String sfrProizvodjac;
    /** The PDV tariff group. */
    @ManyToOne
    @JoinColumn(name = "sfrTarGr")
    private Tarifnagrupa tarifnagrupa;

    /** The article's tariff group of the given tax kind; only "PDV" is kept, else null. */
    public Tarifnagrupa getTarifnaGrupa(String vrsta) {
        // The constant is compared first, so a null vrsta yields null instead of throwing. The
        // comparison is case-sensitive, so "pdv" also yields null even when a tariff group is set.
        return "PDV".equals(vrsta) ? tarifnagrupa : null;
    }

    public String getSfrProizvod() { return sfrProizvod; }
    public void setSfrProizvod(String sfrProizvod) { this.sfrProizvod = sfrProizvod; }
    public String getNaziv() { return naziv; }
    public void setNaziv(String naziv) { this.naziv = naziv; }
    public String getJedMere() { return jedMere; }
    public String getOznRobGr() { return oznRobGr; }
    public double getStandPak() { return standPak; }
    public String getDobSifra() { return dobSifra; }
    public void setDobSifra(String dobSifra) { this.dobSifra = dobSifra; }
    public double getCenaPlanska() { return cenaPlanska; }
    public String getProizvodjac() { return proizvodjac; }
    public String getSfrProizvodjac() { return sfrProizvodjac; }
}
