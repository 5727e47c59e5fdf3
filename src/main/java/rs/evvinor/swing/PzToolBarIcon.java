package rs.evvinor.swing;

/**
 * Toolbar button with its text under the icon; "|" in the text starts a new line.
 */
public class PzToolBarIcon extends PzButton {

    private static final long serialVersionUID = 1L;

    public PzToolBarIcon() {
        setVerticalTextPosition(BOTTOM);
        setHorizontalTextPosition(CENTER);
        setFocusable(false);
        setOpaque(false);
    }

    @Override
    public void setText(String text) {
        // & and < are escaped before the HTML wrap so they show as typed; "A|B" shows A above B.
        // Null and empty text pass unchanged.
        super.setText(text == null || text.isEmpty() ? text : "<html><center>"
                + text.replace("&", "&amp;").replace("<", "&lt;").replace("|", "<br>") + "</center></html>");
    }
}
