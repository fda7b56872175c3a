/*
 * Helpers for stats files. One reads a file whole, with distinct results for absent and unreadable
 * files. The others add days or months to int dates encoded as year*10000 + month*100 + day,
 * through Calendar.
 */
package records;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;

/**
 * Stats file reading and calendar arithmetic on yyyyMMdd dates.
 */
public final class RecordUtils {

    /** The file's bytes: empty when it does not exist, null when it cannot be read. */
    public static byte[] readFile(File file) {
        if (!file.exists()) {
            return new byte[0];
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    public static int addDays(int date, int days) {
        Calendar cal = toCalendar(date);
        // add rolls over month and year boundaries.
        cal.add(Calendar.DAY_OF_MONTH, days);
        return fromCalendar(cal);
    }

    /** A day part of 00 stays 00. */
    public static int addMonths(int date, int months) {
        int day = date % 100;
        // A 00 day would be read by the lenient Calendar as the last day of the previous month, so
        // 01 is used instead and the result is cut back to 00.
        Calendar cal = toCalendar(day == 0 ? date + 1 : date);
        cal.add(Calendar.MONTH, months);
        // Calendar clamps the day at month end: day 31 plus one month into a 30-day month gives
        // day 30.
        return day == 0 ? fromCalendar(cal) / 100 * 100 : fromCalendar(cal);
    }

    private static Calendar toCalendar(int date) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // clear first drops the current time of day, so only the encoded date is set; Calendar
        // months are 0-based, hence the - 1.
        cal.set(date / 10000, date / 100 % 100 - 1, date % 100);
        return cal;
    }

    private static int fromCalendar(Calendar cal) {
        return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
    }
}
