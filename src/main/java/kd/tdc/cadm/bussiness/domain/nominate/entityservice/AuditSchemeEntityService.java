/*
 * Loads one audit scheme from cadm_auditscheme by its boid and current-version flag, returning
 * only the requested properties.
 */
package kd.tdc.cadm.bussiness.domain.nominate.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * description: 方案实体服务
 *
 */
public class AuditSchemeEntityService {
    private static final HRBaseServiceHelper AUDIT_SCHEME_REPOSITORY = new HRBaseServiceHelper("cadm_auditscheme");

    public DynamicObject queryAuditScheme(String selectedProperties, Long boId, String isVersion) {
        QFilter boIdFilter = new QFilter("boid", "=", boId);
        QFilter versionFilter = new QFilter("iscurrentversion", "=", isVersion);
        // Both filters must match, so passing a non-current flag value lets callers read a
        // non-current version of the same boid.
        return AUDIT_SCHEME_REPOSITORY.queryOne(selectedProperties, new QFilter[]{boIdFilter, versionFilter});
    }
}
