package rs.evvinor.reports.util;

/**
 * One row of the report dopuna_po_prodaji: a sold article that the Dopuna dialogs did not apply
 * to the document, or applied with a warning. Report fields: opis, sfrProizvod, kolicina, cena.
 */
public class DopunaPoProdaji {

    /**
     * The getter names give the report field names opis, sfrProizvod, kolicina and cena, so
     * renaming a getter changes what the report can read.
     */
    private final String opis;
    private final String sfrProizvod;
    private final double kolicina;
    private final double cena;

    /**
     * @param opis the reason, e.g. "Cena u maloprodaji je = 0"
     * @param kolicina signed quantity (negative for storno sales)
     * @param cena the price on the sales receipt
     */
    public DopunaPoProdaji(String opis, String sfrProizvod, double kolicina, double cena) {
        this.opis = opis;
        this.sfrProizvod = sfrProizvod;
        this.kolicina = kolicina;
        this.cena = cena;
    }

    public String getOpis() {
        return opis;
    }

    public String getSfrProizvod() {
        return sfrProizvod;
    }

    public double getKolicina() {
        return kolicina;
    }

    public double getCena() {
        return cena;
    }
}
