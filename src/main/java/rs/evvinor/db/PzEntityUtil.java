package rs.evvinor.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.entity.Artikalinterniracun;
import rs.evvinor.db.entity.Artikalnivelacija;
import rs.evvinor.db.entity.ArtikalnivelacijaPK;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.ArtikalopstidokumentPK;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;

/**
 * Builds derived documents: the price levelling (Nivelacija) of a document and the storno of an
 * Opstidokument. Neither is saved here.
 */
public class PzEntityUtil {

    /** One document line as the levelling sees it. */
    private record Stavka(String sfr, String naziv, double kolicina, double novaCena, double izlCena) {
    }

    /** The levelling of the receiving unit (the unit of an Opstidokument); see the 5-argument form. */
    public static Nivelacija createNivelacija(PzDokument doc, boolean naUkupnuKolicinu, boolean staraCenaSaStanja,
            EntityManager em) {
        // Delegates with izlaznaRJ false, so for an Interniracun the receiving unit (ulaznaRJ) is
        // levelled.
        return createNivelacija(doc, naUkupnuKolicinu, staraCenaSaStanja, em, false);
    }

    /**
     * Builds the levelling of a unit's stock for the document's articles, read through the caller's
     * em; null when no price changes. One line per article (old price, new price, quantity).
     * New price: the line's ulCena (izlCena when {@code izlaznaRJ}); for an Opstidokument the
     * line's prodCena.
     *
     * @param naUkupnuKolicinu true: the quantity is the unit's whole stock quantity of the
     *            article; false: the document's quantity
     * @param staraCenaSaStanja true: the old price is the unit's stock prodCena; false: the
     *            line's outgoing price (izlCena)
     * @param izlaznaRJ true: the issuing unit of an Interniracun is levelled, else the receiving one
     */
    public static Nivelacija createNivelacija(PzDokument doc, boolean naUkupnuKolicinu, boolean staraCenaSaStanja,
            EntityManager em, boolean izlaznaRJ) {
        Radnajedinica rj;
        List<Stavka> stavke = new ArrayList<>();
        // Any document that is not an Interniracun is cast to Opstidokument, so another kind fails
        // here with a ClassCastException.
        if (doc instanceof Interniracun) {
            Interniracun ir = (Interniracun) doc;
            rj = izlaznaRJ ? ir.getIzlaznaRJ() : ir.getUlaznaRJ();
            for (Artikalinterniracun a : ir.getArtikalinterniracuns()) {
                // The fallback old price is always izlCena, while the new price switches between
                // izlCena and ulCena.
                stavke.add(new Stavka(a.getId().getSfrProizvod(), a.getNaziv(), a.getKolicina(),
                        izlaznaRJ ? a.getIzlCena() : a.getUlCena(), a.getIzlCena()));
            }
        } else {
            Opstidokument od = (Opstidokument) doc;
            rj = od.getRadnajedinica();
            for (Artikalopstidokument a : od.getArtikalopstidokuments()) {
                // The same prodCena is both the new and the fallback old price. So without
                // staraCenaSaStanja these lines never differ in price and are all dropped below.
                double cena = a.getProdCena().doubleValue();
                stavke.add(new Stavka(a.getSifra(), a.getNaziv(), a.getKolicina(), cena, cena));
            }
        }
        Nivelacija n = new Nivelacija();
        // Keyed by article code, to match the key of Artikalnivelacija (one line per article).
        // Insertion order keeps the articles in document order.
        Map<String, Artikalnivelacija> linije = new LinkedHashMap<>();
        for (Stavka s : stavke) {
            Artikalnivelacija l = linije.get(s.sfr());
            // On a repeated article, only document quantities are summed (lines of 3 and 2 give
            // 5). A stock quantity already covers the whole stock. Name and prices stay those of
            // the first occurrence.
            if (l != null) {
                if (!naUkupnuKolicinu) {
                    l.setKolicina(l.getKolicina() + s.kolicina());
                }
                continue;
            }
            // A missing stock row gives quantity 0 and old price 0 in the branches that read it.
            Stanje st = em.find(Stanje.class, new StanjePK(s.sfr(), rj));
            l = new Artikalnivelacija();
            // idDok stays null until the levelling is saved; getId fills it then.
            l.setId(new ArtikalnivelacijaPK(null, s.sfr()));
            l.setNivelacija(n);
            l.setNaziv(s.naziv());
            l.setKolicina(naUkupnuKolicinu ? (st != null ? st.getKolicina() : 0) : s.kolicina());
            l.setCenaStara(staraCenaSaStanja ? (st != null ? st.getProdCena() : 0) : s.izlCena());
            l.setCenaNova(s.novaCena());
            linije.put(s.sfr(), l);
        }
        // Lines whose quantity, or whose price difference, is zero after BDConverter's rounding
        // are left out.
        List<Artikalnivelacija> l = new Vector<>();
        for (Artikalnivelacija a : linije.values()) {
            if (BDConverter.getKolicina(a.getKolicina()).signum() != 0
                    && BDConverter.getProdCena(a.getCenaNova() - a.getCenaStara()).signum() != 0) {
                l.add(a);
            }
        }
        // Callers get null rather than an empty levelling and must check for it.
        if (l.isEmpty()) {
            return null;
        }
        n.setTip("NIVELACIJA");
        n.setDatum(doc.getDatum());
        n.setRadnajedinica(rj);
        n.setArtikalnivelacijas(l);
        return n;
    }

