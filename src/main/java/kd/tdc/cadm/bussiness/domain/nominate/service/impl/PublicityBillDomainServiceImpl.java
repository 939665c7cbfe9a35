/*
 * Reads and changes appointment publicity bills through one shared repository bound to the
 * cadm_publicity entity, and keeps each bill's pubstatus in step with the nomination it is linked
 * to through nominatebill. Lookup methods build QFilter arrays by id, nomination, batch number,
 * status or permission and pass them to that repository. Change methods load bills, set status,
 * numbering and modifier fields in memory, and then write them back. Publishing gives every bill
 * confirmed together the same batch and file numbers from the code rules, and terminating also
 * sends a message to each bill's activity handlers. Several lookups skip bills in DEL, so a
 * deleted bill stays stored but drops out of them.
 */
package kd.tdc.cadm.bussiness.domain.nominate.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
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
import kd.tdc.cadm.common.enums.nominate.PublicityStatusEnum;

/**
 * 任免公示单 服务
 *
 */
public class PublicityBillDomainServiceImpl implements IActivityBillCommonService {
    private static final Log LOG = LogFactory.getLog(PublicityBillDomainServiceImpl.class);


    /**
     * A single static helper for the cadm_publicity entity, so every instance and every call of
     * this service reads and writes through the same one.
     */
    private static final HRBaseServiceHelper PUBLICITY_BILL_REPOSITORY =
            new HRBaseServiceHelper("cadm_publicity");

    @Override
    public DynamicObject updatedToNotTrigger(Long nominateId) {
        // 1、将【任免公示单】的【公示状态】修改为待触发
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", QCP.equals, nominateId)};
        // No DEL filter is applied here, unlike queryPublicityBillByAppointId, so a deleted bill
        // of the nomination can also be set back to NOT_TRIGGER.
        DynamicObject nextBill = PUBLICITY_BILL_REPOSITORY.queryOne("pubstatus, id", filters);
        // If no bill matches, nothing is saved and the empty result is returned to the caller as
        // it came from the query.
        if (!HRObjectUtils.isEmpty(nextBill)) {
            nextBill.set("pubstatus", PublicityStatusEnum.NOT_TRIGGER.getPubStatus());
            PUBLICITY_BILL_REPOSITORY.saveOne(nextBill);
        }
        return nextBill;
    }

    @Override
    public Tuple<Boolean, String> judgeEnableUnSubmit(Long nominateId) {
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", QCP.equals, nominateId)};
        DynamicObject nextBill = PUBLICITY_BILL_REPOSITORY.queryOriginalOne("id,pubstatus", filters);
        // A missing bill maps to an empty status, so it fails the BE_PUBLIC check below and yields
        // the localized error text; only a bill in BE_PUBLIC gives TRUE with an empty message.
        String status = HRObjectUtils.isEmpty(nextBill) ? "" : nextBill.getString("pubstatus");

        if (!HRStringUtils.equals(status, PublicityStatusEnum.BE_PUBLIC.getPubStatus())) {
            return Tuple.create(Boolean.FALSE, ResManager.loadKDString("操作失败。仅可撤销公示状态为“待公示”的数据。", "PublicityBillDomainServiceImpl_0", "tdc-cadm-business", new Object[0]));
        }
        return Tuple.create(Boolean.TRUE, "");
    }

    public DynamicObject queryOriginalOneById(String selectProperties, Object pkId) {
        return PUBLICITY_BILL_REPOSITORY.queryOriginalOne(selectProperties, pkId);
    }

