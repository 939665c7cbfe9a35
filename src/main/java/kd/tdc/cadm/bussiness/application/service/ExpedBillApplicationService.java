/*
 * Coordinates the examination lifecycle of expedition bills (cadm_expedbill) and keeps the linked
 * tenure record's summary fields in step. startExam matches cooperating handlers through the rule
 * engine, records a new arrangement history, retires earlier cooperation rows and seeds new ones.
 * updateExamCoopRatio and completeOrTerminateExpedBill then write progress and the final status
 * back to both the bill and the tenure record. The depart and withdraw handlers flag the bills of
 * a departing employee and clear that flag again, and they can notify creators or terminate bills.
 * Every method creates its own helper services, so the class itself keeps no state between calls.
 */
package kd.tdc.cadm.bussiness.application.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.application.external.CallRuleEngineService;
import kd.tdc.cadm.bussiness.domain.tenure.entityservice.ExpedArrangeHisEntityService;
import kd.tdc.cadm.bussiness.domain.tenure.service.ExpedBillDomainService;
import kd.tdc.cadm.bussiness.infrastructure.utils.UrlBuilder;
import kd.tdc.cadm.common.enums.tenure.ExpedCoopStatusEnum;
import kd.tdc.cadm.common.enums.tenure.ExpedStatusEnum;

/**
 * Application-layer entry point. It combines the tenure and cooperation application services with
 * domain services that own persistence of history records and bills.
 */
public class ExpedBillApplicationService {

    /**
     * Shared logger, used for transaction failures and for the counts in the departure handlers.
     */
    private static final Log LOG = LogFactory.getLog(ExpedBillApplicationService.class);
    /**
     * Static helper bound to the cadm_expedbill entity and shared by every instance. All the bill
     * reads and writes in this class that do not go through ExpedBillDomainService use it.
     */
    private static final HRBaseServiceHelper EXPLORE = new HRBaseServiceHelper("cadm_expedbill");
    /**
     * Static helper bound to the cadm_examplan entity. Plans are read through it in
     * queryExamPlanByExamPlanId and startExam.
     */
    private static final HRBaseServiceHelper EXPLORE_PLAN = new HRBaseServiceHelper("cadm_examplan");

    public DynamicObject queryExpedOneById(String selectFields, Object expedId) {
        return EXPLORE.queryOne(selectFields, expedId);
    }

    public DynamicObject[] queryExpedBillByIds(String selectProperties, List<Long> pkIds) {
        return new ExpedBillDomainService().queryExpedBillByIds(selectProperties, pkIds);
    }

    public DynamicObject[] queryExpedByTenure(long tenureId) {
        // Loads only the id of each bill for the tenure, newest first by createtime.
        return EXPLORE.queryOriginalArray("id",new QFilter[]{new QFilter("tenure", "=", tenureId)},"createtime desc");
    }

    public DynamicObject queryNewestExpedOneByTenureId(String selectFields,Object tenureId) {
        QFilter tenureIdFilter = new QFilter("tenure","=",tenureId);

        //根据任职id+创建时间查询考察申请单
        return EXPLORE.queryOne(selectFields,new QFilter[]{tenureIdFilter},"createtime desc");
    }

    /**
     * Same lookup as queryExpedOneById, but through queryOriginalOne on the same helper.
     */
    public DynamicObject queryExpedOriOneById(String selectFields, Object expedId) {
        return EXPLORE.queryOriginalOne(selectFields, expedId);
    }

    public void update(DynamicObject expedDy){
        // Persists the bill's current field values through the shared helper. updateExamCoopRatio
        // and completeOrTerminateExpedBill write through here.
        EXPLORE.updateDataOne(expedDy);
    }

    public DynamicObject queryExamPlanByExamPlanId(Long examPlanId) {
        // Loads only the plan-entry columns listed here. The SLA, exam-way and remark fields that
        // startExam reads are left out.
        String selectProperties = "examplanentry.itemgroup,examplanentry.planexamitem,examplanentry.handlerpolicy,examplanentry.handlerscene,examplanentry.addmode,examplanentry.groupmember";
        return EXPLORE_PLAN.queryOne(selectProperties,examPlanId);
    }

