package rs.evvinor.core;

import java.util.HashMap;

/**
 * A named plug-in service that one module offers to the others through
 * {@link PzApplication#getGenericServiceRegistry()}; the keys of the parameter map are agreed by
 * name (for example NZK_DOKUMENT and NZK_PARENT_DIALOG for "NZK_SERVICE").
 */
public interface PzGenericService {

    /**
     * Returns whatever the service defines for its name and may throw. The caller gets that back
     * directly.
     */
    Object run(HashMap<Object, Object> params) throws Exception;
}
