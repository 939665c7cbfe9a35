/*
 * Gathers data access for brew bills: lookups by id, by status, and by candidate plus position or
 * job. All of these go through HRBaseServiceHelper repositories bound to the brew bill, brew
 * basic-data and brew candidate entry entities. Entry and match-result work is delegated to entity
 * services created on each call. judgeEnableRevocation is the guard run before revocation or
 * delete; it returns whether the operation may proceed, together with the bill number and a
 * message, and revokeUpdateBrewBill performs the state rollback. Two backfill tasks fill in handle
 * time and handler on finished bills from their last modification data.
 */
package kd.tdc.cadm.bussiness.domain.nominate.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.domain.nominate.entityservice.BrewEntryEntityService;
import kd.tdc.cadm.bussiness.domain.nominate.entityservice.BrewMatchEntityService;
import kd.tdc.cadm.bussiness.domain.nominate.models.BrewMatchBo;
import kd.tdc.cadm.bussiness.domain.nominate.service.impl.NominateBillDomainServiceImpl;
import kd.tdc.cadm.common.enums.BrewStatusEnum;
import kd.tdc.cadm.common.enums.nominate.NominateStatusEnum;

/**
 * @description: 酝酿动议领域服务实现
 */
public class BrewBillDomainServiceImpl {

    /**
     * Repositories are static and shared by every instance; each is bound to one entity name, and
     * the class holds no other state.
     */
    private static final HRBaseServiceHelper BREW_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_brewbill");
    private static final HRBaseServiceHelper BRE_BASEDATA_REPOSITORY = new HRBaseServiceHelper("cadm_brebasedata");
    private final static HRBaseServiceHelper BREW_CANDIDATE_HELPER = new HRBaseServiceHelper("cadm_brewcandidateentry");

    public DynamicObject getBreBaseDataById(String selectedProperties, long pkId) {
        return BRE_BASEDATA_REPOSITORY.queryOne(selectedProperties, pkId);
    }

    public DynamicObject getBrewBillById(String selectedProperties, long pkId) {
        return BREW_BILL_REPOSITORY.queryOne(selectedProperties, pkId);
    }

    /**
     * pkIds is passed unchanged into an in filter.
     */
    public DynamicObject[] getBrewBillByIds(String selectedProperties, List<Long> pkIds) {
        return BREW_BILL_REPOSITORY.query(selectedProperties, new QFilter[]{new QFilter("id", "in", pkIds)});
    }

    /**
     * @Description 按状态、岗位或职位查询一张酝酿动议单，可排除自身
     * @Param selectedProperties, enumList, positionId, jobId, selfId
     * @Return DynamicObject
     */
    public DynamicObject getBrewBillByList(String selectedProperties, List<String> enumList, long positionId, long jobId, long selfId) {
        List<QFilter> qFilters = Lists.newArrayList();
        qFilters.add(new QFilter("brewstatus", "in", enumList));

        // With a position, only that position is matched and jobId is ignored; without one
        // (positionId 0), the bill must itself have no position and must match jobId. For example,
        // positionId 0 with jobId 5 gives brewposition = 0 and brewjob = 5, while positionId 7
        // gives only brewposition = 7.
        if (positionId != 0) {
            qFilters.add(new QFilter("brewposition", "=", positionId));
        } else {
            qFilters.add(new QFilter("brewposition", "=", 0L));
            qFilters.add(new QFilter("brewjob", "=", jobId));
        }

        // A selfId of 0 adds no exclusion; any other value keeps that bill out of the result, so
        // the bill being checked does not match itself.
        if (selfId != 0) {
            qFilters.add(new QFilter("id", "!=", selfId));
        }

        // loadOne returns a single matching bill; no ordering is applied here, so with several
        // matches this code does not fix which one comes back.
        return BREW_BILL_REPOSITORY.loadOne(selectedProperties, qFilters.toArray(new QFilter[0]));
    }

    /*
     * @description: 获取酝酿动议单明细
     * @param brewId
     * @return kd.bos.dataentity.entity.DynamicObjectCollection
     */
    public DynamicObjectCollection getBrewEntryEntity(long brewId) {
        // A new entity service is created on every call; no instance is cached on this class.
        return new BrewEntryEntityService().getBrewEntry(brewId);
    }

