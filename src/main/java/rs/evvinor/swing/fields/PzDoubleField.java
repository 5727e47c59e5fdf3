package rs.evvinor.swing.fields;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.swing.JTextField;

/**
 * Right-aligned number field. The value is shown in its {@link DecimalFormat} (by default with a
 * decimal comma and 2 to 4 decimals); typed text is read with that format, or else as a plain
 * number with a decimal point or comma.
 */
public class PzDoubleField extends JTextField {

    private DecimalFormat format;
    private Pattern limit;
    private boolean setting;

    public PzDoubleField() {
        DecimalFormatSymbols s = new DecimalFormatSymbols(Locale.ROOT);
        s.setDecimalSeparator(',');
        s.setGroupingSeparator('.');
        // At least 2 and at most 4 decimals, no grouping: 1234.5 shows as "1234,50".
        format = new DecimalFormat("0.00##", s);
        setHorizontalAlignment(RIGHT);
        // While setVal writes, the limit is bypassed so formatted text is never refused.
        PzFieldFilter.install(this, t -> setting || limit == null || limit.matcher(t).matches());
    }

    /** The number in the field; 0 when the field is empty or holds no number. */
    public Double getVal() {
        String t = getText().trim();
        ParsePosition pos = new ParsePosition(0);
        Number n = format.parse(t, pos);
        // The format must consume the whole text; otherwise the plain-number reading below is
        // tried.
        if (n != null && pos.getIndex() == t.length()) {
            return n.doubleValue();
        }
        try {
            return Double.valueOf(t.replace(',', '.'));
        } catch (NumberFormatException e) {
            // Unreadable text gives 0, never null.
            return 0.0;
        }
    }

    /** Shows the value in the field's format; null empties the field. */
    public void setVal(Number val) {
        setting = true;
        try {
            setText(val == null ? "" : format.format(val));
        } finally {
            setting = false;
        }
    }

    /**
     * Limits typing to at most {@code integerDigits} digits before and {@code fractionDigits}
     * digits after the decimal separator (a leading minus allowed), and shows that many decimals.
     */
    public void setLimit(int integerDigits, int fractionDigits) {
        limit = Pattern.compile("-?\\d{0," + integerDigits + "}"
                + (fractionDigits > 0 ? "([.,]\\d{0," + fractionDigits + "})?" : ""));
        // Cloned so a format handed to setDecimalFormat is not changed for other users.
        format = (DecimalFormat) format.clone();
        format.setMaximumFractionDigits(fractionDigits);
        // setLimit(3, 1) accepts "-123,4" and shows one decimal; setLimit(5, 0) accepts whole
        // numbers only.
        format.setMinimumFractionDigits(Math.min(2, fractionDigits));
    }

    /** Format used to show and read the value. */
    public void setDecimalFormat(DecimalFormat format) {
        this.format = format;
    }
}
