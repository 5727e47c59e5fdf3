package rs.evvinor.db;

import java.math.BigDecimal;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.entity.Artikalinterniracun;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Brojacrj;
import rs.evvinor.db.entity.BrojacrjPK;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.interniprenos.PzExtensionLoader;

/**
 * Saves, numbers and archives documents. A document's number comes from the counter (Brojacrj) of
 * its unit and tip: rbrDok when it is first saved (or archived without having been saved), and
 * oznDokumenta, e.g. "IN-000012" for INTERNI_NALOG 12, when it is archived.
 */
public class PzDokumentManager {

    /**
     * One shared instance. It keeps no state of its own; all work runs in the EntityManager passed
     * in.
     */
    private static final PzDokumentManager INSTANCE = new PzDokumentManager();

    public static PzDokumentManager getInstance() {
        return INSTANCE;
    }

    /**
     * First save of a new header in the caller's transaction (no commit): persists this very
     * instance, so its generated idDok lands on it. The signed-in user becomes its owner, its own
     * unit defaults to the issuing unit.
     *
     * @param numerisi whether the document gets its running number (rbrDok) now
     * @param brojac the counter to number from, or null for the counter of the unit and tip
     */
    public void snimiDokument(PzDokument doc, boolean numerisi, Brojacrj brojac, EntityManager em) throws Exception {
        doc.setRadnajedinica(doc.getRadnajedinica());
        // The owner is replaced by the signed-in user on every save.
        doc.setUserKraj(ulogovani(em));
        if (numerisi) {
            // The counter is locked until the caller commits, so two saves cannot get the same
            // rbrDok.
            doc.setRbrDok(sledeciBroj(doc, brojac, em));
        }
        // Persisting this very instance puts the generated idDok on the caller's object.
        em.persist(doc);
    }

    /**
     * Archives a document in the caller's transaction: numbers it (on the passed instance), sets
     * arhiviran = 1 and the archiving user, then merges a saved header or persists a new one (a
     * Nivelacija with its lines). An Interniracun also gets its 'PDV' rows in TaksaInterniRacun.
     */
    public void arhivirajDokument(PzDokument doc, boolean numerisi, Brojacrj brojac, EntityManager em) throws Exception {
        if (numerisi) {
            // rbrDok 0 means the document was never numbered. A document numbered in preparation
            // keeps its number.
            if (doc.getRbrDok() == 0) {
                doc.setRbrDok(sledeciBroj(doc, brojac, em));
            }
            // The number is formed from rbrDok, e.g. INTERNI_NALOG 12 gives "IN-000012".
            doc.setOznDokumenta(oznaka(doc.getTip(), doc.getRbrDok()));
        }
        doc.setArhiviran((short) 1);
        doc.setUserKraj(ulogovani(em));
        // The VAT is computed from the lines before saving. Only an Interniracun gets
        // TaksaInterniRacun rows.
        BigDecimal[] pdv = doc instanceof Interniracun ? pdv((Interniracun) doc) : null;
        // A header without an id was never saved and is inserted. A saved one is updated.
        if (doc.getIdDok() == null) {
            em.persist(doc);
        } else {
            em.merge(doc);
        }
        // The VAT rows are written after the save, because they carry the header's idDok.
        if (pdv != null) {
            // 'UK': the VAT in the shop's value, the outgoing one of a povratnica (shop to warehouse)
            upisiPdv(doc.getIdDok(), "UK", "POVRATNICA".equals(doc.getTip()) ? pdv[1] : pdv[0], em);
            // A primo-predajnica also records the outgoing ('I') and incoming ('U') VAT, three
            // rows in all.
            if ("PRIMO_PREDAJNICA".equals(doc.getTip())) {
                upisiPdv(doc.getIdDok(), "I", pdv[1], em);
                upisiPdv(doc.getIdDok(), "U", pdv[0], em);
            }
        }
    }

