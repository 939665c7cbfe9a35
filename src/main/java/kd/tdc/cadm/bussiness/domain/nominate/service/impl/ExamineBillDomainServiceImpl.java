/*
 * Manages examination bills (entity cadm_examinebill) linked to an appointment notice, as the
 * examination activity behind IActivityBillCommonService. It resets, deletes or checks a bill when
 * the notice's flow is withdrawn. It also terminates pending bills in bulk with handler messages,
 * then ends their unhandled cooperation records. It recomputes, as a percentage string, the share
 * of cooperation rows that have a handler. Plan and result-plan lookups are passed through to
 * their own entity services, while every bill read and write goes through one shared static
 * repository using examinestatus values from ExamineStatusEnum.
 */
package kd.tdc.cadm.bussiness.domain.nominate.service.impl;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.ExamineCoopDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;
import kd.tdc.cadm.bussiness.domain.tenure.entityservice.ExamPlanEntityService;
import kd.tdc.cadm.bussiness.domain.tenure.entityservice.ExamResultPlanEntityService;
import kd.tdc.cadm.bussiness.infrastructure.utils.PermissionUtil;
import kd.tdc.cadm.bussiness.infrastructure.utils.UrlBuilder;
import kd.tdc.cadm.common.enums.nominate.AppointStatusEnum;
import kd.tdc.cadm.common.enums.tenure.ExamCoopStatusEnum;
import kd.tdc.cadm.common.enums.tenure.ExamineStatusEnum;

/**
 * 考察单 领域层 服务实现类
 *
 */
public class ExamineBillDomainServiceImpl implements IActivityBillCommonService {

    private static final Log LOG = LogFactory.getLog(ExamineBillDomainServiceImpl.class);

    /**
     * Created once for the class and bound to cadm_examinebill; every bill query and update in
     * this class goes through it.
     */
    private static final HRBaseServiceHelper EXAMINE_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_examinebill");

    /**
     * 流程节点操作：更新为未触发
     *
     * @param nominateId 任免通知单ID
     * @return 考察单
     */
    @Override
    public DynamicObject updatedToNotTrigger(Long nominateId) {
        // 拼装查询条件
        QFilter[] filters = {new QFilter("nominatebill", QCP.equals, nominateId)};
        // 查询单据(仅查询有必要的字段)
        DynamicObject nextBill = EXAMINE_BILL_REPOSITORY.queryOne("examinestatus, id", filters);
        // Only the first bill matching the notice is reset and saved. With no bill, nothing is
        // written and null is returned.
        if (!HRObjectUtils.isEmpty(nextBill)) {
            nextBill.set("examinestatus", ExamineStatusEnum.NOT_TRIGGER.getNumber());
            // 保存单据
            EXAMINE_BILL_REPOSITORY.saveOne(nextBill);
        }

        return nextBill;
    }

    /**
     * 撤销提交判断流程流转到该节点的单据状态是否为待考察
     * @param nominateId 单据id
     * @return result 判断结果，为true时可继续，否则不可继续
     */
    @Override
    public Tuple<Boolean, String> judgeEnableUnSubmit(Long nominateId) {
        // 拼装查询条件
        QFilter[] filters = {new QFilter("nominatebill", QCP.equals, nominateId)};
        // 查询单据
        DynamicObject nextBill = EXAMINE_BILL_REPOSITORY.queryOriginalOne("id,examinestatus", filters);
        // A missing bill counts as an empty status, so it is refused the same way as any status
        // other than TO_BE_EXAMINE.
        String status = HRObjectUtils.isEmpty(nextBill) ? "" : nextBill.getString("examinestatus");
        if (!HRStringUtils.equals(status, ExamineStatusEnum.TO_BE_EXAMINE.getNumber())) {
            return Tuple.create(Boolean.FALSE,
                    ResManager.loadKDString("操作失败。仅可撤销考察状态为“待考察”的数据。", "ExamineBillDomainServiceImpl_0", "tdc-cadm-business", new Object[]{}));
        }
        return Tuple.create(Boolean.TRUE,"");
    }

