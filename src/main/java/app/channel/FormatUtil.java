/*
 * Date and number formatting helpers. Dates use a new SimpleDateFormat per call in the default
 * locale and time zone. Number formats use English symbols whatever the device locale.
 */
package app.channel;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class FormatUtil {

    static {
        new DecimalFormatHolder();
        new GroupingFormatHolder();
        spaceGenerator(10);
    }

    private static String spaceGenerator(int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(" ");
        }
        return sb.toString();
    }

    public static String formatDate(long timeMillis) {
        // The pattern pads the month and day to two digits, and a new formatter per call means no
        // SimpleDateFormat is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        return format.format(new Date(timeMillis));
    }

    /**
     * True when both times fall on the same calendar day (the same formatDate), in the default
     * time zone.
     */
    public static boolean isSameDay(long timeMillis1, long timeMillis2) {
        return formatDate(timeMillis1).equals(formatDate(timeMillis2));
    }

    /**
     * ThreadLocal gives each thread its own DecimalFormat, which is not safe to share. The pattern
     * 0.0 keeps one decimal, so 3.14 formats as 3.1.
     */
    private static class DecimalFormatHolder extends ThreadLocal<DecimalFormat> {

        @Override
        protected DecimalFormat initialValue() {
            return createDecimalFormat("0.0");
        }
    }

    /**
     * The pattern #,### groups thousands and shows no decimals, so 1234567 formats as 1,234,567.
     */
    private static class GroupingFormatHolder extends ThreadLocal<DecimalFormat> {

        @Override
        protected DecimalFormat initialValue() {
            return createDecimalFormat("#,###");
        }
    }

    /**
     * English symbols fix the decimal mark as . and the grouping mark as , even on locales that
     * use other marks.
     */
    public static DecimalFormat createDecimalFormat(String pattern) {
        return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.ENGLISH));
    }
}