    /**
     * Saves and archives a storno of an archived Opstidokument (from PzEntityUtil.createStorno) in
     * its own transaction: numbers it, moves the stock of its unit by its quantities and adds its
     * amount (with tax) to the original's stornoIznos.
     *
     * @param smer {@link PzEntityManager#KOLICINE_UVECANJE}: stock grows by the storno quantities
     * @param vrstaKolicine {@link PzEntityManager#KOLICINA_UKUPNA}: the total stock quantity moves
     */
    public void arhivirajStorno(PzDokument storno, int smer, int vrstaKolicine, boolean numerisi, Brojacrj brojac) throws Exception {
        Opstidokument s = (Opstidokument) storno;
        EntityManager em = PzEntityManager.getEm();
        try {
            em.getTransaction().begin();
            // The original is locked until commit, so two stornos of it cannot lose each other's
            // addition to stornoIznos.
            Opstidokument original = em.find(Opstidokument.class, s.getStornoIdDok(), LockModeType.PESSIMISTIC_WRITE);
            for (Artikalopstidokument a : s.getArtikalopstidokuments()) {
                // Every line points at the storno, so the lines are saved with it.
                a.setOpstidokument(s);
                Stanje st = em.find(Stanje.class, new StanjePK(a.getSifra(), s.getRadnajedinica()));
                if (vrstaKolicine == PzEntityManager.KOLICINA_UKUPNA) {
                    // smer multiplies the storno quantity: with 1 a line of 3 adds 3 to the stock.
                    st.setKolicina(st.getKolicina() + smer * a.getKolicina());
                }
            }
            // stornoIznos adds up the amounts with tax of all stornos of the original.
            original.setStornoIznos(original.getStornoIznos().add(s.getIznosSaPorezom()));
            arhivirajDokument(s, numerisi, brojac, em);
            em.getTransaction().commit();
        } finally {
            // If the commit was not reached, everything is undone and the exception passes to the
            // caller.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
    }

    /** The signed-in user, managed by em. */
    private static Pzuser ulogovani(EntityManager em) {
        // Found through em so the owner is managed by the same EntityManager as the document.
        return em.find(Pzuser.class, PzExtensionLoader.getLoggedUser().getPzusername());
    }

    /** Raises the counter (locked until the caller's commit) and returns its new value. */
    private static int sledeciBroj(PzDokument doc, Brojacrj brojac, EntityManager em) {
        if (brojac == null) {
            Radnajedinica rj = doc.getRadnajedinica();
            BrojacrjPK pk = new BrojacrjPK(rj.getId().getOznRj(), rj.getId().getOznOgranak(), doc.getTip());
            brojac = em.find(Brojacrj.class, pk, LockModeType.PESSIMISTIC_WRITE);
            if (brojac == null) {
                // A unit and tip with no counter yet get a new one, persisted in the same
                // transaction.
                brojac = new Brojacrj(pk);
                em.persist(brojac);
            }
        } else {
            // A counter passed in is first merged into this EntityManager, and the merged copy is
            // raised.
            brojac = em.merge(brojac);
        }
        brojac.setBrojac(brojac.getBrojac() + 1);
        return brojac.getBrojac();
    }

    /** The initials of the tip's words and the zero-padded number (at most 15 characters). */
    private static String oznaka(String tip, int broj) {
        StringBuilder s = new StringBuilder();
        // Empty words, e.g. from "A__B", add no initial. At most 7 initials are used.
        for (String rec : tip.split("_")) {
            if (!rec.isEmpty() && s.length() < 7) {
                s.append(rec.charAt(0));
            }
        }
        // Six digits, zero-padded. A number from 1,000,000 up keeps all its digits.
        return s.append(String.format("-%06d", broj)).toString();
    }

    /**
     * VAT contained in the incoming value [0] and in the outgoing value [1] of the lines, at each
     * article's 'PDV' rate (kolicina × cena × stopa / (100 + stopa), rounded per line).
     */
    private static BigDecimal[] pdv(Interniracun ir) {
        BigDecimal[] pdv = {new BigDecimal("0.00"), new BigDecimal("0.00")};
        for (Artikalinterniracun a : ir.getArtikalinterniracuns()) {
            double stopa = a.getTaksa("PDV").getStopa();
            // Example: quantity 2, price 120, rate 20 gives 2 × 120 × 20 / 120 = 40.00. Each line
            // is rounded before it is added.
            pdv[0] = pdv[0].add(BDConverter.getIznos(a.getKolicina() * a.getUlCena() * stopa / (100 + stopa)));
            pdv[1] = pdv[1].add(BDConverter.getIznos(a.getKolicina() * a.getIzlCena() * stopa / (100 + stopa)));
        }
        return pdv;
    }

    private static void upisiPdv(Integer idDok, String tip, BigDecimal iznos, EntityManager em) {
        // The tax kind is always 'PDV'. tip tells which value the amount belongs to.
        em.createNativeQuery("INSERT INTO TaksaInterniRacun (idDok, vrsta, tip, iznos) VALUES (?, ?, ?, ?)")
                .setParameter(1, idDok).setParameter(2, "PDV").setParameter(3, tip).setParameter(4, iznos)
                .executeUpdate();
    }
}
