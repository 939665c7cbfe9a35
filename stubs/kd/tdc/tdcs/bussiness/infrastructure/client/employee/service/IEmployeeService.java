// Stand-in for the sibling app's employee client: employment status from hrpi_employee rows of the
// store (field empstatus, "0" once the employee has left).
package kd.tdc.tdcs.bussiness.infrastructure.client.employee.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public interface IEmployeeService {

    static IEmployeeService getInstance() {
        return new StoreEmployeeService();
    }

    /** Employee id -> TRUE while employed (empstatus not "0"); ids without an hrpi_employee row get no key. */
    Map<Long, Boolean> checkEmployeeStatusByEmpIds(List<Long> employeeIds);

    class StoreEmployeeService implements IEmployeeService {
        @Override
        public Map<Long, Boolean> checkEmployeeStatusByEmpIds(List<Long> employeeIds) {
            Map<Long, Boolean> out = new HashMap<>();
            DynamicObject[] rows = new HRBaseServiceHelper("hrpi_employee")
                    .query("id,empstatus", new QFilter[]{new QFilter("id", "in", employeeIds)});
            for (DynamicObject row : rows) {
                out.put(row.getLong("id"), !"0".equals(row.getString("empstatus")));
            }
            return out;
        }
    }
}
