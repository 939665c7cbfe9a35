/*
 * Reads and updates report bills of entity cadm_expedbill through one shared HRBaseServiceHelper:
 * by single id, by id list, by employee, and by employee plus status. Result-plan lookups are
 * passed on unchanged to ExamResultPlanEntityService. Callers choose the loaded fields through
 * selectProperties.
 */
package kd.tdc.cadm.bussiness.domain.tenure.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.tenure.entityservice.ExamResultPlanEntityService;

public class ExpedBillDomainService {

  private static final HRBaseServiceHelper EXPED_HELPER = new HRBaseServiceHelper("cadm_expedbill");

  /**
   * Creates a new ExamResultPlanEntityService on each call and returns its lookup as is; this
   * method never reads cadm_expedbill.
   */
  public DynamicObject queryExamResultPlanByExamResultPlanId(String selectProperties, Long examResultPlanId) {
    return new ExamResultPlanEntityService().queryExamResultPlanById(selectProperties, examResultPlanId);
  }

  /**
   * 查询述职单
   * @param selectProperties
   * @param id
   * @return
   */
  public DynamicObject queryOne(String selectProperties, long id){
    // id is a primitive long, so a caller passing a null Long fails on unboxing before this line
    // runs.
    return EXPED_HELPER.queryOne(selectProperties, id);
  }

  /**
   * 根据述职单状态、人员ID查询
   * @param selectProperties
   * @param statusList
   * @param personId
   * @return
   */
  public DynamicObject[] queryByExpedStatus(String selectProperties, List<String> statusList, Long personId) {
    QFilter statusFilter = new QFilter("expedstatus", "in", statusList);
    QFilter personIdFilter = new QFilter("employee.id", "=", personId);
    // Both filters are passed in one array, so a bill must belong to personId and have an
    // expedstatus contained in statusList.
    return EXPED_HELPER.query(selectProperties, new QFilter[]{personIdFilter, statusFilter});
  }

  /**
   * 根据人员ID查询述职单列表
   * @param selectProperties
   * @param personId
   * @return
   */
  public DynamicObject[] queryByPersonId(String selectProperties, Long personId) {
    QFilter personIdFilter = new QFilter("employee.id", "=", personId);
    return EXPED_HELPER.query(selectProperties, new QFilter[]{personIdFilter});
  }

  /**
   * 更新述职单
   * @param dataEntities
   */
  public void updateData(DynamicObject[] dataEntities) {
    EXPED_HELPER.updateDatas(dataEntities);
  }

  /**
   * 根据ids查询述职单
   * @param selectProperties
   * @param pkIds
   * @return
   */
  public DynamicObject[] queryExpedBillByIds(String selectProperties, List<Long> pkIds) {
    // Matches bills whose id is in pkIds; ids with no bill are simply absent from the result.
    return EXPED_HELPER.query(selectProperties, new QFilter[]{new QFilter("id", "in", pkIds)});
  }
}
