/*
 * Exposes release-bill reads, saves and release operations as thin pass-throughs. Every method
 * builds a fresh ReleaseBillDomainServiceImpl, so calls share no state. withdrawReleaseBill and
 * update both end in the same domain update, while the release methods leave all processing to the
 * domain.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.bussiness.domain.nominate.service.impl.ReleaseBillDomainServiceImpl;

public class ReleaseBillApplicationService {

    /**
     * 根据传入的ReleaseBill ,撤回发布
     * @param filteredReleaseBills Release List
     */
    public void withdrawReleaseBill(DynamicObject[] filteredReleaseBills) {
        // Only saves the passed bills through the domain update, so any change marking them as
        // withdrawn must already be set on them by the caller.
        new ReleaseBillDomainServiceImpl().update( filteredReleaseBills);
    }

    /**
     * 根据ids，获取发布单管理单（原始单据）
     * @param selectFields 选择的字段
     * @param pkIds 单据ids
     * @return 单据
     */
    public DynamicObject[] getOriginalReleaseBillById(String selectFields, List<Long> pkIds) {
        // Maps to the domain's queryOriginalReleaseBillById and takes ids as List<Long>.
        return new ReleaseBillDomainServiceImpl().queryOriginalReleaseBillById( selectFields, pkIds);
    }

    /**
     * 根据传入的pkid,查询选择的字段
     * @param selectFields 选择的字段
     * @param pkIds 单据id
     * @return 单据
     */
    public DynamicObject[] queryReleaseBills(String selectFields, List<Object> pkIds) {
        // Maps to queryReleaseBillById and, unlike the original-bill query, takes List<Object>.
        return new ReleaseBillDomainServiceImpl().queryReleaseBillById( selectFields, pkIds);
    }

    /**
     * 批量发布与发布后续操作
     * @param releaseBills 发布单
     * @param dataMap 返回数据
     */
    public void doReleaseForBatchBill(DynamicObject[] releaseBills, Map<String, Object> dataMap) {
        // Nothing is returned; results reach the caller only through dataMap, which the domain
        // fills.
        new ReleaseBillDomainServiceImpl().doReleaseForBatchBill( releaseBills, dataMap);
    }

    /**
     * 单据发布与发布后续操作
     * @param releaseBill 发布单
     * @return  boolean 是否发布成功
     */
    public boolean doReleaseForSingleBill(DynamicObject releaseBill) {
        // The boolean comes straight from the domain and tells whether this one bill was released.
        return new ReleaseBillDomainServiceImpl().doReleaseForSingleBill( releaseBill);
    }

    /**
     * 根据批次号查询发布单
     * @param selectProperties 字段
     * @param pubBatchNum 批次号
     * @return 单据
     */
    public DynamicObject[] getByPubBatchNum(String selectProperties, String pubBatchNum) {
        // Delegates to the domain's queryByPubBatchNum under a different method name.
        return new ReleaseBillDomainServiceImpl().queryByPubBatchNum( selectProperties, pubBatchNum);
    }

    /**
     * 根据传入,任免审批ID查询有效的任免发布
     * @param nominateId 任免ID
     * @return 任免发布单
     */
    public DynamicObject getEffectiveReleaseBillByNominateId(Long nominateId) {
        // Single-id form; the list form below returns an array for several nominate ids.
        return new ReleaseBillDomainServiceImpl().getEffectiveReleaseBillByNominateId( nominateId);
    }

    /**
     * 根据传入,任免审批ID查询有效的任免发布
     * @param nominateIds 任免ID
     * @return 任免发布单
     */
    public DynamicObject[] getEffectiveReleaseBillByNominateIds(List<Long> nominateIds) {
        // The id list is forwarded in one call rather than looped here.
        return new ReleaseBillDomainServiceImpl().getEffectiveReleaseBillByNominateIds( nominateIds);
    }

    /**
     * 保存数据库
     * @param dynamicObjects 单据
     */
    public void update(DynamicObject[] dynamicObjects) {
        // Same domain call as withdrawReleaseBill, so both paths save the passed objects the same
        // way.
        new ReleaseBillDomainServiceImpl().update( dynamicObjects);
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
        // User, statuses and permission item are forwarded unchanged; permission filtering happens
        // in the domain.
        return new ReleaseBillDomainServiceImpl().queryByPermission( selectFields, userId, statusList, permItemId);
    }
}
