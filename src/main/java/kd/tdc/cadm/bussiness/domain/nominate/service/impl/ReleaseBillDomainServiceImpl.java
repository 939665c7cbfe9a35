/*
 * Reads and updates release bills of the "cadm_appointrelease" entity, each tied to a nominate
 * bill, through one shared repository helper. Most lookups filter on the "nominatebill" field, and
 * often exclude deleted bills or keep only completed ones. The status-changing methods move a bill
 * between release states. They can reset it to not-triggered, mark it deleted after an unsubmit,
 * or terminate it and message its handlers. They can also release it by stamping batch data and
 * running the "submitafterrelease" operation. doReleaseForSingleBill chooses from the release time
 * whether a bill completes now or waits, and tells the caller whether to continue.
 */
package kd.tdc.cadm.bussiness.domain.nominate.service.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.nominate.ReleaseValidateHelper;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;
import kd.tdc.cadm.bussiness.infrastructure.utils.PermissionUtil;
import kd.tdc.cadm.bussiness.infrastructure.utils.UrlBuilder;
import kd.tdc.cadm.common.enums.nominate.AppointStatusEnum;
import kd.tdc.cadm.common.enums.nominate.ReleaseStatusEnum;

public class ReleaseBillDomainServiceImpl implements IActivityBillCommonService {

    private static final Log LOGGER = LogFactory.getLog(ReleaseBillDomainServiceImpl.class);
    /**
     * Every query, save and update in this class goes through this one static helper bound to
     * "cadm_appointrelease".
     */
    private static final HRBaseServiceHelper RELEASE_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_appointrelease");

    @Override
    public DynamicObject updatedToNotTrigger(Long nominateId) {
        // Looks up a single bill by its nominate bill. When none is found, nothing is saved and
        // the empty result is returned as is.
        QFilter[] filters = {new QFilter("nominatebill", "=", nominateId)};
        DynamicObject nextBill = RELEASE_BILL_REPOSITORY.queryOne("releasestatus, id", filters);
        if (!HRObjectUtils.isEmpty(nextBill)) {
            nextBill.set("releasestatus", ReleaseStatusEnum.NOT_TRIGGER.getNum());
            RELEASE_BILL_REPOSITORY.saveOne(nextBill);
        }
        return nextBill;
    }

    @Override
    public Tuple<Boolean, String> judgeEnableUnSubmit(Long nominateId) {
        QFilter[] filters = {new QFilter("nominatebill", "=", nominateId)};
        DynamicObject nextBill = RELEASE_BILL_REPOSITORY.queryOriginalOne("id,releasestatus", filters);
        // A missing bill maps to an empty status, so it fails the check below the same way as any
        // status other than "to be released".
        String status = HRObjectUtils.isEmpty(nextBill) ? "" : nextBill.getString("releasestatus");
        if (!HRStringUtils.equals(status, ReleaseStatusEnum.BE_RELEASE.getNum())) {
            return Tuple.create(Boolean.FALSE,
                    ResManager.loadKDString("操作失败。仅可撤销发布状态为“待发布”的数据。",
                            "ReleaseBillDomainServiceImpl_0", "tdc-cadm-business", new Object[0]));
        }
        return Tuple.create(Boolean.TRUE, "");
    }

