package rs.evvinor.swing;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Dialog that adds (insert mode) or edits (update mode) a record. The (PzDialog, boolean, PzTable,
 * Object) constructor runs the lifecycle: setHeaderOnInsert/setHeaderOnUpdate, initGUI, then
 * onInsert/onUpdate. The (PzDialog) constructor runs it only when the session holds a Boolean
 * "update", which then chooses the mode; the (JFrame) and no-argument constructors never run it.
 */
public abstract class PzDialogInsert extends PzDialog {

    private static final long serialVersionUID = 1L;

    private PzTable table;
    private Object data2;
    private String headerTitle;
    private ImageIcon headerIcon;

    /**
     * This constructor builds nothing and runs no lifecycle.
     */
    protected PzDialogInsert() {
    }

    public PzDialogInsert(JFrame owner) {
        super(owner);
    }

    public PzDialogInsert(PzDialog owner) {
        super(owner);
        // The mode is read from the session shared with the owner, so the owner sets "update"
        // before opening. A missing or non-Boolean value leaves the dialog unbuilt.
        Object update = getSession().getParameter("update");
        if (update instanceof Boolean) {
            // Here table and data2 stay null.
            lifecycle((Boolean) update);
        }
    }

    public PzDialogInsert(PzDialog owner, boolean izmena, PzTable table, Object data2) {
        // Here table and data2 are set before the lifecycle, so initGUI and onInsert/onUpdate can
        // read them.
        super(owner);
        this.table = table;
        this.data2 = data2;
        lifecycle(izmena);
    }

    /**
     * The header is set first so initGUI can show it, then the components are built, then
     * onInsert/onUpdate fill them.
     */
    private void lifecycle(boolean izmena) {
        if (izmena) {
            setHeaderOnUpdate();
        } else {
            setHeaderOnInsert();
        }
        initGUI();
        if (izmena) {
            onUpdate();
        } else {
            onInsert();
        }
    }

    /** The table given to the constructor. */
    public PzTable getTable() {
        return table;
    }

    /** The data2 given to the constructor (usually the document). */
    public Object getData2() {
        return data2;
    }

    public void setHeaderTitle(String title) {
        headerTitle = title;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    /** Sets the header icon from a classpath resource path; a missing resource gives no icon. */
    public void setHeaderIcon(String resourcePath) {
        // The path is resolved by the class loader: it starts at the classpath root and takes no
        // leading '/'.
        URL url = getClass().getClassLoader().getResource(resourcePath);
        headerIcon = url != null ? new ImageIcon(url) : null;
    }

    public void setHeaderIcon(ImageIcon icon) {
        headerIcon = icon;
    }

    public ImageIcon getHeaderIcon() {
        return headerIcon;
    }

    /** Builds the components; runs after the header is set. */
    protected abstract void initGUI();

    /** Prepares the built dialog for a new record. */
    protected abstract void onInsert();

    /** Fills the built dialog from the record being edited. */
    protected abstract void onUpdate();

    /** Sets the header title and icon for insert mode. */
    protected abstract void setHeaderOnInsert();

    /** Sets the header title and icon for update mode. */
    protected abstract void setHeaderOnUpdate();
}
