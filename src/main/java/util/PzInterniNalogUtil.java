/*
 * Builds an internal transfer document (Interniracun) from a product list, reserves the
 * transferred quantities in the output unit's stock, and sends user messages over the messaging
 * queue. toInterniRacun drives the flow. DefaultDokumentTransformer creates the document and its
 * items, and getStanja loads the stock rows of both units once. Then, for each item,
 * updateStanjeInsert validates the item and allocates its quantity, and the item is priced from
 * those rows through findValue and findKolicina. Prices depend on the document type in the
 * parameter map and on whether the output unit is of type V with C_V_PRODAJNA set to false. The
 * two send methods stand apart from this flow.
 */
package util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import javax.jms.JMSException;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.core.transformation.DefaultDokumentTransformer;
import rs.evvinor.core.transformation.TransformationException;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalinterniracun;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.msg.msg.MsgProtocol;
import rs.evvinor.service.msg.chat.textComponent.notification.NotificationText;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.util.PzDateUtility;
import rs.evvinor.util.PzMathUtility;

public class PzInterniNalogUtil {
	
	/**
	 * Keys of the parameters map read by toInterniRacun: both unit keys hold Radnajedinica values,
	 * the type key holds a String compared with INTERNI_NALOG and PRIMO_PREDAJNICA, and MARZA
	 * holds a Double percentage that is unboxed for INTERNI_NALOG.
	 */
	public final static String PARAMETER_RJ_IZLAZ = "IZLAZNA_RJ";
	public final static String PARAMETER_RJ_ULAZ = "ULAZNA_RJ";
	public final static String PARAMETER_TIP = "TIP_DOKUMENTA";
	private static final String PARAMETER_MARZA = "MARZA";


