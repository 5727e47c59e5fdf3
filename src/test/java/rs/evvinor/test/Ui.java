package rs.evvinor.test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Acts on the program's windows as a user would: a modal dialog is opened with {@link #later},
 * then found when it shows and answered on the event thread.
 */
public final class Ui {

    /**
     * Upper bound of every waitUntil in milliseconds: 15 s, polled every 50 ms, about 300 checks.
     */
    private static final long WAIT = 15000;

    private Ui() {
    }

    public static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /**
     * Runs directly when already on the event thread, since invokeAndWait from that thread throws.
     * Off it, any failure, an Error included, comes back wrapped in IllegalStateException; on it,
     * only checked and runtime exceptions are wrapped.
     */
    public static <T> T edt(Callable<T> c) {
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                return c.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(c.call());
                } catch (Exception e) {
                    error.set(e);
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Rethrown here so the test fails on its own thread instead of on the event thread.
        if (error.get() != null) {
            throw new IllegalStateException(error.get());
        }
        return result.get();
    }

    public static void edt(Runnable r) {
        edt(() -> {
            r.run();
            return null;
        });
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT;
        // The condition reads Swing state, so it is evaluated on the event thread, and at least
        // once before the deadline is checked.
        while (!edt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what + "; windows: " + windows());
            }
            sleep(50);
        }
    }

    /** Waits for a showing window that matches and is the newest such window. */
    public static Window window(String what, Predicate<Window> p) {
        AtomicReference<Window> found = new AtomicReference<>();
        // Keeps the last match in Window.getWindows() order.
        waitUntil(what, () -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && p.test(w)) {
                    found.set(w);
                }
            }
            return found.get() != null;
        });
        // An empty round trip lets events already queued, such as the rest of the showing work,
        // run before the window is returned.
        edt(() -> { });
        return found.get();
    }

    public static <T extends Window> T window(Class<T> type) {
        return type.cast(window(type.getSimpleName(), type::isInstance));
    }

    /** A showing dialog or frame whose title contains the text. */
    public static Window titled(String title) {
        return window("window '" + title + "'", w -> title(w).contains(title));
    }

    /** Waits for a JOptionPane, clicks the button with the given text and returns its message. */
    public static String option(String buttonText) {
        Window w = window("an option pane", x -> !find(x, JOptionPane.class, o -> true).isEmpty());
        // Read before clicking, while the pane still shows; String.valueOf turns a non-text
        // message into its toString.
        String message = edt(() -> String.valueOf(find(w, JOptionPane.class, o -> true).get(0).getMessage()));
        click(w, buttonText);
        // Waits for the close so a following option() does not find this same pane again.
        waitUntil("option pane to close", () -> !w.isShowing());
        return message;
    }

    /** Answers a lookup dialog (PzDialogRJ, PzArtikliBrowser, PzDialogUsera): picks the row with this cell. */
    public static void pick(String lookupName, String cell) {
        // Lookup dialogs are found by component name, not title.
        Window w = window(lookupName, x -> lookupName.equals(x.getName()));
        // A cell matches only by equals, so a number in the table never matches the String given.
        select(one(w, JTable.class), row -> java.util.Arrays.asList(row).contains(cell));
        click(w, "U redu");
        waitUntil(lookupName + " to close", () -> !w.isShowing());
    }

    /** Cancels a lookup dialog. */
    public static void cancel(String lookupName) {
        Window w = window(lookupName, x -> lookupName.equals(x.getName()));
        click(w, "Odustani");
        waitUntil(lookupName + " to close", () -> !w.isShowing());
    }

    /**
     * Not on the event thread by itself; callers wrap it in edt. Depth-first with the root first,
     * which gives the order that indexes in type and lookup count.
     */
    public static <T extends Component> List<T> find(Container root, Class<T> type, Predicate<T> p) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root) && p.test(type.cast(root))) {
            out.add(type.cast(root));
        }
        for (Component c : root.getComponents()) {
            if (c instanceof Container) {
                out.addAll(find((Container) c, type, p));
            }
        }
        return out;
    }

    public static <T extends Component> T one(Container root, Class<T> type) {
        return edt(() -> find(root, type, c -> true).get(0));
    }

    /** A component with this name (setName). */
    public static <T extends Component> T named(Container root, Class<T> type, String name) {
        List<T> l = edt(() -> find(root, type, c -> name.equals(c.getName())));
        if (l.isEmpty()) {
            throw new AssertionError("No " + type.getSimpleName() + " named " + name);
        }
        return l.get(0);
    }

    /** A button by its text (first line of it), action command or tooltip, ignoring case. */
    public static AbstractButton button(Container root, String key) {
        String k = key.toLowerCase();
        List<AbstractButton> l = edt(() -> find(root, AbstractButton.class, b -> b.isShowing() && (
                matches(b.getText(), k) || matches(b.getActionCommand(), k) || matches(b.getToolTipText(), k))));
        if (l.isEmpty()) {
            throw new AssertionError("No button '" + key + "' in " + title(root));
        }
        return l.get(0);
    }

    private static boolean matches(String s, String k) {
        if (s == null) {
            return false;
        }
        // Tags become spaces: "<html>U redu<br>F10</html>" gives "u redu  f10", matched by "u
        // redu". "Snimi (F2)" is matched by "snimi".
        String t = s.replaceAll("<[^>]*>", " ").replace('|', ' ').trim().toLowerCase();
        return t.equals(k) || t.startsWith(k + " ") || t.startsWith(k + "(");
    }

    /** Presses the button later on the event thread, so a modal dialog it opens does not block the test. */
    public static void click(Container root, String key) {
        // Found at once without waiting, so the button must already be showing.
        AbstractButton b = button(root, key);
        later(b::doClick);
    }

    /** Presses the button and waits until the event thread has run the action. */
    public static void clickAndWait(Container root, String key) {
        AbstractButton b = button(root, key);
        // Blocks until the action returns, so use it only for actions that open no modal dialog.
        edt(() -> b.doClick());
    }

    /** Types text into the n-th editable text field of the window (in layout order). */
    public static void type(Container root, int index, String text) {
        edt(() -> {
            // The index counts only editable, showing fields; read-only or hidden ones do not
            // shift it.
            JTextComponent t = find(root, JTextComponent.class, c -> c.isEditable() && c.isShowing()).get(index);
            t.requestFocusInWindow();
            t.setText(text);
        });
    }

    /**
     * Types the key into the n-th editable text field (a PzTextField FK field) and runs the field's
     * check later on the event thread, as leaving the field does; messages it shows stay answerable.
     */
    public static void typeAndCheck(Container root, int index, String text) {
        type(root, index, text);
        JTextComponent t = edt(() -> find(root, JTextComponent.class, c -> c.isEditable() && c.isShowing()).get(index));
        // The boolean from verify is ignored.
        later(() -> t.getInputVerifier().verify(t));
    }

    /** Opens the lookup of the n-th editable text field (its F4 action); answer it with {@link #pick}. */
    public static void lookup(Container root, int index) {
        JTextComponent t = edt(() -> find(root, JTextComponent.class, c -> c.isEditable() && c.isShowing()).get(index));
        // The field must have a "pzBrowse" action in its action map; the action gets a null event.
        later(() -> t.getActionMap().get("pzBrowse").actionPerformed(null));
    }

    public static void select(JTable table, Predicate<Object[]> row) {
        edt(() -> {
            // Values are read through the view, so rows are tried in their shown order and the
            // first match is selected.
            for (int r = 0; r < table.getRowCount(); r++) {
                Object[] values = new Object[table.getColumnCount()];
                for (int c = 0; c < values.length; c++) {
                    values[c] = table.getValueAt(r, c);
                }
                if (row.test(values)) {
                    table.setRowSelectionInterval(r, r);
                    return;
                }
            }
            throw new AssertionError("No such row");
        });
    }

    /** Every label text of the window, joined, to assert on what a dialog shows. */
    public static String texts(Container root) {
        return edt(() -> {
            StringBuilder sb = new StringBuilder();
            // All labels come first, then all text components, not interleaved by layout; a null
            // text appears as "null".
            for (JLabel l : find(root, JLabel.class, c -> true)) {
                sb.append(l.getText()).append('\n');
            }
            for (JTextComponent t : find(root, JTextComponent.class, c -> true)) {
                sb.append(t.getText()).append('\n');
            }
            return sb.toString();
        });
    }

    public static String title(Component w) {
        if (w instanceof JDialog) {
            return String.valueOf(((JDialog) w).getTitle());
        }
        // Windows that are neither dialogs nor frames are named by getName.
        return w instanceof JFrame ? String.valueOf(((JFrame) w).getTitle()) : String.valueOf(w.getName());
    }

    /** Closes every window, innermost first, so the next test starts on an empty screen. */
    public static void closeAll() {
        // A window is disposed once none of its owned windows is showing, hidden windows included;
        // its owner qualifies on a later pass. Five passes 50 ms apart clear nesting up to five
        // deep.
        for (int i = 0; i < 5; i++) {
            edt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w.getOwnedWindows().length == 0 || !hasShowing(w.getOwnedWindows())) {
                        w.dispose();
                    }
                }
            });
            sleep(50);
        }
    }

    private static boolean hasShowing(Window[] ws) {
        for (Window w : ws) {
            if (w.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the timeout message, e.g. "[JDialog[Upit u NZK]]".
     */
    private static String windows() {
        List<String> l = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                l.add(w.getClass().getSimpleName() + "[" + title(w) + "]");
            }
        }
        return l.toString();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so the sleep ends early and the caller can still see
            // the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
