/*
 * Coordinates nominate bills through their workflow: withdrawing or terminating them together with
 * the activity bills bound to them, completing an appointment and pushing it on to appointment
 * records, tenure and relation entities, and reacting to an employee's departure or to its
 * withdrawal. Each method builds its own domain or helper service instance per call, so the class
 * keeps no shared state beyond the logger and one field-key constant. Activity bills are reached
 * through IActiveService, whose activity objects carry a form id (bindbizkey, or the actbizobj
 * number) that picks an IActivityBillCommonService from ServiceFactory. That service updates or
 * terminates its bills, and the collected activityins.id values are then terminated in one batch.
 * Messages go out through BosMessageService after data has been changed. The remaining methods
 * pass queries and updates straight to NominateBillDomainServiceImpl and
 * BrewBillDomainServiceImpl.
 */
package kd.tdc.cadm.bussiness.application.service;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.AppointRecordService;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.BrewBillDomainServiceImpl;
import kd.tdc.cadm.bussiness.domain.nominate.service.DismissBillDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;
import kd.tdc.cadm.bussiness.domain.nominate.service.impl.NominateBillDomainServiceImpl;
import kd.tdc.cadm.bussiness.infrastructure.utils.UrlBuilder;
import kd.tdc.cadm.common.enums.nominate.ApplyKindEnum;
import kd.tdc.cadm.common.enums.nominate.AppointStatusEnum;
import kd.tdc.cadm.common.enums.nominate.NominateStatusEnum;
import kd.tdc.tdcs.bussiness.infrastructure.client.activity.service.IActiveService;
import kd.tdc.tdcs.bussiness.infrastructure.client.employee.service.IEmpPosOrgRelService;

/**
 * 提名单应用服务
 */
public class NominateApplicationService {

    private static final Log LOGGER = LogFactory.getLog(NominateApplicationService.class);

    /**
     * Field key read from the form model in setDefaultReasonByDepart when the view is a BillView;
     * the value is cast straight to Long there.
     */
    private static final String EMPLOYEE_ID = "employee_id";

    /**
     * 批量撤回提名单、活动单
     * @param appointBills  提名单
     */
    public Map<String, Object> batchUnSubmitAppointBill(DynamicObject[] appointBills) {
        //获取绑定了提名单的所有活动单据
        List<Long> successBillIds = new ArrayList<>(appointBills.length);
        List<Tuple<String, String>> failList = new ArrayList<>(appointBills.length);
        // Each bill is handled on its own: a bill whose workflow yields no activity scheme is only
        // logged and not counted, so successSize can be smaller than allSize.
        for (DynamicObject appointBill : appointBills) {

            Long billId = appointBill.getLong("id");
            DynamicObject actvScheme = null;
            // Any exception while resolving the scheme aborts the whole batch and no result map is
            // returned; task terminations already sent for earlier bills in the loop stay in
            // effect.
            try {
                // 获取对应的流程中活动计划
                actvScheme = IActiveService.getInstance().getActivitySchemeFromWorkflow(appointBill);
            } catch (Exception exception) {
                String message = MessageFormat.format("getActivitySchemeByID error:{0}", billId);
                LOGGER.error(message, exception);
                throw new KDBizException(exception.getMessage());
            }
            // A null scheme means there is nothing bound to withdraw for this bill; it is skipped
            // without touching any task.
            if (actvScheme == null) {
                LOGGER.error("getActivitySchemeByID, activityPlan is null, {}", billId);
            } else {
                // Filled by handleActivityAfterUnSubmitNominate, which adds one activityins.id per
                // scheme entry whose activity bill has a live instance.
                List<Long> taskIds = new ArrayList<>();
                DynamicObjectCollection entityCol = actvScheme.getDynamicObjectCollection("actschemeentry");
                for (DynamicObject dy : entityCol) {
                    handleActivityAfterUnSubmitNominate(billId, taskIds, dy);
                }
                //发起终止流程
                IActiveService.getInstance().batchTerminateTask(taskIds, null);
                successBillIds.add(billId);
            }
        }

        // Example: three bills where one has no scheme gives allSize 3 and successSize 2.
        Map<String, Object> result = new HashMap<>();
        result.put("allSize", appointBills.length);
        result.put("successSize", successBillIds.size());
        result.put("failList", failList);

        return result;
    }

    /**
     * 处理活动单
     * @param nominateId    提名单id
     * @param dy            活动计划对象
     */
    private void handleActivityAfterUnSubmitNominate(Long nominateId, List<Long> taskIds, DynamicObject dy) {
        // A fresh domain service per call, used only to read the activity's handlers.
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();
        Long activityId = dy.getLong("activity.id");
        // Only the first actinfo row is read; its business object number is the form id that
        // selects the activity service below.
        DynamicObject row = dy.getDynamicObjectCollection("actinfo").get(0);
        String actvFormId = row.getDynamicObject("actbizobj").getString("number");
        // ServiceFactory maps the form id to its activity service, and the result is cast to the
        // common activity interface, so every bound activity form needs such a service.
        IActivityBillCommonService activityService =  (IActivityBillCommonService) ServiceFactory.getService(actvFormId);
        // 更新活动单绑定的提名单
        Tuple<DynamicObject, Boolean> result = activityService.updateAfterUnSubmitNominate(nominateId,activityId);

        // item1 is the updated activity bill and item2 says whether its handlers should be told of
        // the withdrawal.
        DynamicObject dynObj = result.item1;
        // A missing bill or an activityins.id of 0 means no running instance exists, so nothing is
        // terminated and no message is sent.
        if (dynObj == null || dynObj.getLong("activityins.id") == 0) {
            return;
        }
        long activityInsId = dynObj.getLong("activityins.id");
        // The task id is recorded before the message checks, so the instance is terminated even
        // when no message is sent.
        taskIds.add(activityInsId);
        Boolean needSendMsg = result.item2;
        // 不需要发消息
        if (!needSendMsg) {
            return;
        }
        // 获取处理人
        List<Long> userIds = billCommonDomainService.getActivityHandlerIds(dynObj, "activityins.handlers");
        // With no handlers the message is skipped and only logged by bill number; the task id is
        // already in the list and is still terminated by the caller.
        if (userIds.isEmpty()) {
            String billNo = dynObj.getString("billno");
            LOGGER.info(MessageFormat.format("NominateApplicationService.unSubmitNominateBill: {0}, send msg fail，handler is empty", billNo));
            return;
        }
        Long billId = dynObj.getLong("id");
        // The form id comes from the bill's entity type, so the message is tied to the activity
        // form and bill rather than to the nominate bill.
        String formId = dynObj.getDataEntityType().getName();
        // 发业务消息
        BosMessageService.sendTemplateMessage("", userIds, nominateId, formId, "cadm_cx",billId);
    }

