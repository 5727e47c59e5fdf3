package rs.evvinor.swing.fields;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.event.PzEntityChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzLookupDialog;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Text field of the framework; {@link #getVal()} is the trimmed text.
 * <p>
 * After {@link #setFKField} it is a foreign-key field. A key typed into it is looked up when Enter is
 * pressed or the focus leaves the field: through the entity checker if one is set, else by primary
 * key. F4 or a double click opens the lookup dialog named by setFKField. The entity found or picked
 * is handed to {@link PzDialog#setEntity(PzEntity, java.awt.Component)} of the PzDialog holding the
 * field (with the field as second argument), and then the custom input verifier, if any, checks
 * the key. Focus stays in the field while a key is unknown or refused. An empty key and a key
 * set with {@link #setVal} or already accepted are not looked up again.
 */
public class PzTextField extends JTextField implements PzFieldImpl {

    private Class<? extends PzEntity> entityClass;
    private Class<?> browser;
    private boolean mustExist;
    private Object paramToPass;
    private PzEntityChecker checker;
    private InputVerifier customVerifier;
    private String verifiedKey;
    /**
     * True only while browse() runs, so the verifier lets focus pass to the lookup dialog.
     */
    private boolean browsing;

    public PzTextField() {
        setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {
                // While the lookup dialog is open, focus leaves the field. Without the browsing
                // test, the half-typed key would be looked up first and could hold the focus.
                return browsing || check();
            }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    browse();
                }
            }
        });
    }

    /** The trimmed text, "" when empty. */
    public String getVal() {
        return getText().trim();
    }

    /** Sets the text; a key set this way counts as already checked. */
    @Override
    public void setVal(String val) {
        setText(val == null ? "" : val);
        // Counting the key as checked means leaving the field does not look it up or call
        // setEntity again.
        verifiedKey = getVal();
    }

    /** Refuses typing beyond {@code max} characters. */
    public void setMaxLength(int max) {
        PzFieldFilter.install(this, t -> t.length() <= max);
    }

    /**
     * Makes this a foreign-key field.
     *
     * @param entityClass the entity the key stands for
     * @param browser     lookup dialog: a {@link PzLookupDialog} with a public constructor
     *                    {@code (Window owner, Object paramToPass)}
     * @param mustExist   true refuses a typed key for which no entity is found
     * @param paramToPass initial parameter for the lookup (see {@link #setParamToPass})
     */
    public void setFKField(Class<? extends PzEntity> entityClass, Class<?> browser, boolean mustExist, Object paramToPass) {
        this.entityClass = entityClass;
        this.browser = browser;
        this.mustExist = mustExist;
        this.paramToPass = paramToPass;
        // Enter moves focus on, and so runs the input verifier, as leaving with Tab does. Only
        // foreign-key fields get this mapping.
        getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "pzNext");
        getInputMap().put(KeyStroke.getKeyStroke("F4"), "pzBrowse");
        getActionMap().put("pzNext", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                transferFocus();
            }
        });
        getActionMap().put("pzBrowse", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                browse();
            }
        });
    }

    /** Parameter handed to the lookup dialog, e.g. the work unit whose stock it lists. */
    public void setParamToPass(Object paramToPass) {
        this.paramToPass = paramToPass;
    }

    /** Finds the entity for a typed key instead of the primary-key lookup. */
    public void setEntityChecker(PzEntityChecker checker) {
        this.checker = checker;
    }

    /** Extra check run after the entity has been found and handed to the dialog. */
    public void setCustomInputVerifier(InputVerifier verifier) {
        this.customVerifier = verifier;
    }

    private boolean check() {
        if (entityClass == null) {
            return customVerifier == null || customVerifier.verify(this);
        }
        String key = getVal();
        // An empty key always passes. A key equal to the last accepted one is not looked up again.
        if (key.isEmpty() || key.equals(verifiedKey)) {
            return true;
        }
        PzEntity e;
        try {
            // The checker replaces the primary-key lookup entirely; entityClass only has to be
            // non-null.
            e = checker != null ? checker.check() : PzEntityManager.find(entityClass, key);
        } catch (Exception ex) {
            // A failed lookup keeps the focus here; verifiedKey stays as it was.
            PzMysqlExceptionHandler.handle(this, ex);
            return false;
        }
        if (e != null) {
            return accept(e);
        }
        if (mustExist) {
            PzSwingUtility.showErrorMessage(this, "Nepostojeća šifra: " + key);
            return false;
        }
        // An unknown key that may stay unknown is left to the custom verifier. It never becomes
        // verifiedKey, so every focus loss looks it up again.
        return customVerifier == null || customVerifier.verify(this);
    }

    private boolean accept(PzEntity e) {
        Window w = SwingUtilities.getWindowAncestor(this);
        // Only a PzDialog window receives the entity; in any other window the key is only
        // verified.
        if (w instanceof PzDialog) {
            ((PzDialog) w).setEntity(e, this);
        }
        boolean ok = customVerifier == null || customVerifier.verify(this);
        // A refused key clears verifiedKey, so even the previously accepted key is looked up again
        // next time.
        verifiedKey = ok ? getVal() : null;
        return ok;
    }

    private void browse() {
        // A field the user cannot change opens no lookup.
        if (browser == null || !isEnabled() || !isEditable() || !isFocusable()) {
            return;
        }
        PzEntity e;
        browsing = true;
        try {
            // Needs the public (Window, Object) constructor; choose() blocks until the modal
            // dialog closes.
            e = ((PzLookupDialog<?>) browser.getConstructor(Window.class, Object.class)
                    .newInstance(SwingUtilities.getWindowAncestor(this), paramToPass)).choose();
        } catch (ReflectiveOperationException ex) {
            PzMysqlExceptionHandler.handle(this, ex);
            return;
        } finally {
            // Reset in finally; if it stayed true, the verifier would pass every key.
            browsing = false;
        }
        // A cancelled pick (null) leaves the text as it is. A refused pick brings the focus back
        // to correct it.
        if (e != null && !accept(e)) {
            requestFocusInWindow();
        }
    }
}
