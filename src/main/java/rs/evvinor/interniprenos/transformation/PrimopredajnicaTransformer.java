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
import rs.evvinor.interniprenos.gui.PzDialogDokumentiPrimopredajnica;
import rs.evvinor.interniprenos.gui.PzDialogPrimopredajnicaPregled;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

import util.PzInterniNalogUtil;

public class PrimopredajnicaTransformer extends DokumentTransformer
{
    public final static String TRANSFORMER = "FAKTURA_TRANSFORMER";
    public static final String PARAMETER_RJ_IZLAZ = "IZLAZNA_RJ";
    public static final String PARAMETER_RJ_ULAZ = "ULAZNA_RJ";
    public static final String PARAMETER_TIP = "TIP_DOKUMENTA";
    /**
     * False by default and set only when a draft is chosen. toLista reads it to decide whether to
     * set the title.
     */
    private boolean priprema;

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
            // A rejected pair is reported to the user as an error message instead of being thrown.
            PzSwingUtility.showErrorMessage(parent, e.getMessage());
        }    
        parameters.put(PARAMETER_TIP, "PRIMO_PREDAJNICA");
        
        // Checking only the receiving unit is enough, because setParametars stores both units
        // together or neither. A missing sender or a failed rule therefore also leaves this entry
        // null.
        if(parameters.get(PARAMETER_RJ_ULAZ) == null)
        {
            return null;
        }
        return parameters;
    }
    
    private void setParametars(PzDialog parent, HashMap<String, Object> parameters) throws TransformationException
    {    
            // Both dialogs offer the same ten codes, so the same unit can be picked twice; the
            // first rule below rejects that.
            Radnajedinica izlaznaRJ = PzDialogRJ.getRJ(parent, 
                                                       new String[]{"V", "VR", "VS", "EL", "EV", "ET", "ELK", "EP", "EW", "ELR"});
            Radnajedinica ulaznaRJ = PzDialogRJ.getRJ(parent, 
                                                      new String[]{"V", "VR", "VS", "EL", "EV", "ET", "ELK", "EP", "EW", "ELR"});

            if(izlaznaRJ != null && ulaznaRJ != null)
            {
                // Two units count as the same when both getOznOgranak and getOznRj of their ids
                // are equal.
                if(izlaznaRJ.getId().getOznOgranak().equals(ulaznaRJ.getId().getOznOgranak()) && izlaznaRJ.getId().getOznRj().equals(ulaznaRJ.getId().getOznRj()))
                {
                   throw new TransformationException("Greška! Morate odabrati različite radne jedinice");             
                }   

                // A sender with gTip V must go to a V unit and one with gTip E to an E unit. A
                // sender with any other gTip skips both checks.
                if(izlaznaRJ.getgTip().equals("V") && !ulaznaRJ.getgTip().equals("V"))
                {
                   throw new TransformationException("Greška! Ulazni magacin mora da bude VELIKOPRODAJA");
                }

                if(izlaznaRJ.getgTip().equals("E") && !ulaznaRJ.getgTip().equals("E"))
                {
                   throw new TransformationException("Greška! Ulazni magacin mora da bude MALOPRODAJA");
                }

                if(izlaznaRJ.getgTip().equals("E") && ulaznaRJ.getgTip().equals("E"))
                {    
                    // Within E units, the pTip groups L/V and P/W must not mix. Example: a sender
                    // with pTip L and a receiver with pTip P fail this check, while L to V passes.
                    if((izlaznaRJ.getpTip().equals("L") || izlaznaRJ.getpTip().equals("V")) && !ulaznaRJ.getpTip().equals("L") && !ulaznaRJ.getpTip().equals("V"))
                    {
                       throw new TransformationException("Greška! Ne mešaju se prodavnice trgovačke robe i sopstvenih proizvoda");
                    }   

                    if((izlaznaRJ.getpTip().equals("P") || izlaznaRJ.getpTip().equals("W")) && !ulaznaRJ.getpTip().equals("P") && !ulaznaRJ.getpTip().equals("W"))
                    {
                       throw new TransformationException("Greška! Ne mešaju se prodavnice trgovačke robe i sopstvenih proizvoda");
                    }   
                }
                // Stored only after every rule has passed, so a rejected or incomplete pair leaves
                // the map without units.
                parameters.put(PARAMETER_RJ_IZLAZ, izlaznaRJ);
                parameters.put(PARAMETER_RJ_ULAZ, ulaznaRJ);
            }
    }

    @Override
    public PzDokument getDokumentToTransform(PzDialog parent) 
    {
        PzChoice[] choices = {new PzChoice("Primopredajnica iz arhive", "ARHIVA"), new PzChoice("Primopredajnica u pripremi", "U_PRIPREMI")};
        String choice = (String)PzDialogChoice.showPzDialogChoice(parent, choices, "Izabor primopredajnice");
        // A null choice means the selection dialog was dismissed, and nothing is loaded.
        if(choice == null)
            return null;
       
        // Any value other than ARHIVA is treated as the draft option.
        if(choice.equals("ARHIVA"))
        {
            return PzDialogPrimopredajnicaPregled.getInterniRacunIzArhive(parent);
        }
        else
        {
            priprema = true;
            return PzDialogDokumentiPrimopredajnica.getInterniRacunUPripermi(parent, "Interniracun");    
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
        Lista l =  new DefaultDokumentTransformer(Interniracun.class, Artikalinterniracun.class).toLista(dokument, parameters, em);
        // Draft documents get a title with the document date, formatted by PzDateUtility.
        if (priprema)
            l.setNaslov("PRIMO_PREDAJNICA OD " + PzDateUtility.formatDate(dokument.getDatum()));
        return l;
    }

    @Override
    public String getName() 
    {
        return "Transformator primopredajnice";
    }

    @Override
    public String getDescription() 
    {
        return null;
    }
}