    /**
     * 撤回提名单前置，判断提名单是否可以撤回
     * @param nominateId   提名单id
     * @return Tuple<Boolean, Tuple<String, String>>
     */
    public Tuple<Boolean, Tuple<String, String>> judgeEnableUnSubmit(Long nominateId) {
        // Delegates to the domain service; the Boolean says whether the bill may be withdrawn and
        // the inner tuple carries the accompanying pair of strings.
        return new NominateBillDomainServiceImpl().judgeEnableUnSubmit(nominateId);
    }

    /**
     * 提名单-根据id查询提名单(包含原始单据)
     * @param selectedProperties
     * @param pkId
     * @return
     */
    public DynamicObject getOriginalNominateBillById(String selectedProperties, long pkId) {
        // Uses the domain service's original-one query, unlike queryNominateBillById, which goes
        // through the availability-based query.
        return new NominateBillDomainServiceImpl().queryNominateBillOriginalOne(selectedProperties, pkId);
    }

    /**
     * 提名单-根据id查询提名单(根据可用性)
     * @param selectedProperties
     * @param pkId
     * @return
     */
    public DynamicObject queryNominateBillById(String selectedProperties, long pkId) {
        return new NominateBillDomainServiceImpl().queryNominateBillById(selectedProperties, pkId);
    }

    /**
     * 提名单-根据id查询提名单(根据可用性)
     * @param pkId
     * @return
     */
    public DynamicObject queryNominateBillById(long pkId) {
        // Same lookup as loadSingle further down, with no field list given.
        return new NominateBillDomainServiceImpl().queryNominateBillById(pkId);
    }

    /**
     * 提名单-根据id查询提名单（包含原始单据）
     * @param pkId
     * @return
     */
    public DynamicObject queryNominateBillAppointDateByPKId(long pkId) {
        // Loads only the appointdate field, through the same original-one query as
        // getOriginalNominateBillById.
        return new NominateBillDomainServiceImpl().queryNominateBillOriginalOne("appointdate", pkId);
    }

    /**
     * 通过id查询提名单是否存在
     * @param pkId
     * @return
     */
    public boolean isExistBillById(long pkId) {
        // Pure delegation; the existence check lives in the domain service.
        return new NominateBillDomainServiceImpl().isExistBillById(pkId);
    }

    /**
     * 酝酿单-获取与岗位相关的酝酿单
     * @param empId
     * @param positionId
     * @param nomHandler
     * @return
     */
    public DynamicObject[] queryBrewBills(long empId, long positionId, long nomHandler) {
        BrewBillDomainServiceImpl brewBillDomainService = new BrewBillDomainServiceImpl();
        // The field list pulls the brew entries' comment and candidate together with the brew
        // position, for bills matched by person, position and nomination handler.
        String selectProperties = "billno,brewdate,brewfollowupper,entryentity.brewcomment,"
                + "entryentity.candidate,brewposition";
        return brewBillDomainService.queryByPersonAndPosition(selectProperties, empId, positionId, nomHandler);
    }

    /**
     * 酝酿单-通过id查询酝酿信息
     * @param brewId
     * @param empId
     * @param currUserId
     * @return
     */
    public DynamicObject queryBrewById(long brewId, long empId, long currUserId) {
        BrewBillDomainServiceImpl brewBillDomainService = new BrewBillDomainServiceImpl();
        // Unlike queryBrewBills this reads brewjob and no candidate, and looks up one bill by id
        // for the person and current user.
        String selectProperties = "billno,brewdate,brewfollowupper,entryentity.brewcomment,"
                + "brewjob,brewposition";
        return brewBillDomainService.queryByPersonAndId(selectProperties, empId, brewId, currUserId);
    }

    /**
     * 酝酿单-获取与职位相关的酝酿单
     * @param personId
     * @param jobId
     * @param currUserId
     * @return
     */
    public DynamicObject[] queryBrewBillsByJob(long personId, long jobId, long currUserId) {
        BrewBillDomainServiceImpl brewBillDomainService = new BrewBillDomainServiceImpl();
        // Reads each entry's personbrewjob and candidate, for bills matched by person, job and
        // current user.
        String selectProperties = "billno,brewdate,brewfollowupper,entryentity.brewcomment,"
                + "entryentity.personbrewjob,entryentity.candidate";
        return brewBillDomainService.queryByPersonAndJob(selectProperties, personId, jobId, currUserId);
    }

    /**
     * 提名单-批量驳回
     * @param nominateIds
     */
    public void beRejected(List<Long> nominateIds) {
        // The whole list is passed on in one call; the domain service decides how each bill is
        // rejected.
        new NominateBillDomainServiceImpl().beRejected(nominateIds);
    }

