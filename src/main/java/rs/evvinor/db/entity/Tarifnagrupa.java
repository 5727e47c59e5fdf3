package rs.evvinor.db.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/** Tariff group of a tax (PDV): its code, its label and its rate in percent. */
@Entity
@Table(name = "Tarifnagrupa")
public class Tarifnagrupa implements PzEntity {

    private static final long serialVersionUID = 1L;

    /**
     * The key is sfrTarGr; oznTarGr is only the label.
     */
    @Id
    private String sfrTarGr;
    private String oznTarGr;
    /**
     * The rate is in percent: 20.0 means 20%, so on a base of 100 the tax is 100 * 20 / 100 = 20.
     */
    private double stopa;

    public String getSfrTarGr() { return sfrTarGr; }
    public String getOznTarGr() { return oznTarGr; }
    public double getStopa() { return stopa; }
}
