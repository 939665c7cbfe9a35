// Stand-in for the HR platform's timeline utilities: the latest effective end date is the
// system's max date (HRDateTimeUtils.getSysMaxDate, 2999-12-31).
package kd.hr.hbp.business.service.timeline.util;

import java.util.Date;

import kd.hr.hbp.common.util.HRDateTimeUtils;

public class TimeLineServiceUtil {
    public static Date getMaxEffEndDate() {
        return HRDateTimeUtils.getSysMaxDate();
    }
}
