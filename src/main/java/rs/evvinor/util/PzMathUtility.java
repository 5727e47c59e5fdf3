package rs.evvinor.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounding of money amounts to 2 decimals (half up).
 */
public class PzMathUtility {

    public static double round(double v) {
        return roundToBigDecimal(v).doubleValue();
    }

    public static BigDecimal roundToBigDecimal(double v) {
        // valueOf goes through the double's decimal string, so 2.675 gives 2.68, not the 2.67 its
        // binary value would give.
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP);
    }
}
