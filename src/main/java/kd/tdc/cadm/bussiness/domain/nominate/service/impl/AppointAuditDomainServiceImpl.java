/*
 * Manages appointment audit bills (entity cadm_appointaudit), each linked to an appointment notice
 * through the nominatebill field, as one activity bill behind IActivityBillCommonService. Callers
 * fill a bill's audit-item entries from an audit scheme, reset or delete the bill when the
 * notice's flow is withdrawn, and check whether withdrawal is allowed. They can also terminate
 * pending bills in bulk, which notifies the bills' handlers. Every read and write goes through one
 * shared static repository, and status changes are written as appoauditstatus values from
 * AppointAuditStatusEnum. Lookups by notice use queryOne, so they assume at most one relevant bill
 * per notice.
 */
package kd.tdc.cadm.bussiness.domain.nominate.service.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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
import kd.tdc.cadm.bussiness.domain.nominate.entityservice.AuditSchemeEntityService;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;
import kd.tdc.cadm.bussiness.infrastructure.utils.PermissionUtil;
import kd.tdc.cadm.bussiness.infrastructure.utils.UrlBuilder;
import kd.tdc.cadm.common.enums.AppointAuditStatusEnum;
import kd.tdc.cadm.common.enums.nominate.AppointStatusEnum;

/**
 * 任免审批审核单 领域层 服务实现类
 *
 */
public class AppointAuditDomainServiceImpl implements IActivityBillCommonService {

    private static final Log LOG = LogFactory.getLog(AppointAuditDomainServiceImpl.class);

    /**
     * Created once for the class and bound to the cadm_appointaudit entity. Every instance and
     * every method here queries and saves that entity only through it.
     */
    private static final HRBaseServiceHelper APPOINT_AUDIT_REPOSITORY = new HRBaseServiceHelper("cadm_appointaudit");

    /**
     * 初始化任免审批表审核事项分录
     * @param appointAudit 任免审批审核单
     * @param auditSchemeId 审核方案ID
     */
    public void initByAuditScheme(DynamicObject appointAudit, Long auditSchemeId) {
        // Rebuilds the bill's audit entry in memory only and saves nothing, so the caller must
        // persist appointAudit afterwards. The scheme is queried with the literal '1' as the third
        // argument, and only the listed fields are loaded.
        AuditSchemeEntityService auditSchemeEntityService = new AuditSchemeEntityService();
        LOG.info("initByAuditScheme start, auditSchemeId is {}, billno {}", auditSchemeId, appointAudit.getString("billno"));
        String selectProperties = "number,sourcevid,audititementry.audititem,audititementry.require";
        DynamicObject auditScheme = auditSchemeEntityService.queryAuditScheme(selectProperties, auditSchemeId, String.valueOf('1'));
        // When no scheme is found, the method logs and returns with the bill untouched, keeping
        // both its auditscheme value and any existing entry rows.
        if (HRObjectUtils.isEmpty(auditScheme)) {
            LOG.error("initByAuditScheme error, auditScheme is empty, auditSchemeId is {}, billno {}", auditSchemeId, appointAudit.getString("billno"));
            return;
        }
        // The bill stores the scheme's sourcevid rather than auditSchemeId itself, so the two ids
        // can differ.
        appointAudit.set("auditscheme", auditScheme.getLong("sourcevid"));
        DynamicObjectCollection auditEntry = appointAudit.getDynamicObjectCollection("auditentry");
        // Clearing first makes a repeated call replace the rows instead of appending a second copy
        // of every item.
        auditEntry.clear();
        DynamicObjectCollection auditItems = auditScheme.getDynamicObjectCollection("audititementry");
        for (DynamicObject auditItem : auditItems) {
            DynamicObject item = auditEntry.addNew();
            // Each new row likewise keeps the audit item's sourcevid and copies its require flag
            // as a string. There is one row per scheme item, in scheme order.
            item.set("audititem", auditItem.getLong("audititem.sourcevid"));
            item.set("require", auditItem.getString("require"));
        }
        LOG.info("initByAuditScheme end");
    }

    /**
     * 流程节点操作：更新为未触发
     *
     * @param nominateId 任免通知单ID
     * @return 任免审批表
     */
    @Override
    public DynamicObject updatedToNotTrigger(Long nominateId) {
        // 拼装查询条件
        QFilter[] filters = {new QFilter("nominatebill", QCP.equals, nominateId)};
        // 查询单据(仅查询有必要的字段)
        DynamicObject nextBill = APPOINT_AUDIT_REPOSITORY.queryOne("appoauditstatus, id", filters);
        // Only the first bill matching the notice is reset and saved. When none exists, nothing is
        // written and null is returned to the caller.
        if(!HRObjectUtils.isEmpty(nextBill)) {
            nextBill.set("appoauditstatus", AppointAuditStatusEnum.NOT_TRIGGER.getNumber());
            // 保存单据
            APPOINT_AUDIT_REPOSITORY.saveOne(nextBill);
        }

        return nextBill;
    }

