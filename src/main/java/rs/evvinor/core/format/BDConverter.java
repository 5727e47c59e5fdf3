package rs.evvinor.core.format;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounds doubles to the scales the database keeps: amounts and prices 2 decimals, quantities 3
 * (half up).
 */
public class BDConverter {

    public static BigDecimal getIznos(double v) {
        return scale(v, 2);
    }

    public static BigDecimal getProdCena(double v) {
        return scale(v, 2);
    }

    /** Average purchase price (prosečna nabavna cena). */
    public static BigDecimal getPrnc(double v) {
        return scale(v, 2);
    }

    public static BigDecimal getKolicina(double v) {
        return scale(v, 3);
    }

    private static BigDecimal scale(double v, int scale) {
        // valueOf goes through the double's shortest decimal text. So 2.675 rounds to 2.68, and
        // quantity 1.2345 rounds to 1.235.
        return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP);
    }
}