    /**
     * The parameter is a single pkId, but the IN operator lets a caller pass a collection of ids.
     */
    public DynamicObject[] queryOriginalById(String selectProperties, Object pkId) {
        QFilter idFilter = new QFilter("id", QCP.in, pkId);
        return PUBLICITY_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{idFilter});
    }

    public DynamicObject[] queryPublicityBillById(String selectProperties, List<Object> pkIds) {
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        return PUBLICITY_BILL_REPOSITORY.query(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * The value is matched against the nominatebill field, and only a bill whose status is not DEL
     * is returned.
     */
    public DynamicObject queryPublicityBillByAppointId(String selectProperties, Long appointId) {
        QFilter nominateFilter = new QFilter("nominatebill", QCP.equals, appointId);
        QFilter notDelFilter = new QFilter("pubstatus", QCP.not_equals, PublicityStatusEnum.DEL.getPubStatus());
        return PUBLICITY_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[]{nominateFilter, notDelFilter});
    }

    /**
     * No status filter is set, so every bill of the batch is returned, DEL ones included.
     */
    public DynamicObject[] queryByPubBatchNum(String selectProperties, String pubBatchNum) {
        QFilter numFilter = new QFilter("pubbatchnum", QCP.equals, pubBatchNum);
        return PUBLICITY_BILL_REPOSITORY.query(selectProperties, new QFilter[]{numFilter});
    }

    /**
     * Each call draws a fresh batch number and file number from the code rules for the current
     * org, so calling it twice on the same bill gives it new numbers before updateOne writes the
     * given status.
     */
    public void updatePublicityBillByStatus(DynamicObject publicityBill, String publicityStatus) {
        String batchNum = CodeRuleServiceHelper.getNumber("cadm_publicity", publicityBill, String.valueOf(RequestContext.get().getOrgId()));
        String fileNum = CodeRuleServiceHelper.getNumber("cadm_publicitybasebill", publicityBill, String.valueOf(RequestContext.get().getOrgId()));
        publicityBill.set("pubbatchnum", batchNum);
        publicityBill.set("pubfilenum", fileNum);
        publicityBill.set("modifytime", new Date());
        publicityBill.set("modifier", RequestContext.get().getCurrUserId());
        publicityBill.set("pubstatus", publicityStatus);
        PUBLICITY_BILL_REPOSITORY.updateOne(publicityBill);
    }

    public void update(DynamicObject[] publicityBills) {
        PUBLICITY_BILL_REPOSITORY.updateDatas(publicityBills);
    }


    /**
     * Bills in BE_PUBLIC, RE_PUBLICIZED or BE_SUBMIT get the dates, file, status and instruction
     * from infoMap. The billno of every other loaded bill is returned so the caller can report it,
     * and those bills are left unchanged.
     */
    public Set<String> doPublicAfterConfirmOp(Map<String, Object> infoMap, List<Long> pkIds) {
        Object startDate = infoMap.get("pubstartdate");
        Object endDate = infoMap.get("pubenddate");
        Object pubFileId = infoMap.get("pubfile");
        Object pubStatus = infoMap.get("pubstatus");
        Object pubInstruction = infoMap.get("pubinstruction");
        DynamicObject[] pubBills = PUBLICITY_BILL_REPOSITORY.query("id,pubfilenum,pubbatchnum,pubstatus,pubenddate,pubstartdate,pubinstruction,pubfile,modifier,modifytime,billno",
                new QFilter[]{new QFilter("id", QCP.in, pkIds)});
        Set<String> canPubStatusList = Sets.newHashSet(PublicityStatusEnum.BE_PUBLIC.getPubStatus(), PublicityStatusEnum.RE_PUBLICIZED.getPubStatus(), PublicityStatusEnum.BE_SUBMIT.getPubStatus());

        // Both streams split the same array with the same status set, so each loaded bill falls on
        // exactly one side, either published or reported as failed.
        List<DynamicObject> canPubBillList = Arrays.stream(pubBills).filter(pubBill -> canPubStatusList.contains(pubBill.getString("pubstatus"))).collect(Collectors.toList());
        Set<String> failedBillNos = Arrays.stream(pubBills).filter(pubBill -> !canPubStatusList.contains(pubBill.getString("pubstatus"))).map(pubBill -> pubBill.getString("billno")).collect(Collectors.toSet());
        if (!CollectionUtils.isEmpty(canPubBillList)) {

            // Both numbers are generated once, from the first eligible bill, and shared by the
            // whole list, so bills confirmed together form one batch; for example, three eligible
            // bills all receive the same pubbatchnum and pubfilenum.
            String batchNum = CodeRuleServiceHelper.getNumber("cadm_publicity", canPubBillList.get(0), String.valueOf(RequestContext.get().getOrgId()));
            String fileNum = CodeRuleServiceHelper.getNumber("cadm_publicitybasebill", canPubBillList.get(0), String.valueOf(RequestContext.get().getOrgId()));

            canPubBillList.forEach(pubBill -> {
                pubBill.set("pubstartdate", startDate);
                pubBill.set("pubenddate", endDate);
                pubBill.set("pubfile", pubFileId);
                pubBill.set("pubstatus", pubStatus);
                pubBill.set("pubinstruction", pubInstruction);
                pubBill.set("pubfilenum", fileNum);
                pubBill.set("pubbatchnum", batchNum);
                pubBill.set("modifier", RequestContext.get().getCurrUserId());
                pubBill.set("modifytime", new Date());
            });
            // Only eligible bills are written. If none qualify, no number is drawn and nothing is
            // saved.
            PUBLICITY_BILL_REPOSITORY.update(canPubBillList.toArray(new DynamicObject[0]));
        }
        return failedBillNos;
    }

    /**
     * 撤销任免单据时，同步更新公示单为删除，并返回是否需要发送消息
     * @param nominateId
     * @param activityId
     * @return 对应的公示单和是否需要发消息的标识
     */
    @Override
    public Tuple<DynamicObject, Boolean> updateAfterUnSubmitNominate(Long nominateId, Long activityId) {
        QFilter nominateIdFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        // The activity filter reaches through activityins to the activity id, so a bill of the
        // same nomination under another activity is not touched.
        QFilter actIdFilter = new QFilter("activityins.activity.id", QCP.equals, activityId);
        QFilter notDeleteFilter = new QFilter("pubstatus", QCP.not_equals, PublicityStatusEnum.DEL.getPubStatus());
        DynamicObject publicityBill = PUBLICITY_BILL_REPOSITORY.queryOne("id,billno,pubstatus,activityins.id,activityins.handlers", new QFilter[]{nominateIdFilter, actIdFilter, notDeleteFilter});

        // 是否待触发状态（如果是待触发，无需发消息）
        Boolean needSendMsg = Boolean.FALSE;
        // A bill in NOT_TRIGGER is left as it is and returned with false. Any other bill that is
        // found is marked DEL, saved, and returned with true so the caller sends a message. If no
        // bill is found, null and false are returned.
        if (publicityBill != null && !PublicityStatusEnum.NOT_TRIGGER.getPubStatus().equals(publicityBill.getString("pubstatus"))) {
            needSendMsg = Boolean.TRUE;
            publicityBill.set("pubstatus", PublicityStatusEnum.DEL.getPubStatus());
            PUBLICITY_BILL_REPOSITORY.updateDataOne(publicityBill);
        }
        return Tuple.create(publicityBill, needSendMsg);
    }

    /**
     * 终止任免单据对应的公示单，并发送消息
     * @param appointBillIds
     * @return 修改成功的公示单
     */
    @Override
    public List<DynamicObject> fireTerminateActivity(List<Long> appointBillIds) {
        // A new helper is created for each call; it is used only to read the handler ids of each
        // bill.
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();
        List<DynamicObject> terminateSuccessActivityBills = new ArrayList<>(10);
        QFilter nominateIdQFilters = new QFilter("nominatebill", "in", appointBillIds);
        DynamicObject[] publicityBills = PUBLICITY_BILL_REPOSITORY.query("id,billstatus,auditstatus,pubstatus,modifier,modifytime,nominatebill,activityins.handlers,activityins.id",
                new QFilter[]{nominateIdQFilters});

        // A bill in any status outside these five, such as NOT_TRIGGER, COMPLETED, TERMINATED or
        // DEL, is skipped and keeps its loaded values.
        List<String> canTerminatedStatusList = Lists.newArrayList(PublicityStatusEnum.BE_PUBLIC.getPubStatus(),
                PublicityStatusEnum.BE_EFFECTIVE.getPubStatus(), PublicityStatusEnum.RE_PUBLICIZED.getPubStatus(),
                PublicityStatusEnum.BE_SUBMIT.getPubStatus(), PublicityStatusEnum.IN_PUBLIC.getPubStatus());

        if (!HRArrayUtils.isEmpty(publicityBills)) {
            // The timestamp and user id are taken once before the loop, so every bill terminated
            // in this call carries the same modify time and modifier.
            Date date = new Date();
            long currUserId = RequestContext.get().getCurrUserId();
            Arrays.stream(publicityBills).forEach(publicityBill -> {
                String pubStatus = publicityBill.getString("pubstatus");
                if (!canTerminatedStatusList.contains(pubStatus)) {
                    return;
                }

                publicityBill.set("billstatus", "F");
                publicityBill.set("pubstatus",  PublicityStatusEnum.TERMINATED.getPubStatus());
                publicityBill.set("modifytime", date);
                publicityBill.set("modifier", currUserId);
                Long publicityBillId = publicityBill.getLong("id");

                // 发送消息
                List<Long> handlerIds = billCommonDomainService.getActivityHandlerIds(publicityBill, "activityins.handlers");
                // A bill without handlers keeps its TERMINATED change, because the whole array is
                // saved below, but it is not added to the returned list. The result therefore
                // holds only bills whose handlers received a message.
                if (CollectionUtils.isEmpty(handlerIds)) {
                    return;
                }
                // The message links to the bill's own form through formPkId. It is sent with the
                // nomination id, the cadm_stop template key and the bill id.
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_publicity")
                        .setParameter("formPkId", String.valueOf(publicityBillId)).builder();
                BosMessageService.sendTemplateMessage(contentUrl, handlerIds,
                        publicityBill.getLong("nominatebill.id"),
                        "cadm_publicity",
                        "cadm_stop",
                        publicityBillId);
                terminateSuccessActivityBills.add(publicityBill);
            });
            // The full array is written back, including skipped bills, which are saved with the
            // values they were loaded with.
            PUBLICITY_BILL_REPOSITORY.update(publicityBills);
        }
        return terminateSuccessActivityBills;
    }

    @Override
    public DynamicObject queryActHandlerByNominateId(Long nominateId) {
        // Reuses the non-DEL lookup by nomination and loads only the activity handlers field.
        return queryPublicityBillByAppointId("activityins.handlers", nominateId);
    }

    public DynamicObject[] queryByPubStatus(String selectProperties, String pubStatus) {
        return PUBLICITY_BILL_REPOSITORY.query(selectProperties, new QFilter[]{new QFilter("pubstatus", QCP.equals, pubStatus)});
    }

    public DynamicObject getEffectivePublicityBillByNominateId(Long nominateId) {
        QFilter nominateQFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        // Only a bill in COMPLETED counts as effective here. The query returns its file, dates and
        // batch number.
        QFilter statusFilter = new QFilter("pubstatus", QCP.equals, PublicityStatusEnum.COMPLETED.getPubStatus());
        String selectProperties = "id,pubfile,pubstartdate,pubenddate,pubbatchnum";
        return PUBLICITY_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[]{nominateQFilter, statusFilter});
    }

    public DynamicObject[] getByPubBatchNumList(String selectProperties, List<String> batchNumList) {
        // Unlike getAllByPubBatchNumList, only bills in BE_EFFECTIVE or IN_PUBLIC are returned for
        // the given batch numbers.
        List<String> statusList = Lists.newArrayList(PublicityStatusEnum.BE_EFFECTIVE.getPubStatus(), PublicityStatusEnum.IN_PUBLIC.getPubStatus());
        QFilter statusFilter = new QFilter("pubstatus", QCP.in, statusList);
        QFilter batchNumFilter = new QFilter("pubbatchnum", QCP.in, batchNumList);
        return PUBLICITY_BILL_REPOSITORY.query(selectProperties, new QFilter[]{statusFilter, batchNumFilter});
    }

    public DynamicObject[] getAllByPubBatchNumList(String selectProperties, List<String> batchNumList) {
        QFilter batchNumFilter = new QFilter("pubbatchnum", QCP.in, batchNumList);
        return PUBLICITY_BILL_REPOSITORY.query(selectProperties, new QFilter[]{batchNumFilter});
    }

    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        // Filters start from the permission filters for this entity, user and permission item. The
        // returned list must accept add, because the status, handler and appointment-status
        // filters are appended to it.
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_publicity", userId, permItemId);
        // A null or empty statusList adds no status filter, so bills in any status pass.
        if (!CollectionUtils.isEmpty(statusList)) {
            qFilters.add(new QFilter("pubstatus", QCP.in, statusList));
        }
        // Keeps only bills whose activity handlers include the given user.
        QFilter userFilter = new QFilter("activityins.handlers.fbasedataid_id", QCP.in, userId);
        qFilters.add(userFilter);
        // Excludes bills whose nomination is still in WAIT_APPOINT.
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus", QCP.not_equals, AppointStatusEnum.WAIT_APPOINT.getVal());
        qFilters.add(appointStatusQFilter);
        return PUBLICITY_BILL_REPOSITORY.queryOriginalArray(selectProperties, qFilters.toArray(new QFilter[0]));
    }
}
