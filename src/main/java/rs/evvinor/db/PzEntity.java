package rs.evvinor.db;

import java.io.Serializable;

/**
 * Marker of every JPA entity of the application; lets tables, report data sources and look-up
 * callbacks handle rows of any entity class.
 */
public interface PzEntity extends Serializable {
}
