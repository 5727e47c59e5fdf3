/*
 * Maps an internal transfer document that links three units: outgoing, incoming and issuing. It
 * also records the user who closed it, through usernamekraj. The lines are owned by their
 * interniracun field, and every operation on the document cascades to them. Helper methods scan
 * that line list to count lines per article, hand out the next line number and choose review
 * captions by tip. Most amount fields start at 0.00 so callers can add to them directly;
 * cvProdajnaUkupno has no default and stays null until it is set.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;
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
import javax.persistence.Transient;

import rs.evvinor.db.PzDokument;

/**
 * Internal transfer document between two units; tip tells the kind (INTERNI_NALOG,
 * PRIMO_PREDAJNICA, POVRATNICA, ZADUZENJE_NASE_KONSIGNACIJE, POVRATNICA_SA_NASE_KONS). Its lines
 * are saved and deleted with it.
 */
@Entity
@Table(name = "Interniracun")
public class Interniracun implements PzDokument {

    private static final long serialVersionUID = 1L;

    /**
     * With IDENTITY the database assigns idDok on insert, so getIdDok returns null until the
     * document has been persisted.
     */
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
    private short cvProdajna;
    private double procRabata;
    /**
     * new BigDecimal("0.00") has scale 2, so sums added to these defaults keep at least two
     * decimals.
     */
    private BigDecimal vredNaIzlazu = new BigDecimal("0.00");
    private BigDecimal vredNaUlazu = new BigDecimal("0.00");
    private BigDecimal pdvIznos = new BigDecimal("0.00");
    private BigDecimal cvProdajnaUkupno;
    private BigDecimal razlika = new BigDecimal("0.00");
    private String rjIzlaz;
    private String rjUlaz;
    private String poruka;
    /**
     * Each of the three unit relations uses its own pair of join columns, so the outgoing,
     * incoming and issuing units can all be different rows.
     */
    @ManyToOne
    @JoinColumns({@JoinColumn(name = "izlaznaRj", referencedColumnName = "oznRj"),
            @JoinColumn(name = "izlazniOgranak", referencedColumnName = "oznOgranak")})
    private Radnajedinica izlaznaRJ;
    @ManyToOne
    @JoinColumns({@JoinColumn(name = "ulaznaRj", referencedColumnName = "oznRj"),
            @JoinColumn(name = "ulazniOgranak", referencedColumnName = "oznOgranak")})
    private Radnajedinica ulaznaRJ;
    @ManyToOne
    @JoinColumns({@JoinColumn(name = "oznRj", referencedColumnName = "oznRj"),
            @JoinColumn(name = "oznOgranak", referencedColumnName = "oznOgranak")})
    private Radnajedinica radnajedinica;
    @ManyToOne
    @JoinColumn(name = "usernamekraj")
    private Pzuser userKraj;
    /**
     * Because of mappedBy, the line's interniracun field holds the foreign key. A line added to
     * this list must also have that field set, or the cascade saves it without a link to the
     * document.
     */
    @OneToMany(mappedBy = "interniracun", cascade = CascadeType.ALL)
    private List<Artikalinterniracun> artikalinterniracuns;
    /** Highest line number handed out by getNextRBrojArtikli. */
    @Transient
    private int zadnjiRBroj;

    /**
     * Captions of the archive review columns for this tip, in the order of the review's SELECT
     * (iddok/idDok, rjUlaz, rjIzlaz are hidden there).
     */
    public String[] getDokColumnNames() {
        // Constant-first equals makes a null tip fall through to the default captions. For
        // POVRATNICA, the third column reads "Vred. u prodavnici" and the sixth "Vred. iz
        // magacina", the reverse of the default set.
        if ("POVRATNICA".equals(tip)) {
            return new String[] {"Dokument", "Datum", "Vred. u prodavnici", "Razlika u ceni", "Ukalk. PDV",
                    "Vred. iz magacina", "iddok", "rjUlaz", "rjIzlaz", "Dokument arhivirao"};
        }
        // Both consignment tips share one caption set, which names the hidden id column "idDok"
        // rather than "iddok".
        if ("ZADUZENJE_NASE_KONSIGNACIJE".equals(tip) || "POVRATNICA_SA_NASE_KONS".equals(tip)) {
            return new String[] {"Dokument", "Datum", "Vrednost", "Vred. izlaz", "Razlika u ceni", "Vred. ulaz",
                    "idDok", "rjUlaz", "rjIzlaz", "Dokument arhivirao"};
        }
        return new String[] {"Dokument", "Datum", "Vred. iz magacina", "Razlika u ceni", "Ukalk. PDV",
                "Vred. u prodavnici", "iddok", "rjUlaz", "rjIzlaz", "Dokument arhivirao"};
    }

