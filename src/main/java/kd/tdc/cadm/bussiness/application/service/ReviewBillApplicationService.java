/*
 * Starts and undoes rounds of review on review bills. doReview runs in one transaction: it loads
 * the bills with their cooperation entries, sets aside those whose status does not allow a review,
 * and discards each remaining bill's open entries. For each remaining bill it saves one history
 * record, adds one waiting entry per reviewer linked to that record, and moves the bill into
 * review. After the transaction closes, two background tasks send discard notices and new
 * assistance notices. The other public methods each create a domain or entity service and pass the
 * call through; terminateUnHandledReviewCoop also wraps its call in a transaction.
 */
package kd.tdc.cadm.bussiness.application.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.nominate.entityservice.ReviewHelpBillEntityService;
import kd.tdc.cadm.bussiness.domain.nominate.service.ReviewHisDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.impl.ReviewBillDomainServiceImpl;
import kd.tdc.cadm.bussiness.infrastructure.utils.UrlBuilder;
import kd.tdc.cadm.common.enums.nominate.CoopStatusEnum;
import kd.tdc.cadm.common.enums.nominate.ReviewStatusEnum;
import kd.tdc.cadm.common.enums.tenure.ExamHisStatusEnum;
import kd.tdc.tdcs.enums.common.TDCUnifiedTaskTypeEnum;

/**
 * 综评综议单据应用服务
 **/
public class ReviewBillApplicationService {
    /**
     * Shared by all instances; doReview and terminateUnHandledReviewCoop log failures here before
     * rethrowing, and the background tasks log errors they swallow.
     */
    private static final Log LOG = LogFactory.getLog(ReviewBillApplicationService.class);

    /**
     * 退回至提名
     *
     * @param reviewBills
     */
    public void rejectToPreviousBill(DynamicObject[] reviewBills) {
        // 设置协助单状态为已终止
        List<Long> reviewIds = Arrays.stream(reviewBills)
                .map(item -> item.getLong("id"))
                .collect(Collectors.toList());
        // Collects the bill ids and delegates to terminateUnHandledReviewCoop, so the status
        // change runs in that method's own transaction with template "cadm_pyzz"; an empty array
        // gives an empty id list.
        this.terminateUnHandledReviewCoop(reviewIds, CoopStatusEnum.TERMINATE, "cadm_pyzz");
    }

