/*
 * Maps a sales document as read-only data: it has getters only, and its id is taken from the row
 * rather than generated. The document's unit is joined through the column pair oznRj and
 * oznOgranak, so it loads as a whole Radnajedinica entity. arhiviran and storno are exposed as the
 * raw numbers stored in the row.
 */
package rs.evvinor.db.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import rs.evvinor.db.PzEntity;

/** Sales document of a unit (FAKTURA, FISKALNI_RACUN), written by the sales module; read here. */
@Entity
@Table(name = "Dokument")
public class Dokument implements PzEntity {

    private static final long serialVersionUID = 1L;

    @Id
    private Integer idDok;
    private String tip;
    @Temporal(TemporalType.DATE)
    private Date datPrometa;
    private short arhiviran;
    private int storno;
    /**
     * Both columns are needed because the unit's key is the pair of codes, and neither code alone
     * identifies a unit.
     */
    @ManyToOne
    @JoinColumns({@JoinColumn(name = "oznRj", referencedColumnName = "oznRj"),
            @JoinColumn(name = "oznOgranak", referencedColumnName = "oznOgranak")})
    private Radnajedinica radnajedinica;

    public Integer getIdDok() { return idDok; }
    public String getTip() { return tip; }
    public short getArhiviran() { return arhiviran; }
    public int getStorno() { return storno; }
    public Radnajedinica getRadnajedinica() { return radnajedinica; }
}