    /** Number of lines with the given article code. */
    public int getCountArtikal(String sfrProizvod) {
        // With no line list the count is 0. A null article code never matches a line, so it also
        // gives 0.
        int n = 0;
        if (artikalinterniracuns != null) {
            for (Artikalinterniracun a : artikalinterniracuns) {
                if (a.getId().getSfrProizvod().equals(sfrProizvod)) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Whether a line with the given article code exists. */
    public boolean artikalExists(String sfrProizvod) {
        return getCountArtikal(sfrProizvod) > 0;
    }

    /** Next free line number: above every line of the document and every number given before. */
    public int getNextRBrojArtikli() {
        if (artikalinterniracuns != null) {
            for (Artikalinterniracun a : artikalinterniracuns) {
                zadnjiRBroj = Math.max(zadnjiRBroj, a.getId().getrBroj());
            }
        }
        // The pre-increment stores the new number before returning it, so the next call starts
        // above it.
        return ++zadnjiRBroj;
    }

    /** The issuing unit of the document; the outgoing unit until one is set. */
    public Radnajedinica getRadnajedinica() {
        // Setting radnajedinica back to null brings the outgoing-unit fallback back; if both are
        // null, the result is null.
        return radnajedinica != null ? radnajedinica : izlaznaRJ;
    }

    /** The document number (same as getRbrDok). */
    public int getrBroj() {
        // Both getrBroj and getRbrDok read rbrDok, so they always agree.
        return rbrDok;
    }

    public void setRadnajedinica(Radnajedinica radnajedinica) { this.radnajedinica = radnajedinica; }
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
    public short getProknjizen() { return proknjizen; }
    public void setProknjizen(short proknjizen) { this.proknjizen = proknjizen; }
    public int getStorno() { return storno; }
    public void setStorno(int storno) { this.storno = storno; }
    public void setCvProdajna(short cvProdajna) { this.cvProdajna = cvProdajna; }
    public void setProcRabata(double procRabata) { this.procRabata = procRabata; }
    public BigDecimal getVredNaIzlazu() { return vredNaIzlazu; }
    public void setVredNaIzlazu(BigDecimal vredNaIzlazu) { this.vredNaIzlazu = vredNaIzlazu; }
    public BigDecimal getVredNaUlazu() { return vredNaUlazu; }
    public void setVredNaUlazu(BigDecimal vredNaUlazu) { this.vredNaUlazu = vredNaUlazu; }
    public void setPdvIznos(BigDecimal pdvIznos) { this.pdvIznos = pdvIznos; }
    public BigDecimal getCvProdajnaUkupno() { return cvProdajnaUkupno; }
    public void setCvProdajnaUkupno(BigDecimal cvProdajnaUkupno) { this.cvProdajnaUkupno = cvProdajnaUkupno; }
    public BigDecimal getRazlika() { return razlika; }
    public void setRazlika(BigDecimal razlika) { this.razlika = razlika; }
    public void setRjIzlaz(String rjIzlaz) { this.rjIzlaz = rjIzlaz; }
    public String getRjUlaz() { return rjUlaz; }
    public void setRjUlaz(String rjUlaz) { this.rjUlaz = rjUlaz; }
    public void setPoruka(String poruka) { this.poruka = poruka; }
    public Radnajedinica getIzlaznaRJ() { return izlaznaRJ; }
    public void setIzlaznaRJ(Radnajedinica izlaznaRJ) { this.izlaznaRJ = izlaznaRJ; }
    public Radnajedinica getUlaznaRJ() { return ulaznaRJ; }
    public void setUlaznaRJ(Radnajedinica ulaznaRJ) { this.ulaznaRJ = ulaznaRJ; }
    public Pzuser getUserKraj() { return userKraj; }
    public void setUserKraj(Pzuser userKraj) { this.userKraj = userKraj; }
    public List<Artikalinterniracun> getArtikalinterniracuns() { return artikalinterniracuns; }
    public void setArtikalinterniracuns(List<Artikalinterniracun> l) { this.artikalinterniracuns = l; }
}
