// Stand-in for the sibling app's employee attachment-info client: hrpi_pereduexp rows of the store.
package kd.tdc.tdcs.bussiness.infrastructure.client.employee;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class EmployeeAttachRepository {

    /** The employee's education row flagged ishighestdegree, or null. */
    public static DynamicObject queryPerHighestEduExpByEmpId(String selectProperties, long employeeId) {
        return new HRBaseServiceHelper("hrpi_pereduexp").queryOne(selectProperties, new QFilter[]{
                new QFilter("employee", "=", employeeId), new QFilter("ishighestdegree", "=", "1")});
    }
}
