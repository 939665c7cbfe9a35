/*
 * Exposes issue-bill queries to callers as thin pass-throughs. Each method builds a fresh
 * IssueBillDomainServiceImpl and returns its result unchanged, so no state is shared between calls
 * and no call order is required. Queries, filtering and permission checks all happen in the domain
 * implementation.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.bussiness.domain.nominate.service.impl.IssueBillDomainServiceImpl;

/**
 * 任免发文单
 */
public class IssueBillApplicationService {

    /**
     * 根据传入的pkid,查询选择的字段
     * @param selectFields 选择的字段
     * @param pkIds 单据id
     * @return 单据数组
     */
    public DynamicObject[] queryIssueBillById(String selectFields, List<Object> pkIds){
        // Ids come in as List<Object> and are handed on as is; the original-bill variant below
        // takes List<Long> instead.
        return new IssueBillDomainServiceImpl().queryIssueBillById( selectFields, pkIds);
    }

    /**
     * 根据ids，获取任免发文单 (原始单据)
     * @param selectFields 选择的字段
     * @param pkIds 单据ids
     * @return 单据
     */
    public DynamicObject[] queryOriginalIssueBillById(String selectFields, List<Long> pkIds) {
        // Goes to the domain's original-bill query rather than queryIssueBillById, so callers pick
        // between the two by which method they call.
        return new IssueBillDomainServiceImpl().queryOriginalIssueBillById(selectFields, pkIds);
    }

    /**
     * 根据传入,任免审批ID查询单个任免发文
     * @param fieldSelector 选择的字段
     * @param nominateId 任免审批单id
     * @return 任免发文单
     */
    public DynamicObject queryOneByNominateId(String fieldSelector, long nominateId) {
        // The nominate id is a primitive long here, so callers must unbox before calling.
        return new IssueBillDomainServiceImpl().queryOneByNominateId(fieldSelector, nominateId);
    }

    /**
     * 根据传入,任免审批ID查询有效的任免发文
     * @param nominateId 任免ID
     * @return 任免发文单
     */
    public DynamicObject getEffectiveIssueBillByNominateId(Long nominateId) {
        // Takes a boxed Long and passes it straight through, with no field selector; the domain
        // decides which fields come back.
        return new IssueBillDomainServiceImpl().getEffectiveIssueBillByNominateId( nominateId);
    }

    /**
     * 根据下发批次号查询下发单
     * @param selectProperties 选择的字段
     * @param issueBatchNum 下发批次号
     * @return 批量下发生成的下发单
     */
    public DynamicObject[] getByIssueBatchNum(String selectProperties, String issueBatchNum) {
        // The batch number is forwarded as given; whatever array the domain returns, including an
        // empty one, reaches the caller unchanged.
        return new IssueBillDomainServiceImpl().getByIssueBatchNum( selectProperties, issueBatchNum);
    }

    /**
     * 根据传入的userId,状态，权限项，查询指定的字段
     * @param selectFields 选择的字段
     * @param userId 用户id
     * @param statusList 状态列表
     * @param permItemId 权限项id
     * @return 单据
     */
    public DynamicObject[] queryByPermission(String selectFields, long userId, List<String> statusList, String permItemId) {
        // User, status list and permission item are forwarded together in the same order.
        return new IssueBillDomainServiceImpl().queryByPermission( selectFields, userId, statusList, permItemId);
    }
}