    /**
     * 发起综评综议
     * 1. 更新综评综议单状态为"评审中"
     * 2. 产生综评协办单
     * 3. 发送协办消息
     * @param pkIds
     * @param reviewers
     * @param reviewPoints
     * @param reviewTopic
     * @param reviewTime
     * @param reviewPlace
     */
    public Set<String> doReview(List<Long> pkIds, DynamicObjectCollection reviewers, String reviewPoints, String reviewTopic,
                                Date reviewTime, String reviewPlace) {
        // 1. 更新综评综议单状态为"评审中"
        ReviewBillDomainServiceImpl reviewBillDomainServiceImpl = new ReviewBillDomainServiceImpl();
        // Both services are created before the transaction opens, and the lambdas below capture
        // them, so the second background task queries through the same instance after the method
        // has returned.
        ReviewHisDomainService reviewHisService = new ReviewHisDomainService();
        ReviewHelpBillEntityService reviewHelpService = new ReviewHelpBillEntityService();
        // Opened before the bills are read, so the reads, the history inserts and the final update
        // all share one transaction that the catch block can roll back.
        TXHandle txhandle = TX.required();
        // Stays null only if an exception occurs before it is assigned, and in that case the
        // method throws, so null is never returned.
        Set<String> failedBillNos = null;
        // 2. 发送待取消协助消息
        List<Long> sendMessageIds = Lists.newArrayList();
        // Holds references to the entry rows that were not yet discarded, so their cooperaters can
        // be told after commit; the rows' status is changed to DISCARD after they are added, but
        // sendMessage does not read the status.
        DynamicObjectCollection sendDiscardCoops = new DynamicObjectCollection();
        try {

            // The cooperateentry fields are loaded with the bill so that entries can be discarded
            // and added in memory and saved by the single update at the end.
            DynamicObject[] reviewBills = reviewBillDomainServiceImpl.queryReviewBillById("id,billno,reviewstatus,coopcomprate,reviewpassrate," +
                            "cooperateentry.coopstatus,cooperateentry.coopcreatetime,cooperateentry.cooperater,cooperateentry.entryemp," +
                            "cooperateentry.revresult,cooperateentry.entrynominatebill," +
                            "cooperateentry.entrycreator,cooperateentry.coopsla," +
                            "modifier,modifytime," +
                            "reviewtopic,reviewpoints,employee,nominatebill,reviewtime,reviewplace,cooperateentry.hisrevrecord", pkIds);
            // 发起审合格单据
            List<DynamicObject> canReviewBills = Arrays.stream(reviewBills)
                    .filter(reviewBill -> ReviewStatusEnum.canReview(reviewBill.getString("reviewstatus")))
                    .collect(Collectors.toList());
            // Bills rejected by canReview are only reported by bill number, never changed; for
            // example, with three bills of which one is already in review, that bill's number is
            // returned and the other two proceed. Equal numbers collapse into one element.
            failedBillNos = Arrays.stream(reviewBills)
                    .filter(reviewBill -> !ReviewStatusEnum.canReview(reviewBill.getString("reviewstatus")))
                    .map(reviewBill -> reviewBill.getString("billno"))
                    .collect(Collectors.toSet());
            // One timestamp and user id are shared by every new entry and every bill's modify
            // fields in this call; the history record's createtime takes its own new Date instead.
            Date currDate = new Date();
            long currUserId = RequestContext.get().getCurrUserId();
            // 2. 产生综评协办单和综评历史单,发送协办消息
            // 3. 发送待取消协助消息
            if (CollectionUtils.isEmpty(canReviewBills)) {
                // Returning inside try still runs finally, which closes the handle without
                // rollback; nothing was changed and no messages are sent on this path.
                return failedBillNos;
            }

            List<Object> pkIdList = canReviewBills.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(pkIdList)){
                // Runs before any new history record is added in the loop below, so it can only
                // affect records that existed before this call.
                reviewHisService.updateStatusByReviewIds(pkIdList);
            }
            canReviewBills
                    .forEach(canReviewBill -> {
                        DynamicObjectCollection entry = canReviewBill.getDynamicObjectCollection("cooperateentry");
                        entry
                                .forEach(entryRow -> {
                                    // 如果不是废弃状态,则变更为废弃
                                    if (!CoopStatusEnum.DISCARD.getVal().equals(entryRow.getString("coopstatus"))) {
                                        // Rows already in DISCARD are skipped, so a cooperater is
                                        // told of a discard only once across repeated rounds.
                                        sendDiscardCoops.add(entryRow);
                                        entryRow.set("coopstatus", CoopStatusEnum.DISCARD.getVal());
                                    }
                                });
                        // 先产生综评历史单
                        // 再产生综评协办信息
                        // 最后更新综评综议单

                        DynamicObject emptyDynamic = reviewHisService.createEmptyDynamic();

                        emptyDynamic.set("review", canReviewBill.getPkValue());
                        emptyDynamic.set("reviewtopic", reviewTopic);
                        emptyDynamic.set("reviewpoints", reviewPoints);
                        emptyDynamic.set("reviewtime", reviewTime);
                        emptyDynamic.set("reviewplace", reviewPlace);
                        emptyDynamic.set("status", ExamHisStatusEnum.VALID.getNumber());
                        emptyDynamic.set("createtime", new Date());

                        // The history record is saved first because its primary key is needed as
                        // hisrevrecord on every entry created below; add is given one object and
                        // the first returned element is read as its result.
                        Object[] hisObj = reviewHisService.add(new DynamicObject[]{emptyDynamic});

                        Object hisPk = ((DynamicObject) hisObj[0]).getPkValue();
                        // Creates one entry per reviewer for each bill; for example, two bills and
                        // three reviewers give six new WAIT entries and two history records. With
                        // no reviewers, the bill still moves to review with no waiting entries.
                        reviewers
                                .forEach(reviewer -> {
                                    // 更新综评综议单协办信息
                                    DynamicObject entryDy = entry.addNew();
                                    // The key is taken through its string form, so any key type
                                    // whose text is a whole number is accepted; other text throws
                                    // NumberFormatException and rolls back the whole call.
                                    entryDy.set("hisrevrecord", Long.parseLong(hisPk.toString()));
                                    entryDy.set("coopstatus", CoopStatusEnum.WAIT.getVal());
                                    entryDy.set("coopcreatetime", currDate);
                                    // Each reviewer row holds the selected user under fbasedataid,
                                    // the value column of a multi-select base data field.
                                    entryDy.set("cooperater", reviewer.getDynamicObject("fbasedataid"));
                                    entryDy.set("entryemp", canReviewBill.get("employee"));
                                    entryDy.set("entrynominatebill", canReviewBill.get("nominatebill"));
                                    entryDy.set("entrycreator", currUserId);
                                });

                        canReviewBill.set("modifier", currUserId);
                        canReviewBill.set("modifytime", currDate);
                        canReviewBill.set("reviewtopic", reviewTopic);
                        canReviewBill.set("reviewpoints", reviewPoints);
                        canReviewBill.set("reviewtime", reviewTime);
                        canReviewBill.set("reviewplace", reviewPlace);
                        // Reset to zero because every entry of the new round starts in WAIT, so
                        // none has completed yet.
                        canReviewBill.set("coopcomprate", "0%");
                        canReviewBill.set("reviewstatus", ReviewStatusEnum.IN_REVIEW.getReviewStatus());
                        sendMessageIds.add(canReviewBill.getLong("id"));
                    });
            // A single save of all bills that can be reviewed, which also saves the discarded and
            // newly added entry rows, so a failure here undoes the history inserts as well.
            reviewBillDomainServiceImpl.update(canReviewBills.toArray(new DynamicObject[0]));
        } catch (Exception e) {
            LOG.error("ReviewBillApplicationService  error  ", e);
            // Marks the whole transaction for rollback, then rethrows with only the message text;
            // the finally block closes the handle on every path.
            txhandle.markRollback();
            throw new KDBizException(e.getMessage());
        } finally {
            txhandle.close();
        }

