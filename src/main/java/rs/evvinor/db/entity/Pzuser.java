package rs.evvinor.db.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/** Application user, keyed by the user name. */
@Entity
@Table(name = "Pzuser")
public class Pzuser implements PzEntity {

    private static final long serialVersionUID = 1L;

    /**
     * The user name is the key that usernamekraj columns refer to.
     */
    @Id
    private String pzusername;
    private String ime;
    private String prezime;

    public String getPzusername() { return pzusername; }
    public String getIme() { return ime; }
    public String getPrezime() { return prezime; }

    /** First and last name, as shown to other users. */
    public String getFullName() {
        // The two parts are joined with a single space.
        return ime + " " + prezime;
    }
}
