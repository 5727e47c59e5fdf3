/*
 * Maps a general document of one unit with a database-generated idDok, a closing user and
 * Artikalopstidokument lines that cascade with every operation. Amounts are kept in stored fields
 * that start at 0.00: iznosBezPoreza, iznosSaPorezom, pdvIznos and stornoIznos. Separate overloads
 * compute an amount from whatever list of lines the caller passes in. The stored fields change
 * only through their setters, so a caller must copy a computed total into them before saving.
 * stornoIdDok and stornoIznos link a storno document to the document it reverses.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import rs.evvinor.db.PzDokument;

/**
 * General document of one unit (trebovanje u garantnom roku and its storno). Its lines are saved
 * and deleted with it.
 */
@Entity
@Table(name = "Opstidokument")
public class Opstidokument implements PzDokument {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer idDok;
    private String tip;
    private String oznDokumenta;
    private int rbrDok;
    @Temporal(TemporalType.DATE)
    private Date datum;
    @Temporal(TemporalType.DATE)
    private Date datArh;
    private short arhiviran;
    private short proknjizen;
    private int storno;
    private double procRabata;
    private BigDecimal pdvIznos = new BigDecimal("0.00");
    private BigDecimal iznosBezPoreza = new BigDecimal("0.00");
    private BigDecimal iznosSaPorezom = new BigDecimal("0.00");
    /** Sum of iznosSaPorezom of the storno documents made of this one. */
    private BigDecimal stornoIznos = new BigDecimal("0.00");
    /** On a storno document: the id of the document it reverses. */
    private Integer stornoIdDok;
    private String rjUlaz;
    private String poruka;
    @ManyToOne
    @JoinColumns({@JoinColumn(name = "oznRj", referencedColumnName = "oznRj"),
            @JoinColumn(name = "oznOgranak", referencedColumnName = "oznOgranak")})
    private Radnajedinica radnajedinica;
    @ManyToOne
    @JoinColumn(name = "usernamekraj")
    private Pzuser userKraj;
    @OneToMany(mappedBy = "opstidokument", cascade = CascadeType.ALL)
    private List<Artikalopstidokument> artikalopstidokuments;

    /** Amount with tax of the lines (kolicina × cenaSaPorezom, each rounded to 2 decimals). */
    public BigDecimal getIznosSaPorezom(List<Artikalopstidokument> stavke) {
        return iznos(stavke, true);
    }

    /** Amount without tax of the lines (kolicina × cenaBezPoreza, each rounded to 2 decimals). */
    public BigDecimal getIznosBezPoreza(List<Artikalopstidokument> stavke) {
        return iznos(stavke, false);
    }

    /**
     * Each line's quantity times the chosen price is rounded to 2 decimals with HALF_UP before it
     * is added. For example, two lines of 1 × 0.005 give 0.01 + 0.01 = 0.02, where rounding the
     * total 0.010 once would give 0.01.
     */
    private static BigDecimal iznos(List<Artikalopstidokument> stavke, boolean saPorezom) {
        // A null or empty list returns this scale-2 zero, 0.00.
        BigDecimal s = new BigDecimal("0.00");
        if (stavke != null) {
            for (Artikalopstidokument a : stavke) {
                double c = saPorezom ? a.getCenaSaPorezom() : a.getCenaBezPoreza();
                // BigDecimal.valueOf goes through Double.toString, so it rounds the double's
                // shortest decimal form, not its exact binary value.
                s = s.add(BigDecimal.valueOf(a.getKolicina() * c).setScale(2, RoundingMode.HALF_UP));
            }
        }
        return s;
    }

    /** The document's amount (with tax), compared with stornoIznos. */
    public BigDecimal getIznos() {
        // This returns the stored field, not a sum over the lines, so a new document reports 0.00
        // until setIznosSaPorezom is called.
        return iznosSaPorezom;
    }

    /** The line of the given article on document idDok, or null. */
    public Artikalopstidokument getArtikal(String sifra, int idDok) {
        // With no line list there is nothing to search, and the method returns null.
        if (artikalopstidokuments != null) {
            for (Artikalopstidokument a : artikalopstidokuments) {
                // The match uses the line's getSifra, not the key's sfrProizvod. Boxing idDok
                // makes a line whose key has no idDok yet compare unequal instead of failing. If
                // several lines match, the first in list order is returned.
                if (a.getSifra().equals(sifra) && Integer.valueOf(idDok).equals(a.getId().getIdDok())) {
                    return a;
                }
            }
        }
        return null;
    }

    public Integer getIdDok() { return idDok; }
    public String getTip() { return tip; }
    public void setTip(String tip) { this.tip = tip; }
    public String getOznDokumenta() { return oznDokumenta; }
    public void setOznDokumenta(String oznDokumenta) { this.oznDokumenta = oznDokumenta; }
    public int getRbrDok() { return rbrDok; }
    public void setRbrDok(int rbrDok) { this.rbrDok = rbrDok; }
    public Date getDatum() { return datum; }
    public void setDatum(Date datum) { this.datum = datum; }
    public void setDatArh(Date datArh) { this.datArh = datArh; }
    public short getArhiviran() { return arhiviran; }
    public void setArhiviran(short arhiviran) { this.arhiviran = arhiviran; }
    public void setProknjizen(short proknjizen) { this.proknjizen = proknjizen; }
    public int getStorno() { return storno; }
    public void setStorno(int storno) { this.storno = storno; }
    public void setProcRabata(double procRabata) { this.procRabata = procRabata; }
    public void setPdvIznos(BigDecimal pdvIznos) { this.pdvIznos = pdvIznos; }
    public BigDecimal getIznosBezPoreza() { return iznosBezPoreza; }
    public void setIznosBezPoreza(BigDecimal iznosBezPoreza) { this.iznosBezPoreza = iznosBezPoreza; }
    public BigDecimal getIznosSaPorezom() { return iznosSaPorezom; }
    public void setIznosSaPorezom(BigDecimal iznosSaPorezom) { this.iznosSaPorezom = iznosSaPorezom; }
    public BigDecimal getStornoIznos() { return stornoIznos; }
    public void setStornoIznos(BigDecimal stornoIznos) { this.stornoIznos = stornoIznos; }
    public Integer getStornoIdDok() { return stornoIdDok; }
    public void setStornoIdDok(Integer stornoIdDok) { this.stornoIdDok = stornoIdDok; }
    public String getRjUlaz() { return rjUlaz; }
    public void setRjUlaz(String rjUlaz) { this.rjUlaz = rjUlaz; }
    public void setPoruka(String poruka) { this.poruka = poruka; }
    public Radnajedinica getRadnajedinica() { return radnajedinica; }
    public void setRadnajedinica(Radnajedinica radnajedinica) { this.radnajedinica = radnajedinica; }
    public Pzuser getUserKraj() { return userKraj; }
    public void setUserKraj(Pzuser userKraj) { this.userKraj = userKraj; }
    public List<Artikalopstidokument> getArtikalopstidokuments() { return artikalopstidokuments; }
    public void setArtikalopstidokuments(List<Artikalopstidokument> l) { this.artikalopstidokuments = l; }
}
