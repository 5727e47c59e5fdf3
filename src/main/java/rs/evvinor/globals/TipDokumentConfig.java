package rs.evvinor.globals;

/**
 * Codes of the document types ({@code tip}) that the framework defines for the modules.
 */
public class TipDokumentConfig {

    /**
     * There is one shared instance; the codes are instance fields, so they are read through get().
     */
    private static final TipDokumentConfig INSTANCE = new TipDokumentConfig();

    /** Trebovanje u garantnom roku (an Opstidokument). */
    public final String TREBOVANJE_U_GARANTNOM_ROKU = "TREBOVANJE_U_GARANTNOM_ROKU";

    public static TipDokumentConfig get() {
        return INSTANCE;
    }
}
