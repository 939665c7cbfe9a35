/*
 * Creates, queries and updates examine-coop records in cadm_examinecooperate through one shared
 * static repository helper. initData builds one record per exam-plan entry row and saves them all
 * in a single batch. startCoop then moves a record into the to-be-handled state, or on restart
 * discards it and saves a cleared clone as the new latest record. urge flags a record for urging,
 * and terminationUnHandledExamCoop moves matching records to a target status in bulk while sending
 * a template message to each record's handlers. The islatest flag ties these together:
 * arrange-record queries read only latest rows, and a restart moves that flag from the old record
 * to its clone.
 */
package kd.tdc.cadm.bussiness.domain.nominate.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.infrastructure.utils.UrlBuilder;
import kd.tdc.cadm.common.enums.tenure.ExamCoopStatusEnum;

/**
 * @description： 答辩Domain层服务的实现。
 *              功能描述：这一类主要提供是对单据的CRUD操作，不应该有其他的业务逻辑。
 */
public class ExamineCoopDomainService {

  /**
   * A single repository instance shared by every method and every instance of this class; all
   * reads and writes go to cadm_examinecooperate.
   */
  private static final HRBaseServiceHelper EXAMINE_COOP_REPOSITORY = new HRBaseServiceHelper("cadm_examinecooperate");

  /**
   * 根据考核安排记录的id查询答辩单信息
   * @param selectProperties 单据要查询的字段
   * @param arrangeRecordId 业务主键
   * @return 返回查询结果
   */
  public DynamicObject[] queryExamineCoopByArrangeRecordId(String selectProperties, Long arrangeRecordId) {
    // Both filters apply together, so records turned non-latest by a restart are excluded and only
    // current records come back, newest id first.
    QFilter examineFilter = new QFilter("examarrrecordid", "=", arrangeRecordId);
    QFilter isLatestFilter = new QFilter("islatest", "=", true);
    // 按照答辩单id倒序查询
    return EXAMINE_COOP_REPOSITORY.query(selectProperties, new QFilter[]{examineFilter, isLatestFilter},"id desc");
  }

  /**
   * Loads one record by primary key but reads only the listed properties, so a caller that sets
   * fields and saves must list them, as urge does with isurge and urgetime.
   */
  public DynamicObject queryExamCoopById(String selectProperties, Long id) {
    return EXAMINE_COOP_REPOSITORY.queryOne(selectProperties, id);
  }

  /**
   * Loads the full record, which startCoop needs so that a restart clone carries every field and
   * entry row.
   */
  public DynamicObject queryExamCoopById(Long id) {
    return EXAMINE_COOP_REPOSITORY.queryOne(id);
  }

  /**
   * Writes an already loaded record back in place rather than creating a new one.
   */
  public void updateExamCoop(DynamicObject examCoop) {
    EXAMINE_COOP_REPOSITORY.updateDataOne(examCoop);
  }

