// Stand-in for the sibling app's HR common-query client: rows of the named entity, or of
// hrpi_employee, from the in-memory store.
package kd.tdc.tdcs.bussiness.infrastructure.client.employee.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public interface IHrCommonService {

    static IHrCommonService getInstance() {
        return new StoreHrCommonService();
    }

    DynamicObject[] queryAttachInfo(String entityName, String selectProperties, QFilter filter, String orderBy);

    DynamicObject[] queryEmployeeInfo(String selectProperties, QFilter filter, String orderBy);

    class StoreHrCommonService implements IHrCommonService {
        @Override
        public DynamicObject[] queryAttachInfo(String entityName, String selectProperties, QFilter filter, String orderBy) {
            QFilter[] filters = filter == null ? new QFilter[0] : new QFilter[]{filter};
            return new HRBaseServiceHelper(entityName).query(selectProperties, filters, orderBy);
        }

        @Override
        public DynamicObject[] queryEmployeeInfo(String selectProperties, QFilter filter, String orderBy) {
            return queryAttachInfo("hrpi_employee", selectProperties, filter, orderBy);
        }
    }
}