    /*
     * @description: 操作撤销前置变更
     * @param brewId
     * @param operationKey
     * @return kd.bos.dataentity.Tuple
     */
    public Tuple<Boolean, Tuple<String, String>> judgeEnableRevocation(Long brewId, String operationKey) {
        NominateBillDomainServiceImpl nominateDomainService = new NominateBillDomainServiceImpl();
        // Reads the stored bill number and status. brewId must refer to an existing bill, because
        // the result is dereferenced without a check.
        DynamicObject bill = BREW_BILL_REPOSITORY.queryOriginalOne("billno,brewstatus", brewId);
        String billno = bill.getString("billno");
        String brewStatus = bill.getString("brewstatus");

        // 查询酝酿动议关联的任命单据
        DynamicObject[] nominateData = nominateDomainService.queryNominateByBrewId("id,nominatestatus", brewId);

        // statusTips is set only inside the operation branches, and nomiTips stays empty for any
        // other operation key. An unknown key therefore skips the status checks and, if a live
        // nominate bill exists, fails with an empty message.
        String statusTips;
        String nomiTips = "";
        // Revocation from the form and from the list both require the bill to be in BREWOVER; any
        // other status fails at once with statusTips.
        if (HRStringUtils.equals("revocation", operationKey) || HRStringUtils.equals("revocationlist", operationKey)) {
            statusTips = ResManager.loadKDString("操作失败。仅可撤销酝酿状态为“酝酿完成”的数据。", "BrewBillDomainServiceImpl_0", "tdc-cadm-business");
            nomiTips = ResManager.loadKDString("操作失败。当前选中的酝酿动议单已在任命流程中。", "BrewBillDomainServiceImpl_1", "tdc-cadm-business");
            if (!BrewStatusEnum.BREWOVER.getNumber().equals(brewStatus)) {
                return Tuple.create(Boolean.FALSE, Tuple.create(billno, statusTips));
            }
        }

        // Delete is the reverse: a BREWOVER bill cannot be deleted, and every other status passes
        // to the nominate check.
        if (HRStringUtils.equals("delete", operationKey)) {
            statusTips = ResManager.loadKDString("操作失败。仅可删除酝酿状态为”待酝酿/酝酿中“的数据。", "BrewBillDomainServiceImpl_2", "tdc-cadm-business");
            nomiTips = ResManager.loadKDString("操作失败。当前选中的酝酿动议单已在任命流程中。", "BrewBillDomainServiceImpl_1", "tdc-cadm-business");
            if (BrewStatusEnum.BREWOVER.getNumber().equals(brewStatus)) {
                return Tuple.create(Boolean.FALSE, Tuple.create(billno, statusTips));
            }
        }

        // Linked nominate bills are examined only after the status check passes. One bill in
        // waiting, resubmitted or successful nomination status is enough to refuse with nomiTips.
        // For example, two linked bills, one in SUCCESS_NOMINATE and one in a status outside the
        // list, still give FALSE.
        if (null != nominateData && 0 < nominateData.length) {
            List<String> status = new ArrayList<>(10);
            status.add(NominateStatusEnum.WAIT_NOMINATE.getVal());
            status.add(NominateStatusEnum.RESUBMIT_NOMINATE.getVal());
            status.add(NominateStatusEnum.SUCCESS_NOMINATE.getVal());
            Optional<DynamicObject> nominateOptional = Arrays.stream(nominateData)
                    .filter(nominateBill -> status.contains(nominateBill.getString("nominatestatus")))
                    .findFirst();
            if (nominateOptional.isPresent()) {
                return Tuple.create(Boolean.FALSE, Tuple.create(billno, nomiTips));
            }
        }
        // When every check passes, the message slot holds the literal "success".
        return Tuple.create(Boolean.TRUE, Tuple.create(billno, "success"));
    }


    /*
     * @description: 撤销已完成状态酝酿动议
     * @param brewSucIds
     * @param revokeReason
     */
    public void revokeUpdateBrewBill(List<Long> brewSucIds, String revokeReason) {
        // Only the four fields that change are loaded. Ids with no bill are skipped, and all
        // changes are written in one update call.
        QFilter idFilter = new QFilter("id", "in", brewSucIds);
        DynamicObject[] bills = BREW_BILL_REPOSITORY.query("billstatus,auditstatus,brewstatus,withdrawreason", new QFilter[]{idFilter});
        for (DynamicObject bill : bills) {
            // Sets the status back to BREWING, sets billstatus and auditstatus to the fixed codes
            // A and G, and records the reason, overwriting any earlier one.
            bill.set("brewstatus", BrewStatusEnum.BREWING.getNumber());
            bill.set("billstatus", "A");
            bill.set("auditstatus", "G");
            bill.set("withdrawreason", revokeReason);
        }
        BREW_BILL_REPOSITORY.update(bills);
    }