    /**
     * 撤销提交判断流程流转到该节点的单据状态是否为待审查
     * @param nominateId 单据id
     * @return result 判断结果，为true时可继续，否则不可继续
     */
    @Override
    public Tuple<Boolean, String> judgeEnableUnSubmit(Long nominateId) {
        // 拼装查询条件
        QFilter[] filters = {new QFilter("nominatebill", QCP.equals, nominateId)};
        // 查询单据
        DynamicObject nextBill = APPOINT_AUDIT_REPOSITORY.queryOriginalOne("id,appoauditstatus", filters);
        // A missing bill is treated as an empty status, so it fails the check below just like any
        // status other than TO_BE_AUDIT.
        String status = HRObjectUtils.isEmpty(nextBill) ? "" : nextBill.getString("appoauditstatus");
        if (!HRStringUtils.equals(status, AppointAuditStatusEnum.TO_BE_AUDIT.getNumber())) {
            return Tuple.create(Boolean.FALSE,
                    ResManager.loadKDString("操作失败。仅可撤销审查状态为“待审查”的数据。", "AppointAuditDomainServiceImpl_0", "tdc-cadm-business", new Object[]{}));
        }
        // Success carries an empty message; only the failure branch carries the localized text.
        return Tuple.create(Boolean.TRUE,"");
    }

    /**
     * Loads the bills whose id is in pkIds, with just the requested fields. The ids go to the IN
     * filter as given.
     */
    public DynamicObject[] queryAuditBillById(String selectProperties, List<Object> pkIds) {
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        return APPOINT_AUDIT_REPOSITORY.query(selectProperties, new QFilter[] {idFilter});
    }

    public DynamicObject queryOne(String selectProperties, Object pkId) {
        return APPOINT_AUDIT_REPOSITORY.queryOne(selectProperties, pkId);
    }
    /**
     * 将审核单更新为已删除
     * @param nominateId 所属任免通知单
     * @param activityId 触发规则配置所选环节
     * @return 需要被删除的审核单
     */
    @Override
    public Tuple<DynamicObject, Boolean> updateAfterUnSubmitNominate(Long nominateId, Long activityId) {
        // The bill must belong to the notice, sit on the given activity and not already be
        // deleted, so a second call finds nothing and reports no message.
        QFilter nominateIdFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter matchActvIdFilter = new QFilter("activityins.activity.id", QCP.equals, activityId);
        QFilter notDeleteFilter = new QFilter("appoauditstatus", QCP.not_equals, AppointAuditStatusEnum.DEL.getNumber());
        DynamicObject appointAudit = APPOINT_AUDIT_REPOSITORY.queryOne("billno,appoauditstatus,activityins.id,activityins.handlers",
                new QFilter[] {nominateIdFilter, matchActvIdFilter, notDeleteFilter});
        Boolean needSendMsg = Boolean.FALSE;
        // A bill still in NOT_TRIGGER is returned unchanged with needSendMsg false. Any other
        // status is switched to DEL and written at once. When no bill matches, the tuple holds
        // null and false.
        if(appointAudit != null && !AppointAuditStatusEnum.NOT_TRIGGER.getNumber().equals(appointAudit.getString("appoauditstatus"))) {
            needSendMsg = Boolean.TRUE;
            appointAudit.set("appoauditstatus", AppointAuditStatusEnum.DEL.getNumber());
            APPOINT_AUDIT_REPOSITORY.updateDataOne(appointAudit);
        }
        return Tuple.create(appointAudit, needSendMsg);
    }

