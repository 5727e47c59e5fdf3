package rs.evvinor.core.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formats shared by the input fields.
 */
public class PzFormatFactory {

    /** Margin percentage, two decimals after a decimal comma, as the other number fields show. */
    public static DecimalFormat getProcMarzeFormat() {
        // A new instance on every call, because DecimalFormat must not be shared between threads.
        // 12.5 is shown as "12,50" and 0.5 as "0,50".
        DecimalFormatSymbols s = new DecimalFormatSymbols(Locale.ROOT);
        s.setDecimalSeparator(',');
        s.setGroupingSeparator('.');
        // The pattern has no grouping, so 1234.5 is shown as "1234,50" with no '.'.
        return new DecimalFormat("#0.00", s);
    }
}
