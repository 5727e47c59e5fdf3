package rs.evvinor.swing.fields;

import java.util.function.Predicate;

import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

/**
 * Document filter that lets an edit through only when the resulting text passes a test;
 * a refused edit beeps.
 */
final class PzFieldFilter extends DocumentFilter {

    private final JTextComponent field;
    private final Predicate<String> ok;

    private PzFieldFilter(JTextComponent field, Predicate<String> ok) {
        this.field = field;
        this.ok = ok;
    }

    /** Installs a filter on the field's document that keeps its text passing {@code ok}. */
    static void install(JTextComponent field, Predicate<String> ok) {
        ((AbstractDocument) field.getDocument()).setDocumentFilter(new PzFieldFilter(field, ok));
    }

    @Override
    public void insertString(FilterBypass fb, int offs, String s, AttributeSet a) throws BadLocationException {
        // Inserts and removals go through replace, so one test covers every edit.
        replace(fb, offs, 0, s, a);
    }

    @Override
    public void remove(FilterBypass fb, int offs, int len) throws BadLocationException {
        replace(fb, offs, len, "", null);
    }

    @Override
    public void replace(FilterBypass fb, int offs, int len, String s, AttributeSet a) throws BadLocationException {
        Document d = fb.getDocument();
        String t = d.getText(0, d.getLength());
        // Tests the text as it would read after the edit; inserting "3" at offset 1 of "12" tests
        // "132".
        if (ok.test(t.substring(0, offs) + (s == null ? "" : s) + t.substring(offs + len))) {
            super.replace(fb, offs, len, s, a);
        } else {
            // A refused edit leaves the document unchanged and only beeps.
            UIManager.getLookAndFeel().provideErrorFeedback(field);
        }
    }
}
