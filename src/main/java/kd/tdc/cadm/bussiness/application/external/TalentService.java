/*
 * Reads the employee ids of all tlmg_talentfile records whose datastatus is "1", loading only the
 * employee field.
 */
package kd.tdc.cadm.bussiness.application.external;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TalentService {
    /**
     * 人才数据仓库
     */
    private static final HRBaseServiceHelper TALENT_FILE_HELPER = new HRBaseServiceHelper("tlmg_talentfile");

    /**
     * 获取人才档案
     *
     * @return 返回所有的人才档案信息
     */
    public Set<Long> getAllEmployeesFromTalent() {
        QFilter filter = new QFilter("datastatus", "=", "1");
        DynamicObject[] dynamicObjects = TALENT_FILE_HELPER.queryOriginalArray("employee", new QFilter[]{filter});
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return Sets.newHashSet();
        }
        // The result is a set, so several files for one employee yield one id. A null or empty
        // query result gives an empty mutable set instead.
        return Arrays.stream(dynamicObjects).map(dynamic -> dynamic.getLong("employee")).collect(Collectors.toSet());
    }
}
