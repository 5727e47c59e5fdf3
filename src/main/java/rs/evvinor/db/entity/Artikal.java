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
        return "PDV".equals(vrsta) ? tarifnagrupa : null;
    }

    public void setTarifnaGrupa(Tarifnagrupa tarifnagrupa) { this.tarifnagrupa = tarifnagrupa; }
    public String getSfrProizvod() { return sfrProizvod; }
    public void setSfrProizvod(String sfrProizvod) { this.sfrProizvod = sfrProizvod; }
    public String getNaziv() { return naziv; }
    public void setNaziv(String naziv) { this.naziv = naziv; }
    public String getJedMere() { return jedMere; }
    public void setJedMere(String jedMere) { this.jedMere = jedMere; }
    public String getOznRobGr() { return oznRobGr; }
    public void setOznRobGr(String oznRobGr) { this.oznRobGr = oznRobGr; }
    public double getStandPak() { return standPak; }
    public void setStandPak(double standPak) { this.standPak = standPak; }
    public String getDobSifra() { return dobSifra; }
    public void setDobSifra(String dobSifra) { this.dobSifra = dobSifra; }
    public double getCenaPlanska() { return cenaPlanska; }
    public void setCenaPlanska(double cenaPlanska) { this.cenaPlanska = cenaPlanska; }
    public String getProizvodjac() { return proizvodjac; }
    public void setProizvodjac(String proizvodjac) { this.proizvodjac = proizvodjac; }
    public String getSfrProizvodjac() { return sfrProizvodjac; }
    public void setSfrProizvodjac(String sfrProizvodjac) { this.sfrProizvodjac = sfrProizvodjac; }
}
