package rs.evvinor.db.entity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Business unit (radna jedinica): warehouse or shop. gTip/pTip are its kind codes, nacinVodjenja
 * how its stock is priced (PRODAJNA or PRNC), minusKolicine whether stock may go negative
 * (ZABRANJEN forbids it).
 */
@Entity
@Table(name = "Radnajedinica")
public class Radnajedinica implements PzEntity {

    private static final long serialVersionUID = 1L;

    /**
     * The key is the two-part oznRj and oznOgranak, and documents join to a unit by both columns.
     */
    @EmbeddedId
    private RadnajedinicaPK id;
    private String naziv;
    private String punNaziv;
    private String gTip;
    private String pTip;
    private String nacinVodjenja;
    private String minusKolicine;

    public RadnajedinicaPK getId() { return id; }
    public void setId(RadnajedinicaPK id) { this.id = id; }
    public String getNaziv() { return naziv; }
    public void setNaziv(String naziv) { this.naziv = naziv; }
    public String getPunNaziv() { return punNaziv; }
    /**
     * The kind codes and pricing fields have no setters, so they are only read here.
     */
    public String getgTip() { return gTip; }
    public String getpTip() { return pTip; }
    public String getNacinVodjenja() { return nacinVodjenja; }
    public String getMinusKolicine() { return minusKolicine; }
}
