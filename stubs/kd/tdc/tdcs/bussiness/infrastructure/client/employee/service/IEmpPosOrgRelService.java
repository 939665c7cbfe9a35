// Stand-in for the sibling app's employee position-relation client: hrpi_empposorgrel rows of the
// store.
package kd.tdc.tdcs.bussiness.infrastructure.client.employee.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public interface IEmpPosOrgRelService {

    static IEmpPosOrgRelService getInstance() {
        return new StoreEmpPosOrgRelService();
    }

    /**
     * Employee id -> its primary relation: isprimary and iscurrentdata "1", isdeleted not "1";
     * of several, the latest startdate. Employees without one get no key; never null.
     */
    Map<Long, DynamicObject> getAssignmentIsPrimary(String selectProperties, List<Long> employeeIds);

    DynamicObject[] customFilterQuery(String selectProperties, QFilter[] filters);

    /** Relation id -> relation row. */
    Map<Long, DynamicObject> getEmpIdPosDyMappingById(String selectProperties, List<Long> ids);

    class StoreEmpPosOrgRelService implements IEmpPosOrgRelService {
        private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_empposorgrel");

        @Override
        public Map<Long, DynamicObject> getAssignmentIsPrimary(String selectProperties, List<Long> employeeIds) {
            DynamicObject[] rows = helper.query(selectProperties, new QFilter[]{
                    new QFilter("employee", "in", employeeIds), new QFilter("isprimary", "=", "1"),
                    new QFilter("iscurrentdata", "=", "1"), new QFilter("isdeleted", "!=", "1")}, "startdate desc");
            Map<Long, DynamicObject> out = new HashMap<>();
            for (DynamicObject row : rows) {
                out.putIfAbsent(row.getLong("employee"), row);
            }
            return out;
        }

        @Override
        public DynamicObject[] customFilterQuery(String selectProperties, QFilter[] filters) {
            return helper.query(selectProperties, filters);
        }

        @Override
        public Map<Long, DynamicObject> getEmpIdPosDyMappingById(String selectProperties, List<Long> ids) {
            Map<Long, DynamicObject> out = new HashMap<>();
            for (DynamicObject row : helper.query(selectProperties, new QFilter[]{new QFilter("id", "in", ids)})) {
                out.put(row.getLong("id"), row);
            }
            return out;
        }
    }
}
