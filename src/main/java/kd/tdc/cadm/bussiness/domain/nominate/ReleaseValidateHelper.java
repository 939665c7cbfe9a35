/*
 * Compares a release date with today at day precision, and rebuilds a date so that it carries the
 * current time of day.
 */
package kd.tdc.cadm.bussiness.domain.nominate;

import java.util.Calendar;
import java.util.Date;

import kd.hr.hbp.common.util.HRDateTimeUtils;

public class ReleaseValidateHelper {

    /**
     * 转正日期小于等于当前日期
     *
     * @param releaseDate 转正日期
     */
    public static boolean releaseDateBeforeEqualCurrDate(Date releaseDate) {
        // Both dates are cut to the day, so a release date later today still counts as not after
        // today: a release at 18:00 today with now at 09:00 truncates to the same day, giving
        // true.
        releaseDate = HRDateTimeUtils.truncateDate(releaseDate);
        Date currDate = HRDateTimeUtils.truncateDate(new Date());
        return !releaseDate.after(currDate);
    }

    /**
     * 转正日期大于当前日期
     *
     * @param releaseDate 转正日期
     */
    public static boolean releaseDateAfterCurrDate(Date releaseDate) {
        releaseDate = HRDateTimeUtils.truncateDate(releaseDate);
        Date currDate = HRDateTimeUtils.truncateDate(new Date());
        // Always returns the opposite of releaseDateBeforeEqualCurrDate for the same input.
        return releaseDate.after(currDate);
    }


    /**
     * Keeps the year, month and day of relsDate but takes hour, minute and second from now;
     * milliseconds stay those of relsDate. A null input gives null.
     */
    public static Date dateConvert(Date relsDate){
        if (relsDate == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(relsDate);
        Calendar newCalendar = Calendar.getInstance();
        // 时分秒取当前时间
        calendar.set(Calendar.HOUR_OF_DAY, newCalendar.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, newCalendar.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, newCalendar.get(Calendar.SECOND));
        return calendar.getTime();
    }
}
