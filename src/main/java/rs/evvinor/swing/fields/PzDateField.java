package rs.evvinor.swing.fields;

import java.sql.Date;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Date entry field in the form dd.MM.yyyy. A new field holds today. Focus cannot leave the field
 * while it holds text that is not a date; an empty field stands for the default date.
 */
public class PzDateField extends JTextField {

    /**
     * Computed once when the field is made; a field kept open past midnight still defaults to the
     * earlier day.
     */
    private Date defaultDate = Date.valueOf(LocalDate.now());

    public PzDateField() {
        super(10);
        setVal(defaultDate);
        setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {
                String t = getText().trim();
                // Empty text passes because getVal then gives the default date.
                if (t.isEmpty() || parse(t) != null) {
                    return true;
                }
                UIManager.getLookAndFeel().provideErrorFeedback(input);
                return false;
            }
        });
    }

    /** The date in the field; the default date (today unless set) when the field is empty or invalid. */
    public Date getVal() {
        Date d = parse(getText().trim());
        return d != null ? d : defaultDate;
    }

    /** Shows the given date; null empties the field. */
    public void setVal(java.util.Date date) {
        setText(date == null ? "" : format().format(date));
    }

    /** Sets the date used for an empty field and shows it. */
    public void setDefaultDate(Date date) {
        defaultDate = date;
        setVal(date);
    }

    private static SimpleDateFormat format() {
        // A new instance on every call, so no SimpleDateFormat is shared between fields or
        // threads.
        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
        // Strict parsing rejects day 31 in a 30-day month instead of rolling it into the next
        // month.
        f.setLenient(false);
        return f;
    }

    private static Date parse(String text) {
        ParsePosition pos = new ParsePosition(0);
        java.util.Date d = format().parse(text, pos);
        // The whole text must be consumed; a valid date followed by extra characters counts as
        // invalid.
        return d == null || pos.getIndex() != text.length() ? null : new Date(d.getTime());
    }
}
