// Stand-in for the sibling app's employee job-relation client: hrpi_empjobrel rows of the store.
package kd.tdc.tdcs.bussiness.infrastructure.client.employee;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class EmpJobRelRepository {

    public static EmpJobRelRepository getInstance() {
        return new EmpJobRelRepository();
    }

    /** Every hrpi_empjobrel row whose employee is one of these. */
    public DynamicObject[] getEmpJobRelAllByEmpIds(List<Long> employeeIds, String selectProperties) {
        return new HRBaseServiceHelper("hrpi_empjobrel")
                .query(selectProperties, new QFilter[]{new QFilter("employee", "in", employeeIds)});
    }
}