    /**
     * Returns all of the notice's bills that are not in DEL status, as an array rather than a
     * single bill.
     */
    public DynamicObject[] queryOriginalOneByNominateId(String selectProperties, long nominateId) {
        QFilter nominateIdFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter notDelFilter = new QFilter("examinestatus", QCP.not_equals, ExamineStatusEnum.DEL.getNumber());
        return EXAMINE_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{nominateIdFilter, notDelFilter});
    }

    public DynamicObject queryExamPlanByExamPlanId(String selectProperties, Long id) {
        // Each call builds a fresh ExamPlanEntityService and passes the fields and id through
        // unchanged.
        return new ExamPlanEntityService().queryExamPlanById(selectProperties, id);
    }

    public DynamicObject[] queryExamPlanEntryById(String selectProperties, Long id) {
        return new ExamPlanEntityService().queryExamPlanEntryById(selectProperties, id);
    }

    public void updateExamCoopRatio(Long examineId, DynamicObject[] examCoops) {
        // Counts the cooperation rows that have a handler and multiplies by 100 before dividing,
        // so the quotient is already a percentage.
        long handlerNum = Stream.of(examCoops).filter(examCoop -> examCoop.get("handler") != null).count() * 100;
        BigDecimal ratio = BigDecimal.ZERO;
        // Skipping the division when the count is zero also covers an empty array, whose length
        // would otherwise be a zero divisor. Both cases yield "0%".
        if(handlerNum != 0) {
            // Keeps one decimal, rounded half up. With 2 of 3 rows handled, 200 / 3 = 66.666…
            // becomes 66.7, giving the string 66.7%.
            ratio = new BigDecimal(handlerNum).divide(new BigDecimal(examCoops.length), 1, RoundingMode.HALF_UP);
        }
        String ratioStr = ratio.toString() + "%";
        DynamicObject examineBill = EXAMINE_BILL_REPOSITORY.queryOne("examcoopratio", examineId);
        // Removing ".0" drops a zero decimal, so 3 of 3 rows gives 100.0%, which is stored as
        // 100%, while 66.7% stays as it is. A bill must exist under examineId, and only
        // examcoopratio is written.
        examineBill.set("examcoopratio", ratioStr.replace(".0", ""));
        EXAMINE_BILL_REPOSITORY.updateDataOne(examineBill);
    }

    public DynamicObject queryExamResultPlanByExamResultPlanId(String selectProperties, Long examResultPlanId) {
        return new ExamResultPlanEntityService().queryExamResultPlanById(selectProperties, examResultPlanId);
    }

    /**
     * 将考察单更新为已删除
     * @param nominateId 所属任免通知单
     * @param activityId 触发规则配置所选环节
     * @return 需要被删除的考察单
     */
    @Override
    public Tuple<DynamicObject, Boolean> updateAfterUnSubmitNominate(Long nominateId, Long activityId) {
        // Matches the notice's bill on the given activity that is not already deleted, so repeated
        // calls do not delete twice.
        QFilter nominateIdFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter actvIdFilter = new QFilter("activityins.activity.id", QCP.equals, activityId);
        QFilter notDeleteFilter = new QFilter("examinestatus", QCP.not_equals, ExamineStatusEnum.DEL.getNumber());
        LOG.info("trigger# query examine start");
        DynamicObject examine = EXAMINE_BILL_REPOSITORY.queryOne("billno,examinestatus,activityins.id,activityins.handlers",
                new QFilter[] {nominateIdFilter, actvIdFilter, notDeleteFilter});
        Boolean needSendMsg = Boolean.FALSE;
        // A bill still in NOT_TRIGGER is returned untouched with needSendMsg false. Any other
        // status becomes DEL and is written immediately. With no match, the tuple holds null and
        // false.
        if(examine != null && !ExamineStatusEnum.NOT_TRIGGER.getNumber().equals(examine.getString("examinestatus"))) {
            needSendMsg = Boolean.TRUE;
            examine.set("examinestatus", ExamineStatusEnum.DEL.getNumber());
            EXAMINE_BILL_REPOSITORY.updateDataOne(examine);
        }
        return Tuple.create(examine, needSendMsg);
    }


    @Override
    public List<DynamicObject> fireTerminateActivity(List<Long> appointBillIds) {

        // Both helper services are created per call. The first ends cooperation records after the
        // bills are saved, and the second reads handler ids from each bill.
        final ExamineCoopDomainService examineCoopService = new ExamineCoopDomainService();
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();

        //查询不同单据
        List<DynamicObject> terminateSuccessActivityBills = new ArrayList<>(10);
        QFilter nominateIdQFilters = new QFilter("nominatebill", QCP.in, appointBillIds);
        DynamicObject[] examineBills = EXAMINE_BILL_REPOSITORY.query(
                "id,billstatus,auditstatus,examinestatus,modifier,modifytime,nominatebill," +
                        "activityins.handlers,activityins.id", new QFilter[] {nominateIdQFilters});
        // Bills still waiting to be examined and bills already being examined may both be
        // terminated; every other status is left as loaded.
        List<String> canTerminatedStatusList = Lists.newArrayList(ExamineStatusEnum.TO_BE_EXAMINE.getNumber(),
                ExamineStatusEnum.IN_EXAMINE.getNumber());
        if(!HRArrayUtils.isEmpty(examineBills)) {
            //批量修改单据，并发送消息
            Date date = new Date();
            long currUserId = RequestContext.get().getCurrUserId();
            for (DynamicObject examineBill : examineBills) {
                //单据状态终止判断
                String examineStatus = examineBill.getString("examinestatus");
                if (!canTerminatedStatusList.contains(examineStatus)) {
                    continue;
                }
                //为单据赋值
                examineBill.set("billstatus", "F");
                examineBill.set("examinestatus", ExamineStatusEnum.TERMINATED.getNumber());
                examineBill.set("modifytime", date);
                examineBill.set("modifier", currUserId);
                Long examineBillId = examineBill.getLong("id");
                //消息通知
                List<Long> handlerIds = billCommonDomainService.getActivityHandlerIds(examineBill, "activityins.handlers");
                // The bill is already marked terminated in memory, so the update below still saves
                // it. It is left out of the returned list, though, because no handler was
                // messaged.
                if (CollectionUtils.isEmpty(handlerIds)) {
                    continue;
                }
                // The link opens this bill's form by primary key. The cadm_stop template then goes
                // to the handlers along with the notice id.
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_examinebill")
                        .setParameter("formPkId", String.valueOf(examineBillId)).builder();
                BosMessageService.sendTemplateMessage(contentUrl,handlerIds, examineBill.getLong("nominatebill.id"),
                        "cadm_examinebill","cadm_stop",examineBillId);
                terminateSuccessActivityBills.add(examineBill);
            }
            //处理都更新状态
            EXAMINE_BILL_REPOSITORY.update(examineBills);
            // The ids come from every queried bill, not only the ones terminated above. So after
            // the bills are saved, cooperation data of bills in any status is passed on for
            // termination, with cadm_stopexam as the last argument.
            List<Long> examineIds = Stream.of(examineBills).map(dynObj -> dynObj.getLong("id")).collect(Collectors.toList());
            //终止未处理的考察协作数据
            examineCoopService.terminationUnHandledExamCoop(examineIds, ExamCoopStatusEnum.TERMINATED, "cadm_stopexam");
        }
        // Holds only bills that were terminated and had handlers to notify. It is empty when no
        // bills were found or none qualified.
        return terminateSuccessActivityBills;
    }

    @Override
    public DynamicObject queryActHandlerByNominateId(Long nominateId) {
        // Returns the handlers of the notice's non-deleted bill, or null when there is none. Only
        // the first match is used.
        QFilter nominateQFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter notDelFilter =  new QFilter("examinestatus", QCP.not_equals, ExamineStatusEnum.DEL.getNumber());
        return EXAMINE_BILL_REPOSITORY.queryOne("activityins.handlers",  new QFilter[]{nominateQFilter, notDelFilter});
    }

    /**
     * The ids go straight to an IN filter, and the result holds only the requested fields.
     */
    public DynamicObject[] queryExamineBillById(String selectProperties, List<Object> pkIds) {
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        return EXAMINE_BILL_REPOSITORY.query(selectProperties, new QFilter[] {idFilter});
    }

    public DynamicObject queryOne(String selectProperties, Object pkId) {
        return EXAMINE_BILL_REPOSITORY.queryOne(selectProperties, pkId);
    }

    public DynamicObject queryOriginalOneById(String selectProperties, Object pkId) {
        return EXAMINE_BILL_REPOSITORY.queryOriginalOne(selectProperties, pkId);
    }

    /**
     * Writes the given bills in one batch call. The caller supplies objects that are already
     * changed.
     */
    public void updateData(DynamicObject[] examineBills) {
        EXAMINE_BILL_REPOSITORY.updateDatas(examineBills);
    }

    /**
     * 根据权限获取过程数据
     * @param selectProperties 查询属性
     * @param userId 用户id
     * @param statusList 状态集合
     * @param permItemId 标识
     * @return 考察单
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        // Begins with the permission filters for this entity and permItemId. A non-empty
        // statusList then limits examinestatus, while a null or empty list adds no status limit.
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_examinebill", userId, permItemId);
        if (!CollectionUtils.isEmpty(statusList)) {
            qFilters.add(new QFilter("examinestatus", QCP.in, statusList));
        }
        // Also requires the user to be a handler of the bill's activity, and excludes bills whose
        // notice is still in WAIT_APPOINT.
        QFilter userFilter = new QFilter("activityins.handlers.fbasedataid_id", QCP.in, userId);
        qFilters.add(userFilter);
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus", QCP.not_equals, AppointStatusEnum.WAIT_APPOINT.getVal());
        qFilters.add(appointStatusQFilter);
        return EXAMINE_BILL_REPOSITORY.queryOriginalArray(selectProperties, qFilters.toArray(new QFilter[0]));
    }

}