    /**
     * The unsaved storno of what is not yet reversed of an archived Opstidokument: same tip and
     * unit, linked to the original (stornoIdDok), one line per original line with the quantity
     * not covered by its archived stornos; an empty line list means fully reversed. Given a storno
     * draft, works on the draft's original. Null when the original does not exist.
     */
    public static PzDokument createStorno(PzDokument doc) {
        // Only an Opstidokument is accepted; any other PzDokument throws a ClassCastException.
        Opstidokument d = (Opstidokument) doc;
        // This method uses its own EntityManager and closes it in finally. The returned storno is
        // never attached to it.
        EntityManager em = PzEntityManager.getEm();
        try {
            // A saved document is found by its own id. A draft storno has no idDok, so its
            // stornoIdDok leads to the original.
            Opstidokument o = em.find(Opstidokument.class, d.getIdDok() != null ? d.getIdDok() : d.getStornoIdDok());
            if (o == null) {
                return null;
            }
            Map<String, Double> stornirano = new HashMap<>();
            // Only archived stornos reduce what is left. Unarchived drafts are not counted, so two
            // open drafts can each cover the same quantity.
            for (Artikalopstidokument a : em.createQuery("SELECT a FROM Artikalopstidokument a WHERE "
                    + "a.opstidokument.stornoIdDok = :id AND a.opstidokument.arhiviran = 1", Artikalopstidokument.class)
                    .setParameter("id", o.getIdDok()).getResultList()) {
                // The key is article code plus line number, so a repeated article is tracked per
                // line. Several stornos of one line are summed: 4 and 3 of an original 10 leave 3.
                stornirano.merge(a.getId().getSfrProizvod() + "/" + a.getId().getrBroj(), a.getKolicina(), Double::sum);
            }
            Opstidokument s = new Opstidokument();
            s.setTip(o.getTip());
            s.setRadnajedinica(o.getRadnajedinica());
            s.setRjUlaz(o.getRjUlaz());
            s.setStornoIdDok(o.getIdDok());
            List<Artikalopstidokument> linije = new Vector<>();
            for (Artikalopstidokument a : o.getArtikalopstidokuments()) {
                // Rounding through BDConverter keeps floating residue from leaving a tiny
                // remainder. A remainder of zero or less gives no line.
                double ostatak = BDConverter.getKolicina(a.getKolicina()
                        - stornirano.getOrDefault(a.getId().getSfrProizvod() + "/" + a.getId().getrBroj(), 0d)).doubleValue();
                if (ostatak > 0) {
                    Artikalopstidokument l = new Artikalopstidokument();
                    // The original's article and line number are kept so later stornos match this
                    // line to the original. idDok stays null until saved.
                    l.setId(new ArtikalopstidokumentPK(null, a.getId().getSfrProizvod(), a.getId().getrBroj()));
                    l.setOpstidokument(s);
                    l.setNaziv(a.getNaziv());
                    l.setJm(a.getJm());
                    l.setKolicina(ostatak);
                    l.setCenaBezPoreza(a.getCenaBezPoreza());
                    l.setCenaSaPorezom(a.getCenaSaPorezom());
                    l.setNabCena(a.getNabCena());
                    l.setProdCena(a.getProdCena());
                    l.setProsNabCena(a.getProsNabCena());
                    l.setDobSifra(a.getDobSifra());
                    linije.add(l);
                }
            }
            s.setArtikalopstidokuments(linije);
            return s;
        } finally {
            em.close();
        }
    }
}