    /**
     * Pravi interni racun od liste artikala koja se prenosi.
     * 
     * @param l
     * @param parameters
     * @param em
     * @return
     * @throws Exception
     */
    public static PzDokument toInterniRacun(
    		Lista l, 
    		HashMap<String, Object> parameters,
    		EntityManager em) throws Exception {

    	Radnajedinica rjIzlaz = (Radnajedinica) parameters.get(PARAMETER_RJ_IZLAZ);
		Radnajedinica rjUlaz = (Radnajedinica) parameters.get(PARAMETER_RJ_ULAZ);
    	
		DefaultDokumentTransformer ddt = new DefaultDokumentTransformer(Interniracun.class, Artikalinterniracun.class);

		Interniracun interninalog = (Interniracun) ddt.toDokument(l, parameters, em);
		interninalog.setTip((String) parameters.get(PARAMETER_TIP));
        interninalog.setIzlaznaRJ(rjIzlaz);
        interninalog.setRjIzlaz(rjIzlaz.getPunNaziv());
        interninalog.setUlaznaRJ(rjUlaz);
        interninalog.setRjUlaz(rjUlaz.getPunNaziv());
        // A new document starts unposted, unarchived, not cancelled and without discount, with
        // every total at zero so the loop can add each item's values.
        interninalog.setStorno(0);
        interninalog.setArhiviran((short) 0);
        // tekuci datum, a ne datum pravljenja liste
        interninalog.setDatum(PzDateUtility.getCurrentDate());
        interninalog.setProknjizen((short) 0);
        interninalog.setProcRabata(0d);
        interninalog.setVredNaIzlazu(new BigDecimal("0.00"));
        interninalog.setVredNaUlazu(new BigDecimal("0.00"));
        interninalog.setPdvIznos(new BigDecimal("0.00"));
        interninalog.setCvProdajnaUkupno(new BigDecimal("0.00"));
        
        
        // Each stock row is [sfrProizvod, kolicina, alocKolicina, prosNabCena, prodCena], so
        // findValue index 3 gives the average purchase price (BigDecimal) and index 4 gives the
        // selling price (Double).
        List<Object[]> stanjaIzlaz = getStanja(rjIzlaz, l, em);
		List<Object[]> stanjaUlaz = getStanja(rjUlaz, l, em);

		for(Artikalinterniracun artikal : interninalog.getArtikalinterniracuns()) {
			
			// Provera da li se artikal u listi ponavlja.
			if (interninalog.getCountArtikal(artikal.getId().getSfrProizvod()) > 1) {

				// A duplicate aborts the whole conversion, but items processed before it have
				// already raised their stock's allocated quantity.
				throw new TransformationException("Greška! Artikal "+artikal.getId().getSfrProizvod()+
						" se nalazi u listi dva ili više puta");
			}
			
			// kolicina je 0 ako se stavi 0 u listi pre prenosa. Ona se sme uneti,
			// ali ne sme se prenositi
			if(updateStanjeInsert(interninalog, artikal, 
					findKolicina(l, artikal.getId().getSfrProizvod()), em)) {

				// updateStanjeInsert either returns true after allocating or throws, so this
				// branch runs for every item that does not abort the conversion.
				artikal.setKolicina(findKolicina(l, artikal.getId().getSfrProizvod()));

		        // For both named types, a V output unit with C_V_PRODAJNA false takes the average
		        // purchase price and any other unit takes the selling price; other types take the
		        // selling price and leave the output sale price unset.
		        if(parameters.get(PARAMETER_TIP).equals("INTERNI_NALOG") ||
		        	parameters.get(PARAMETER_TIP).equals("PRIMO_PREDAJNICA")) {

		        	if (interninalog.getIzlaznaRJ().getgTip().equals("V")
		        			&&
		        		PzParameter.getParameterValue("C_V_PRODAJNA").equals("false")) {
				        artikal.setIzlCena(
				        		((BigDecimal)findValue(stanjaIzlaz, artikal.getId().getSfrProizvod(), 3)).doubleValue());
		                artikal.setIzlProdCena(
		                        BDConverter.getProdCena(artikal.getIzlCena()));
		        	}
		        	else {
				        artikal.setIzlCena((Double)findValue(stanjaIzlaz, artikal.getId().getSfrProizvod(), 4));
		                artikal.setIzlProdCena(BDConverter.getProdCena(artikal.getIzlCena()));
		        	}
		        }
		        else {
			        artikal.setIzlCena((Double)findValue(stanjaIzlaz, artikal.getId().getSfrProizvod(), 4));
		        }
		        
		        Double ulazCena = 0.0;
		        if((Double)findValue(stanjaUlaz, artikal.getId().getSfrProizvod(), 4) == null) {
		        	// Null je znak da nema artikla u RJ u koju artikal ide.
		        	// Ulazna cena se racuna iz izlazne cene i stope PDV-a,
		        	// u odnosu na tip internog
		            BigDecimal izlaznaCena = ((BigDecimal)findValue(stanjaIzlaz, 
		            		artikal.getId().getSfrProizvod(), 3));
		            // The input price is derived from the output unit's average purchase price and
		            // the product's PDV rate, so the product needs a PDV tariff group.
		            Artikal art = PzEntityManager.find(Artikal.class, 
		            		artikal.getId().getSfrProizvod());
		            Double stopaPDV = art.getTarifnaGrupa("PDV").getStopa();
					if(parameters.get(PARAMETER_TIP).equals("INTERNI_NALOG")) {
			            // PDV is added first and then the margin: price 100 at rate 20 gives 120,
			            // and a margin of 10 then gives 132.
			            ulazCena = PzMathUtility.round(
		                    izlaznaCena.doubleValue()*(stopaPDV+100) / 100);
		            	if((Double)parameters.get(PARAMETER_MARZA) == 0d) {
				            artikal.setUlCena(ulazCena);
			            } else {
			            	artikal.setUlCena(ulazCena*
		            			((Double)parameters.get(PARAMETER_MARZA)+100)/100);
		            	}
		            } else if(parameters.get(PARAMETER_TIP).equals("PRIMO_PREDAJNICA")) {
			        	// Copies the output price by the same rule as above, so ulazCena stays
			        	// 0.0, which this type never reads.
			        	if (interninalog.getIzlaznaRJ().getgTip().equals("V")
			        			&&
			        			PzParameter.getParameterValue("C_V_PRODAJNA").equals("false")) {
					        artikal.setUlCena(
					        		((BigDecimal)findValue(stanjaIzlaz, artikal.getId().getSfrProizvod(), 3)).doubleValue());
			            }
			        	else {
					        artikal.setUlCena((Double)findValue(stanjaIzlaz, artikal.getId().getSfrProizvod(), 4));
			        	}
		            } else {
		                // Other types remove PDV instead: price 120 at rate 20 gives 100, which is
		                // also used below as cvProdajnaIznos.
		                ulazCena = PzMathUtility.round(
		                    izlaznaCena.doubleValue()*100 / (stopaPDV+100));
				            artikal.setUlCena(ulazCena);
		            }
		        } else {
		            // The input unit's own selling price is the base here, and every type except
		            // PRIMO_PREDAJNICA also sets the input sale price.
		            ulazCena = (Double)findValue(stanjaUlaz, artikal.getId().getSfrProizvod(), 4);
					if(parameters.get(PARAMETER_TIP).equals("INTERNI_NALOG")) {
					    // marza se racuna na ulaznu cenu
				        if((Double)parameters.get(PARAMETER_MARZA) == 0d) {
						    artikal.setUlCena(ulazCena);
                            artikal.setUlProdCena(
                                    BDConverter.getProdCena(artikal.getUlCena()));
				        } else {
					    	artikal.setUlCena(ulazCena*
				    			((Double)parameters.get(PARAMETER_MARZA)+100)/100);
                            artikal.setUlProdCena(
                                    BDConverter.getProdCena(artikal.getUlCena()));
					    }
			        } else if(parameters.get(PARAMETER_TIP).equals("PRIMO_PREDAJNICA")) {
			        	if (interninalog.getIzlaznaRJ().getgTip().equals("V")
			        			&&
				        	PzParameter.getParameterValue("C_V_PRODAJNA").equals("false")) {
					        artikal.setUlCena(
					        		((BigDecimal)findValue(stanjaIzlaz, artikal.getId().getSfrProizvod(), 3)).doubleValue());
				        }
			        	else {
					        artikal.setUlCena((Double)findValue(stanjaIzlaz, artikal.getId().getSfrProizvod(), 4));
			        	}
			        } else {
				        artikal.setUlCena(ulazCena);
                        artikal.setUlProdCena(
                                BDConverter.getProdCena(artikal.getUlCena()));
			        }
		        }
		            
				artikal.setProcRabata(0d);
				artikal.setProcMarze(0d);

		        if(parameters.get(PARAMETER_TIP).equals("INTERNI_NALOG")) {
                    artikal.setProcMarze(
                            (Double) parameters.get(PARAMETER_MARZA));
                    // cvProdajnaIznos is the output unit's selling price for both named types and
                    // ulazCena for any other type.
                    artikal.setCvProdajnaIznos(
                            (Double) findValue(stanjaIzlaz, artikal.getId().getSfrProizvod(), 4));
		        } else if(parameters.get(PARAMETER_TIP).equals("PRIMO_PREDAJNICA")) {
                    artikal.setCvProdajnaIznos(
                            (Double) findValue(stanjaIzlaz, artikal.getId().getSfrProizvod(), 4));
		        } else {
                    artikal.setCvProdajnaIznos(
                            ulazCena);
		        }
		        artikal.setInterniracun(interninalog);
		        
		        // Line values are rounded before they are summed: quantity 3 at output price 10.5
		        // adds 31.5, and the input total uses the input price the same way.
		        interninalog.setVredNaIzlazu(interninalog.getVredNaIzlazu().
		        		add(PzMathUtility.roundToBigDecimal(
		        				artikal.getKolicina()*artikal.getIzlCena())));
		        interninalog.setVredNaUlazu(interninalog.getVredNaUlazu().
		        		add(PzMathUtility.roundToBigDecimal(
		        				artikal.getKolicina()*artikal.getUlCena())));
			} 
		}
    	
		return interninalog;
    }
	
