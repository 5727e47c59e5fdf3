package rs.evvinor.core.format;

import java.text.DecimalFormat;

/**
 * Number formats shared by the input fields.
 */
public class PzFormatFactory {

    /** Margin percentage, two decimals. */
    public static DecimalFormat getProcMarzeFormat() {
        return new DecimalFormat("#0.00");
    }
}
