/*
 * Maps a titled list with a database-generated idLista, holding Artikallista entries that cascade
 * with every operation. Saving the list saves the entries placed in it, and deleting it deletes
 * them.
 */
package rs.evvinor.db.entity;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/** A titled list of articles with quantities, the input and output of the transformers. */
@Entity
@Table(name = "Lista")
public class Lista implements PzEntity {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer idLista;
    private String naslov;
    /**
     * The entry's lista field holds the foreign key, so each entry must have it set to this list
     * before saving.
     */
    @OneToMany(mappedBy = "lista", cascade = CascadeType.ALL)
    private List<Artikallista> artikallistas;

    public Integer getIdLista() { return idLista; }
    public String getNaslov() { return naslov; }
    public void setNaslov(String naslov) { this.naslov = naslov; }
    public List<Artikallista> getArtikallistas() { return artikallistas; }
    public void setArtikallistas(List<Artikallista> l) { this.artikallistas = l; }
}