    /*
     * @description: 按照人员和 岗位 查询酝酿动议
     * @param selectProperties, empId, positionId, nomHandler
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    public DynamicObject[] queryByPersonAndPosition(String selectProperties, long empId, long positionId, long nomHandler) {
        // All four filters are combined with AND. The candidate and the nomination handler are
        // each matched against entryentity rows, only BREWOVER bills for this position count, and
        // results come newest first by createtime.
        QFilter personFilter = new QFilter("entryentity.candidate", "=", empId);
        QFilter nomHandlerFilter = new QFilter("entryentity.nomhandler", "=", nomHandler);
        QFilter positionFilter = new QFilter("brewposition", "=", positionId);
        QFilter statusFilter = new QFilter("brewstatus", "=", BrewStatusEnum.BREWOVER.getNumber());
        return BREW_BILL_REPOSITORY.query(selectProperties, new QFilter[]{personFilter, positionFilter, nomHandlerFilter, statusFilter}, "createtime desc");
    }

    /*
     * @description: 查询酝酿匹配结果
     * @param brewBillId
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    public DynamicObject[] queryBrewMatchResult(Long brewBillId) {
        return new BrewMatchEntityService().queryBrewMatchResult(brewBillId);
    }

    /*
     * @description: 查询酝酿匹配结果
     * @param brewBillId
     * @param employeeId
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    public DynamicObject[] queryBrewMatchResult(Long brewBillId, Long employeeId) {
        return new BrewMatchEntityService().queryBrewMatchResult(brewBillId, employeeId);
    }

    /*
     * @description: 持久化匹配结果
     * @param brewBillId
     * @param matchData
     */
    public void saveBrewMatchData(Long brewBillId, Map<Long, List<BrewMatchBo>> matchData) {
        new BrewMatchEntityService().saveBrewMatchData(brewBillId, matchData);
    }

