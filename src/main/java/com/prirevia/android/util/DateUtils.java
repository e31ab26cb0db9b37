package com.prirevia.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text of the geo log and the rule for adding a fix to its history.
 */
public class DateUtils {

    private static final String GEOLOG_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The location service asks for a fix every 5 minutes, so the history keeps one fix per that
     * interval.
     */
    private static final long GEOLOG_INTERVAL = 5 * 60 * 1000;

    public static String getGeolog(Date date) {
        // Locale.US keeps the digits ASCII, so the text parses back with the same pattern whatever
        // the device locale is.
        return new SimpleDateFormat(GEOLOG_FORMAT, Locale.US).format(date);
    }

    /**
     * A fix joins the history when at least 5 minutes have passed since the newest logged one;
     * the faster fixes (every 30 s at most) in between only update the latest position. A date
     * that can't be read counts as old, so the history goes on.
     */
    public static boolean isAddGeolog(String newDate, String newestDate) {
        SimpleDateFormat format = new SimpleDateFormat(GEOLOG_FORMAT, Locale.US);
        try {
            // For example, 10:00:00 to 10:05:00 is 300000 ms, equal to the interval, so the fix is
            // added, while 10:04:59 is not. Both dates parse in the device's time zone, so the
            // difference holds.
            return format.parse(newDate).getTime() - format.parse(newestDate).getTime() >= GEOLOG_INTERVAL;
        } catch (ParseException e) {
            return true;
        }
    }
}
