package rs.evvinor.core;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.globals.PzSettings;
import rs.evvinor.interniprenos.PzExtensionLoader;
import rs.evvinor.stubs.NzkServiceStandIn;

/**
 * The program: opens the database (creating what is missing), signs in the user the setting
 * app.user names and shows the main window, whose menu opens the module's screens.
 */
public class PzApplication extends SingleFrameApplication {

    /**
     * One registry per application instance; modules look services up by name through
     * getGenericServiceRegistry().
     */
    private final PzGenericServiceRegistry genericServiceRegistry = new PzGenericServiceRegistry();

    public PzApplication() {
        // Registered with the instance, so the service is there also when no window was started.
        genericServiceRegistry.register("NZK_SERVICE", new NzkServiceStandIn());
    }

    public static void main(String[] args) {
        Application.launch(PzApplication.class, args);
    }

    public static PzApplication getApplication() {
        // Returns the instance that launch started, so it only works after main has run.
        return Application.getInstance(PzApplication.class);
    }

    public PzGenericServiceRegistry getGenericServiceRegistry() {
        return genericServiceRegistry;
    }

    /** Stops the start with exit code 1 when the database or the user is missing. */
    @Override
    protected void startup() {
        Pzuser user;
        try {
            // Opening and closing an EntityManager creates the factory and the schema here, so a
            // server that cannot be reached stops the start with a message.
            PzEntityManager.getEm().close();
            user = PzExtensionLoader.getLoggedUser();
        } catch (Exception e) {
            stop("Baza podataka nije dostupna: " + e.getMessage());
            return;
        }
        // The database answered, but no user with the name in app.user exists.
        if (user == null) {
            stop("Korisnik \"" + PzSettings.get("app.user") + "\" (app.user) ne postoji.");
            return;
        }
        JFrame frame = getMainFrame();
        JMenuBar menuBar = new JMenuBar();
        // The main frame is passed so that the dialogs the menus open have it as their owner.
        for (JMenu menu : PzExtensionLoader.getMenus(frame)) {
            menuBar.add(menu);
        }
        frame.setJMenuBar(menuBar);
        JPanel panel = new JPanel();
        // The empty panel only gives the main window its starting size of 900 × 500.
        panel.setPreferredSize(new Dimension(900, 500));
        show(panel);
        // The title shows the signed-in user's name.
        frame.setTitle("Interni prenos - " + user.getPzusername());
    }

    private void stop(String message) {
        JOptionPane.showMessageDialog(null, message, "Greška", JOptionPane.ERROR_MESSAGE);
        // Exit code 1 tells a starting script that the program did not come up.
        System.exit(1);
    }
}
