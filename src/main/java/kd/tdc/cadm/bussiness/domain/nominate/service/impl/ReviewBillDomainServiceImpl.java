/*
 * Manages review bills of the "cadm_reviewbill" entity, each tied to a nominate bill through its
 * "nominatebill" field, and their cooperation help bills reached through
 * ReviewHelpBillEntityService. Nominate-bill events such as unsubmit and termination come in
 * through the IActivityBillCommonService methods, which move a review bill's reviewstatus between
 * the ReviewStatusEnum codes and save it back through one shared static repository. Termination
 * runs in two passes: review bills first get their new status and their handlers get a message,
 * then the open help bills under them are switched and messaged, and only after that are the
 * review bills written. All remaining methods are filtered queries or direct pass-through updates.
 */
package kd.tdc.cadm.bussiness.domain.nominate.service.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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
import kd.tdc.cadm.bussiness.domain.nominate.entityservice.ReviewHelpBillEntityService;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;
import kd.tdc.cadm.bussiness.infrastructure.utils.PermissionUtil;
import kd.tdc.cadm.bussiness.infrastructure.utils.UrlBuilder;
import kd.tdc.cadm.common.enums.nominate.AppointStatusEnum;
import kd.tdc.cadm.common.enums.nominate.CoopStatusEnum;
import kd.tdc.cadm.common.enums.nominate.ReviewStatusEnum;

/**
 * 提名评议单 服务层实现
 *
 */
public class ReviewBillDomainServiceImpl implements IActivityBillCommonService {
    private static final Log LOG = LogFactory.getLog(ReviewBillDomainServiceImpl.class);

    /**
     * 数据库服务
     */
    private static final HRBaseServiceHelper REVIEW_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_reviewbill");

    /**
     * 更新评议单状态为:未触发
     *
     * @param nominateId 提名单ID
     */
    @Override
    public DynamicObject updatedToNotTrigger(Long nominateId) {
        // At most one review bill is looked up per nominate bill; when none exists nothing is
        // saved and the empty result is returned to the caller as is.
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", "=", nominateId)};
        // Only the status and id are loaded because the status is the only field this method
        // changes.
        DynamicObject nextBill = REVIEW_BILL_REPOSITORY.queryOne("reviewstatus, id", filters);

        if (!HRObjectUtils.isEmpty(nextBill)) {
            nextBill.set("reviewstatus", ReviewStatusEnum.NOT_TRIGGER.getReviewStatus());
            REVIEW_BILL_REPOSITORY.saveOne(nextBill);
        }
        return nextBill;
    }

    /**
     * 判断对应评议单是否可以撤回
     *
     * @param nominateId 提名单ID
     */
    @Override
    public Tuple<Boolean, String> judgeEnableUnSubmit(Long nominateId) {
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", "=", nominateId)};
        DynamicObject nextBill = REVIEW_BILL_REPOSITORY.queryOriginalOne("id,reviewstatus", filters);
        // A missing review bill is read as an empty status instead of null, so the equality check
        // below needs no null guard.
        String status = HRObjectUtils.isEmpty(nextBill) ? "" : nextBill.getString("reviewstatus");

        // 仅可撤销评议状态为“待评议”的数据
        if (!HRStringUtils.equals(status, ReviewStatusEnum.BE_REVIEW.getReviewStatus())) {
            // The tuple carries the allow flag first and a localized reason second; the reason is
            // empty whenever undo is allowed.
            return Tuple.create(Boolean.FALSE, ResManager.loadKDString(
                    "操作失败。仅可撤销评议状态为“待评议”的数据。", "ReviewBillDomainServiceImpl_0", "tdc-cadm-business"));
        }
        return Tuple.create(Boolean.TRUE, "");
    }