    /**
     * 提名单-完成任免
     * @param nominateId
     */
    public void completeAppoint(Long nominateId) {
        // Both services are created per call, like every other service in this class.
        AppointRecordService appointRecordService = new AppointRecordService();
        NominateBillDomainServiceImpl nominateDomainService = new NominateBillDomainServiceImpl();
        // Any failure in the steps below is logged with its stack trace and replaced by a generic
        // localized KDBizException, so the original message is only found in the log.
        try {
            //1.修改提名单任免状态
            DynamicObject nominateBill = nominateDomainService.completeAppoint(nominateId);
            //2.创建/修改任免记录
            appointRecordService.maintainAppointRecord(nominateBill);
            //3.更新实际任职分录
            updateTenure(nominateBill);
            //4.该任免类型不更新关系表
            long appointTypeId = nominateBill.getDynamicObject("appointtype").getLong("id");
            if(1472625044948646912L == appointTypeId) {
                return;
            }
            //5.更新关系表职位、岗位数据
            updateRelationalData(nominateBill, nominateId);
            //6.更新免职关系表信息
            updateDismissRelationalData(nominateBill, nominateId);
        } catch (Exception exception) {
            LOGGER.error("completeAppoint###error", exception);
            throw new KDBizException(ResManager.loadKDString("操作异常，请查看流程实例异常信息或日志详情。",
                    "NominateApplicationService_3", "tdc-cadm-business", new Object[0]));
        }
    }

    /**
     * 更新实际任职分录
     * @param nominateBill
     */
    private void updateTenure(DynamicObject nominateBill) {
        // Created per call; only reached from completeAppoint.
        TenureApplicationService tenureApplicationService = new TenureApplicationService();

        //根据任免单号更新，实际任职
        boolean applyKindDismiss = ApplyKindEnum.DISMISS.getNumber().equals(nominateBill.getString("applykind"));
        if(applyKindDismiss) {
            // Reads just id and planenddate of the dismissed tenure; if no tenure is found the
            // method does nothing.
            long dismissTenureId = nominateBill.getLong("dismisstenure_id");
            DynamicObject dismissTenure =
                    tenureApplicationService.queryTenureOneById("id,planenddate", dismissTenureId);
            if(dismissTenure != null) {
                Object appointEndDate = nominateBill.get("appointenddate");
                // The planned end date becomes whatever appointenddate holds on the bill, null
                // included, and is saved straight away.
                dismissTenure.set("planenddate", appointEndDate);
                tenureApplicationService.update(dismissTenure);
                LOGGER.info("updateTenure, update appointEndDate:{}", appointEndDate);
            }
        }
    }

    /**
     * 同步数据至关系表（任职用）
     * @param nominateBill
     */
    private void updateRelationalData(DynamicObject nominateBill, Long nominateId) {
        // The appointment relation is refreshed only when the bill names a target position or job;
        // with both null nothing is called.
        DynamicObject aPosition = nominateBill.getDynamicObject("aposition");
        DynamicObject aJob = nominateBill.getDynamicObject("ajob");
        if (aPosition == null && aJob == null) {
            return;
        }
        // The bill id is handed over under the key appointIds, which invokeRelateSave turns into
        // an operation variable.
        invokeRelateSave("tdcs_relational", "appointIds", Collections.singletonList(nominateId));
    }
    /**
     * 同步数据至免职关系表（免职用）
     * @param nominateBill
     */
    private void updateDismissRelationalData(DynamicObject nominateBill, Long nominateId) {
        // The dismissal relation is refreshed only when the bill names a dismissed position or
        // job.
        DynamicObject dPosition = nominateBill.getDynamicObject("dposition");
        DynamicObject dJob = nominateBill.getDynamicObject("djob");
        if (dPosition == null && dJob == null) {
            return;
        }
        // Same call as the appointment case but on the dismissal relation entity and under the key
        // dismissbillIds.
        invokeRelateSave("tdcs_dismissrelation", "dismissbillIds", Collections.singletonList(nominateId));
    }

