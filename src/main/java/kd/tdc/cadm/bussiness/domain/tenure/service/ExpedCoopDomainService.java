/*
 * Creates and moves report cooperation records of entity cadm_expedcooperate through one shared
 * helper. initData builds one record per examplanentry row, each not started and marked latest,
 * and saves them in one batch. startCoop either moves a record to be-handled or, on restart,
 * abandons it and saves a reset clone as the new latest record. queryExpedCoopByArrangeRecordId
 * returns only records flagged latest, so the islatest values written by initData and startCoop
 * decide which records that lookup sees.
 */
package kd.tdc.cadm.bussiness.domain.tenure.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.domain.tenure.entityservice.ExamPlanEntityService;
import kd.tdc.cadm.common.enums.tenure.ExpedCoopStatusEnum;

public class ExpedCoopDomainService {

  private static final HRBaseServiceHelper EXPED_COOP_HELPER = new HRBaseServiceHelper("cadm_expedcooperate");

  public DynamicObject queryExpedCoopById(String selectProperties, Long id) {
    return EXPED_COOP_HELPER.queryOne(selectProperties, id);
  }

  public DynamicObject queryExpedCoopById(Long id) {
    return EXPED_COOP_HELPER.queryOne(id);
  }

  /**
   * 根据传入信息初始化出协作数据
   *
   * @param expedBill
   * @param examPlan
   * @param handlerMap
   * @param intervieweeMap
   * @param expedArrangeRecordId
   * @return
   */
  public List<DynamicObject> initData(DynamicObject expedBill, DynamicObject examPlan, Map<String, List<Long>> handlerMap, Map<String, List<Long>> intervieweeMap, long expedArrangeRecordId) {
    // Builds one record per examplanentry row, copying employee, tenure, relation and bill number
    // from expedBill, then saves all of them in one call and returns the same objects; an empty
    // entry collection saves an empty array and returns an empty list.
    long expedId = expedBill.getLong("id");
    DynamicObjectCollection examPlanEntry = examPlan.getDynamicObjectCollection("examplanentry");
    List<DynamicObject> expedCoops = new ArrayList<>(examPlanEntry.size());
    Date currDate = new Date();
    long currUserId = RequestContext.get().getCurrUserId();
    // 组装述职协作单
    for (DynamicObject examPlanEntryRow : examPlanEntry) {
      DynamicObject expedCoopDy = EXPED_COOP_HELPER.generateEmptyDynamicObject();

      // 人员id
      expedCoopDy.set("employee", expedBill.get("employee"));
      // 人员任职经历
      expedCoopDy.set("tenure", expedBill.get("tenure"));
      //人员任职经历：任职关系，经营关系
      expedCoopDy.set("empposorgrel", expedBill.get("tenure.empposorgrel"));
      // 生成与考评单一样的单号
      expedCoopDy.set("billno", expedBill.getString("billno"));
      // 述职单ID
      expedCoopDy.set("expedbill", expedId);
      // 协作状态
      expedCoopDy.set("coopstatus", ExpedCoopStatusEnum.NOT_START.getNumber());
      // 单据创建时间
      expedCoopDy.set("createtime", currDate);
      // 单据创建人
      expedCoopDy.set("creator", currUserId);
      // 处理人可以多个
      String id = examPlanEntryRow.getString("id");
      // 处理人
      List<Long> handlerIds = handlerMap.get(id);
      // handlerMap is keyed by the entry row id as a string; a row with no entry or an empty list
      // gets no handler rows instead of failing.
      if (CollectionUtils.isEmpty(handlerIds)) {
        handlerIds = new ArrayList<>();
      }
      DynamicObjectCollection handlerCol = expedCoopDy.getDynamicObjectCollection("coophandler");
      handlerCol.clear();
      for (Long handlerId : handlerIds) {
        DynamicObject item = handlerCol.addNew();
        item.set("fbasedataid", handlerId);
      }
      // Interviewees are looked up by item group name, not by row id, so rows whose item groups
      // share a name get the same interviewees, and a missing name leaves the collection empty.
      String itemGroupName = examPlanEntryRow.getString("itemgroup.name");
      // 述职人
      List<Long> intervieweeUserIds = intervieweeMap.get(itemGroupName);
      DynamicObjectCollection intervieweeCol = expedCoopDy.getDynamicObjectCollection("interviewee");
      intervieweeCol.clear();
      if (!CollectionUtils.isEmpty(intervieweeUserIds)) {
        for (Long intervieweeId : intervieweeUserIds) {
          DynamicObject item = intervieweeCol.addNew();
          item.set("fbasedataid", intervieweeId);
        }
      }
      expedCoopDy.set("expedarrrecordid", expedArrangeRecordId);
      expedCoopDy.set("islatest", true);
      // 述职意见，从考察计划的述职项目中取出对应项目的意见，赋值的时候需要赋值成源单VID
      DynamicObjectCollection itemremarkentryCollection = examPlanEntryRow.getDynamicObjectCollection("itemremarkentry");
      Map<Long, String> itemRemarkMap = new HashMap<>(16);
      for (DynamicObject itemRemark : itemremarkentryCollection) {
        // Remarks are keyed by the exam item's source version id, the same key read from
        // planexamitem below; if two remark rows share an item, the later row wins.
        long examItemId = itemRemark.getLong("examitem.sourcevid");
        String remark = itemRemark.getString("itemremark");
        itemRemarkMap.put(examItemId, remark);
      }
      expedCoopDy.set("interviewee", intervieweeCol);
      expedCoopDy.set("coophandler", handlerCol);
      // Item group and result plan are stored as their sourcevid values, while expedplan keeps the
      // plan's own id.
      expedCoopDy.set("itemgroup", examPlanEntryRow.getDynamicObject("itemgroup").getLong("sourcevid"));
      expedCoopDy.set("expedplan", examPlan.getLong("id"));
      expedCoopDy.set("examresultplan", examPlan.getDynamicObject("examresultplan").getLong("sourcevid"));
      // 述职方式
      String planExamWay = examPlanEntryRow.getString("planexamway");
      expedCoopDy.set("expedway", planExamWay);
      // 考察SLA
      expedCoopDy.set("cooptaketime", examPlanEntryRow.getBigDecimal("examsla"));
      // 协作（述职）项，set考察项目表
      DynamicObjectCollection planExamItems = examPlanEntryRow.getDynamicObjectCollection("planexamitem");
      // With no planned items, entryentity is never set, so the record has no item rows.
      if (!planExamItems.isEmpty()) {
        DynamicObjectCollection emptyExamPlanEntry = EXPED_COOP_HELPER.generateEmptyEntryCollection(expedCoopDy, "entryentity");
        for (DynamicObject planExamItem : planExamItems) {
          DynamicObject emptyExamPlanEntryRow = emptyExamPlanEntry.addNew();
          //这里拿到述职考察项，赋值要赋值成sourcevid
          long examItemVid = planExamItem.getDynamicObject("fbasedataid").getLong("sourcevid");
          emptyExamPlanEntryRow.set("examitem", examItemVid);
          // Example: a remark row with examitem.sourcevid 1001 puts its text on the item row for
          // vid 1001; an item with no remark, or an empty one, keeps itemremark unset.
          String remarkStr = itemRemarkMap.get(examItemVid);
          if(HRStringUtils.isNotEmpty(remarkStr)){
            emptyExamPlanEntryRow.set("itemremark",  remarkStr);
          }
        }
        expedCoopDy.set("entryentity", emptyExamPlanEntry);
      }
      expedCoops.add(expedCoopDy);
    }
    // Saving happens only after every row is built, so an exception while building any row saves
    // none of them.
    EXPED_COOP_HELPER.save(expedCoops.toArray(new DynamicObject[0]));
    return expedCoops;
  }