  /**
   * 提名生成答辩单后，进行初始化答辩单
   *
   * @param examineBill 答辩通知单提名单，传过来的参数为了加快查询，select字段不但要包含答辩对象，也要包含提名单信息
   * @param examPlan 考核方案
   * @param handlerMap 考核方案分录id-考官映射信息
   * @param intervieweeMap 这个是考官组对应的被评人
   * @return 初始化的答辩单
   */
  public List<DynamicObject> initData(DynamicObject examineBill, DynamicObject examPlan,
      Map<String, List<Long>> handlerMap, Map<String, List<Long>> intervieweeMap,
      long examineArrangeRecordId) {
    // examineBill must carry employee and nominatebill references, because their ids are read
    // without a null check for every entry row.
    long examineId = examineBill.getLong("id");
    // 考核方案分录行集合
    DynamicObjectCollection examPlanEntry = examPlan.getDynamicObjectCollection("examplanentry");
    // One record is made per plan entry row; for example, a plan with two entry rows yields two
    // records that share the same bill, plan and arrange-record id.
    List<DynamicObject> examCoops = new ArrayList<>(examPlanEntry.size());
    Date currDate = new Date();
    long currUserId = RequestContext.get().getCurrUserId();
    for (DynamicObject examPlanEntryRow : examPlanEntry) {
      // handlerMap is keyed by the entry row id as a string; a missing or empty entry yields a
      // record with no handlers rather than an error.
      String id = examPlanEntryRow.getString("id");
      List<Long> handlerIds = handlerMap.get(id);
      if (CollectionUtils.isEmpty(handlerIds)) {
        handlerIds = new ArrayList<>();
      }
      // 生成一个空的答辩单
      DynamicObject examCoop = EXAMINE_COOP_REPOSITORY.generateEmptyDynamicObject();
      // 设置答辩考官的值
      DynamicObjectCollection handlerCol = examCoop.getDynamicObjectCollection("coophandler");
      // Cleared before filling so the new record holds exactly the handlers taken from the map.
      handlerCol.clear();
      for (Long handlerId : handlerIds) {
        DynamicObject item = handlerCol.addNew();
        item.set("fbasedataid", handlerId);
      }
      // 获取被评人集合
      String itemGroupName = examPlanEntryRow.getString("itemgroup.name");
      // Interviewees are looked up by the row's item group name, not its id, so rows with the same
      // group name get the same interviewees; no match leaves the collection empty.
      List<Long> intervieweeUserIds = intervieweeMap.get(itemGroupName);
      DynamicObjectCollection intervieweeCol = examCoop.getDynamicObjectCollection("interviewee");
      intervieweeCol.clear();
      if (!CollectionUtils.isEmpty(intervieweeUserIds)) {
        for (Long intervieweeId : intervieweeUserIds) {
          DynamicObject item = intervieweeCol.addNew();
          item.set("fbasedataid", intervieweeId);
        }
      }
      examCoop.set("coophandler", handlerCol);
      examCoop.set("interviewee", intervieweeCol);
      // 设置员工、提名单、外部编号
      examCoop.set("employee", examineBill.getDynamicObject("employee").getLong("id"));
      examCoop.set("nominatebill", examineBill.getDynamicObject("nominatebill").getLong("id"));
      examCoop.set("billno", examineBill.getString("billno"));
      examCoop.set("examinebillid", examineId);
      // 设置答辩单的状态，创建时间、创建人、考核项分组、是否催办
      examCoop.set("coopstatus", ExamCoopStatusEnum.NOT_START.getNumber());
      examCoop.set("createtime", currDate);
      examCoop.set("creator", currUserId);
      // The item group and the result plan are stored by their sourcevid, the same kind of id used
      // for the exam items below.
      examCoop.set("itemgroup", examPlanEntryRow.getDynamicObject("itemgroup").getLong("sourcevid"));
      examCoop.set("isurge", '0');
      // 设置答辩方案、答辩结果方案
      examCoop.set("examplan", examPlan.getLong("id"));
      examCoop.set("examresultplan", examPlan
          .getDynamicObject("examresultplan").getLong("sourcevid"));
      // 设置答辩方式
      String planExamWay = examPlanEntryRow.getString("planexamway");
      examCoop.set("coopexamway", planExamWay);
      // 设置业务主键ID
      examCoop.set("examarrrecordid", examineArrangeRecordId);
      // 设置为最新的答辩单。
      examCoop.set("islatest", true);
      // 获取答辩方案分录备注存储
      DynamicObjectCollection itemremarkentryCollection = examPlanEntryRow.getDynamicObjectCollection("itemremarkentry");
      // Maps an exam item's sourcevid to its remark; if two remark rows name the same item, the
      // later row wins.
      Map<Long, String> itemRemarkMap = new HashMap<>(16);
      for (DynamicObject itemRemark : itemremarkentryCollection) {
        long examItemId = itemRemark.getLong("examitem.sourcevid");
        String remark = itemRemark.getString("itemremark");
        itemRemarkMap.put(examItemId, remark);
      }
      // 设置答辩时限
      examCoop.set("examsla", examPlanEntryRow.getBigDecimal("examsla"));
      // 处理答辩对象分录字段
      DynamicObjectCollection planExamItems = examPlanEntryRow.getDynamicObjectCollection("planexamitem");
      // The item entry is built only when the plan row lists exam items; otherwise the record
      // keeps its default entry collection.
      if (!CollectionUtils.isEmpty(planExamItems)) {
        DynamicObjectCollection emptyExamPlanEntry = EXAMINE_COOP_REPOSITORY.generateEmptyEntryCollection(examCoop, "entryentity");
        for (DynamicObject planExamItem : planExamItems) {
          DynamicObject emptyExamPlanEntryRow = emptyExamPlanEntry.addNew();
          long examItemVid = planExamItem.getDynamicObject("fbasedataid").getLong("sourcevid");
          emptyExamPlanEntryRow.set("examitem", examItemVid);
          // 重新设置答辩备注分录
          String remarkStr = itemRemarkMap.get(examItemVid);
          if (HRStringUtils.isNotEmpty(remarkStr)) {
            emptyExamPlanEntryRow.set("itemremark", remarkStr);
          }
        }
        examCoop.set("entryentity", emptyExamPlanEntry);
      }
      examCoops.add(examCoop);
    }
    // All records are saved in one call after the loop, so an exception on any row means none is
    // saved; the returned list holds the same objects that were passed to save.
    EXAMINE_COOP_REPOSITORY.save(examCoops.toArray(new DynamicObject[0]));
    return examCoops;
  }

