// Stand-in for the sibling app's external-data facade: system parameters from the settings file
// through the stand-ins' shared reader AppSettings (the same settings as the platform's system
// parameters); position relations, position types and the business unit of an admin org from the
// in-memory store.
package kd.tdc.tdcs.bussiness.application.external;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.AppSettings;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ExternalService {

    /** The setting "<appKey>.<paramKey>" (AppSettings): "true"/"false" a Boolean, other text a String, null when absent. */
    public static Object getSystemParam(String appKey, String paramKey) {
        return AppSettings.get(appKey, paramKey);
    }

    /** The hrpi_empposorgrel rows of these department-employee ids: maps with id, depemp (Long) and postype (its id). */
    public static List<Map<String, Object>> listDataEmpOrgrels(List<Long> depempIds) {
        DynamicObject[] rows = new HRBaseServiceHelper("hrpi_empposorgrel")
                .query("id,depemp,postype", new QFilter[]{new QFilter("depemp", "in", depempIds)});
        List<Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject row : rows) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", row.getLong("id"));
            map.put("depemp", row.getLong("depemp"));
            map.put("postype", row.get("postype") == null ? null : row.getLong("postype"));
            out.add(map);
        }
        return out;
    }

    /** Position types (hbpm_positiontype) by id. */
    public static DynamicObject[] queryPosTypeByIds(String selectProperties, List<Long> ids) {
        return new HRBaseServiceHelper("hbpm_positiontype")
                .query(selectProperties, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * The business unit of an admin org: the "org" reference of the admin org row (whatever entity
     * holds that id), else the admin org itself, an org unit too; 0 when the id is 0.
     */
    public long getBuIdByAdminOrgId(long adminOrgId, long empId, long empGroup) {
        DynamicObject adminOrg = MemoryStore.findById(adminOrgId);
        long buId = adminOrg == null ? 0L : adminOrg.getLong("org");
        return buId != 0L ? buId : adminOrgId;
    }
}