    /**
     * 终止发起关联的审核流程
     * @param appointBillIds 任免通知单ID集合
     * @return 终止成功的活动单
     */
    @Override
    public List<DynamicObject> fireTerminateActivity(List<Long> appointBillIds) {
        //初始化业务类
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();
        // Collects only bills that were terminated and whose handlers were messaged. A bill
        // terminated without handlers is still written but is left out of this list.
        List<DynamicObject> terminateSuccessActivityBills = new ArrayList<>(10);

        //查询不同单据
        QFilter nominateIdQFilters = new QFilter("nominatebill",QCP.in,appointBillIds);
        DynamicObject[] auditBills = APPOINT_AUDIT_REPOSITORY.query(
                "id,billstatus,appoauditstatus,modifier,modifytime,nominatebill,activityins.handlers,activityins.id",
                new QFilter[] {nominateIdQFilters});

        //待终止状态
        List<String> canTerminatedStatusList = Lists.newArrayList(AppointAuditStatusEnum.TO_BE_AUDIT.getNumber());
        // One timestamp and one modifier id are shared by every bill changed in this call.
        if(!HRArrayUtils.isEmpty(auditBills)) {
            //批量修改单据，并发送消息
            Date date = new Date();
            long currUserId = RequestContext.get().getCurrUserId();
                // Inside this lambda, return only ends work on the current bill, acting like
                // continue. Only TO_BE_AUDIT bills are terminated: of three bills in TO_BE_AUDIT,
                // COMPLETE and DEL, only the first changes.
                Arrays.stream(auditBills).forEach(auditBill -> {
                //单据状态终止判断
                String auditStatus = auditBill.getString("appoauditstatus");
                if(!canTerminatedStatusList.contains(auditStatus)) {
                    return;
                }
                //为单据赋值
                auditBill.set("billstatus", "F");
                auditBill.set("appoauditstatus", AppointAuditStatusEnum.TERMINATED.getNumber());
                auditBill.set("modifytime", date);
                auditBill.set("modifier", currUserId);
                Long auditBillId = auditBill.getLong("id");
                //消息通知
                List<Long> handlerIds = billCommonDomainService.getActivityHandlerIds(auditBill, "activityins.handlers");
                // The bill is already changed in memory at this point, so skipping the message
                // still lets the update below save its termination.
                if(CollectionUtils.isEmpty(handlerIds)) {
                    return;
                }
                // The link opens this bill's form by primary key. The cadm_stop template is then
                // sent to the handlers together with the notice id.
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_appointaudit")
                        .setParameter("formPkId", String.valueOf(auditBillId)).builder();
                BosMessageService.sendTemplateMessage(contentUrl, handlerIds,
                        auditBill.getLong("nominatebill.id"),
                        "cadm_appointaudit", "cadm_stop", auditBillId);
                terminateSuccessActivityBills.add(auditBill);
            });
            //处理都更新状态
            APPOINT_AUDIT_REPOSITORY.update(auditBills);
        }
        return terminateSuccessActivityBills;
    }

    @Override
    public DynamicObject queryActHandlerByNominateId(Long nominateId) {
        // Returns the handlers of the notice's first non-deleted bill, or null when every bill is
        // deleted or none exists.
        QFilter nominateQFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter notDelFilter =  new QFilter("appoauditstatus", QCP.not_equals, AppointAuditStatusEnum.DEL.getNumber());
        return APPOINT_AUDIT_REPOSITORY.queryOne("activityins.handlers",
                new QFilter[]{nominateQFilter, notDelFilter});
    }

    /**
     * 根据任免通知单查询已审核完成单据数据
     * @param selectProperties 查询属性
     * @param appointId 任免通知单ID
     * @return 任免审批审核单
     */
    public DynamicObject queryAuditByAppointId(String selectProperties, Long appointId) {
        // Only a bill in COMPLETE status counts, so a notice whose bill is still pending or has
        // been terminated yields null.
        QFilter nominateFilter = new QFilter("nominatebill", QCP.equals, appointId);
        QFilter completeFilter = new QFilter("appoauditstatus", QCP.equals, AppointAuditStatusEnum.COMPLETE.getNumber());
        return APPOINT_AUDIT_REPOSITORY.queryOne(selectProperties, new QFilter[]{nominateFilter, completeFilter});
    }

    /**
     * 根据权限获取过程数据
     * @param selectProperties 查询属性
     * @param userId 用户id
     * @param statusList 状态集合
     * @param permItemId 标识
     * @return 任免审批审核单
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        // Starts from the permission filters for this entity and permItemId. It then narrows to
        // bills where the user is one of the activity handlers and whose notice is not in
        // WAIT_APPOINT.
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_appointaudit", userId, permItemId);
        QFilter userFilter = new QFilter("activityins.handlers.fbasedataid_id", QCP.in, userId);
        qFilters.add(userFilter);
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus", QCP.not_equals, AppointStatusEnum.WAIT_APPOINT.getVal());
        qFilters.add(appointStatusQFilter);
        // A null or empty statusList adds no status condition, so bills of every status pass.
        if (!CollectionUtils.isEmpty(statusList)) {
            qFilters.add(new QFilter("appoauditstatus", QCP.in, statusList));
        }
        return APPOINT_AUDIT_REPOSITORY.queryOriginalArray(selectProperties, qFilters.toArray(new QFilter[0]));
    }
}