  /**
   * 催办
   *
   * @param expedCoopId
   * @return
   */
  public DynamicObject urge(Long expedCoopId) {
    // Loads only urgetime and coophandler, stamps urgetime with now and writes the record back;
    // the returned object still carries the loaded handler rows for the caller.
    DynamicObject expedCoopBill = queryExpedCoopById("urgetime,coophandler", expedCoopId);
    // 写入催办时间
    expedCoopBill.set("urgetime", new Date());
    EXPED_COOP_HELPER.updateDataOne(expedCoopBill);
    return expedCoopBill;
  }

  /**
   * Returns only records still marked latest for the arrangement record, highest id first; records
   * abandoned by startCoop have islatest false and are left out.
   */
  public DynamicObject[] queryExpedCoopByArrangeRecordId(String selectProperties, Long arrangeRecordId) {
    QFilter recordFilter = new QFilter("expedarrrecordid", "=", arrangeRecordId);
    QFilter isLatestFilter = new QFilter("islatest", "=", true);
    return EXPED_COOP_HELPER.query(selectProperties, new QFilter[]{recordFilter, isLatestFilter}, "id desc");
  }

  /**
   * 开始协助/述职
   *
   * @param coopType
   * @param expedCoopId
   * @return
   */
  public DynamicObject startCoop(String coopType, Long expedCoopId) {
    // Loads the full record, not a field subset, because a restart clones every field. For a
    // coopType other than start_coop or restart_coop the method returns null but still writes
    // modifier and modify time on the loaded record.
    DynamicObject coopRlt = null;
    // 查出协作述职单
    DynamicObject expedCoop = queryExpedCoopById(expedCoopId);
    // 当前时间
    Date currDate = new Date();
    // 当前用户
    long currUserId = RequestContext.get().getCurrUserId();
    // coopType为start_coop-开始述职，为restart_coop-重新开始述职
    if ("start_coop".equals(coopType)) {
      // 写入开始时间
      expedCoop.set("starttime", currDate);
      // 写入是否最新
      expedCoop.set("islatest", true);
      // 写入协作状态为待处理
      expedCoop.set("coopstatus", ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber());
      coopRlt = expedCoop;
    }
    if ("restart_coop".equals(coopType)) {
      // 废弃原述职协作单
      expedCoop.set("coopstatus", ExpedCoopStatusEnum.ABANDONED.getNumber());
      // The original stops being latest so that only the clone below is found by
      // queryExpedCoopByArrangeRecordId.
      expedCoop.set("islatest", false);

      // 生成新的述职协作单
      CloneUtils cloneUtils = new CloneUtils(false, true);
      // The clone starts from the original's values, so each field that must not carry over is
      // overwritten below, and its item rows are kept with their scores cleared.
      DynamicObject newExpedCoop = (DynamicObject) cloneUtils.clone(expedCoop);
      // 当前人
      newExpedCoop.set("creator", currUserId);
      // 当前时间
      newExpedCoop.set("createtime", currDate);
      // 协作状态为待处理
      newExpedCoop.set("coopstatus", ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber());
      // 其他述职信息重置
      // 处理人清空
      newExpedCoop.set("handler", null);
      // 处理时间清空
      newExpedCoop.set("handletime", null);
      // 述职结果
      newExpedCoop.set("coopresult", " ");
      newExpedCoop.set("coopcomment", " ");
      // 开始时间为当前时间
      newExpedCoop.set("starttime", currDate);
      // 是否最新
      newExpedCoop.set("islatest", true);
      // 重置分数
      DynamicObjectCollection newEntryEntity = newExpedCoop.getDynamicObjectCollection("entryentity");
      newEntryEntity.forEach(p -> p.set("score", null));
      // The clone is saved here; the original's abandoned status and cleared latest flag are
      // written only by the shared update after this block.
      EXPED_COOP_HELPER.saveOne(newExpedCoop);
      coopRlt = newExpedCoop;
    }
    // 将原述职单的修改人、修改时间更新并保存
    expedCoop.set("modifier", currUserId);
    expedCoop.set("modifytime", currDate);
    // This single update persists the original in both branches: the start fields, or the
    // abandoned status and cleared latest flag.
    EXPED_COOP_HELPER.updateDataOne(expedCoop);
    return coopRlt;
  }

  /**
   * 根据述职计划，查询项目组
   *
   * @param selectProperties
   * @param examPlanId
   * @return
   */
  public DynamicObject[] queryExamPlanEntryById(String selectProperties, long examPlanId) {
    return new ExamPlanEntityService().queryExamPlanEntryById(selectProperties, examPlanId);
  }

  /**
   * 述职协作更新
   *
   * @param expedCoop
   */
  public void updateExpedCoop(DynamicObject expedCoop) {
    // Writes back whatever fields the passed record holds, with no status or latest-flag check.
    EXPED_COOP_HELPER.updateDataOne(expedCoop);
  }

}