    /**
     * 获取所有协同人
     */
    public Map<String,List<Long>> getExpedCoopHandlerMap(DynamicObject examPlan, DynamicObject tenureDy) {

        // The rule engine returns a map keyed by an id string. Each value is either a collection
        // of handler objects or a single handler object.
        Map<String, Object> resultMap = new CallRuleEngineService().matchCoopHandler(examPlan, tenureDy);
        // The result map keeps the engine's keys unchanged and reduces every value to a list of
        // handler ids.
        Map<String,List<Long>> handlerMap = new HashMap<>(resultMap.size());
        for (Map.Entry<String, Object> entry : resultMap.entrySet()) {

            String id = entry.getKey();
            Object handlerDys = entry.getValue();
            // A collection value is turned into the ids of all its elements, in order.
            if(handlerDys instanceof DynamicObjectCollection){
                List<Long> handlers = ((DynamicObjectCollection) handlerDys).stream().map(value -> value.getLong("id")).collect(Collectors.toList());
                handlerMap.put(id,handlers);
            }

            // A single object is wrapped as a one-element list. Values of any other type are
            // skipped, so their key does not appear in the result.
            if(handlerDys instanceof DynamicObject){
                List<Long> handlers = Lists.newArrayList(((DynamicObject) handlerDys).getLong("id"));
                handlerMap.put(id,handlers);
            }
        }
        return handlerMap;
    }

    /**
     * 考察方案指定考察人
     * 被考察人
     * 启动考察
     */
    public void startExam(DynamicObject expedBill,Map<String,List<Long>> intervieweeMap){
        // The steps below must stay in order. The new history id is needed to retire older
        // histories and to link the new cooperation rows, and older cooperation rows are
        // terminated before the new ones are created.
        ExpedCoopBillApplicationService expedCoopService = new ExpedCoopBillApplicationService();
        TenureApplicationService tenureService = new TenureApplicationService();
        ExpedArrangeHisEntityService expedArrangeHisEntityService = new ExpedArrangeHisEntityService();

        long expedId = expedBill.getLong("id");
        // The tenure bill is loaded fully because it is passed to the rule engine and later
        // updated by id.
        DynamicObject tenureBill = tenureService.loadSingler(expedBill.get("tenure.id"));

        DynamicObject expedPlan = expedBill.getDynamicObject("expedplan");
        String selectProperties = "examplanentry.itemgroup,examplanentry.planexamitem,examplanentry.planexamway,examplanentry.handlerpolicy,examplanentry.handlerscene,examplanentry.examsla,examplanentry.addmode,examplanentry.groupmember,itemremarkentry.groupname,itemremarkentry.examitem,itemremarkentry.itemremark,examresultplan.sourcevid";
        // The plan on the bill may hold only a reference, so it is re-read by its id with every
        // entry field that initData and the handler matching need.
        expedPlan = EXPLORE_PLAN.queryOne(selectProperties,expedPlan.getLong("id"));

        // The bill's creator is copied onto the tenure record in memory only, before handler
        // matching uses that record. It is not saved here.
        tenureBill.set("creator",expedBill.get("creator"));
        Map<String,List<Long>> handlerMap = getExpedCoopHandlerMap(expedPlan, tenureBill);

        //保存考察历史记录
        DynamicObject expedHis = (DynamicObject)expedArrangeHisEntityService.saveByExpedBill(expedBill.getLong("id"),expedPlan.getLong("id"));

        //终止之前启动的考察项目
        expedCoopService.terminateCoopBIll(expedBill.getLong("id"));
        // This id identifies the new arrangement record. It is excluded when older records are
        // terminated, and it tags every cooperation row created next.
        long expedArrangeRecordId = expedHis.getLong("id");

        //修改多次启动的状态
        expedArrangeHisEntityService.terminationExpedHis(expedId,expedArrangeRecordId);

        //保存方案数据
        expedCoopService.initData(expedBill, expedPlan, handlerMap, intervieweeMap,expedArrangeRecordId);

        //绑定考察历史
        expedBill.set("latestarrangerecord",expedArrangeRecordId);
        // Saves the bill so that latestarrangerecord points to the new history. getLatestArrangeId
        // and updateExamCoopRatio rely on this record.
        SaveServiceHelper.update(expedBill);

        // The tenure summary is reset for a new round: the status becomes in-examination, and the
        // ratio and result are cleared to a single space rather than left empty.
        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("expedstatus", ExpedStatusEnum.IN_EXAMINE.getNumber());
        paramMap.put("expedcoopratio"," ");
        paramMap.put("expedresult"," ");
        tenureService.updateExpedBillInfo(tenureBill.getLong("id"),expedBill.getLong("id"),paramMap);
    }

