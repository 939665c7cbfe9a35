/*
 * Reads issue bills of cadm_appointissue that are linked to a nominate bill through the
 * nominatebill field, and moves their issuestatus between un-triggered, to-be-issued, terminated
 * and deleted when the nominate bill is rolled back or its activity is terminated. Every read and
 * write goes through one static repository, so the methods share that entity and no instance
 * state. Status changes are made on the loaded object and then saved through the same repository.
 * fireTerminateActivity also sends a stop message to the activity handlers of each terminated
 * bill.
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
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;
import kd.tdc.cadm.bussiness.infrastructure.utils.PermissionUtil;
import kd.tdc.cadm.bussiness.infrastructure.utils.UrlBuilder;
import kd.tdc.cadm.common.enums.nominate.AppointStatusEnum;
import kd.tdc.cadm.common.enums.nominate.IssueStatusEnum;

public class IssueBillDomainServiceImpl implements IActivityBillCommonService {

    private static final Log LOGGER = LogFactory.getLog(IssueBillDomainServiceImpl.class);

    /**
     * Shared helper bound to cadm_appointissue; every query and save in this class goes through
     * it.
     */
    private static final HRBaseServiceHelper ISSUE_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_appointissue");

    @Override
    public DynamicObject updatedToNotTrigger(Long appointBillId) {
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", "=", appointBillId)};
        // Deleted bills are not filtered out here, unlike in queryOneByNominateId, so a linked
        // bill in any status is reset to un-triggered.
        DynamicObject nextBill = ISSUE_BILL_REPOSITORY.queryOne("issuestatus, id", filters);
        // When no bill is linked, nothing is saved and the empty result is returned unchanged.
        if (!HRObjectUtils.isEmpty(nextBill)) {
            nextBill.set("issuestatus", IssueStatusEnum.UN_TRIGGER.getNumber());
            ISSUE_BILL_REPOSITORY.saveOne(nextBill);
        }
        return nextBill;
    }

    /**
     * 判断指定任命单关联的任免通知单状态，是否可以反任命成功的任命单
     * 仅待签发状态下，可以反中任命成功的任命
     *
     */
    @Override
    public Tuple<Boolean, String> judgeEnableUnSubmit(Long appointBillId) {
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", "=", appointBillId)};
        DynamicObject nextBill = ISSUE_BILL_REPOSITORY.queryOriginalOne("id,issuestatus", filters);
        // A missing bill maps to the empty string, which never equals the to-be-issued number, so
        // a nominate bill with no issue bill is also refused.
        String status = HRObjectUtils.isEmpty(nextBill) ? "" : nextBill.getString("issuestatus");
        if (!HRStringUtils.equals(status, IssueStatusEnum.TOBE_ISSUE.getNumber())) {
            return Tuple.create(Boolean.FALSE, ResManager
                    .loadKDString("操作失败。仅可撤销签发状态为“待签发”的数据。", "IssueBillDomainServiceImpl_0", "tdc-cadm-business", new Object[0]));
        }
        return Tuple.create(Boolean.TRUE, "");
    }

    public DynamicObject[] queryIssueBillById(String selectProperties, List<Object> pkIds) {
        QFilter idFilter = new QFilter("id", "in", pkIds);
        return ISSUE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{idFilter});
    }

    public DynamicObject[] queryIssueBillByFilters(String selectProperties, QFilter[] filters) {
        return ISSUE_BILL_REPOSITORY.query(selectProperties, filters);
    }

    public DynamicObject queryOne(String selectProperties, Object pkId) {
        return ISSUE_BILL_REPOSITORY.queryOne(selectProperties, pkId);
    }

    public DynamicObject[] queryOriginalIssueBillById(String selectProperties, List<Long> pkIds) {
        QFilter idFilter = new QFilter("id", "in", pkIds);
        return ISSUE_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{idFilter});
    }

    public DynamicObject queryOneByNominateId(String selectProperties, long nominateId) {
        QFilter nominateIdFilter = new QFilter("nominatebill", "=", nominateId);
        // Bills in deleted status are skipped, so lookups by nominate bill see only live bills;
        // queryActHandlerByNominateId relies on this.
        QFilter notDelFilter = new QFilter("issuestatus", "!=", IssueStatusEnum.DEL.getNumber());
        return ISSUE_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[]{nominateIdFilter, notDelFilter});
    }

    @Override
    public Tuple<DynamicObject, Boolean> updateAfterUnSubmitNominate(Long nominateId, Long activityId) {
        QFilter nominateIdFilter = new QFilter("nominatebill", "=", nominateId);
        // Matching on both nominate bill and activity means a bill is touched only when it belongs
        // to the given activity.
        QFilter matchActvIdFilter = new QFilter("activityins.activity.id", "=", activityId);
        QFilter notDeleteFilter = new QFilter("issuestatus", "!=", IssueStatusEnum.DEL.getNumber());
        DynamicObject issueBill = ISSUE_BILL_REPOSITORY.queryOne(
                "billno,issuestatus,activityins.id,activityins.handlers",
                new QFilter[]{nominateIdFilter, matchActvIdFilter, notDeleteFilter});
        Boolean needSendMsg = Boolean.FALSE;
        if (issueBill != null) {
            //如果存在 该任免通知单，且不是待触发状态，则撤销任中后，需要将 任免通知单置为 已删除状态
            if (!IssueStatusEnum.UN_TRIGGER.getNumber().equals(issueBill.getString("issuestatus"))) {
                needSendMsg = Boolean.TRUE;
                //删除任免通知
                issueBill.set("issuestatus", IssueStatusEnum.DEL.getNumber());
                ISSUE_BILL_REPOSITORY.updateDataOne(issueBill);
            }
        }
        // When no matching bill exists the tuple holds null and false, so callers must check the
        // bill before using it.
        return Tuple.create(issueBill, needSendMsg);
    }

    @Override
    public List<DynamicObject> fireTerminateActivity(List<Long> appointBillIds) {
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();
        List<DynamicObject> terminateSuccessActivityBills = new ArrayList<>(10);
        QFilter nominateIdQFilters = new QFilter("nominatebill", "in", appointBillIds);
        DynamicObject[] issueBills = ISSUE_BILL_REPOSITORY.query("id,billstatus,auditstatus,issuestatus,modifier,modifytime,nominatebill,activityins.handlers,activityins.id",
                new QFilter[]{nominateIdQFilters});
        // Only to-be-issued bills can be terminated; issued, deleted or un-triggered bills stay
        // unchanged and are not returned.
        List<String> canTerminatedStatusList = Lists.newArrayList(IssueStatusEnum.TOBE_ISSUE.getNumber());
        if (!HRArrayUtils.isEmpty(issueBills)) {
            // One timestamp and one user id are taken before the loop, so every bill terminated in
            // this batch gets the same modify values.
            Date date = new Date();
            long currUserId = RequestContext.get().getCurrUserId();
            Arrays.stream(issueBills).forEach(issueBill -> {
                String issueStatus = issueBill.getString("issuestatus");
                //判断任免通知单状态是否可以终止
                if (!canTerminatedStatusList.contains(issueStatus)) {
                    // Returning inside the lambda skips only this bill, like continue in a loop.
                    return;
                }
                // These fields are set before the handler check, so a bill with no handlers is
                // still terminated and saved below; it just gets no message and is left out of the
                // returned list.
                issueBill.set("billstatus", "F");
                issueBill.set("issuestatus", IssueStatusEnum.TERMINATED.getNumber());
                issueBill.set("modifytime", date);
                issueBill.set("modifier", currUserId);
                //发送通知
                Long issueBillId = issueBill.getLong("id");
                List<Long> handlerIds = billCommonDomainService.getActivityHandlerIds(issueBill, "activityins.handlers");
                if (CollectionUtils.isEmpty(handlerIds)) {
                    return;
                }
                // The link opens the issue bill form for this bill, e.g. formPkId "1001" for bill
                // id 1001.
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(),
                        "cadm_appointissue")
                        .setParameter("formPkId", String.valueOf(issueBillId))
                        .builder();
                BosMessageService.sendTemplateMessage(contentUrl, handlerIds,
                        issueBill.getLong("nominatebill.id"),
                        "cadm_appointissue",
                        "cadm_stop", issueBillId);
                terminateSuccessActivityBills.add(issueBill);
            });
            // Saves the whole array, including bills skipped above, after all messages were sent;
            // if this save fails, the messages have already gone out.
            ISSUE_BILL_REPOSITORY.update(issueBills);
        }
        return terminateSuccessActivityBills;
    }

    @Override
    public DynamicObject queryActHandlerByNominateId(Long nominateId) {
        // Loads only the handlers of the non-deleted bill linked to the nominate bill.
        return queryOneByNominateId("activityins.handlers", nominateId);
    }

    public DynamicObject getEffectiveIssueBillByNominateId(Long nominateId) {
        QFilter nominateQFilter = new QFilter("nominatebill", "=", nominateId);
        // Only bills in issued status count as effective, so a nominate bill whose issue bill is
        // not yet issued yields no result.
        QFilter statusFilter = new QFilter("issuestatus", "=", IssueStatusEnum.HAS_ISSUED.getNumber());
        String selectProperties = "id,appnoticedoc,issuetime,issuebatchnum";
        return ISSUE_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[]{nominateQFilter, statusFilter});
    }

    public DynamicObject[] getByIssueBatchNum(String selectProperties, String batchNum) {
        return ISSUE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{new QFilter("issuebatchnum", "=", batchNum)});
    }

    public void update(DynamicObject[] dynamicObjects) {
        ISSUE_BILL_REPOSITORY.updateDatas(dynamicObjects);
    }

    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList,
                                           String permItemId) {
        // Starts from the permission filters for this user and permission item, then narrows them
        // step by step.
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_appointissue", userId, permItemId);
        // A null or empty status list adds no status filter, so every status the permission allows
        // is returned.
        if (!CollectionUtils.isEmpty(statusList)) {
            qFilters.add(new QFilter("issuestatus", "in", statusList));
        }
        // Keeps only bills where the user is one of the activity handlers.
        QFilter userFilter = new QFilter("activityins.handlers.fbasedataid_id", "in", userId);
        qFilters.add(userFilter);
        // Hides bills whose nominate bill is still waiting for appointment.
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus", "!=", AppointStatusEnum.WAIT_APPOINT.getVal());
        qFilters.add(appointStatusQFilter);
        return ISSUE_BILL_REPOSITORY.queryOriginalArray(selectProperties, qFilters.toArray(new QFilter[0]));
    }

}
