package rs.evvinor.db;

import java.util.Date;

import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Radnajedinica;

/**
 * A document header (interni račun, opšti dokument, nivelacija): the members that saving,
 * numbering and archiving (PzDokumentManager) and the transformers use on any document.
 */
public interface PzDokument extends PzEntity {

    /** Generated id; null until the header is persisted. */
    Integer getIdDok();

    String getTip();

    Date getDatum();

    /** Running number given when the document is first saved (in preparation). */
    int getRbrDok();

    void setRbrDok(int rbrDok);

    /** Document number shown in reviews, given when the document is archived. */
    String getOznDokumenta();

    void setOznDokumenta(String oznDokumenta);

    /**
     * 0 while in preparation, 1 once archived.
     */
    short getArhiviran();

    void setArhiviran(short arhiviran);

    /** The unit that issues (numbers) the document. */
    Radnajedinica getRadnajedinica();

    void setRadnajedinica(Radnajedinica radnajedinica);

    /** The user who holds the document in preparation and, once archived, who archived it. */
    Pzuser getUserKraj();

    void setUserKraj(Pzuser userKraj);
}