    /**
     * 考察进度/完成比
     */
    public void updateExamCoopRatio(Long expedId) {

        // The ratio covers only the cooperation rows of the latest arrangement. Rows from earlier
        // starts are ignored. getLatestArrangeId gives 0 when no history exists.
        ExpedCoopBillApplicationService expedCoopService = new ExpedCoopBillApplicationService();
        TenureApplicationService tenureService = new TenureApplicationService();

        Long arrangeId = getLatestArrangeId(expedId);
        DynamicObject[] expedCoops = expedCoopService.queryExpedCoopByArrangeRecordId("coopstatus", arrangeId);
        // Completed rows are counted and multiplied by 100 up front, so the division below yields
        // a percentage directly.
        long handlerNum = Stream.of(expedCoops).filter(expedCoop -> ExpedCoopStatusEnum.COMPLETED.getNumber().equals(expedCoop.getString("coopstatus"))).count() * 100L;
        // The division keeps one decimal with HALF_UP. For example, 1 completed of 3 gives 100/3 =
        // 33.3, and 2 of 4 gives 50.0.
        BigDecimal ratio = new BigDecimal(handlerNum).divide(new BigDecimal(expedCoops.length), 1, RoundingMode.HALF_UP);
        String ratioStr = ratio.toString() + "%";
        DynamicObject expedBill = queryExpedOneById("expedcoopratio,tenure.id", expedId);
        // Removing ".0" drops a zero decimal: "50.0%" becomes "50%" and "100.0%" becomes "100%",
        // while "33.3%" is left as it is.
        String expedCoopRatio = ratioStr.replace(".0", "");
        expedBill.set("expedcoopratio", expedCoopRatio);
        update(expedBill);

        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("expedcoopratio", expedCoopRatio);
        // The same ratio string is mirrored onto the tenure record so that both records show
        // identical progress.
        tenureService.updateExpedBillInfo(expedBill.get("tenure.id"),expedId,paramMap);
    }

