package rs.evvinor.core;

import java.util.HashMap;

/**
 * The generic services of the running application, by name.
 */
public class PzGenericServiceRegistry {

    /**
     * One service per name.
     */
    private final HashMap<String, PzGenericService> services = new HashMap<String, PzGenericService>();

    public synchronized void register(String name, PzGenericService service) {
        // Registering a name again replaces the earlier service.
        services.put(name, service);
    }

    /** Returns the service registered under the name, or null. */
    public synchronized PzGenericService getService(String name) {
        // Synchronized together with register, so a lookup from another thread sees a complete
        // registration.
        return services.get(name);
    }
}