  /**
   * 催办答辩单
   *
   * @param examCoopId 答辩单ID
   * @return 答辩单实体
   */
  public DynamicObject urge(Long examCoopId) {
    // 查询答辩单
    DynamicObject examCoop = queryExamCoopById("isurge,urgetime,nominatebill,coophandler", examCoopId);
    // 更新答辩单催办数据
    examCoop.set("isurge", Boolean.TRUE);
    // Each urge overwrites urgetime with the current time; repeated calls keep isurge true and
    // only move the timestamp forward.
    examCoop.set("urgetime", new Date());
    EXAMINE_COOP_REPOSITORY.updateDataOne(examCoop);
    return examCoop;
  }

  /**
   * 终止考评者未处理的答辩考核
   * @param examineIds 考核单ID
   * @param coopStatusEnum 答辩单状态枚举
   * @param msgTempNumber 消息模板编码
   */
  public void terminationUnHandledExamCoop(List<Long> examineIds, ExamCoopStatusEnum coopStatusEnum, String msgTempNumber) {
    // examineIds may cover several exam bills at once, and every record of those bills that
    // matches the status filter is considered.
    QFilter examineIdFilter = new QFilter("examinebillid", "in", examineIds);
    // 如果是终止答辩,那过滤待处理的答辩单
    // 否则过滤不是已废弃和未开始的答辩单
    QFilter coopStatusFilter = coopStatusEnum == ExamCoopStatusEnum.TERMINATED ?
        new QFilter("coopstatus", "=", ExamCoopStatusEnum.TO_BE_HANDLED.getNumber()) :
        new QFilter("coopstatus", "not in",
            Lists.newArrayList(ExamCoopStatusEnum.DISCARD.getNumber(), ExamCoopStatusEnum.NOT_START.getNumber()));
    // 查询需要更新状态的答辩单
    DynamicObject[] examCoops = EXAMINE_COOP_REPOSITORY.query("id,nominatebill,coophandler,coopstatus,modifier,modifytime",
        new QFilter[]{examineIdFilter, coopStatusFilter});
    // Nothing is sent or written when no record matches.
    if (!HRArrayUtils.isEmpty(examCoops)) {
      Date currDate = new Date();
      long currUserId = RequestContext.get().getCurrUserId();
      DynamicObjectCollection examColl = new DynamicObjectCollection();
      for (DynamicObject examCoop : examCoops) {
        // For TERMINATED the query already limits rows to to-be-handled ones. For DISCARD every
        // fetched row, meaning any row neither discarded nor not started, is changed. For any
        // other target only fetched rows still to be handled are changed. Example: with DISCARD, a
        // to-be-handled row and a row in some third status are both discarded and both notify
        // their handlers.
        boolean isDiscard = coopStatusEnum == ExamCoopStatusEnum.DISCARD;
        // 废弃的直接更改为废弃,其余只更改待处理的答辩单
        if (isDiscard || ExamCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(examCoop.getString("coopstatus"))) {
          // The message goes to the record's handlers, read as ids from the coophandler
          // collection.
          List<Long> userIds = examCoop.getDynamicObjectCollection("coophandler")
              .stream()
              .map((value) -> value.getLong("fbasedataid_id"))
              .collect(Collectors.toList());
          // 提名单的id
          Long nominateId = examCoop.getLong("nominatebill.id");
          // 答辩单的id
          Long examCoopId = examCoop.getLong("id");
          // Builds a link that opens this record's form by its primary key; the link is passed
          // into the message.
          String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_examinecooperate")
              .setParameter("formPkId", String.valueOf(examCoopId))
              .builder();
          // 发送消息
          BosMessageService.sendTemplateMessage(contentUrl, userIds, nominateId, "cadm_examinecooperate", msgTempNumber,
              examCoopId);
          // 更改答辩状态为对应的状态
          examCoop.set("coopstatus", coopStatusEnum.getNumber());
          // Every changed record gets the same modifier and timestamp and is collected for a
          // single batch update.
          examCoop.set("modifier", currUserId);
          examCoop.set("modifytime", currDate);
          examColl.add(examCoop);
        }
      }
      // Skips the update when every fetched row was filtered out, for example when the target is
      // neither discard nor terminate and no fetched row is still to be handled.
      if (!examColl.isEmpty()) {
        EXAMINE_COOP_REPOSITORY.update(examColl.toArray(new DynamicObject[0]));
      }
    }
  }

