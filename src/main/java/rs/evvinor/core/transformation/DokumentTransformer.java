package rs.evvinor.core.transformation;

import java.util.HashMap;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.swing.PzDialog;

/**
 * Turns an article list (Lista) into a document and a document into a list. The caller asks
 * getDokumentParameters and then calls toDokument, or asks getDokumentToTransform and then calls
 * toLista, both times on the same instance; a null answer cancels. Neither method saves anything.
 */
public abstract class DokumentTransformer {

    /** Asks the user for the parameters of the document made from the list; null cancels. */
    public abstract HashMap<String, Object> getDokumentParameters(PzDialog parent, Lista l);

    /** Lets the user pick the document to turn into a list; null cancels. */
    public abstract PzDokument getDokumentToTransform(PzDialog parent);

    /** Builds the (unsaved) document from the list. */
    public abstract PzDokument toDokument(Lista l, HashMap<String, Object> params, EntityManager em)
            throws Exception;

    /** Builds the (unsaved) list from the document. */
    public abstract Lista toLista(PzDokument d, HashMap<String, Object> params, EntityManager em) throws Exception;

    /**
     * The name shown in PzDialogListe's transformer combo.
     */
    public abstract String getName();

    public abstract String getDescription();
}
