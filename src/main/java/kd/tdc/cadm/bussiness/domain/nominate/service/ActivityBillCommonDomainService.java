/*
 * Reads the handler ids from a multi-valued entry on an activity bill: each row of the named
 * collection contributes its "fbasedataid_id" value, in collection order.
 */
package kd.tdc.cadm.bussiness.domain.nominate.service;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;

public class ActivityBillCommonDomainService {
    private final static Log logger = LogFactory.getLog(ActivityBillCommonDomainService.class);

    /**
     * 获取负责人
     *
     * @param activityBill 活动动议单
     * @param handlerEntry 分录标识
     */
    public List<Long> getActivityHandlerIds(DynamicObject activityBill, String handlerEntry) {
        // When HRObjectUtils.isEmpty reports the bill empty, a new modifiable empty list is
        // returned and the entry is never read.
        if (HRObjectUtils.isEmpty(activityBill)){
            return new ArrayList<>();
        }

        // Duplicate ids are kept, and handlerEntry must name a collection property of the bill.
        return activityBill.getDynamicObjectCollection(handlerEntry).stream()
                .map(value -> value.getLong("fbasedataid_id"))
                .collect(Collectors.toList());
    }

}