        // Runs off the calling thread only after the transaction handle is closed, and carries the
        // caller's request and operation contexts. Failures are logged and do not reach the
        // caller, whose result is already fixed.
        HRThreadExecutorService.execute(() -> {
            try {
                // Entry rows name their nomination field entrynominatebill, hence that key;
                // template "cadm_bh" is used for discard notices.
                sendDiscardCoops.forEach(coopBill -> this.sendMessage(coopBill, "entrynominatebill.id", "cadm_bh"));
            } catch (Exception exception) {
                LOG.error("HRThreadExecutorService#doReview_send_error", exception);
            }
        }, TDCUnifiedTaskTypeEnum.TDC_CADM_REVIEWSENDMSGTASK, RequestContext.get(), OperationContext.get());
        HRThreadExecutorService.execute(() -> {
            try {
                // Filters on WAIT, the status given to every new entry, and on the ids collected
                // for the bills moved to review; older rows of these bills were set to DISCARD
                // above, so they are left out.
                DynamicObject[] sendMessageBills =
                        reviewHelpService.query("id,billno,nominatebill,cooperater", new QFilter[]{new QFilter("review", "in", sendMessageIds), new QFilter("coopstatus", "=", CoopStatusEnum.WAIT.getVal())});
                Arrays.stream(sendMessageBills)
                        .forEach(sendMessageBill -> this.sendMessage(sendMessageBill, "nominatebill.id", "cadm_xz"));
            } catch (Exception exception) {
                LOG.error("HRThreadExecutorService#doReview_error", exception);
            }
        }, TDCUnifiedTaskTypeEnum.TDC_CADM_REVIEWSENDMSGTASK, RequestContext.get(), OperationContext.get());
        return failedBillNos;
    }

    /**
     * 发送协办消息
     */
    private void sendMessage(DynamicObject reviewHelpBill, String nominateKey, String msgTempNumber) {
        // The nomination key is passed in because discarded entry rows and queried help bills name
        // that field differently.
        Long nominateId = reviewHelpBill.getLong(nominateKey);
        Long reviewHelpBillId = reviewHelpBill.getLong("id");
        Long cooperaterId = reviewHelpBill.getLong("cooperater.id");

        // The link opens the cadm_reviewhelpbill form for the record whose id is given as
        // formPkId, built on the current domain context URL.
        String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_reviewhelpbill")
                .setParameter("formPkId", String.valueOf(reviewHelpBillId))
                .builder();
        // Sends one template message whose only receiver is the record's cooperater, linked to the
        // nomination id and the help bill id.
        BosMessageService.sendTemplateMessage(contentUrl,
                Lists.newArrayList(cooperaterId),
                nominateId,
                "cadm_reviewhelpbill",
                msgTempNumber,
                reviewHelpBillId);
    }

    /**
     * 获取原始综评综议单根据表单主键ids
     *
     * @param pkIds 表单主键id
     */
    public DynamicObject[] getOriginalReviewBillById(String selectProperties, List<Long> pkIds) {
        // Delegates to the domain service; callers choose which fields are loaded.
        return new ReviewBillDomainServiceImpl().queryOriginalReviewBillById(selectProperties, pkIds);
    }

    /**
     * 获取历史数据综评综议单根据表单主键ids
     *
     * @param pkIds 表单主键id
     */
    public DynamicObject[] queryReviewBillById(String selectProperties, List<Long> pkIds) {
        // The same query doReview uses, exposed with caller-chosen fields.
        return new ReviewBillDomainServiceImpl().queryReviewBillById(selectProperties, pkIds);
    }

    /**
     * 根据单据主键和单据综评综议状态查询
     *
     * @param pkIds
     */
    public DynamicObject[] queryReviewBillByIdAndStatus(List<ReviewStatusEnum> reviewStatusEnumList, List<Long> pkIds) {
        // Filtering by the given statuses is done by the domain service.
        return new ReviewBillDomainServiceImpl().queryReviewBillByIdAndStatus(reviewStatusEnumList, pkIds);
    }


    /**
     * 获取原始综评协办单根据表单主键ids
     *
     * @param pkIds 表单主键id
     */
    public DynamicObject[] getOriginalReviewHelpBillById(String selectProperties, List<Long> pkIds) {
        // Delegates to the domain service with caller-chosen fields.
        return new ReviewBillDomainServiceImpl().queryOriginalReviewHelpBillById(selectProperties, pkIds);
    }

    /**
     * 根据主键查询综评综议单
     *
     * @param selectProperties 字段
     * @param pkId             主键id
     */
    public DynamicObject queryOne(String selectProperties, Object pkId) {
        // Returns the single bill for the given key as loaded by the domain service.
        return new ReviewBillDomainServiceImpl().queryOne(selectProperties, pkId);
    }

    /**
     * 根据提名单id 获取完整综评综议单
     *
     * @param nominateId         提名单id
     * @param selectProperties   字段
     * @return 完整的综评综议单
     */
    public DynamicObject getCompleteOneByNominateId(String selectProperties, long nominateId) {
        // Looks the bill up by its nomination id rather than its own key.
        return new ReviewBillDomainServiceImpl().getCompleteOneByNominateId(selectProperties, nominateId);
    }

    /**
     * 变更综评综议的状态及综评综议合格率
     *
     * @param reviewId 综评综议单id
     */
    public void updateReviewStatusAndRate(Long reviewId) {
        // Delegates recalculation of status and rate for one bill; it is not wrapped in a
        // transaction here.
        new ReviewBillDomainServiceImpl().updateReviewStatusAndRate(reviewId);
    }

    /**
     * 直接更新消息发送时间
     *
     * @param entryId 分录id
     */
    public void updateSendMsgTime(Long entryId) {
        // Delegates the update for a single entry id, again with no transaction opened here.
        new ReviewBillDomainServiceImpl().updateSendMsgTime(entryId);
    }

    /**
     * 获取综评综议单下面的所有待处理的综评综议协办，并置成目标状态
     *
     * @param reviewIds 综评综议单id集合
     * @param coopStatusEnum 变更的协办状态
     * @param msgTempNumber 消息模板编号
     */
    public void terminateUnHandledReviewCoop(List<Long> reviewIds, CoopStatusEnum coopStatusEnum, String msgTempNumber) {
        ReviewBillDomainServiceImpl reviewBillDomainService = new ReviewBillDomainServiceImpl();
        // The domain call runs inside this transaction, so a failure rolls back every status
        // change it made for the given ids.
        TXHandle txHandle = TX.required();
        try {
            reviewBillDomainService.terminateUnHandledReviewCoop(reviewIds, coopStatusEnum,msgTempNumber);
        } catch (Exception e) {
            txHandle.markRollback();
            LOG.error("terminateUnHandledReviewCoop fail by exception ", e);
            // Logs, then rethrows only the message text; the handle is closed in finally on both
            // paths.
            throw new KDBizException(e.getMessage());
        }finally {
            txHandle.close();
        }
    }

    /**
     * 获取综评综议单下全部的协办
     *
     * @param selectProperties 字段
     * @param reviewId   综评综议主键id
     * @return 综评综议协办
     */
    public DynamicObject[] getReviewHelpByReviewId(String selectProperties, Object reviewId) {
        // Matches on the review field alone, so records of every status and every round are
        // returned.
        return new ReviewHelpBillEntityService().query(selectProperties, new QFilter[]{new QFilter("review", "=", reviewId)});
    }

    /**
     * 获取综评综议全部历史协办
     *
     * @param selectProperties 字段
     * @param hisRevRecordPkId   历史综评综议主键id
     * @return 历史综评综议协办
     */
    public DynamicObject[] getReviewHelpListByHisRevRecord(String selectProperties, Object hisRevRecordPkId) {
        // Matches on hisrevrecord, which is the history record key doReview writes on each entry,
        // so only one round's records are returned.
        return new ReviewHelpBillEntityService().query(selectProperties, new QFilter[]{new QFilter("hisrevrecord", "=", hisRevRecordPkId)});
    }

    /**
     * 查询是否存在符合过滤条件的综评协办
     */
    public boolean ifExistReviewHelp(QFilter[] qFilters) {
        // The caller builds the whole filter; this method adds none of its own.
        return new ReviewHelpBillEntityService().ifExistReviewHelp(qFilters);
    }

    /**
     * 根据recordId获取历史综评信息
     *
     * @param selectProperties 字段
     * @param recordId  历史综评id
     */
    public DynamicObject getReviewHisByRecordId(String selectProperties, Object recordId) {
        // Delegates to the history domain service with caller-chosen fields.
        return new ReviewHisDomainService().getReviewHisByRecordId(selectProperties, recordId);
    }

    /**
     * 根据权限过滤符合条件的综评综议单
     *
     * @param selectProperties 字段
     * @param status 状态
     * @param permItemId 权限项
     */
    public DynamicObject[] queryByPermission(String selectProperties,
                                             long userId,
                                             List<String> status,
                                             String permItemId) {
        // The user id, statuses and permission item are passed through unchanged to the domain
        // service, which applies the filtering.
        return new ReviewBillDomainServiceImpl().queryByPermission(selectProperties, userId, status, permItemId);
    }
}