	/**
	 * Puni sva stanja za RJ i listu koja se prenosi
	 * @param rj
	 * @param l
	 * @param em
	 * @return
	 */
	private static List<Object[]> getStanja(Radnajedinica rj, Lista l, EntityManager em) {
		
		// Selects one unit's stock rows for the products on the list; a product without stock in
		// the unit yields no row, and the select order fixes the indexes used by findValue.
		Query q = em.createQuery("SELECT s.id.sfrProizvod, s.kolicina, s.alocKolicina, "+
				   "s.prosNabCena, s.prodCena "+
				   "FROM Stanje s "+
				   "WHERE s.radnajedinica=:rj "+
				   "AND s.id.sfrProizvod IN ("+ 
				   "SELECT al.sfrProizvod "+
				   "FROM Artikallista al "+
				   "WHERE al.id.idLista=:idLista)");
		q.setParameter("rj", rj);
		q.setParameter("idLista", l.getIdLista());

		return q.getResultList();
	}
	
	
	/**
	 * Vraća vrednost kolone za zadati artikal. Ako stanje za taj proizvod
	 * ne postoji, vraća null.
	 * @param stanja
	 * @param sfrProizvod
	 * @param i
	 * @return
	 */
	private static Object findValue(List<Object[]> stanja, String sfrProizvod, int i) {
		// Linear scan that returns the column of the first row whose product code matches, or null
		// when no row matches or when that column is null.
		Object res = null;
		for(Object[] stanje : stanja) {
			if(stanje[0].equals(sfrProizvod)) {
				res = stanje[i];
				break;
			}
		}
		
		return res;
	}
	
	
	/**
	 * Traži datu količinu u listi za dati sfr. Ako količina ne može da se nađe
	 * metoda vraća nulu.
	 * @param l
	 * @param sfrProizvod
	 * @return
	 */
	private static double findKolicina(Lista l, String sfrProizvod) {
		// Takes the first matching list row; 0 for an absent product is then rejected by
		// updateStanjeInsert as a non-positive quantity.
		double res = 0;
		for(Artikallista al : l.getArtikallistas()) {
			if(al.getSfrProizvod().equals(sfrProizvod)) {
				res = al.getKolicina();
				break;
			}
		}
		
		return res;
	}

