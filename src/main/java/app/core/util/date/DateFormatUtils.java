package app.core.util.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the search filters as text.
 */
public final class DateFormatUtils {
    private DateFormatUtils() {
    }

    /**
     * The local day of the epoch milliseconds, e.g. "2024-05-07".
     */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }
}
