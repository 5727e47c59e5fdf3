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
import rs.evvinor.interniprenos.gui.PzDialogDokumenti;
import rs.evvinor.interniprenos.gui.PzDialogInterniNalogPregled;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

import util.PzInterniNalogUtil;

/**
 * 
 * Omogucava transformaciju liste u interni nalog i internog naloga u listu
 *
 */
public class InterniNalogTransformer extends DokumentTransformer{
	
	//identifikator transformatora
	//koristi se kao kljuc pod kojim se parametri stavljaju u sesiju
	public static final String TRANSFORMER="INTERNI_NALOG_TRANSFORMER";
	
	//u mapi parametara dokumentaTransformera se parametri stavljaju sa kljucevima ispod
	public static final String PARAMETER_RJ_IZLAZ="IZLAZNA_RJ";
	public static final String PARAMETER_RJ_ULAZ="ULAZNA_RJ";
	public static final String PARAMETER_TIP="TIP_DOKUMENTA";	
	/**
	 * Private key: callers cannot set it through this class, and its presence after the dialog
	 * closes is the only sign that the user confirmed.
	 */
	private static final String PARAMETER_MARZA="MARZA";
	
	/**
	 * Set once a document in preparation is chosen and never reset, so later toLista calls on this
	 * instance also get the dated title.
	 */
	private boolean priprema=false;
	
	/**
	 * Bira ulaznu i izlaznu RJ, pa otvara dialog za ostale parametre transformacije.
	 * Za dijalog pogledati InterniNalogTransformerParametri
	 */
	@Override
	public HashMap<String, Object> getDokumentParameters(rs.evvinor.swing.PzDialog parent,
			Lista l) {
		
		HashMap<String,Object> parameters=new HashMap<String,Object>();
		
		// On a disallowed combination the user sees the error, but the map stays empty, so the
		// null check below cancels the operation.
		try{
			setParametars(parent, parameters);
		}catch(TransformationException e){
			PzSwingUtility.showErrorMessage(parent,e.getMessage());
		}
			
		// A null unit, whether from cancelling or from the error above, ends the
		// transformation before the parameters dialog opens.
		if(parameters.get(PARAMETER_RJ_IZLAZ)==null || parameters.get(PARAMETER_RJ_ULAZ)==null)
			return null;
		
		parameters.put(PARAMETER_TIP, "INTERNI_NALOG");
		
		// The map is handed to InterniNalogTransformerParametri through the session under
		// TRANSFORMER, and removed again after the dialog closes.
		parent.getSession().putParameter(TRANSFORMER,parameters);
		parent.showDialog(InterniNalogTransformerParametri.class);
		parent.getSession().putParameter(TRANSFORMER,null);
		
		if(parameters.get(PARAMETER_MARZA)==null)
			return null;
		
		return parameters;
	}
	
	/**
	 * Bira izlaznu i ulaznu RJ, proverava da li je njihova kombinacija dozvoljena
	 * i stavlja ih u mapu parametara
	 * 
	 * @param parent
	 * @param parameters
	 * @throws TransformationException - ukoliko tip ulazne RJ ne odgovara tipu izlazne RJ
	 */
	private void setParametars(PzDialog parent,HashMap<String, Object> parameters) throws TransformationException{
		// The outgoing unit is chosen first, then the incoming one; each dialog is limited to the
		// listed type codes.
		Radnajedinica izlaznaRJ=PzDialogRJ.getRJ(parent, new String[]{"V","VR","VS","T","G"});
		Radnajedinica ulaznaRJ=PzDialogRJ.getRJ(parent, new String[]{"EL","EV","ET","ELK","EP","EW","ELR"});
		//kada je gTip izlaza G, pTip ulaza mora da bude P ili W
		if(izlaznaRJ!=null && ulaznaRJ!=null){
			// getgTip and getpTip are dereferenced directly, so a unit with a null type would
			// throw a NullPointerException here.
			if(izlaznaRJ.getgTip().equals("G") && !ulaznaRJ.getpTip().equals("P") && !ulaznaRJ.getpTip().equals("W"))
				throw new TransformationException("Gre\u0161ka! Prodavnica ulaza nije prodavnica SOPSTVENIH PROIZVODA");
			else if(izlaznaRJ.getgTip().equals("V") && (ulaznaRJ.getpTip().equals("P") || ulaznaRJ.getpTip().equals("W")
					|| ulaznaRJ.getpTip().equals("T")))
				throw new TransformationException("Gre\u0161ka! Prodavnica ulaza nije prodavnica TRGOVA\u010cKE ROBE");
			else if(izlaznaRJ.getgTip().equals("T") && !ulaznaRJ.getpTip().equals("T"))
				throw new TransformationException("Gre\u0161ka! Prodavnica ulaza nije KONSIGNACIONA prodavnica");
		}
		parameters.put(PARAMETER_RJ_IZLAZ, izlaznaRJ);
		parameters.put(PARAMETER_RJ_ULAZ, ulaznaRJ);
	}
	
	/**
	 * Nudi izbor izmedju internog naloga iz arhive i internog naloga u pripremi
	 * i otvara odgovarajuci pregled za izbor dokumenta za transformaciju
	 */
	@Override
	public PzDokument getDokumentToTransform(rs.evvinor.swing.PzDialog parent) {
		
		PzChoice[] choices=new PzChoice[2];
		choices[0]=new PzChoice("Interni nalog iz arhive", "ARHIVA");
		choices[1]=new PzChoice("Interni nalog u pripremi", "U_PRIPREMI");
		// A null choice means the dialog was closed without a selection, and the transformation is
		// abandoned.
		String choice=(String)PzDialogChoice.showPzDialogChoice(parent, choices, "Izabor internog naloga");
		if(choice==null)
			return null;
		if(choice.equals("ARHIVA"))
			return PzDialogInterniNalogPregled.getInterniRacunIzArhive(parent);
		priprema=true;
		return PzDialogDokumenti.getInterniRacunUPripermi(parent, "Interniracun");		
	}

	@Override
	public PzDokument toDokument(Lista l, HashMap<String, Object> parameters,EntityManager em) throws Exception {
		System.out.println("Lista ima artikala:"+l.getArtikallistas().size());
		return PzInterniNalogUtil.toInterniRacun(l,parameters,em);
	}

	@Override
	public Lista toLista(PzDokument dokument, HashMap<String, Object> parameters,EntityManager em)
			throws Exception {
		// The generic conversion is used, and only the title is changed, for documents in
		// preparation.
		Lista l=new DefaultDokumentTransformer(Interniracun.class,Artikalinterniracun.class).toLista(dokument, parameters,em);
		if(priprema)
			l.setNaslov("INTERNI NALOG OD "+PzDateUtility.formatDate(dokument.getDatum()));
		return l;
	}

	@Override
	public String getName() {
		return "Transformator internog naloga";
	}

	@Override
	public String getDescription() {
		return null;
	}

}
