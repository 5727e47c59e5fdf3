/*
 * Returns a new list holding new InterniNalogTransformer, PovratnicaTransformer and
 * PrimopredajnicaTransformer instances, in that order, on every call.
 */
package rs.evvinor.interniprenos.transformation;

import java.util.List;
import java.util.Vector;

import rs.evvinor.core.transformation.DokumentTransformer;
import rs.evvinor.core.transformation.DokumentTransformerCollection;

public class InterniNalogTransformersCollection implements DokumentTransformerCollection
{

    @Override
    public List<DokumentTransformer> getTransformers() 
    {
        // Each call builds fresh instances, so per-instance state such as a priprema flag starts
        // unset.
        List<DokumentTransformer> transformers = new Vector<DokumentTransformer>();
        transformers.add(new InterniNalogTransformer());
        transformers.add(new PovratnicaTransformer());
        transformers.add(new PrimopredajnicaTransformer());
        return transformers;
    }
}
