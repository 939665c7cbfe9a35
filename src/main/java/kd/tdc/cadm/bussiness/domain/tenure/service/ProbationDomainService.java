/*
 * Queries probation records of entity cadm_probation, combining the user's permission filters for
 * permItemId with a filter on positivestatus and any extra filters the caller supplies.
 */
package kd.tdc.cadm.bussiness.domain.tenure.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.infrastructure.utils.PermissionUtil;

public class ProbationDomainService {

  private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("cadm_probation");

  /**
   * 根据权限查询试用期
   * @param selectProperties 查询字段
   * @param userId 用户ID
   * @param qFilterList 其他查询条件
   * @param permItemId 权限项ID
   * @return 试用期单据列表
   */
  public DynamicObject[] queryProbationByPermission(String selectProperties, long userId, List<QFilter> qFilterList, String permItemId) {
    //查询权限，获取权限查询条件
    List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_probation", userId, permItemId);
    // 排除转正状态为空的记录
    QFilter probationFilter = new QFilter("positivestatus","!="," ");
    qFilters.add(probationFilter);
    // A null or empty qFilterList adds nothing, leaving only the permission and status filters.
    if(!CollectionUtils.isEmpty(qFilterList)) {
      qFilters.addAll(qFilterList);
    }
    // All collected filters are applied together in one array.
    return SERVICE_HELPER.queryOriginalArray(selectProperties, qFilters.toArray(new QFilter[0]));
  }

}
