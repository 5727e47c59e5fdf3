package rs.evvinor.db.entity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/** Document counter of a unit: the last number given to documents of one tip. */
@Entity
@Table(name = "Brojacrj")
public class Brojacrj implements PzEntity {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private BrojacrjPK id;
    /**
     * The last number given; 0 on a new counter.
     */
    private int brojac;

    public Brojacrj() {
    }

    /**
     * The counter starts at brojac 0, before any number is given.
     */
    public Brojacrj(BrojacrjPK id) {
        this.id = id;
    }

    public BrojacrjPK getId() { return id; }
    public int getBrojac() { return brojac; }
    public void setBrojac(int brojac) { this.brojac = brojac; }
}