    /**
     * 调用关系表操作
     * @param entityName
     * @param key
     * @param appointIds
     */
    private void invokeRelateSave(String entityName, String key, List<Long> appointIds) {
        // The options switch off data permission and special data permission checks and mark the
        // caller as having rights for this operation.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("skipCheckDataPermission", "true");
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        operateOption.setVariableValue("skipCheckSpecialDataPermission", "true");
        // Ids are joined with commas, e.g. [101] becomes "101" and [101, 102] becomes "101,102".
        operateOption.setVariableValue(key, appointIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
        // The only object passed is a freshly generated empty one; the bill ids reach the relate
        // operation only through the option variable named by key.
        DynamicObject saveDy = new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
        LOGGER.info("tdcs_updateRelational##start##{}", entityName);
        OperationResult operationResult = OperationServiceHelper.executeOperate("relate", entityName,
                new DynamicObject[]{saveDy}, operateOption);
        // The operation result is only logged; nothing here inspects its success.
        LOGGER.info("tdcs_updateRelational##end##{}", operationResult);
    }

    /**
     * 提名单-结束任免提醒消息
     * @param nominateId
     */
    public void sendMessageByEndAppoint(Long nominateId) {
        // Each activity bound to the nominate bill names, in bindbizkey, the activity form that
        // picks its service.
        DynamicObject[] activityDys = IActiveService.getInstance().getActivityByBillId(nominateId);
        List<String> actFormIds = Arrays.stream(activityDys)
                .map(activityObj -> activityObj.getString("bindbizkey")).collect(Collectors.toList());
        for (String actFormId : actFormIds) {
            IActivityBillCommonService activityService =  (IActivityBillCommonService) ServiceFactory.getService(actFormId);
            // An activity form with no bill for this nominate bill is skipped.
            DynamicObject actBill = activityService.queryActHandlerByNominateId(nominateId);
            if(Objects.isNull(actBill)){
                continue;
            }
            Long actId = actBill.getLong("id");

            // The handlers are a multi-base-data collection; fbasedataid_id holds each handler's
            // user id.
            List<Long> userIds = actBill.getDynamicObjectCollection("activityins.handlers")
                    .stream().map(value -> value.getLong("fbasedataid_id")).collect(Collectors.toList());
            // With no handlers there is nobody to notify for this activity form, so it is skipped.
            if(CollectionUtils.isEmpty(userIds)){
                continue;
            }
            // The message links to the activity bill: the form id plus a formPkId parameter
            // holding the activity bill id.
            String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), actFormId)
                    .setParameter("formPkId", String.valueOf(actId))
                    .builder();
            // 发业务消息
            BosMessageService.sendTemplateMessage(contentUrl, userIds, nominateId, actFormId,"cadm_rmwc", actId);
        }
    }

    /**
     * 查询正在任免同步数据的提名单
     * @param selectProperties
     * @return
     */
    public DynamicObject[] getAllWaitEffectBills(String selectProperties) {
        // Selection of the bills is left to the domain service; the caller chooses the fields.
        return new NominateBillDomainServiceImpl().queryAllWaitEffectBills(selectProperties);
    }

    public DynamicObject loadSingle(long pkId) {
        // Same lookup as queryNominateBillById(long).
        return new NominateBillDomainServiceImpl().queryNominateBillById(pkId);
    }

    /**
     * 提名单-批量终止任免
     * @param appointBills
     */
    public void batchTerminateAppointBill(DynamicObject[] appointBills) {
        //终止活动单和流程
        terminateActivityAndWorkflow(appointBills);
        //发消息给提交人
        sendTerminateMessageToSubmitter(appointBills);
    }

    /**
     * Terminates the nominate bills themselves and abandons their workflows; it is only called
     * from handleDepartCadresAppointBill, with ignoreCheckRight set to TRUE.
     */
    private void terminateMainBillWorkflow(DynamicObject[] appointBills,Boolean ignoreCheckRight ) {
        try {
            List<String> billNos = Arrays.stream(appointBills).map(dynObj -> dynObj.getString("billno")).collect(Collectors.toList());
            LOGGER.info("terminate , bills: {}", billNos);
            OperateOption operateOption = OperateOption.create();
            // The termination idea is a fixed localized text saying the employee has left, used
            // for every bill in the batch.
            String terminationReason = ResManager.loadKDString("员工已离职", "NominateApplicationService_1", "tdc-cadm-business", new Object[0]);
            operateOption.setVariableValue("terminationidea", terminationReason);
            operateOption.setVariableValue("terminatorId", "1");
            if (ignoreCheckRight) {
                //避免没有终止任免单权限导致操作失败
                operateOption.setVariableValue("ishasright", "true");
            }
            // The operation uses the first bill's entity type for the whole array, so all bills
            // must share it; an empty array throws inside the try and surfaces as a
            // KDBizException.
            String formId = appointBills[0].getDataEntityType().getName();
            OperationResult operationResult = OperationServiceHelper.executeOperate("terminate", formId, appointBills, operateOption);
            // Workflows are abandoned, keyed by each bill id as a string, only after the terminate
            // operation succeeds; a failed operation is only logged and abandons nothing.
            if (operationResult.isSuccess()) {
                LOGGER.error("terminate success");
                for (DynamicObject appointBill : appointBills) {
                    String billId = appointBill.getString("id");
                    WorkflowServiceHelper.abandonByBusienssKey(billId);
                }
            } else {
                LOGGER.error("terminate fail: {}", operationResult.getMessage());
            }
        } catch (Exception e) {
            LOGGER.error("terminate error, {}", e.getMessage());
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * Sends one message per bill to its nominateper, linking back to the bill through a formPkId
     * parameter in the content URL.
     */
    private void sendTerminateMessageToSubmitter(DynamicObject[] appointBills) {
        for (DynamicObject appointBill : appointBills) {
            // HRDyObjectPropUtil.getId turns the nominateper reference into the submitter id used
            // as the single recipient.
            long submitterId = HRDyObjectPropUtil.getId(appointBill.getDynamicObject("nominateper"));
            long appointBillId = appointBill.getLong("id");
            String formId = appointBill.getDataEntityType().getName();
            String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), formId)
                    .setParameter("formPkId", String.valueOf(appointBillId))
                    .builder();
            BosMessageService.sendTemplateMessage(contentUrl, Lists.newArrayList(submitterId),
                    appointBillId, formId,"cadm_stop", appointBillId);
        }
    }

    private void terminateActivityAndWorkflow(DynamicObject[] appointBills) {
        // Primary keys are converted to Long through their string form.
        List<Long> appointBillIds = Arrays.stream(appointBills).map(dataEntity -> Long.valueOf(dataEntity.getPkValue().toString())).collect(Collectors.toList());
        //获取所有需要终止的活动任务
        List<DynamicObject> terminateTaskActivityBills = new ArrayList<>();
        // A set, so each activity form's service is called once with the full id list even when
        // several bills share that form.
        Set<String> allTerminateActvFormIds = new HashSet<>();
        for (Long appointBillId : appointBillIds) {
            DynamicObject[] activityObjs = IActiveService.getInstance().getActivityByBillId(appointBillId);
            List<String> actvFormIds = Arrays.stream(activityObjs)
                    .map(activityObj -> activityObj.getString("bindbizkey")).collect(Collectors.toList());
            allTerminateActvFormIds.addAll(actvFormIds);
        }

        for (String actvFormId : allTerminateActvFormIds) {
            IActivityBillCommonService activityService =  (IActivityBillCommonService) ServiceFactory.getService(actvFormId);
            // Each service terminates its activity bills for all given nominate ids and returns
            // the ones it terminated.
            List<DynamicObject> terminateSuccessActivityBills = activityService.fireTerminateActivity(appointBillIds);
            terminateTaskActivityBills.addAll(terminateSuccessActivityBills);
        }

        try {
            // Only the activity instances of bills the services reported as terminated are
            // collected for the batch call.
            List<Long> instanceTaskIds = terminateTaskActivityBills.stream()
                    .map(terminateTaskActivityBill -> terminateTaskActivityBill.getLong("activityins.id"))
                    .collect(Collectors.toList());
            // With no terminated activity bills the batch call is skipped entirely.
            if (!CollectionUtils.isEmpty(instanceTaskIds)) {
                // The first bill's terminationidea is used as the reason for every task in the
                // batch.
                String terminateReason = appointBills[0].getString("terminationidea");
                IActiveService.getInstance().batchTerminateTask(instanceTaskIds, terminateReason);
            }
        } catch (Exception e) {
            List<Object> billIds = terminateTaskActivityBills.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList());
            LOGGER.error("batchTerminateTask error, bill : {}, msg : {}", billIds, e.getMessage());
            throw new KDBizException(e.getMessage());
        }

    }

    /**
     * 提名单-终止任免
     * @param nominateBills     提名单
     * @param terminationReason 终止原因
     * @param terminatorId      终止人ID
     */
    public void terminateAppoint(DynamicObject[] nominateBills, String terminationReason, long terminatorId) {
        // One timestamp is shared by every bill in the call, as both the termination date and the
        // finish time.
        Date nowDay = new Date();
        for (DynamicObject nominateBill : nominateBills) {
            //任免状态改为终止任免，提名状态改为终止提名，设置终止人、终止时间、任免完成时间、单据状态、审核状态
            nominateBill.set("appointstatus", AppointStatusEnum.TERMINATE_APPOINT.getVal());
            nominateBill.set("nominatestatus", NominateStatusEnum.TERMINATE_NOMINATE.getVal());
            // A null or empty reason leaves whatever terminationidea the bill already holds.
            if (!HRStringUtils.isEmpty(terminationReason)) {
                nominateBill.set("terminationidea", terminationReason);
            }
            nominateBill.set("terminater", terminatorId);
            nominateBill.set("terminatedate", nowDay);
            nominateBill.set("appointfinishedtime", nowDay);
            nominateBill.set("billstatus", "F");
            nominateBill.set("auditstatus", "F");
            // These reference fields are rewritten through the domain service before saving; the
            // bills are then saved together in one updateData call after the loop.
            setFieldValueToSourceVid(nominateBill, "acompany", "aposition",
                    "aadminorg", "ajob", "dposition",
                    "dadminorg", "djob", "dcompany",
                    "bpositionhis", "bjobhis", "badminorghis",
                    "bcompanyhis");
        }
        updateData(nominateBills);
    }


    /**
     * 提名单-根据员工查询提名单
     * @param selectProperties
     * @param employeeId
     * @return
     */
    public DynamicObject[] queryNominateByEmployee(String selectProperties, Long employeeId) {
        return new NominateBillDomainServiceImpl().queryNominateByEmployee(selectProperties, employeeId);
    }

    /**
     * 提名单-根据ids查询提名单
     * @param selectProperties
     * @param pkIds
     * @return
     */
    public DynamicObject[] queryNominateBillsByIds(String selectProperties, List<Long> pkIds) {
        return new NominateBillDomainServiceImpl().queryNominateBillsByIds(selectProperties, pkIds);
    }

    /**
     * 提名单-根据ids查询提名单(包含原始单据)
     * @param selectProperties
     * @param pkIds
     * @return
     */
    public DynamicObject[] queryOriginalNominateBillsByIds(String selectProperties, List<Long> pkIds) {
        return new NominateBillDomainServiceImpl().queryOriginalNominateBillsByIds(selectProperties, pkIds);
    }

    /**
     * 提名单-所有下级id赋值id属性
     * @param nominate
     * @param fieldKeys
     */
    public void setFieldValueToSourceVid(DynamicObject nominate, String... fieldKeys) {
        // Pure delegation; how each field is rewritten is decided by the domain service.
        new NominateBillDomainServiceImpl().setFieldValueToSourceVid(nominate, fieldKeys);
    }

    /**
     * 提名单-更新数据
     * @param dataEntities
     */
    public void updateData(DynamicObject[] dataEntities) {
        // The given objects are saved as they are; callers set the changed fields first.
        new NominateBillDomainServiceImpl().updateData(dataEntities);
    }

    /**
     * 设置提名单 boid
     * @param dataEntity
     */
    public void setOpBoId(DynamicObject dataEntity) {
        // For each of the twelve reference fields that is set, the stored id is replaced by the
        // referenced object's boid; fields left empty keep their id. Example: an aposition whose
        // loaded object has boid 500 leaves aposition_id at 500.
        if (null != dataEntity.getDynamicObject("aposition")) {
            DynamicObject aPosition = dataEntity.getDynamicObject("aposition");
            dataEntity.set("aposition_id", aPosition.getLong("boid"));
        }
        if (null != dataEntity.getDynamicObject("ajob")) {
            DynamicObject aJob = dataEntity.getDynamicObject("ajob");
            dataEntity.set("ajob_id", aJob.getLong("boid"));
        }
        if (null != dataEntity.getDynamicObject("acompany")) {
            DynamicObject aCompany = dataEntity.getDynamicObject("acompany");
            dataEntity.set("acompany_id", aCompany.getLong("boid"));
        }
        if (null != dataEntity.getDynamicObject("aadminorg")) {
            DynamicObject aAdminOrg = dataEntity.getDynamicObject("aadminorg");
            dataEntity.set("aadminorg_id", aAdminOrg.getLong("boid"));
        }
        if (null != dataEntity.getDynamicObject("dposition")) {
            DynamicObject dPosition = dataEntity.getDynamicObject("dposition");
            dataEntity.set("dposition_id", dPosition.getLong("boid"));
        }
        if (null != dataEntity.getDynamicObject("djob")) {
            DynamicObject dJob = dataEntity.getDynamicObject("djob");
            dataEntity.set("djob_id", dJob.getLong("boid"));
        }
        if (null != dataEntity.getDynamicObject("dcompany")) {
            DynamicObject dCompany = dataEntity.getDynamicObject("dcompany");
            dataEntity.set("dcompany_id", dCompany.getLong("boid"));
        }
        if (null != dataEntity.getDynamicObject("dadminorg")) {
            DynamicObject dAdminOrg = dataEntity.getDynamicObject("dadminorg");
            dataEntity.set("dadminorg_id", dAdminOrg.getLong("boid"));
        }
        if (null != dataEntity.getDynamicObject("bpositionhis")) {
            DynamicObject bPosition = dataEntity.getDynamicObject("bpositionhis");
            dataEntity.set("bpositionhis_id", bPosition.getLong("boid"));
        }
        if (null != dataEntity.getDynamicObject("bjobhis")) {
            DynamicObject bJob = dataEntity.getDynamicObject("bjobhis");
            dataEntity.set("bjobhis_id", bJob.getLong("boid"));
        }
        if (null != dataEntity.getDynamicObject("bcompanyhis")) {
            DynamicObject bCompany = dataEntity.getDynamicObject("bcompanyhis");
            dataEntity.set("bcompanyhis_id", bCompany.getLong("boid"));
        }
        if (null != dataEntity.getDynamicObject("badminorghis")) {
            DynamicObject bAdminOrg = dataEntity.getDynamicObject("badminorghis");
            dataEntity.set("badminorghis_id", bAdminOrg.getLong("boid"));
        }
    }

    public DynamicObject[] queryNominateByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        // The user, status list and permission item are all passed through; the filtering itself
        // is done by the domain service.
        return new NominateBillDomainServiceImpl().queryNominateByPermission(selectProperties, userId, statusList, permItemId);
    }

    //查询提名记录
    public List<Map<String, Object>> getNominateRecord(Map<String, Object> params) {
        // The params map goes through unchanged, and the list of record maps is returned as the
        // domain service builds it.
        return new NominateBillDomainServiceImpl().getNominateRecord(params);
    }

    public Map<Long, List<Long>> queryTerminationDepemp(List<Long> brewIds) {
        NominateBillDomainServiceImpl nominateDomainService = new NominateBillDomainServiceImpl();
        // Returned empty when no bill matches.
        Map<Long, List<Long>> result = new HashMap<>(16);
        DynamicObject[] nominateBills = nominateDomainService.queryTerminationNominateByBrewIds("brewingbill,employee", brewIds);
        if (nominateBills.length > 0) {
            // Groups employees by brew bill, e.g. bills (brew 1, emp 10), (brew 1, emp 11), (brew
            // 2, emp 10) give {1: [10, 11], 2: [10]}; an employee who appears twice under one brew
            // bill is listed twice.
            result = Arrays.stream(nominateBills).collect(Collectors.groupingBy(
                    p -> p.getLong("brewingbill"), Collectors.mapping(p -> p.getLong("employee"), Collectors.toList())));
        }
        return result;
    }

    /**
     * Marks the departing employee on in-progress nominate bills and on successful or terminated
     * dismissal bills, then acts on terminationParam: "2" notifies nominators and "1" terminates
     * the in-progress nominate bills; any other value only marks.
     */
    public void handleDepartCadresAppointBill(Long empId, String terminationParam) {
        DismissBillDomainService dismissDomainService = new DismissBillDomainService();
        NominateBillDomainServiceImpl nominateDomainService = new NominateBillDomainServiceImpl();
        String selectProperties = "applykind,billno,appointstatus,nominatestatus,terminationidea,terminater,"
                + "terminatedate,appointfinishedtime,billstatus,auditstatus,acompany,aposition,"
                + "aadminorg,ajob,dposition,dadminorg,djob,dcompany,bpositionhis,bjobhis,"
                + "badminorghis,bcompanyhis,nominateper,employee,quitemp";
        //进行中的提名单
        DynamicObject[] nominateBills = nominateDomainService.queryNominateBillsByStatus(selectProperties,
                Collections.singletonList(AppointStatusEnum.ING_APPOINT.getVal()), empId);
        //成功或终止的免职单
        List<String> dismissStatusList = Arrays.asList(AppointStatusEnum.SUCCESS_APPOINT.getVal(),
                AppointStatusEnum.TERMINATE_APPOINT.getVal());
        // The dismissal query reuses the nominate field list, so both arrays carry the same
        // fields.
        DynamicObject[] dismissBills = dismissDomainService.queryDismissBillsByStatus(selectProperties,
                dismissStatusList, empId);
        // When neither kind of bill exists nothing is saved and no message or termination follows.
        if (nominateBills.length == 0 && dismissBills.length == 0) {
            return;
        }
        if (nominateBills.length > 0) {
            // quitemp records the departing employee; handleWithdrawDepartCadresAppointBill later
            // reads it to choose recipients and resets it.
            Arrays.stream(nominateBills).forEach(p -> p.set("quitemp", empId));
            nominateDomainService.updateData(nominateBills);
        }
        if (dismissBills.length > 0) {
            Arrays.stream(dismissBills).forEach(p -> p.set("quitemp", empId));
            dismissDomainService.updateData(dismissBills);
        }
        // These entries, plus empNum and empName, are passed to sendDepartMessage as the message
        // parameters.
        Map<String, String> params = new HashMap<>(16);
        params.put("type", "list");
        params.put("dataSource", "departMsg");
        params.put("empId", String.valueOf(empId));
        //参数为2时，给进行中提名单的提名人发送离职消息
        if ("2".equals(terminationParam)) {
            if (nominateBills.length > 0) {
                // Each nominator gets the message once however many of their bills are affected;
                // the bill id, number and name come from the first bill, all of which were queried
                // for this employee.
                List<Long> nominateSubmitUserIds = Arrays.stream(nominateBills)
                        .map(p -> p.getLong("nominateper.id"))
                        .distinct().collect(Collectors.toList());
                long billId = nominateBills[0].getLong("id");
                String empNumber = nominateBills[0].getString("employee.empnumber");
                params.put("empNum", empNumber);
                String empName = nominateBills[0].getString("employee.name");
                params.put("empName", empName);
                BosMessageService.sendDepartMessage("cadm_nominatebill", params, nominateSubmitUserIds, billId, "cadm_rmlzyj");
            }
        }
        //参数为1时，终止进行中提名单的流程
        else if ("1".equals(terminationParam)) {
            if (nominateBills.length > 0) {
                terminateMainBillWorkflow(nominateBills, Boolean.TRUE);
            }
            LOGGER.info("Automatically complete the cadre termination process.");
        }
    }

    /**
     * Reverses a departure: it works out who was told or affected, clears quitemp on every bill
     * queried for the person, then sends separate withdrawal messages for appointment and
     * dismissal bills.
     */
    public void handleWithdrawDepartCadresAppointBill(Long empId) {
        NominateBillDomainServiceImpl nominateDomainService = new NominateBillDomainServiceImpl();
        String selectProperties = "applykind,nominateper,employee,quitemp,nominatedate,appointstatus";
        DynamicObject[] nominateBills =
                nominateDomainService.queryNominateBillsByPersonId(selectProperties, empId);
        if (nominateBills.length == 0) {
            return;
        }
        // Bills whose apply kind is neither appoint nor dismiss fall into neither list but still
        // have quitemp cleared below.
        List<DynamicObject> nominateList = Arrays.stream(nominateBills).filter(p ->
                ApplyKindEnum.APPOINT.getNumber().equals(p.getString("applykind"))).collect(Collectors.toList());
        List<DynamicObject> dismissList = Arrays.stream(nominateBills).filter(p ->
                ApplyKindEnum.DISMISS.getNumber().equals(p.getString("applykind"))).collect(Collectors.toList());

        List<Long> nominateSubmitUserIds = new ArrayList<>(10);
        List<Long> dismissSubmitUserIds = new ArrayList<>(10);
        //任职单：离职人为本人的单据的提名人
        if (nominateList.size() > 0) {
            // Appointment bills count only when quitemp is set, non-zero and equal to the bill's
            // own employee; their distinct nominators are notified.
            nominateSubmitUserIds = nominateList.stream().filter(p -> p.get("quitemp") != null
                            && p.getLong("quitemp.id") != 0 && p.getLong("quitemp.id") == p.getLong("employee.id"))
                    .map(p -> p.getLong("nominateper.id")).distinct().collect(Collectors.toList());
        }
        //免职单：未记录离职人且任免进行中或成功的单据的提名人
        if (dismissList.size() > 0) {
            // Dismissal bills count only when no departure is recorded and the status is in
            // progress or successful.
            List<DynamicObject> list = dismissList.stream().filter(p -> p.get("quitemp") == null
                    || p.getLong("quitemp.id") == 0).filter(p ->
                    AppointStatusEnum.ING_APPOINT.getVal().equals(p.getString("appointstatus"))
                            || AppointStatusEnum.SUCCESS_APPOINT.getVal().equals(p.getString("appointstatus"))).collect(Collectors.toList());
            dismissSubmitUserIds = list.stream()
                    .map(p -> p.getLong("nominateper.id"))
                    .distinct().collect(Collectors.toList());
        }

        // quitemp is reset to 0 only after both recipient lists are built, because the filters
        // above read it.
        Arrays.stream(nominateBills).forEach(p -> p.set("quitemp", 0L));
        nominateDomainService.updateData(nominateBills);

        Map<String, String> params = new HashMap<>(16);
        params.put("type", "list");
        params.put("dataSource", "withdrawDepartMsg");
        params.put("empId", String.valueOf(empId));

        // The params map is shared: the dismissal branch overwrites empNum and empName before its
        // own send.
        if (nominateList.size() > 0 && nominateSubmitUserIds.size() > 0) {
            long billId = nominateList.get(0).getLong("id");
            String empNumber = nominateBills[0].getString("employee.empnumber");
            params.put("empNum", empNumber);
            String empName = nominateBills[0].getString("employee.name");
            params.put("empName", empName);
            BosMessageService.sendDepartMessage("cadm_nominatebill", params, nominateSubmitUserIds, billId, "cadm_rmlzch");
        }
        if (dismissList.size() > 0 && dismissSubmitUserIds.size() > 0) {
            // Bill id and employee details come from the first dismissal bill, so the message
            // points at a dismissal bill.
            long billId = dismissList.get(0).getLong("id");
            String empNumber = dismissList.get(0).getString("employee.empnumber");
            params.put("empNum", empNumber);
            String empName = dismissList.get(0).getString("employee.name");
            params.put("empName", empName);
            BosMessageService.sendDepartMessage("cadm_dismissbill", params, dismissSubmitUserIds, billId, "cadm_mzlzch");
        }
    }

    /**
     * 干部离职流程提示界面终止离职信息写入相关联的干部任免单
     * @param plugin
     */
    public void setDefaultReasonByDepart(AbstractFormPlugin plugin) {
        // The form service is created before the null check.
        CadmFormService cadmFormService = new CadmFormService();
        if (plugin == null) {
            return;
        }
        IFormView view = plugin.getView();
        List<Long> empIdList = new ArrayList<>(10);
        //走ListView，入参可能包含多个人员信息
        if (view instanceof ListView) {
            ListSelectedRowCollection selectedRows = ((ListView) view).getSelectedRows();
            if (selectedRows.size() > 0) {
                Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
                List<Long> ids = Arrays.stream(primaryKeyValues).filter(obj -> obj instanceof Long)
                        .map(obj -> (Long) obj)
                        .collect(Collectors.toList());
                DynamicObject[] bills = queryNominateBillsByIds("employee", ids);
                empIdList = Arrays.stream(bills).map(p -> p.getLong("employee.id"))
                        .collect(Collectors.toList());
            }
        }
        //走BillView，人员信息只有一条
        if (view instanceof BillView) {
            IDataModel model = view.getModel();
            Long personId = (Long) model.getValue(EMPLOYEE_ID);
            empIdList = Collections.singletonList(personId);
        }
        // A view of neither type passes an empty list.
        cadmFormService.setTerminationReasonParam(plugin, empIdList);
    }

    /**
     * Backfills appointment records from their nominate bills: appointment fields from the bill in
     * appointid, dismissal fields from the bill in dismissbillid, and dpostype from the dismissed
     * tenure's employee-position relation.
     */
    public void updateAppointRecordData() {
        AppointRecordService appointRecordService = new AppointRecordService();
        String selectProperties = "appointid" + "," +
                "apostype" + "," +
                "dismissbillid" + "," +
                "appointtype" + "," +
                "apptreasongroup" + "," +
                "appointreason" + "," +
                "dismisstype" + "," +
                "dismissreasongroup" + "," +
                "dismissreason" + "," +
                "dpostype";
        DynamicObject[] appointRecordData =
                appointRecordService.queryAllAppointRecordData(selectProperties);
        if (appointRecordData.length == 0) {
            return;
        }
        // Zero ids are dropped, so records without an appointment or a dismissal bill take no part
        // in the bill query.
        List<Long> appointIdList = Arrays.stream(appointRecordData)
                .map(p -> p.getLong("appointid"))
                .filter(p -> p != null && p != 0).collect(Collectors.toList());
        List<Long> dismissIdList = Arrays.stream(appointRecordData)
                .map(p -> p.getLong("dismissbillid"))
                .filter(p -> p != null && p != 0).collect(Collectors.toList());
        // Appointment and dismissal bills are both nominate bills, so one deduplicated id list
        // fetches both.
        List<Long> appointIds = Stream.concat(appointIdList.stream(), dismissIdList.stream())
                .distinct().collect(Collectors.toList());
        DynamicObject[] nominateBills =
                queryNominateBillsByIds("id" + "," + "apostype"
                        + "," + "appointtype" + "," + "apptreasongroup"
                        + "," + "appointreason" + "," + "dpostype"
                        + "," + "dismisstenure", appointIds);
        // Only bills with a dismissed tenure contribute a relation id for the postype lookup.
        List<Long> empPosIds = Arrays.stream(nominateBills).filter(p -> p.get("dismisstenure") != null)
                .map(p -> p.getLong("dismisstenure.empposorgrel.id")).collect(Collectors.toList());
        Map<Long, DynamicObject> empIdPosDyMappingById = IEmpPosOrgRelService.getInstance().getEmpIdPosDyMappingById("id" + "," + "postype", empPosIds);
        // Duplicate ids keep the first bill instead of making toMap throw.
        Map<Long, DynamicObject> nominateMap = Arrays.stream(nominateBills).collect(Collectors.toMap(value -> value.getLong("id"), value -> value, (v1, v2) -> v1));
        Arrays.stream(appointRecordData).forEach(record -> {
            // A null id becomes 0, which finds no bill in the map, so that part of the record is
            // left as it is.
            long appointId = record.get("appointid") == null ? 0 : record.getLong("appointid");
            long dismissId = record.get("dismissbillid") == null ? 0 : record.getLong("dismissbillid");
            DynamicObject appointBill = nominateMap.get(appointId);
            if (appointBill != null) {
                record.set("appointtype", appointBill.get("appointtype"));
                record.set("apostype", appointBill.get("apostype"));
                record.set("apptreasongroup", appointBill.get("apptreasongroup"));
                record.set("appointreason", appointBill.get("appointreason"));
            }
            // The dismissal bill's appointtype, reason group and reason fill the record's
            // dismissal fields.
            DynamicObject dismissBill = nominateMap.get(dismissId);
            if (dismissBill != null) {
                record.set("dismisstype", dismissBill.get("appointtype"));
                record.set("dismissreasongroup", dismissBill.get("apptreasongroup"));
                record.set("dismissreason", dismissBill.get("appointreason"));

                if (dismissBill.get("dismisstenure") != null) {
                    long empPosId = dismissBill.getLong("dismisstenure.empposorgrel.id");
                    // dpostype is taken from the relation's postype; if the relation is not in the
                    // map the record keeps its value.
                    DynamicObject dy = empIdPosDyMappingById.get(empPosId);
                    if (dy != null) {
                        record.set("dpostype", dy.getLong("postype"));
                    }
                }
            }
        });
        // Every queried record is saved, including those no bill matched.
        appointRecordService.save(appointRecordData);
    }

    public void updateNominateDPosType() {
        NominateBillDomainServiceImpl nominateDomainService = new NominateBillDomainServiceImpl();
        // Selects bills that have no dpostype yet (0 or null) and do have a dismissed tenure.
        QFilter dPosTypeFilter = new QFilter("dpostype", "=", 0L)
                .or("dpostype", "=", null);
        QFilter tenureFilter = new QFilter("dismisstenure", "!=", 0L)
                .and("dismisstenure", "!=", null);
        DynamicObject[] bills = nominateDomainService.query("id,dismisstenure,dpostype", new QFilter[]{dPosTypeFilter, tenureFilter});
        if (bills.length == 0) {
            return;
        }
        // Bills whose tenure has no employee-position relation are left out of the lookup; the ids
        // are deduplicated.
        List<Long> empPosIds = Arrays.stream(bills).filter(p -> p.get("dismisstenure.empposorgrel") != null)
                .map(p -> p.getLong("dismisstenure.empposorgrel.id"))
                .distinct().collect(Collectors.toList());
        Map<Long, DynamicObject> empIdPosDyMappingById =
                IEmpPosOrgRelService.getInstance().getEmpIdPosDyMappingById("id" + "," +
                        "postype", empPosIds);
        // When no relation is found, nothing is saved.
        if (HRMapUtils.isEmpty(empIdPosDyMappingById)) {
            return;
        }
        for (DynamicObject bill : bills) {
            long empPosID = bill.getLong("dismisstenure.empposorgrel.id");
            // A bill whose relation is missing from the map keeps its current dpostype.
            DynamicObject empPosDy = empIdPosDyMappingById.get(empPosID);
            if (empPosDy != null) {
                bill.set("dpostype", empPosDy.get("postype"));
            }
        }
        // All queried bills are saved, changed or not.
        nominateDomainService.updateData(bills);
    }
}
