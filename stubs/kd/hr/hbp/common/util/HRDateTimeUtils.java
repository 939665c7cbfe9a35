// Stand-in for the HR platform's date helpers. The system max date (the end date of open-ended
// rows) is 2999-12-31.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HRDateTimeUtils {
    public static Date getSysMaxDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2999, Calendar.DECEMBER, 31);
        return calendar.getTime();
    }

    /** The date at 00:00:00.000 of its day; null stays null. */
    public static Date truncateDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Whether the first date's day is after the second's; false when either is null. */
    public static boolean dayAfter(Date first, Date second) {
        return first != null && second != null && truncateDate(first).after(truncateDate(second));
    }

    /** Whether both dates fall on the same day; false when either is null. */
    public static boolean dayEquals(Date first, Date second) {
        return first != null && second != null && truncateDate(first).equals(truncateDate(second));
    }

    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
