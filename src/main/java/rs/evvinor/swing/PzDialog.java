package rs.evvinor.swing;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;

import rs.evvinor.db.PzEntity;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * Base of the application's dialogs: a session shared with the dialogs it opens, modal opening of
 * child dialogs by class, and size/position remembered per dialog class while the program runs.
 */
public abstract class PzDialog extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;
    /** Last bounds of each dialog class, by class name. */
    private static final Map<String, Rectangle> BOUNDS = new HashMap<String, Rectangle>();

    private PzSession session;
    private boolean restorable = true;

    /** An unowned dialog with a new session; builds no GUI. */
    public PzDialog() {
        init(null);
    }

    public PzDialog(JFrame owner) {
        super(owner);
        init(null);
    }

    /** A dialog owned by another one; it shares the owner's session. */
    public PzDialog(PzDialog owner) {
        super(owner);
        init(owner);
    }

    private void init(PzDialog owner) {
        // A child shares the owner's session object, so parameters set by one are seen by the
        // other.
        session = owner != null ? owner.getSession() : new PzSession();
        // The close button does nothing by itself. Closing goes through thisWindowClosing, which a
        // subclass can override.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                thisWindowClosing(e);
            }
        });
    }

    public PzSession getSession() {
        return session;
    }

    /**
     * Builds the dialog through its public (PzDialog) constructor with this dialog as owner and
     * shows it modally; returns when it is closed.
     */
    public void showDialog(Class<? extends PzDialog> c) {
        try {
            // This needs a public constructor taking exactly a PzDialog. Otherwise the
            // NoSuchMethodException goes to handle.
            open(c.getConstructor(PzDialog.class).newInstance(this));
        } catch (Exception e) {
            handle(e);
        }
    }

    /**
     * Builds the dialog through its public (PzDialog, boolean, Object, Object) constructor and
     * shows it modally; returns when it is closed.
     */
    public void showDialog(Class<?> c, boolean izmena, Object data1, Object data2) {
        try {
            // A class that is not a PzDialog fails this cast, and the failure is reported like any
            // other.
            open((PzDialog) c.getConstructor(PzDialog.class, boolean.class, Object.class, Object.class)
                    .newInstance(this, izmena, data1, data2));
        } catch (Exception e) {
            handle(e);
        }
    }

    private void open(PzDialog child) {
        // A declining dialog is disposed unshown, so its bounds are not recorded.
        if (!child.shouldBeShown()) {
            child.dispose();
            return;
        }
        // Size and position are set before setVisible, which blocks on a modal dialog until it
        // closes.
        child.restoreSize();
        child.setModal(true);
        child.setVisible(true);
    }

    private void handle(Exception e) {
        // Reflection wraps constructor exceptions in InvocationTargetException, so the cause is
        // reported. A cause that is an Error is wrapped in a RuntimeException.
        Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
        PzMysqlExceptionHandler.handle(this, t instanceof Exception ? (Exception) t : new RuntimeException(t));
    }

    /** Called before the dialog is shown; {@code false} keeps it closed. */
    public boolean shouldBeShown() {
        return true;
    }

    /**
     * Gives the dialog the size and position it had when a dialog of its class was last closed,
     * or centers it (packed when it has no size yet).
     */
    public void restoreSize() {
        Rectangle r = BOUNDS.get(getClass().getName());
        // With restorable false, saved bounds are ignored.
        if (restorable && r != null) {
            setBounds(r);
            return;
        }
        // A dialog with no size yet is packed, so centering uses its preferred size.
        if (getWidth() == 0 || getHeight() == 0) {
            pack();
        }
        setLocationRelativeTo(getOwner());
    }

    /** {@code false} stops remembering and restoring the size of this dialog. */
    public void setRestorable(boolean restorable) {
        this.restorable = restorable;
    }

    @Override
    public void dispose() {
        // Bounds are saved only while the dialog is showing, so disposing a never-shown dialog
        // keeps the last saved bounds.
        if (restorable && isShowing()) {
            BOUNDS.put(getClass().getName(), getBounds());
        }
        super.dispose();
    }

    /** Called when the user closes the window; disposes it. */
    protected void thisWindowClosing(WindowEvent evt) {
        dispose();
    }

    /** Receives the entity picked in a look-up of one of the dialog's fields. */
    public void setEntity(PzEntity entity, Component source) {
    }

    /** Hook a dialog may offer to the dialogs it opens. */
    public void finish() {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }
}
