package rs.evvinor.core.transformation;

import java.util.List;

/**
 * The transformers a module offers to the article-list screen, in the order they are offered.
 */
public interface DokumentTransformerCollection {

    /**
     * PzDialogListe calls this again on every action and picks the transformer by its position.
     * The number and order of the transformers must therefore stay the same between calls.
     */
    List<DokumentTransformer> getTransformers();
}
