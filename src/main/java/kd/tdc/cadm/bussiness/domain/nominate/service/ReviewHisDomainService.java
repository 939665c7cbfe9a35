/*
 * Saves, creates, reads and discards review-history records in cadm_reviewhis through one shared
 * static helper. updateStatusByReviewIds finds the valid history rows of the given reviews and
 * sets them all to discard in one save.
 */
package kd.tdc.cadm.bussiness.domain.nominate.service;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.common.enums.tenure.ExamHisStatusEnum;

public class ReviewHisDomainService {

  /**
   * Shared by all instances; every method reads or writes cadm_reviewhis.
   */
  private static final HRBaseServiceHelper REVIEW_HIS_HELPER = new HRBaseServiceHelper("cadm_reviewhis");

  public Object[] add(DynamicObject[] dynamicObjects) {
    return REVIEW_HIS_HELPER.save(dynamicObjects);
  }

  public DynamicObject createEmptyDynamic() {
    return REVIEW_HIS_HELPER.generateEmptyDynamicObject();
  }

  /**
   * 更新复评单的复评历史，若有这个复评单的复评历史就更新状态为复评废弃
   * @param pkIdList 复评单集合
   */
  public void updateStatusByReviewIds(List<Object> pkIdList) {
    QFilter reviewIdsFilter = new QFilter("review", "in", pkIdList);
    // Only valid rows are fetched, so rows already discarded are left untouched and a second call
    // with the same ids changes nothing.
    QFilter statusFilter = new QFilter("status", "=", ExamHisStatusEnum.VALID.getNumber());
    DynamicObject[] dynamicObjects = REVIEW_HIS_HELPER.query("id,status", new QFilter[]{reviewIdsFilter, statusFilter});
    // An empty result, including when no review id matches, ends the method without saving.
    if (dynamicObjects == null || dynamicObjects.length == 0) {
      return;
    }
    Arrays.stream(dynamicObjects).forEach(dynamicObject -> dynamicObject.set("status",
        ExamHisStatusEnum.DISCARD.getNumber()));
    // Only id and status were loaded, and all matched rows are written back in one save call.
    REVIEW_HIS_HELPER.save(dynamicObjects);
  }

  /**
   * 获取复评历史表
   * @param selectProperties 要查询的字段
   * @param pkId 主键
   * @return 复评历史表实体
   */
  public DynamicObject getReviewHisByRecordId(String selectProperties, Object pkId) {
    return REVIEW_HIS_HELPER.queryOne(selectProperties, pkId);
  }
}
