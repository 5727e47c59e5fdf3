package rs.evvinor.db.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/** A setting of the application: a named text value (read through PzParameter). */
@Entity
@Table(name = "Parameter")
public class Parameter implements PzEntity {

    private static final long serialVersionUID = 1L;

    /**
     * The name is the key, so each name holds one value.
     */
    @Id
    private String name;
    /**
     * The value is kept as text; any other type is up to the reader.
     */
    private String value;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
