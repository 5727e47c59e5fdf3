package rs.evvinor.reports;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * Report data over header beans and detail lists of beans.
 * <p>
 * Rows: row i of the report holds element i of every detail list (lists at the same index are
 * paired by position); the first list gives the number of rows.
 * <p>
 * Field names:
 * <ul>
 * <li>{@code hN.path} - property path {@code path} of header bean N (0-based; for a document:
 * 0 document, 1 izlaznaRJ, 2 ulaznaRJ, 3 firma), e.g. {@code h3.naziv};</li>
 * <li>any other name - first the current row ({@link #rowValue}: a bean property path such as
 * {@code kolicina} or {@code id.sfrProizvod}, looked up on the row's beans in list order), then
 * the header beans in order; the first bean that has the property gives the value.</li>
 * </ul>
 * Property paths follow JavaBeans getters (commons-beanutils); null beans are skipped, a null
 * along a path gives null. A name no bean has is an error.
 */
public class PzDataSource implements JRDataSource {

    /** Marks "this bean (or row) has no such field". */
    protected static final Object NONE = new Object();
    /**
     * "h3.naziv" gives index 3 and path "naziv". "h3" without a dot is not a header field.
     */
    private static final Pattern HEADER = Pattern.compile("h(\\d+)\\.(.+)");

    private final List<?> header;
    private final List<? extends List<?>> lists;
    /** Index of the current row, -1 before the first {@link #next()}. */
    protected int row = -1;

    /**
     * @param headerBeans single-valued beans (entries may be null)
     * @param detailLists lists of row beans (entities or plain beans such as DopunaPoProdaji)
     */
    public PzDataSource(List<?> headerBeans, List<? extends List<?>> detailLists) {
        header = headerBeans;
        lists = detailLists;
    }

    /** Number of report rows. */
    protected int rowCount() {
        // A null or missing first list gives 0 rows. Later lists are not counted.
        return lists.isEmpty() || lists.get(0) == null ? 0 : lists.get(0).size();
    }

    /** Value of the field in the current row, or {@link #NONE} when the row has no such field. */
    protected Object rowValue(String name) throws JRException {
        for (List<?> l : lists) {
            // Past the end of a shorter or null list the bean is null, so that list is skipped for
            // this row.
            Object v = property(l != null && row < l.size() ? l.get(row) : null, name);
            if (v != NONE)
                return v;
        }
        return NONE;
    }

    @Override
    public boolean next() {
        // row is pre-incremented, so the first call moves it from -1 to 0. With 3 lines the calls
        // return true, true, true, then false.
        return ++row < rowCount();
    }

    @Override
    public Object getFieldValue(JRField field) throws JRException {
        String name = field.getName();
        Matcher m = HEADER.matcher(name);
        Object v;
        if (m.matches()) {
            // An index past the header list gives a null bean, so "h5.x" with 4 header beans ends
            // in the unknown-field error.
            int i = Integer.parseInt(m.group(1));
            v = property(i < header.size() ? header.get(i) : null, m.group(2));
        } else {
            v = rowValue(name);
            // Header beans are tried only after every row bean, so a row property hides a header
            // property of the same name.
            for (int i = 0; v == NONE && i < header.size(); i++)
                v = property(header.get(i), name);
        }
        if (v == NONE)
            throw new JRException("Nepoznato polje izveštaja: " + name);
        return v;
    }

    /** The property path of the bean, or {@link #NONE} when the bean is null or lacks it. */
    protected static Object property(Object bean, String path) throws JRException {
        if (bean == null)
            return NONE;
        try {
            return PropertyUtils.getProperty(bean, path);
        } catch (NoSuchMethodException e) {
            // A missing getter means "not this bean", so the search goes on to the next bean.
            return NONE;
        } catch (NestedNullException e) {
            // A null along the path ends the search with null (an empty field), not with NONE.
            return null;
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new JRException("Polje izveštaja " + path, e);
        }
    }
}