    /*
     * @description: 按照人员和 职位 查询无岗位的酝酿动议
     * @param selectProperties, empId, jobId, currUserId
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    public DynamicObject[] queryByPersonAndJob(String selectProperties, long empId, long jobId, long currUserId) {
        // Same as queryByPersonAndPosition, but for bills without a position (brewposition 0)
        // whose job is jobId; currUserId is matched as the entry's nomination handler.
        QFilter personFilter = new QFilter("entryentity.candidate", "=", empId);
        QFilter nomHandlerFilter = new QFilter("entryentity.nomhandler", "=", currUserId);
        QFilter jobFilter = new QFilter("brewjob", "=", jobId);
        QFilter positionFilter = new QFilter("brewposition", "=", 0L);
        QFilter statusFilter = new QFilter("brewstatus", "=", BrewStatusEnum.BREWOVER.getNumber());
        return BREW_BILL_REPOSITORY.query(selectProperties, new QFilter[]{personFilter, jobFilter, positionFilter, nomHandlerFilter, statusFilter}, "createtime desc");
    }

    /**
     * @Description 按照人员和 ID 查询酝酿动议
     * @Param selectProperties, empId, brewId, currUserId
     * @Return DynamicObject
     */
    public DynamicObject queryByPersonAndId(String selectProperties, long empId, long brewId, long currUserId) {
        // Narrows to one bill id but still requires the candidate, the handler and BREWOVER
        // status, so a bill failing any of these gives no result.
        QFilter personFilter = new QFilter("entryentity.candidate", "=", empId);
        QFilter idFilter = new QFilter("id", "=", brewId);
        QFilter nomHandlerFilter = new QFilter("entryentity.nomhandler", "=", currUserId);
        QFilter statusFilter = new QFilter("brewstatus", "=", BrewStatusEnum.BREWOVER.getNumber());
        return BREW_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[]{personFilter, idFilter, nomHandlerFilter, statusFilter}, "createtime desc");
    }

    /**
     * 查询酝酿单据信息
     *
     * @param selectProperties 字段
     * @param ids              id
     * @return 单据
     */
    public DynamicObject[] queryByIds(String selectProperties, List<Long> ids) {
        QFilter idFilter = new QFilter("id", "in", ids);
        return BREW_BILL_REPOSITORY.query(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * 查询酝酿提名人信息
     *
     * @param selectProperties 字段
     * @param brewIds          id
     * @return 单据
     */
    public DynamicObject[] queryBrewCandidateByBrewIds(String selectProperties, List<Long> brewIds) {
        // Queries the candidate entry entity directly, keyed by its brewbillid field, rather than
        // loading the bills.
        QFilter idFilter = new QFilter("brewbillid", "in", brewIds);
        return BREW_CANDIDATE_HELPER.query(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * @Description 根据状态查询酝酿动议单
     * @Param String selectProperties, List<String> statusList
     * @Return DynamicObject[]
     */
    public DynamicObject[] queryBrewByStatus(String selectProperties, List<String> statusList) {
        List<QFilter> qFilters = new ArrayList<>(10);
        // When CollectionUtils.isEmpty reports statusList empty, no status filter is added and
        // every brew bill is read.
        if (!CollectionUtils.isEmpty(statusList)) {
            QFilter statusFilter = new QFilter("brewstatus", "in", statusList);
            qFilters.add(statusFilter);
        }
        return BREW_BILL_REPOSITORY.queryOriginalArray(selectProperties, qFilters.toArray(new QFilter[0]));
    }

    /**
     * Backfills handletime for BREWOVER bills that have none by copying each bill's modifytime.
     * Values are read with queryOriginalArray, updatable objects are then loaded with the same
     * filters, and the two are joined by id.
     */
    public void updateBrewHandleTimeTask() {
        QFilter statusFilter = new QFilter("brewstatus", "=", BrewStatusEnum.BREWOVER.getNumber());
        QFilter handleTimeFilter = new QFilter("handletime", "=", null);

        DynamicObject[] queryBills = BREW_BILL_REPOSITORY.queryOriginalArray("id,modifytime", new QFilter[]{statusFilter, handleTimeFilter});

        // Returns early so no second query or empty update is issued.
        if (queryBills.length == 0) {
            return;
        }

        // Keyed by id; the merge function keeps the first value if an id repeats, so toMap does
        // not throw on duplicates.
        Map<Long, Date> map = Arrays.stream(queryBills).collect(Collectors.toMap(p -> p.getLong("id"), p -> p.getDate("modifytime"), (v1, v2) -> v1));

        // This second load reruns the same filters. A bill that changed between the two queries
        // may be missing here, and a bill that newly matched has no map entry, so it gets null.
        DynamicObject[] updateBills = BREW_BILL_REPOSITORY.query("id,handletime", new QFilter[]{statusFilter, handleTimeFilter});

        Arrays.stream(updateBills).forEach(p -> {
            long id = p.getLong("id");
            p.set("handletime", map.get(id));
        });

        BREW_BILL_REPOSITORY.update(updateBills);

    }

    /**
     * Same backfill for handler: finished bills with handler 0 or null receive their modifier's
     * id. Example: a BREWOVER bill with id 100, handler 0 and modifier 42 ends with handler 42.
     */
    public void updateBrewHandlerTask() {
        QFilter statusFilter = new QFilter("brewstatus", "=", BrewStatusEnum.BREWOVER.getNumber());
        // Both 0 and null count as having no handler, and the or joins the two forms of an unset
        // reference.
        QFilter handlerFilter = new QFilter("handler", "=", 0L).or(new QFilter("handler", "=", null));

        DynamicObject[] queryBills = BREW_BILL_REPOSITORY.queryOriginalArray("id,modifier", new QFilter[]{statusFilter, handlerFilter});

        if (queryBills.length == 0) {
            return;
        }

        Map<Long, Long> map = Arrays.stream(queryBills).collect(Collectors.toMap(p -> p.getLong("id"), p -> p.getLong("modifier"), (v1, v2) -> v1));

        DynamicObject[] updateBills = BREW_BILL_REPOSITORY.query("id,handler", new QFilter[]{statusFilter, handlerFilter});

        Arrays.stream(updateBills).forEach(p -> {
            long id = p.getLong("id");
            p.set("handler", map.get(id));
        });

        BREW_BILL_REPOSITORY.update(updateBills);
    }

}