    /**
     * Recomputes the cooperation completion rate from the review bill's cooperation entries and,
     * on the first call for a bill that is still waiting for review, moves it to in-review; the
     * rate is written on every call, the status only once.
     */
    public void updateReviewStatusAndRate(Long reviewId) {
        DynamicObject review = REVIEW_BILL_REPOSITORY.queryOne("reviewstatus,coopcomprate,reviewpassrate,cooperateentry.coopstatus," +
                "cooperateentry.revresult,coopershowentry.coopstatusshow", reviewId);
        if (HRObjectUtils.isEmpty(review)) {
            // With no review bill for the id nothing is written.
            return;
        }
        DynamicObjectCollection cooperateentry = review.getDynamicObjectCollection("cooperateentry");
        int submitCooperate = 0;
        int totalNum = 0;
        // 协办状态为作废时排除
        for (DynamicObject entry : cooperateentry) {
            if (HRStringUtils.equals(entry.getString("coopstatus"), CoopStatusEnum.DISCARD.getVal())) {
                continue;
            }
            // Discarded entries are left out of both counts, so the rate is processed entries over
            // entries that are not discarded.
            totalNum++;
            if (HRStringUtils.equals(entry.getString("coopstatus"), CoopStatusEnum.PROCESSED.getVal())) {
                submitCooperate++;
            }
        }
        // Example: 2 processed out of 3 counted entries gives 0.666 * 100 = 66.6, and the int cast
        // truncates it to 66, stored as "66%"; with no counted entries the rate is 0% and no
        // division happens.
        int coopcomprateInt = totalNum == 0 ? 0 : (int) (((float) submitCooperate / totalNum) * 100);
        String coopcomprate = coopcomprateInt + "%";
        review.set("coopcomprate", coopcomprate);

        boolean judgeReviewStatus = HRStringUtils.equals(review.getString("reviewstatus"), ReviewStatusEnum.BE_REVIEW.getReviewStatus());
        // Bills already in review or in a later status keep their status; only the rate changes
        // for them.
        if (judgeReviewStatus) {
            review.set("reviewstatus", ReviewStatusEnum.IN_REVIEW.getReviewStatus());
        }
        REVIEW_BILL_REPOSITORY.updateDataOne(review);
    }

