/*
 * Reads and writes dismissal bills in the cadm_dismissbill entity. Reads are by id, by employees
 * whose appointment is still in progress, and by employee and status for dismissal-kind bills;
 * writes go through two batch update paths. All methods share one static repository and keep no
 * other state.
 */
package kd.tdc.cadm.bussiness.domain.nominate.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.common.enums.nominate.ApplyKindEnum;
import kd.tdc.cadm.common.enums.nominate.AppointStatusEnum;

public class DismissBillDomainService {

    private static final HRBaseServiceHelper DISMISS_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_dismissbill");

    /**
     * @description: 查询免职表指定字段
     * @param selectedProperties 对象字段
     * @param ids id
     * @return kd.bos.dataentity.entity.DynamicObject[]
     *
     */
    public DynamicObject[] getDismissBillById(String selectedProperties, List<Long> ids) {
        QFilter idFilter = new QFilter("id", "in", ids);
        return DISMISS_BILL_REPOSITORY.query(selectedProperties, new QFilter[]{idFilter});
    }

    /**
     * @Description 查询未完成并且包含指定人员的免职对象
     * @Param List<Long> employeeIds
     * @Return DynamicObject[]
     */
    public DynamicObject[] getDismissBillInAppointByEmployee(List<Long> employeeIds) {
        // Only bills in ING_APPOINT status for any of employeeIds are returned; the second filter
        // matches on the employee field.
        QFilter statusFilter = new QFilter("appointstatus", "=", AppointStatusEnum.ING_APPOINT.getVal());
        QFilter employeeFilter = new QFilter("employee", "in", employeeIds);
        // The field list is fixed here, so callers always get exactly these eight properties.
        return DISMISS_BILL_REPOSITORY.query("id,billno,appointstatus,dposition,djob,employee,applykind,dismisstenure", new QFilter[]{statusFilter, employeeFilter});
    }

    /**
     * @Description 批量更新对象
     * @Param DynamicObject[]
     * @Return void
     */
    public void updateData(DynamicObject[] dataEntities) {
        // Writes through updateDatas and returns nothing, whereas updateBatch uses update and
        // returns its result.
        DISMISS_BILL_REPOSITORY.updateDatas(dataEntities);
    }

    /*
     * @description: 批量更新免职记录
     * @param dynamicObjectList
     * @return java.lang.Object[]
     */
    public Object[] updateBatch(List<DynamicObject> dynamicObjectList) {
        // The array is sized exactly to the list, so toArray fills and returns that same array; an
        // empty list leads to an update of an empty array.
        return DISMISS_BILL_REPOSITORY.update(dynamicObjectList.toArray(new DynamicObject[dynamicObjectList.size()]));
    }

    /**
     * @description: 按任命状态查询指定员工的免职单
     * @param selectProperties
     * @param statusList 任命状态
     * @param empId 员工id
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    public DynamicObject[] queryDismissBillsByStatus(String selectProperties, List<String> statusList,Long empId) {
        // The applykind DISMISS and employee.id filters are always applied; the status filter is
        // optional.
        List<QFilter> filters = new ArrayList<>();
        //免职
        QFilter applyKindFilter = new QFilter("applykind", "=", ApplyKindEnum.DISMISS.getNumber());
        //员工
        QFilter personIdFilter = new QFilter("employee.id", "=", empId);
        filters.add(applyKindFilter);
        filters.add(personIdFilter);

        // When CollectionUtils.isEmpty reports statusList empty, the employee's dismissal bills in
        // every appointment status are returned.
        if(!CollectionUtils.isEmpty(statusList)){
            filters.add(new QFilter("appointstatus", "in", statusList));
        }
        return DISMISS_BILL_REPOSITORY.query(selectProperties, filters.toArray(new QFilter[0]));
    }
}
