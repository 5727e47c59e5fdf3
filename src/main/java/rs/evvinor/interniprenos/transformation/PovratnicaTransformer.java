package rs.evvinor.interniprenos.transformation;

import java.util.HashMap;

import javax.persistence.EntityManager;

import rs.evvinor.core.transformation.DefaultDokumentTransformer;
import rs.evvinor.core.transformation.DokumentTransformer;
import rs.evvinor.core.transformation.TransformationException;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Artikalinterniracun;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.interniprenos.gui.PzDialogDokumentiPovratnica;
import rs.evvinor.interniprenos.gui.PzDialogIzradaPovratnicePregled;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.swing.util.PzSwingUtility;

import util.PzInterniNalogUtil;

public class PovratnicaTransformer extends DokumentTransformer
{
    /**
     * Keys of the parameter map. The unit entries hold Radnajedinica objects or null, and the type
     * entry is set on every call.
     */
    public static final String PARAMETER_RJ_IZLAZ = "IZLAZNA_RJ";
    public static final String PARAMETER_RJ_ULAZ = "ULAZNA_RJ";
    public static final String PARAMETER_TIP = "TIP_DOKUMENTA";
    /**
     * Set by getDokumentToTransform when a draft is chosen and read by toLista, so that call order
     * decides whether the title is set.
     */
    private boolean priprema = false;
         
    @Override
    public HashMap<String, Object> getDokumentParameters(PzDialog parent, Lista l) 
    {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        try
        {
            setParametars(parent, parameters);
        }
        catch(TransformationException e)
        {
            PzSwingUtility.showErrorMessage(parent, e.getMessage());
        }    
        parameters.put(PARAMETER_TIP, "POVRATNICA");
        
        // A unit is missing either because the user cancelled its dialog or because
        // setParametars threw before storing anything. Either way the caller gets null.
        if(parameters.get(PARAMETER_RJ_IZLAZ) == null || parameters.get(PARAMETER_RJ_ULAZ) == null)
        {
            return null;
        }
        return parameters;
    }
    
    private void setParametars(PzDialog parent, HashMap<String, Object> parameters) throws TransformationException
    {    
            // The sender is picked from the E-coded unit groups and the receiver from the V, VR,
            // VS, T and G groups.
            Radnajedinica izlaznaRJ = PzDialogRJ.getRJ(parent, 
                                                       new String[]{"EL", "EV", "ET", "ELK", "EP", "EW", "ELR"});
            Radnajedinica ulaznaRJ = PzDialogRJ.getRJ(parent, 
                                                      new String[]{"V", "VR", "VS", "T", "G"});

            // Rules link the sender's pTip to the receiver's gTip, for example sender pTip "P" or
            // "W" requires receiver gTip "G". If either unit is null, no rule runs and the nulls
            // are stored as they are, for getDokumentParameters to discard.
            if(izlaznaRJ != null && ulaznaRJ != null)
            {
                // Example: a sender with pTip "V" and a receiver with gTip "T" fails here. A
                // sender with pTip "T" and a receiver with gTip "T" passes all three checks.
                if((izlaznaRJ.getpTip().equals("V") || izlaznaRJ.getpTip().equals("L")) && !ulaznaRJ.getgTip().equals("V"))
                {
                   throw new TransformationException("Greška! Magacin ulaza nije magacin TRGOVACKE ROBE");
                }   

                if((izlaznaRJ.getpTip().equals("P") || izlaznaRJ.getpTip().equals("W")) && !ulaznaRJ.getgTip().equals("G"))
                {
                   throw new TransformationException("Greška! Magacin ulaza nije magacin GOTOVIH PROIZVODA");
                }    

                if(izlaznaRJ.getpTip().equals("T") && !ulaznaRJ.getgTip().equals("T"))
                {
                    throw new TransformationException("Greška! Magain ulaza nije KONSIGNACIJA TUDJE ROBE");
                }
            }
        parameters.put(PARAMETER_RJ_IZLAZ, izlaznaRJ);
        parameters.put(PARAMETER_RJ_ULAZ, ulaznaRJ);
    }

    @Override
    public PzDokument getDokumentToTransform(PzDialog parent) 
    {
        PzChoice[] choices = {new PzChoice("Povratnica iz arhive", "ARHIVA"), new PzChoice("Povratnica u pripremi", "U_PRIPREMI")};
        String choice = (String)PzDialogChoice.showPzDialogChoice(parent, choices, "Izabor povratnice");
        // A null choice means the selection dialog was dismissed, and nothing is loaded.
        if(choice == null)
            return null;
       
        // Any value other than ARHIVA is treated as the draft option.
        if(choice.equals("ARHIVA"))
        {
            return PzDialogIzradaPovratnicePregled.getInterniRacunIzArhive(parent);
        }
        else
        {
            priprema = true;
            return PzDialogDokumentiPovratnica.getInterniRacunUPripermi(parent, "Interniracun");    
        }
   }

    @Override
    public PzDokument toDokument(Lista l, HashMap<String, Object> parameters, EntityManager em) throws Exception
    {
       return PzInterniNalogUtil.toInterniRacun(l, parameters, em);
    }

    @Override
    public Lista toLista(PzDokument dokument, HashMap<String, Object> parameters, EntityManager em) throws Exception 
    {
        // The generic conversion works on the Interniracun header and Artikalinterniracun line
        // entities. Only the title is adjusted here.
        Lista l =  new DefaultDokumentTransformer(Interniracun.class, Artikalinterniracun.class).toLista(dokument, parameters, em);
        if (priprema)
            l.setNaslov("POVRATNICA  " + dokument.getRbrDok());
        return l;
    }

    @Override
    public String getName() 
    {
        return "Transformator povratnice";
    }

    @Override
    public String getDescription() 
    {
        return null;
    }

}
