/*
 * Application-layer entry point for dismissal bills that forwards each query and batch update to a
 * newly created DismissBillDomainService.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.bussiness.domain.nominate.service.DismissBillDomainService;

/**
 * 免职单应用层接口
 */
public class DismissBillApplicationService {

    public DynamicObject getDismissBillById(String selectedProperties, long pkId) {
        // The single-id form wraps the id in a one-element list and reuses the list query. It
        // returns the first bill found, or null when the array is empty.
        DynamicObject[] dismissBills = this.getDismissBillById(selectedProperties, Collections.singletonList(pkId));
        return dismissBills.length > 0 ? dismissBills[0] : null;

    }

    public DynamicObject[] getDismissBillById(String selectedProperties, List<Long> pkIds) {
        return new DismissBillDomainService().getDismissBillById(selectedProperties, pkIds);
    }

    public DynamicObject[]  getDismissBillInAppointByEmployee(List<Long> employeeIds) {
        return new DismissBillDomainService().getDismissBillInAppointByEmployee(employeeIds);
    }

    /**
     * The array returned by the domain service's batch update is handed back to the caller
     * unchanged.
     */
    public Object[] updateBatch(List<DynamicObject> dynamicObjectList) {
        // 更新数据
        return new DismissBillDomainService().updateBatch(dynamicObjectList);
    }
}