  /**
   * 判断当前结果记录是否存在未废弃的答辩
   * @param examId 考核单id
   * @return true:存在 false:不存在
   */
  public boolean isExistsCoopNotDiscard(long examId) {
    // Any record of the exam bill counts, latest or not, as long as its status is not discard; a
    // bill with no records returns false.
    QFilter idQFilter = new QFilter("examinebillid", "=", examId);
    QFilter statusQFilter = new QFilter("coopstatus", "!=", ExamCoopStatusEnum.DISCARD.getNumber());
    return EXAMINE_COOP_REPOSITORY.isExists(new QFilter[]{idQFilter, statusQFilter});
  }

  /**
   * 根据考核安排记录的id查询答辩单信息
   *
   * @param recordId 业务主键
   * @return 返回查询结果
   */
  public DynamicObject[] queryExamCoopByArrangeRecordId(Long recordId) {
    // These properties are what callers can read on each returned record, including the item
    // scores in entryentity; unlike the query by arrange record above, no sort order is given.
    String selectProperties =
        "starttime,coopstatus,examplan,coopresult,coopcomment,examsla,isurge,createtime,cooptaketime,itemgroup,entryentity.examitem,entryentity.score,handler.id";
    QFilter recordFilter = new QFilter("examarrrecordid", "=", recordId);
    QFilter isLatestFilter = new QFilter("islatest", "=", true);
    return EXAMINE_COOP_REPOSITORY.query(selectProperties,
        new QFilter[]{recordFilter, isLatestFilter});
  }


  /**
   * 开始或重新开始答辩
   *
   * @param coopType 答辩动作标志
   * @param examCoopId 答辩单ID
   * @return 答辩单实体
   */
  public DynamicObject startCoop(String coopType, Long examCoopId) {
    // Stays null when coopType is neither start_coop nor restart_coop, yet the loaded record is
    // still saved below with a new modifier and time.
    DynamicObject coopRlt = null;
    DynamicObject examCoop = queryExamCoopById(examCoopId);
    Date currDate = new Date();
    long currUserId = RequestContext.get().getCurrUserId();
    // Start changes the loaded record in place and returns that same record.
    if ("start_coop".equals(coopType)) {
      examCoop.set("starttime", currDate);
      examCoop.set("islatest", true);
      // 更新答辩单状态
      examCoop.set("coopstatus", ExamCoopStatusEnum.TO_BE_HANDLED.getNumber());
      coopRlt = examCoop;
    }
    // Restart keeps the old record as a discarded, non-latest history row and returns a fresh
    // clone, so queries filtered on islatest see only the new one.
    if ("restart_coop".equals(coopType)) {
      // 将当前答辩单废弃
      examCoop.set("coopstatus", ExamCoopStatusEnum.DISCARD.getNumber());
      examCoop.set("islatest", false);
      // 克隆一个新答辩单
      CloneUtils cloneUtils = new CloneUtils(false, true);
      // The clone starts from the fully loaded record, so handlers, interviewees, plan and item
      // rows carry over; only the fields reset below differ.
      DynamicObject newExamCoop = (DynamicObject) cloneUtils.clone(examCoop);
      // 更改相关信息
      newExamCoop.set("creator", currUserId);
      newExamCoop.set("createtime", currDate);
      newExamCoop.set("coopstatus", ExamCoopStatusEnum.TO_BE_HANDLED.getNumber());
      // Handler, handle time, result, comment and item scores are reset so the clone begins
      // unhandled; result and comment get a single space rather than null.
      newExamCoop.set("handler", null);
      newExamCoop.set("handletime", null);
      newExamCoop.set("coopresult", " ");
      newExamCoop.set("coopcomment", " ");
      newExamCoop.set("starttime", currDate);
      newExamCoop.set("islatest", true);
      // 清空答辩项明细分录的分数
      DynamicObjectCollection newEntryEntity = newExamCoop.getDynamicObjectCollection("entryentity");
      newEntryEntity.forEach((entryRow) -> {
        entryRow.set("score", null);
      });
      // The clone is saved before the old record is written back below.
      EXAMINE_COOP_REPOSITORY.saveOne(newExamCoop);
      coopRlt = newExamCoop;
    }
    // Runs for every coopType, so the loaded record is always written back; in a restart this is
    // the write that makes it discarded and non-latest.
    examCoop.set("modifier", currUserId);
    examCoop.set("modifytime", currDate);
    EXAMINE_COOP_REPOSITORY.updateDataOne(examCoop);
    return coopRlt;
  }
}