    /**
     * The ids go into one "in" filter, so the result holds one entry per matching bill and no
     * particular order is imposed here.
     */
    public DynamicObject[] queryOriginalReleaseBillById(String selectProperties, List<Long> pkIds) {
        QFilter idFilter = new QFilter("id", "in", pkIds);
        return RELEASE_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{idFilter});
    }

    public DynamicObject[] queryReleaseBillById(String selectProperties, List<Object> pkIds) {
        QFilter idFilter = new QFilter("id", "in", pkIds);
        return RELEASE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{idFilter});
    }

    public List<DynamicObject> doReleaseForBatchBill(DynamicObject[] releaseBills, Map<String, Object> returnData) {
        List<DynamicObject> canToNextList = Lists.newArrayList();
        // Copies six values from returnData onto every bill. The "signer.id" and "relsprinttpl.id"
        // keys supply the referenced ids rather than whole objects.
        Arrays.stream(releaseBills).forEach(dynamicObject -> {
            dynamicObject.set("relsbatchnum", returnData.get("relsbatchnum"));
            dynamicObject.set("relsfilenum", returnData.get("relsfilenum"));
            dynamicObject.set("releasetime", returnData.get("releasetime"));
            dynamicObject.set("signer", returnData.get("signer.id"));
            dynamicObject.set("signdate", returnData.get("signdate"));
            dynamicObject.set("relsprinttpl", returnData.get("relsprinttpl.id"));
        });
        // The values must be set before the operation runs, because the operation receives this
        // same array of bills.
        OperateOption option = OperateOption.create();
        // 提交
        new OperationServiceImpl().localInvokeOperation("submitafterrelease", releaseBills, option);
        return canToNextList;
    }


    /**
     * Nothing is saved here, so the caller must persist the bill. Returns true unless the release
     * time is in the future. For a release time of tomorrow, the status becomes "to take effect"
     * and false is returned. For a time earlier today, the status becomes "completed" and true is
     * returned.
     */
    public boolean doReleaseForSingleBill(DynamicObject releaseBill) {
        boolean ifToNext = Boolean.TRUE;
        Date releaseDate = releaseBill.getDate("releasetime");
        // 当前时间 >= 发布时间
        if (ReleaseValidateHelper.releaseDateBeforeEqualCurrDate(releaseDate)) {
            // 发布状态：待发布 ---> 已完成
            releaseBill.set("releasestatus", ReleaseStatusEnum.COMPLETED.getNum());
        }
        // 当前时间 < 发布时间
        if (ReleaseValidateHelper.releaseDateAfterCurrDate(releaseDate)) {
            //发布状态：待发布---->待生效
            releaseBill.set("releasestatus", ReleaseStatusEnum.BE_EFFECTIVE.getNum());
            ifToNext = Boolean.FALSE;
        }
        //更新任免发布单的处理时间
        Date newRelsDate = ReleaseValidateHelper.dateConvert(new Date());
        // dateConvert can yield null. In that case the bill keeps its previous deal time.
        if(newRelsDate != null){
            releaseBill.set("dealtime", newRelsDate);
        }
        //更新任免发布单的处理人
        releaseBill.set("dealuser", UserServiceHelper.getCurrentUser("number"));
        // 任免发布单编号生成
        releaseBill.set("relsbatchnum", CodeRuleServiceHelper.getNumber("cadm_appointrelease", releaseBill,
                String.valueOf(RequestContext.get().getOrgId())));
        // 起草任免单编号生成
        releaseBill.set("relsfilenum", CodeRuleServiceHelper.getNumber("cadm_releasebasebill", releaseBill,
                String.valueOf(RequestContext.get().getOrgId())));
        return ifToNext;
    }

    public DynamicObject[] queryByPubBatchNum(String selectProperties, String pubBatchNum) {
        // Every bill stamped with the same batch number comes back together.
        QFilter numFilter = new QFilter("relsbatchnum", "=", pubBatchNum);
        return RELEASE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{numFilter});
    }

    @Override
    public Tuple<DynamicObject, Boolean> updateAfterUnSubmitNominate(Long nominateId, Long activityId) {
        // The lookup matches the nominate bill and the activity, and skips deleted bills. It
        // therefore returns the one live release bill for that activity, or null.
        QFilter nominateIdFilter = new QFilter("nominatebill", "=", nominateId);
        QFilter matchActvIdFilter = new QFilter("activityins.activity.id", "=", activityId);
        QFilter notDeleteFilter = new QFilter("releasestatus", "!=", ReleaseStatusEnum.DEL.getNum());
        DynamicObject release = RELEASE_BILL_REPOSITORY.queryOne("billno,releasestatus,activityins.id,activityins.handlers", new QFilter[]{nominateIdFilter, matchActvIdFilter, notDeleteFilter});
        // 是否需要发送消息
        Boolean needSendMsg = Boolean.FALSE;
        // 非未触发状态
        if (release != null && !ReleaseStatusEnum.NOT_TRIGGER.getNum().equals(release.getString("releasestatus"))) {
            needSendMsg = Boolean.TRUE;
            // 已删除
            release.set("releasestatus", ReleaseStatusEnum.DEL.getNum());
            RELEASE_BILL_REPOSITORY.updateDataOne(release);
        }
        return Tuple.create(release, needSendMsg);
    }

    @Override
    public List<DynamicObject> fireTerminateActivity(List<Long> appointBillIds) {
        // A new helper is created on each call and used only to read handler ids from the activity
        // instance.
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();
        List<DynamicObject> terminateSuccessActivityBills = new ArrayList<>(10);
        QFilter nominateIdQFilters = new QFilter("nominatebill", "in", appointBillIds);
        DynamicObject[] releaseBills = RELEASE_BILL_REPOSITORY.query("id,billstatus,auditstatus,releasestatus,"
                        + "modifier,nominatebill,modifytime,activityins.handlers,activityins.id"
                , new QFilter[]{nominateIdQFilters});
        // Only bills in these three states are terminated. Bills in any other state pass through
        // untouched but are still written back below.
        List<String> canTerminatedStatusList = Lists.newArrayList(ReleaseStatusEnum.BE_RELEASE.getNum(),
                ReleaseStatusEnum.BE_EFFECTIVE.getNum(), ReleaseStatusEnum.RE_PUBLICIZED.getNum());
        if (!HRArrayUtils.isEmpty(releaseBills)) {
            Date date = new Date();
            long currUserId = RequestContext.get().getCurrUserId();
            Arrays.stream(releaseBills).forEach(releaseBill -> {
                String releaseStatus = releaseBill.getString("releasestatus");
                if (!canTerminatedStatusList.contains(releaseStatus)) {
                    // Inside the lambda, return only skips to the next bill.
                    return;
                }
                releaseBill.set("billstatus", "F");
                // 人员id
                List<Long> handlerIds = billCommonDomainService.getActivityHandlerIds(releaseBill,
                        "activityins.handlers");
                // 发布状态 --> 已终止
                releaseBill.set("releasestatus", ReleaseStatusEnum.TERMINATED.getNum());
                // 修改时间 --> 当前时间
                releaseBill.set("modifytime", date);
                // 修改人 --> 当前用户
                releaseBill.set("modifier", currUserId);
                // 发送待办
                Long releaseBillId = releaseBill.getLong("id");
                // A bill with no handlers is still terminated and saved. However, it gets no
                // message and is left out of the returned list, because this return skips both
                // steps.
                if (CollectionUtils.isEmpty(handlerIds)) {
                    return;
                }
                // The link opens the release bill form for this bill's primary key, and it is
                // passed with the handler ids to the "cadm_stop" template message.
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(),
                        "cadm_appointrelease")
                        .setParameter("formPkId", String.valueOf(releaseBillId))
                        .builder();
                BosMessageService.sendTemplateMessage(contentUrl,
                        handlerIds,
                        releaseBill.getLong("nominatebill.id"),
                        "cadm_appointrelease",
                        "cadm_stop",
                        releaseBillId
                );
                terminateSuccessActivityBills.add(releaseBill);
            });
            // The whole queried array is updated in one call, including bills skipped above.
            RELEASE_BILL_REPOSITORY.update(releaseBills);
        }
        return terminateSuccessActivityBills;
    }

    @Override
    public DynamicObject queryActHandlerByNominateId(Long nominateId) {
        // Returns only the handlers of the non-deleted bill for this nominate bill, or null if
        // there is none.
        QFilter nominateQFilter = new QFilter("nominatebill", "=", nominateId);
        QFilter notDelFilter = new QFilter("releasestatus", "!=", ReleaseStatusEnum.DEL.getNum());
        return RELEASE_BILL_REPOSITORY.queryOne("activityins.handlers", new QFilter[]{nominateQFilter, notDelFilter});
    }


    public void update(DynamicObject[] releaseBills) {
        // Writes the given bills back as they are, with no status checks.
        RELEASE_BILL_REPOSITORY.updateDatas(releaseBills);
    }

    public DynamicObject getEffectiveReleaseBillByNominateId(Long nominateId) {
        QFilter nominateQFilter = new QFilter("nominatebill", "=", nominateId);
        // Only completed bills count, so a nominate bill whose release is still pending yields
        // null.
        QFilter statusFilter = new QFilter("releasestatus", "=", ReleaseStatusEnum.COMPLETED.getNum());
        String selectProperties = "id,relsprinttpl,releasetime,relsbatchnum,relsfilenum";
        return RELEASE_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[]{nominateQFilter, statusFilter});
    }
    public DynamicObject[] getEffectiveReleaseBillByNominateIds(List<Long> nominateIds) {
        QFilter nominateQFilter = new QFilter("nominatebill", "in", nominateIds);
        QFilter statusFilter = new QFilter("releasestatus", "=", ReleaseStatusEnum.COMPLETED.getNum());
        // "nominatebill" is selected here so that callers can map each result back to its nominate
        // bill.
        String selectProperties = "id,relsprinttpl,releasetime,relsbatchnum,relsfilenum,nominatebill";
        return RELEASE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{nominateQFilter, statusFilter});
    }


    /**
     * 根据权限过滤发布信息
     * @param selectProperties 选择属性
     * @param userId 用户id
     * @param statusList 状态集合
     * @param permItemId 权限标识
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList,String permItemId) {
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_appointrelease", userId, permItemId);
        // A null or empty status list adds no status condition, so bills in every status are
        // returned.
        if (!CollectionUtils.isEmpty(statusList)) {
            qFilters.add(new QFilter("releasestatus", "in", statusList));
        }
        // 只能查自己管理的任免发布信息
        QFilter userFilter = new QFilter("activityins.handlers.fbasedataid_id", "in", userId);
        qFilters.add(userFilter);

        // 排除待任免的提名单
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus", "!=", AppointStatusEnum.WAIT_APPOINT.getVal());
        qFilters.add(appointStatusQFilter);
        return RELEASE_BILL_REPOSITORY.queryOriginalArray(selectProperties,qFilters.toArray(new QFilter[0]));
    }

}