    public DynamicObject[] queryOriginalReviewBillById(String selectProperties, List<Long> pkIds) {
        QFilter idFilter = new QFilter("id", "in", pkIds);
        return REVIEW_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{idFilter});
    }

    public DynamicObject[] queryReviewBillById(String selectProperties, List<Long> pkIds) {
        QFilter idFilter = new QFilter("id", "in", pkIds);
        return REVIEW_BILL_REPOSITORY.query(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * Enum values are mapped to their stored status codes before filtering, and only ids are
     * returned.
     */
    public DynamicObject[] queryReviewBillByIdAndStatus(List<ReviewStatusEnum> reviewStatusEnumList, List<Long> pkIds) {
        QFilter idFilter = new QFilter("id", "in", pkIds);
        QFilter statusFilter = new QFilter("reviewstatus", "in", reviewStatusEnumList.stream()
                .map(ReviewStatusEnum::getReviewStatus).collect(Collectors.toList()));
        return REVIEW_BILL_REPOSITORY.query("id", new QFilter[]{idFilter, statusFilter});
    }

    public DynamicObject[] queryOriginalReviewHelpBillById(String selectProperties, List<Long> pkIds) {
        // A new help-bill entity service is built on each call instead of being held in a field.
        return new ReviewHelpBillEntityService().queryOriginalReviewHelpBillById(selectProperties, pkIds);
    }

    public DynamicObject queryOne(String selectProperties, Object pkId) {
        return REVIEW_BILL_REPOSITORY.queryOne(selectProperties, pkId);
    }

    public DynamicObject queryOneByNominateId(String selectProperties, long nominateId) {
        QFilter nominateIdFilter = new QFilter("nominatebill", "=", nominateId);
        // Bills marked deleted, for example by an undone nominate submission, are excluded, so
        // callers only see the live review bill.
        QFilter notDelFilter = new QFilter("reviewstatus", "!=", ReviewStatusEnum.DEL.getReviewStatus());
        return REVIEW_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[]{nominateIdFilter, notDelFilter});
    }

    public void updateSendMsgTime(Long entryId) {
        new ReviewHelpBillEntityService().updateSendMsgTime(entryId);
    }

    @Override
    public Tuple<DynamicObject, Boolean> updateAfterUnSubmitNominate(Long nominateId, Long activityId) {
        QFilter nominateIdFilter = new QFilter("nominatebill", "=", nominateId);
        QFilter actIdFilter = new QFilter("activityins.activity.id", "=", activityId);
        QFilter notDeleteFilter = new QFilter("reviewstatus", "!=", ReviewStatusEnum.DEL.getReviewStatus());
        DynamicObject reviewBill = REVIEW_BILL_REPOSITORY.queryOne("id,billno,reviewstatus,activityins.id,activityins.handlers",
                new QFilter[]{nominateIdFilter, actIdFilter, notDeleteFilter});
        Boolean needSendMsg = Boolean.FALSE;
        // Example: a bill still not triggered is left unchanged and needSendMsg stays false; a
        // bill waiting for or in review becomes deleted and needSendMsg becomes true.
        if (reviewBill != null && !ReviewStatusEnum.NOT_TRIGGER.getReviewStatus().equals(reviewBill.getString("reviewstatus"))) {
            needSendMsg = Boolean.TRUE;
            reviewBill.set("reviewstatus", ReviewStatusEnum.DEL.getReviewStatus());
            REVIEW_BILL_REPOSITORY.updateDataOne(reviewBill);
        }
        return Tuple.create(reviewBill, needSendMsg);
    }

    @Override
    public List<DynamicObject> fireTerminateActivity(List<Long> appointBillIds) {
        final ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();
        // Holds only the bills that were terminated and whose handlers were messaged; it is the
        // method's return value.
        List<DynamicObject> terminateSuccessActivityBills = new ArrayList<>(10);
        QFilter nominateIdQFilters = new QFilter("nominatebill", "in", appointBillIds);
        DynamicObject[] reviewBills = REVIEW_BILL_REPOSITORY.query("id,billstatus,auditstatus,reviewstatus," +
                        "modifier,modifytime,nominatebill,activityins.handlers", new QFilter[]{nominateIdQFilters});
        List<String> canTerminatedStatusList = Lists.newArrayList(ReviewStatusEnum.BE_REVIEW.getReviewStatus(),
                ReviewStatusEnum.IN_REVIEW.getReviewStatus());
        if (!HRArrayUtils.isEmpty(reviewBills)) {
            Date date = new Date();
            long currUserId = RequestContext.get().getCurrUserId();
            Arrays.stream(reviewBills).forEach(reviewBill -> {
                String reviewStatus = reviewBill.getString("reviewstatus");
                if (!canTerminatedStatusList.contains(reviewStatus)) {
                    // This return leaves the lambda only, so the stream moves on to the next bill.
                    return;
                }
                // The bill status is set to "F" together with the terminated review status, and
                // the modifier fields are stamped with one shared time and the current user.
                reviewBill.set("billstatus", "F");
                reviewBill.set("reviewstatus", ReviewStatusEnum.TERMINATED.getReviewStatus());
                reviewBill.set("modifytime", date);
                reviewBill.set("modifier", currUserId);
                Long reviewBillId = reviewBill.getLong("id");
                List<Long> handlerIds = billCommonDomainService.getActivityHandlerIds(reviewBill, "activityins.handlers");
                long nominateId = reviewBill.getLong("nominatebill.id");

                if (CollectionUtils.isEmpty(handlerIds)) {
                    // A bill without handlers still keeps the terminated status set above, but no
                    // message is sent and it is not added to the returned list.
                    return;
                }
                // The message links to the review bill form, opened by its primary key.
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_reviewbill")
                        .setParameter("formPkId", String.valueOf(reviewBillId)).builder();
                BosMessageService.sendTemplateMessage(contentUrl, handlerIds, nominateId,
                        "cadm_reviewbill", "cadm_stop", reviewBillId);

                terminateSuccessActivityBills.add(reviewBill);
            });

            List<Long> reviewIds = Arrays.stream(reviewBills).map(value -> value.getLong("id")).collect(Collectors.toList());
            // Every fetched review id is passed on, and in TERMINATE mode only help bills still
            // waiting are switched and messaged with the "cadm_pyzz" template.
            terminateUnHandledReviewCoop(reviewIds, CoopStatusEnum.TERMINATE, "cadm_pyzz");

            // The review bills are written in one batch after their help bills have been handled.
            REVIEW_BILL_REPOSITORY.update(reviewBills);
        }
        return terminateSuccessActivityBills;
    }

    @Override
    public DynamicObject queryActHandlerByNominateId(Long nominateId) {
        // It goes through queryOneByNominateId, so deleted review bills are never used to find
        // handlers.
        return queryOneByNominateId("activityins.handlers", nominateId);
    }

    /**
     * Moves the help bills of the given review bills to coopStatusEnum and messages each
     * cooperater with msgTempNumber. For TERMINATE only waiting help bills are queried; for other
     * values every help bill not discarded is queried. Inside the loop DISCARD acts on every
     * fetched row, while other values act only on waiting rows.
     */
    public void terminateUnHandledReviewCoop(List<Long> reviewIds, CoopStatusEnum coopStatusEnum, String msgTempNumber) {
        ReviewHelpBillEntityService reviewHelpBillEntityService = new ReviewHelpBillEntityService();
        QFilter reviewIdFilter = new QFilter("review", "in", reviewIds);
        QFilter coopStatusFilter = coopStatusEnum == CoopStatusEnum.TERMINATE ? new QFilter("coopstatus", "=",
                CoopStatusEnum.WAIT.getVal()) : new QFilter("coopstatus", "!=", CoopStatusEnum.DISCARD.getVal());
        DynamicObject[] helpBills = reviewHelpBillEntityService
                .query("id,nominatebill,cooperater,coopstatus,modifier,modifytime", new QFilter[]{reviewIdFilter, coopStatusFilter});
        if (!HRArrayUtils.isEmpty(helpBills)) {
            Date currDate = new Date();
            long currUserId = RequestContext.get().getCurrUserId();
            DynamicObjectCollection reviewColl = new DynamicObjectCollection();
            // 发送消息
            for (DynamicObject helpBill : helpBills) {
                boolean isDiscard = coopStatusEnum == CoopStatusEnum.DISCARD;
                // Example: with TERMINATE every fetched row is waiting, so all pass; with a value
                // other than TERMINATE or DISCARD, rows that are not waiting are fetched but
                // skipped here.
                if (isDiscard || CoopStatusEnum.WAIT.getVal().equals(helpBill.getString("coopstatus"))) {
                    // Each message goes to that help bill's cooperater alone.
                    List<Long> userIds = Lists.newArrayList(helpBill.getLong("cooperater.id"));
                    Long nominateId = helpBill.getLong("nominatebill.id");
                    Long helpBillId = helpBill.getLong("id");
                    String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_reviewhelpbill")
                            .setParameter("formPkId", String.valueOf(helpBillId)).builder();
                    BosMessageService.sendTemplateMessage(contentUrl, userIds, nominateId,
                            "cadm_reviewhelpbill", msgTempNumber, helpBillId);
                    // The new status and modifier fields are set only after the message has been
                    // sent for that row.
                    helpBill.set("coopstatus", coopStatusEnum.getVal());
                    helpBill.set("modifier", currUserId);
                    helpBill.set("modifytime", currDate);
                    reviewColl.add(helpBill);
                }
            }
            // The update is skipped when no row matched.
            if (!reviewColl.isEmpty()) {
                reviewHelpBillEntityService.update(reviewColl.toArray(new DynamicObject[0]));
            }
        }
    }

    public void update(DynamicObject[] reviewBills) {
        REVIEW_BILL_REPOSITORY.update(reviewBills);
    }

    public DynamicObject getCompleteOneByNominateId(String selectProperties, long nominateId) {
        QFilter nominateIdFilter = new QFilter("nominatebill", "=", nominateId);
        // Only bills whose review result has been submitted match this filter.
        QFilter completeFilter = new QFilter("reviewstatus", "=", ReviewStatusEnum.RESULT_SUBMITTED.getReviewStatus());
        return REVIEW_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[]{nominateIdFilter, completeFilter});
    }

    /**
     * Builds permission filters for "cadm_reviewbill" for the user, keeps bills where that user is
     * one of the activity handlers, and drops bills whose nominate bill is waiting for
     * appointment.
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_reviewbill", userId, permItemId);
        // A null or empty statusList adds no status filter, so bills in any status are returned.
        if (!CollectionUtils.isEmpty(statusList)) {
            qFilters.add(new QFilter("reviewstatus", "in", statusList));
        }
        QFilter userFilter = new QFilter("activityins.handlers.fbasedataid_id", "in", userId);
        qFilters.add(userFilter);
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus", "!=", AppointStatusEnum.WAIT_APPOINT.getVal());
        qFilters.add(appointStatusQFilter);
        return REVIEW_BILL_REPOSITORY.queryOriginalArray(selectProperties, qFilters.toArray(new QFilter[0]));
    }
}