	/**
	 * Checks run in order: missing stock, non-positive quantity, shortage, zero price. The first
	 * failure throws; otherwise the quantity is reserved.
	 */
	public static boolean updateStanjeInsert(Interniracun interninalog,
            Artikalinterniracun artikal, double kolicina, EntityManager em) throws Exception{

		Stanje stanjeIzlaz = PzEntityManager.find(Stanje.class, new StanjePK(
				artikal.getId().getSfrProizvod(), interninalog.getIzlaznaRJ()));
		
		Double pomIzlaznaCena;
		if(stanjeIzlaz == null) {
			throw new TransformationException("Greška! Artikal "+
					artikal.getId().getSfrProizvod()+" nema stanje u izlaznom magacinu. RAD NEMOGUĆ");
		} 
		else if(kolicina <= 0) {
			throw new TransformationException("Greška! Količina za prenos mora biti veća od 0.0");
		}else if(stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina() < kolicina &&
				interninalog.getIzlaznaRJ().getMinusKolicine().equals("ZABRANJEN")){
			// Stock 10 with 7 allocated leaves 3 free, so a request of 5 throws only when the
			// output unit has ZABRANJEN for negative quantities.
			throw new TransformationException("Greška! Nedovoljna količina." +
					" ZABRANJEN ulazak u minus.");
		} else {
			// Mirrors the output-price choice of toInterniRacun for both named types and rejects a
			// zero chosen price.
			if (interninalog.getIzlaznaRJ().getgTip().equals("V")
					&&
	        		PzParameter.getParameterValue("C_V_PRODAJNA").equals("false")) {

				pomIzlaznaCena = stanjeIzlaz.getProsNabCena().doubleValue();
				if(pomIzlaznaCena == 0) {
					throw new TransformationException("Greška! Artikal "+
							artikal.getId().getSfrProizvod()+
							" NEMA FORMIRANU prosečno nabavnu cenu u izlaznom magacinu.");
				}
			}
			else {
				pomIzlaznaCena = stanjeIzlaz.getProdCena();
				if(pomIzlaznaCena == 0) {
					throw new TransformationException("Greška! Artikal "+
							artikal.getId().getSfrProizvod()+
							" NEMA FORMIRANU cenu u izlaznom magacinu. RAD NEMOGUĆ");
				}
			}
			
				// Only the allocated quantity rises, and repeated calls for the same product add
				// up.
				stanjeIzlaz.setAlocKolicina(
					stanjeIzlaz.getAlocKolicina() + 
                    kolicina);
				
				return true;
			
		}
	}
	/**
     * Šalje serveru poruku za Notifikaciju razmene svašta nešto.
     * @param user
     * @param poruka 
     */
    public static void sendMessage(
            Pzuser user,
            String poruka) {
        try {
            // The queue is named from the username and the first and last names; nothing is sent
            // when no MsgProtocol instance exists.
            String text = NotificationText.codeNotification(poruka);
            String queueName = MsgProtocol.getQueueNameFromUserName(
                    user.getPzusername(), user.getIme(),
                    user.getPrezime());
            if(MsgProtocol.getInstance() != null)
                MsgProtocol.getInstance().sendChatTextMessageToQueue(queueName, text);
        } catch (JMSException ex) {
            // JMS failures go to PzMysqlExceptionHandler and do not reach the caller.
            PzMysqlExceptionHandler.handle(ex);
        }
    }
    
    /**
     * Šalje korisniku notifikaciju kao akcionu poruku u njegov red.
     * @param user
     * @param poruka 
     */
    public static void sendNotification(
            Pzuser user,
            String poruka) {
        try {
            String queueName = MsgProtocol.
                    getQueueNameFromUserName(user.getPzusername(),
                    user.getIme(), user.getPrezime());
            // Unlike sendMessage, the raw text is sent without NotificationText encoding, inside a
            // semicolon-separated payload with fixed ID and CORNER fields.
            if(MsgProtocol.getInstance() != null)
                MsgProtocol.getInstance().
                        sendActionMessageToDestination(
                        MsgProtocol.getInstance().
                        createDestinationFromQueueName(queueName), 
                        new StringBuilder("ID:")
                            .append("3")
                            .append(";CORNER:")
                            .append("DD")
                            .append(";MESSAGE:")
                            .append(poruka).toString());
        } catch (JMSException ex) {
            PzMysqlExceptionHandler.handle(ex);
        }
    }
	
	
}
