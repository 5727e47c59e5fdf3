package rs.evvinor.util;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.time.LocalDate;

/**
 * Dates without a time of day, as the documents and the review dialogs use them.
 */
public class PzDateUtility {

    public static Date getCurrentDate() {
        // Today in the default time zone, with no time of day.
        return Date.valueOf(LocalDate.now());
    }

    /** 1 January of the current year. */
    public static Date getFirstDayOfCurrentYear() {
        return Date.valueOf(LocalDate.now().withDayOfYear(1));
    }

    /** The date as dd.MM.yyyy. */
    public static String formatDate(java.util.Date d) {
        // A new formatter on each call, as SimpleDateFormat is not thread-safe. For example, 5
        // March gives "05.03.yyyy" with the year.
        return new SimpleDateFormat("dd.MM.yyyy").format(d);
    }
}
