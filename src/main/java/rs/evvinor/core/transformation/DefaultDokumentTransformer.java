package rs.evvinor.core.transformation;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.ArtikallistaPK;
import rs.evvinor.db.entity.Lista;

/**
 * The generic conversion between a list and a document of any class: docClass holds its lines in
 * a List of itemClass; a line has an embedded key "id" with "sfrProizvod" and "rBroj", a field
 * "kolicina" and a field of type docClass that points back to the document. The fields are read
 * and written by reflection, so any document entity of that shape works.
 */
public class DefaultDokumentTransformer {

    private final Class<? extends PzDokument> docClass;
    private final Class<?> itemClass;

    public DefaultDokumentTransformer(Class<? extends PzDokument> docClass, Class<?> itemClass) {
        this.docClass = docClass;
        this.itemClass = itemClass;
    }

    /**
     * A new, unsaved document with one line per list row (only the article code and the line
     * number are set; a code that repeats in the list gives repeated lines). Lists carry no date,
     * so the caller sets the header, the date included.
     */
    public PzDokument toDokument(Lista l, HashMap<String, Object> params, EntityManager em) throws Exception {
        // Each document class needs a public constructor with no arguments. The same holds for
        // itemClass and for the type of its "id" field.
        PzDokument doc = docClass.getDeclaredConstructor().newInstance();
        Field idField = field(itemClass, "id");
        // The back reference is the first declared line field whose type is exactly docClass.
        Field back = field(itemClass, docClass);
        List<Object> items = new Vector<Object>();
        // Line numbers run 1, 2, 3… in the list's row order.
        int rBroj = 0;
        for (Artikallista al : l.getArtikallistas()) {
            Object id = idField.getType().getDeclaredConstructor().newInstance();
            field(id.getClass(), "sfrProizvod").set(id, al.getSfrProizvod());
            field(id.getClass(), "rBroj").set(id, ++rBroj);
            Object item = itemClass.getDeclaredConstructor().newInstance();
            idField.set(item, id);
            // Every line points back to the new document, so it saves together with the header.
            back.set(item, doc);
            items.add(item);
        }
        // The document's line list is replaced, not appended to.
        itemsField().set(doc, items);
        return doc;
    }

    /**
     * A new, unsaved list with one row (article code, quantity) per document line, titled
     * "Lista iz dokumenta" and the document number (in preparation: its tip and running number).
     */
    public Lista toLista(PzDokument d, HashMap<String, Object> params, EntityManager em) throws Exception {
        Lista l = new Lista();
        l.setNaslov("Lista iz dokumenta "
                + (d.getOznDokumenta() != null ? d.getOznDokumenta() : d.getTip() + " " + d.getRbrDok()));
        List<Artikallista> rows = new Vector<Artikallista>();
        List<?> items = (List<?>) itemsField().get(d);
        // A document with no line list gives a list with no rows.
        if (items != null) {
            Field idField = field(itemClass, "id");
            for (Object item : items) {
                Object id = idField.get(item);
                Artikallista al = new Artikallista();
                // Row numbers are 1, 2, 3… in the document's line order.
                al.setId(new ArtikallistaPK(null, rows.size() + 1));
                al.setLista(l);
                al.setSfrProizvod((String) field(id.getClass(), "sfrProizvod").get(id));
                // The quantity field may be any Number. It is stored as a double.
                al.setKolicina(((Number) field(itemClass, "kolicina").get(item)).doubleValue());
                rows.add(al);
            }
        }
        l.setArtikallistas(rows);
        return l;
    }

    /** The document's List field whose element type is itemClass. */
    private Field itemsField() throws NoSuchFieldException {
        for (Field f : docClass.getDeclaredFields()) {
            // Only a field declared exactly as List, with itemClass as its type argument, matches.
            // An ArrayList or List<?> field does not.
            if (List.class.equals(f.getType()) && f.getGenericType() instanceof ParameterizedType
                    && ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0].equals(itemClass)) {
                f.setAccessible(true);
                return f;
            }
        }
        // The message names the class and the missing List<item> field, so a wrongly shaped entity
        // shows up at once.
        throw new NoSuchFieldException(docClass.getName() + ": List<" + itemClass.getSimpleName() + ">");
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Field field(Class<?> c, Class<?> type) throws NoSuchFieldException {
        for (Field f : c.getDeclaredFields()) {
            if (f.getType().equals(type)) {
                f.setAccessible(true);
                return f;
            }
        }
        throw new NoSuchFieldException(c.getName() + ": " + type.getSimpleName());
    }
}