    /**
     * Sets the bill and its tenure record to COMPLETE or TERMINATED, stamps who acted and when,
     * and cancels any pending cooperation rows. It saves everything in one transaction and then
     * sends notifications. Passing expedId 0 means the tenure's newest bill is the target.
     */
    public void completeOrTerminateExpedBill(ExpedStatusEnum expedStatusEnum,Object terminationReason,Object tenureBillId, Long expedId, long handlerUserId) {
        ExpedCoopBillApplicationService expedCoopService = new ExpedCoopBillApplicationService();
        TenureApplicationService tenureService = new TenureApplicationService();

        DynamicObject tenureDy = tenureService.queryTenureOneById("id,expedstatus,expedresult,modifier,modifytime", tenureBillId);

        Date currDate = new Date();

        //查询最新的考察申请单
        String selectFields = "id,creator,expedstatus,expedcoopratio,expedresult,modifier,modifytime,handler,handlertime,terminator,terminatedate,terminatereason";
        // The newest bill for the tenure is always loaded. This decides whether the tenure record
        // may be touched, and it serves as the target when expedId is 0.
        DynamicObject newestExpedDy = queryNewestExpedOneByTenureId(selectFields,tenureDy.getLong("id"));

        //只有当前发起的考察申请单是最新的才可以更新任职的考察结果
        boolean isUpdateTenure = expedId == 0L || newestExpedDy.getLong("id") == expedId;

        //确保更新的是最新的考察申请单
        DynamicObject expedDy = isUpdateTenure? newestExpedDy: queryExpedOneById(selectFields, expedId);

        if(expedStatusEnum == ExpedStatusEnum.COMPLETE){
            expedDy.set("handler",handlerUserId);
            expedDy.set("handlertime",currDate);
            // On completion the tenure takes the bill's stored expedresult. On termination the
            // tenure's result field is not changed.
            tenureDy.set("expedresult",expedDy.getString("expedresult"));
        }else if(expedStatusEnum == ExpedStatusEnum.TERMINATED){
            expedDy.set("terminator",handlerUserId);
            expedDy.set("terminatedate",currDate);
            expedDy.set("terminatereason",terminationReason);
        }

        tenureDy.set("expedstatus",expedStatusEnum.getNumber());
        tenureDy.set("modifier",handlerUserId);
        tenureDy.set("modifytime",currDate);

        expedDy.set("expedstatus",expedStatusEnum.getNumber());
        expedDy.set("modifier",handlerUserId);
        expedDy.set("modifytime",currDate);
        //终止异常数据处理
        String coopRatio = expedDy.getString("expedcoopratio");
        // A ratio stored as "-" is replaced with the single-space blank that startExam writes. Any
        // other ratio is kept as it is.
        if(HRStringUtils.isNotEmpty(coopRatio) && coopRatio.equals("-")){
            expedDy.set("expedcoopratio"," ");
        }

        //查询协同表方案数据
        String coopSelectStr = "id,coopstatus,coophandler,modifier,modifytime";
        // Only cooperation rows that are not abandoned are considered, looked up by the resolved
        // bill's id rather than the expedId argument.
        DynamicObject[] expedCoopData = expedCoopService.queryNotAbandonedDataByExpedId(coopSelectStr,expedDy.getLong("id"));
        DynamicObjectCollection expedCoopColl = new DynamicObjectCollection();

        //待处理的协同单改为已终止
        Arrays.stream(expedCoopData).forEach(expedCoopDy -> {
            // Only rows still waiting to be handled are switched to terminated and collected. Rows
            // in any other status are neither saved nor notified below.
            if(ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(expedCoopDy.getString("coopstatus"))){
                expedCoopDy.set("coopstatus",ExpedCoopStatusEnum.TERMINATED.getNumber());
                expedCoopDy.set("modifier",handlerUserId);
                expedCoopDy.set("modifytime",currDate);
                expedCoopColl.add(expedCoopDy);
            }
        });
        // The tenure, bill and cooperation updates share one transaction. Any failure logs the
        // error, marks the transaction for rollback and rethrows it as KDBizException with the
        // original message. The handle is always closed.
        TXHandle txhandle = TX.required();
        try {
            if(isUpdateTenure){
                tenureService.update(tenureDy);
            }
            update(expedDy);

            // The cooperation update is skipped when no row was pending.
            if(!CollectionUtils.isEmpty(expedCoopColl)){
                expedCoopService.update(expedCoopColl.toArray(new DynamicObject[]{}));
            }

        } catch (Exception exc) {
            LOG.error(exc);
            txhandle.markRollback();
            throw new KDBizException(exc.getMessage());
        } finally {
            txhandle.close();
        }
        // Notifications run only after the transaction succeeded, because a failure above has
        // already thrown. On termination the bill's creator receives the cadm_stopexped template,
        // with a link to the bill.
        if(expedStatusEnum == ExpedStatusEnum.TERMINATED){
            List<Long> creatorIds = Collections.singletonList(expedDy.getLong("creator.id"));
            String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(),"cadm_expedbill")
                    .setParameter("formPkId",String.valueOf(expedDy.getLong("id"))).builder();
            String messageTemplateNumber = "cadm_stopexped";
            BosMessageService.sendTemplateMessage(contentUrl, creatorIds, expedDy.getLong("id"), "cadm_expedbill",messageTemplateNumber, expedDy.getLong("id"));
        }
        expedCoopColl.forEach(expedCoopDy -> {
            long expedCoopId = expedCoopDy.getLong("id");
            // Recipients are read from the coophandler multi-value field, using each element's
            // fbasedataid_id.
            List<Long> handlerIds = expedCoopDy.getDynamicObjectCollection("coophandler").stream().map(value -> value.getLong("fbasedataid_id")).collect(Collectors.toList());
            String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(),"cadm_expedcooperate")
                    .setParameter("formPkId",String.valueOf(expedCoopId)).builder();
            String messageTemplateNumber;
            // Each collected cooperation row gets its own message linking to that row. The
            // template is chosen by the final status: finish on completion, stop otherwise.
            if(expedStatusEnum == ExpedStatusEnum.COMPLETE){
                messageTemplateNumber = "cadm_finishexplore";
            }else{
                messageTemplateNumber = "cadm_stopexplore";
            }
            BosMessageService.sendTemplateMessage(contentUrl, handlerIds, expedCoopId, "cadm_expedcooperate",messageTemplateNumber, expedCoopId);
        });
    }

    public DynamicObject[] queryOriByTenureIdOrderByTime(String selectFields,Object pkValue) {
        // Same tenure filter and newest-first order as queryExpedByTenure, but returns the
        // caller's chosen fields.
        return EXPLORE.queryOriginalArray(selectFields,new QFilter[]{new QFilter("tenure","=",pkValue)},"createtime desc");
    }

    /**
     * 根据id获取考察历史记录
     */
    public DynamicObject getExpedArrangeHisById(String selectProperties,long id) {
        return new ExpedArrangeHisEntityService().getExpedArrangeHisById(selectProperties,id);
    }

    /**
     * 根据id获取考察申请单
     */
    public DynamicObject queryOne(String selectProperties, long id) {
        return new ExpedBillDomainService().queryOne(selectProperties,id);
    }

    /**
     * 根据考察申请单ID获取最新的一个考察历史记录ID
     */
    public Long getLatestArrangeId(Long expedId) {
        DynamicObject latestArrange = new ExpedArrangeHisEntityService().getLatestArrange(expedId);
        // A bill with no arrangement history maps to 0 instead of null, so callers can pass the
        // result on without checking it.
        if (null == latestArrange) {
            return 0L;
        }
        return latestArrange.getLong("id");
    }

    /**
     * 根据考察状态和人员id查找考察申请单列表
     */
    public DynamicObject[] queryByExpedStatus(String selectProperties,List<String> statusList,Long personId) {
        return new ExpedBillDomainService().queryByExpedStatus(selectProperties,statusList,personId);
    }

    /**
     * 根据人员ID查找考察申请单列表
     */
    public DynamicObject[] queryByPersonId(String selectProperties,Long personId) {
        return new ExpedBillDomainService().queryByPersonId(selectProperties,personId);
    }


    /**
     * 处理离职人员的考察申请单
     */
    public void handleDepartCadresExpedBill(Long empId, String terminationParam) {
        ExpedBillDomainService expedBillDomainService = new ExpedBillDomainService();
        // The three statuses used here mark bills that are not finished. Bills in any other status
        // are not touched.
        List<String> statusList = Arrays.asList(ExpedStatusEnum.NOT.getNumber(),ExpedStatusEnum.TO_BE_EXAMINE.getNumber(), ExpedStatusEnum.IN_EXAMINE.getNumber());
        DynamicObject[] expedBills = queryByExpedStatus("id,tenure,creator,employee,quitemp", statusList, empId);
        LOG.info("handleDepartCadresExpedBill query expedBills count:{}, empId:{}, statusList:{}",expedBills.length,empId,statusList);
        if (expedBills.length == 0) {
            return;
        }
        // Every matched bill is flagged with the departing employee's id and saved, whatever
        // terminationParam is. Values other than "1" and "2" do nothing more.
        Arrays.stream(expedBills).forEach(p-> p.set("quitemp", empId));
        expedBillDomainService.updateData(expedBills);

        //消息入参
        Map<String, String> params = new HashMap<>(16);
        params.put("type", "list");
        params.put("dataSource", "departMsg");
        params.put("empId", String.valueOf(empId));


        //2-提示并通知
        if("2".equals(terminationParam)){
            //发送消息
            List<Long> creatorIds = Arrays.stream(expedBills).map(p->p.getLong("creator.id")).collect(Collectors.toList());

            //获取离职人员信息
            DynamicObject expedBill = expedBills[0];
            long expedId = expedBill.getLong("id");
            String empNumber = expedBill.getString("employee.empnumber");
            params.put("empNum", empNumber);
            String empName = expedBill.getString("employee.name");
            params.put("empName", empName);
            String messageClassificationKey = "cadm_zzlzyj";
            BosMessageService.sendDepartMessage("cadm_expedbill", params,creatorIds,  expedId, messageClassificationKey);
        //1-自动终止
        }else if("1".equals(terminationParam)){
            //修改考察申请单任职状态为终止
            LocaleString terminationReason = ResManager.getLocaleString("员工已离职","ExpedBillApplicationService_0","tdc-cadm-business");
            for (DynamicObject expedBill : expedBills) {
                Long tenureBillId = expedBill.getLong("tenure.id");
                // Bills without a tenure (id 0) are skipped. Each of the others is terminated by
                // its own id, so its tenure record is updated only if it is that tenure's newest
                // bill.
                if(tenureBillId.longValue() != 0L){
                    Long expedBillId = expedBill.getLong("id");
                    completeOrTerminateExpedBill(ExpedStatusEnum.TERMINATED,String.valueOf(terminationReason),tenureBillId,expedBillId,1L);

                }
            }
            LOG.info("Automatically complete the cadre termination process.");
        }
    }

    public void handleWithdrawDepartCadresExpedBill(Long empId) {
        ExpedBillDomainService expedBillDomainService = new ExpedBillDomainService();
        // Bills are fetched in every status, because the departure flag is cleared on all of them.
        DynamicObject[] expedBills = queryByPersonId("id,tenure,creator,employee,expedstatus,quitemp", empId);
        if (expedBills.length == 0) {
            return;
        }

        List<String> targetStatusList = Arrays.asList(ExpedStatusEnum.NOT.getNumber(), ExpedStatusEnum.TO_BE_EXAMINE.getNumber(), ExpedStatusEnum.IN_EXAMINE.getNumber());
        // Only creators of bills still in one of the three open statuses are notified, and each
        // creator appears once because of distinct.
        List<Long> creatorIds = Arrays.stream(expedBills).filter(p-> targetStatusList.contains(p.getString("expedstatus"))).map(p->p.getLong("creator.id")).distinct().collect(Collectors.toList());
        LOG.info("handleWithdrawDepartCadresExpedBill filter expedBills count:{}, creatorIds:{}, empId:{}, targetStatusList:{}",expedBills.length,creatorIds,empId,targetStatusList);
        // Setting the flag to 0 reverses what handleDepartCadresExpedBill stored.
        Arrays.stream(expedBills).forEach(p-> p.set("quitemp", 0L));
        expedBillDomainService.updateData(expedBills);

        //发送消息
        if(creatorIds.size() > 0){
            //消息入参
            Map<String, String> params = new HashMap<>(16);
            params.put("type", "list");
            params.put("dataSource", "withdrawDepartMsg");
            params.put("empId", String.valueOf(empId));

            //获取离职人员信息
            DynamicObject expedBill = expedBills[0];
            long expedId = expedBill.getLong("id");
            String empNumber = expedBill.getString("employee.empnumber");
            params.put("empNum", empNumber);
            String empName = expedBill.getString("employee.name");
            params.put("empName", empName);
            String messageClassificationKey = "cadm_zzkclzch";
            BosMessageService.sendDepartMessage("cadm_expedbill", params,creatorIds,  expedId, messageClassificationKey);
        }
    }


    public void setDefaultReasonByDepart(AbstractFormPlugin plugin){
        CadmFormService cadmFormService = new CadmFormService();
        // Returns before doing anything when no plugin is given.
        if(plugin == null){
            return;
        }
        IFormView view = plugin.getView();
        List<Long> empIdList = new ArrayList<>(10);
        // On a list view, the employees are resolved from the selected bills. Primary keys that
        // are not Long values are dropped before the query.
        if(view instanceof ListView){
            ListSelectedRowCollection selectedRows = ((ListView) view).getSelectedRows();
            if(selectedRows.size()>0){
                Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
                List<Long> ids = Arrays.stream(primaryKeyValues).filter(obj -> obj instanceof Long).map(obj -> (Long) obj).collect(Collectors.toList());
                DynamicObject[] bills = queryExpedBillByIds("employee", ids);
                 empIdList = Arrays.stream(bills).map(p -> p.getLong("employee.id")).collect(Collectors.toList());
            }
        }
        // On a bill view, the single employee id is read from the model. Any other view passes an
        // empty list.
        if(view instanceof BillView){
            IDataModel model = view.getModel();
            Long empId= (Long)model.getValue("employee_id");
            empIdList = Collections.singletonList(empId);
        }
        cadmFormService.setTerminationReasonParam(plugin, empIdList);
    }
}
