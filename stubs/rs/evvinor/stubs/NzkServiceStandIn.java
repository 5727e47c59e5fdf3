/*
 * STAND-IN. The real "NZK_SERVICE" (Upit u NZK, the inquiry into the accounting posting orders)
 * belongs to the accounting module, which is not part of this project. This stand-in only tells
 * whether the chosen document is posted (proknjižen).
 */
package rs.evvinor.stubs;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.JOptionPane;

import rs.evvinor.core.PzGenericService;
import rs.evvinor.db.entity.Interniracun;

/**
 * Stand-in for the accounting module's NZK service: NZK_DOKUMENT is the document (an
 * Interniracun, or null), NZK_PARENT_DIALOG the dialog that asks.
 */
public class NzkServiceStandIn implements PzGenericService {

    @Override
    public Object run(HashMap<Object, Object> params) throws Exception {
        Interniracun doc = (Interniracun) params.get("NZK_DOKUMENT");
        String text;
        if (doc == null) {
            text = "Nije izabran dokument.";
        } else {
            text = "Dokument " + doc.getOznDokumenta()
                    + (doc.getProknjizen() == 1 ? " je proknjižen." : " nije proknjižen.");
        }
        JOptionPane.showMessageDialog((Component) params.get("NZK_PARENT_DIALOG"), text, "Upit u NZK",
                JOptionPane.INFORMATION_MESSAGE);
        return null;
    }
}
