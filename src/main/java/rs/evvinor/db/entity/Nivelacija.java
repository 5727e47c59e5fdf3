/*
 * Maps a price levelling document with a database-generated idDok, a tip, a document label and a
 * sequence number. It is tied to one unit through the oznRj and oznOgranak pair and to the closing
 * user through usernamekraj. Its Artikalnivelacija lines are owned by their nivelacija field and
 * cascade with all operations, so persisting the document also persists the lines in its list.
 * getRadnajedinica has no fallback and returns null until a unit is set.
 */
package rs.evvinor.db.entity;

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

/** Price levelling of a unit's stock (built by PzEntityUtil.createNivelacija). */
@Entity
@Table(name = "Nivelacija")
public class Nivelacija implements PzDokument {

    private static final long serialVersionUID = 1L;

    /**
     * IDENTITY leaves idDok null until the database inserts the row, so the id cannot be used as a
     * reference before the document is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer idDok;
    private String tip;
    private String oznDokumenta;
    private int rbrDok;
    @Temporal(TemporalType.DATE)
    private Date datum;
    private short arhiviran;
    @ManyToOne
    @JoinColumns({@JoinColumn(name = "oznRj", referencedColumnName = "oznRj"),
            @JoinColumn(name = "oznOgranak", referencedColumnName = "oznOgranak")})
    private Radnajedinica radnajedinica;
    @ManyToOne
    @JoinColumn(name = "usernamekraj")
    private Pzuser userKraj;
    /**
     * Because of mappedBy, a line is linked only through its own nivelacija field; adding it to
     * this list without setting that field stores the line unlinked.
     */
    @OneToMany(mappedBy = "nivelacija", cascade = CascadeType.ALL)
    private List<Artikalnivelacija> artikalnivelacijas;

    public Integer getIdDok() { return idDok; }
    public String getTip() { return tip; }
    public void setTip(String tip) { this.tip = tip; }
    public String getOznDokumenta() { return oznDokumenta; }
    public void setOznDokumenta(String oznDokumenta) { this.oznDokumenta = oznDokumenta; }
    public int getRbrDok() { return rbrDok; }
    public void setRbrDok(int rbrDok) { this.rbrDok = rbrDok; }
    public Date getDatum() { return datum; }
    public void setDatum(Date datum) { this.datum = datum; }
    public short getArhiviran() { return arhiviran; }
    public void setArhiviran(short arhiviran) { this.arhiviran = arhiviran; }
    public Radnajedinica getRadnajedinica() { return radnajedinica; }
    public void setRadnajedinica(Radnajedinica radnajedinica) { this.radnajedinica = radnajedinica; }
    public Pzuser getUserKraj() { return userKraj; }
    public void setUserKraj(Pzuser userKraj) { this.userKraj = userKraj; }
    public List<Artikalnivelacija> getArtikalnivelacijas() { return artikalnivelacijas; }
    public void setArtikalnivelacijas(List<Artikalnivelacija> l) { this.artikalnivelacijas = l; }
}
