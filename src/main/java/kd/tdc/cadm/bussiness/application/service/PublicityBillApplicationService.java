/*
 * Exposes publicity-bill reads and updates as thin pass-throughs. Each method creates its own
 * PublicityBillDomainServiceImpl and hands arguments and results through unchanged, so nothing is
 * cached or shared between calls. Status changes, persistence and the checks behind the confirm
 * operation all live in the domain implementation.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.bussiness.domain.nominate.service.impl.PublicityBillDomainServiceImpl;

/**
 * 公示数据创建
 */
public class PublicityBillApplicationService {

    /**
     * 根据id查询原始公示单
     * @param selectFields 选择的字段
     * @param id 公示单id
     * @return 原始公示单
     */
    public DynamicObject queryOriginalOneById(String selectFields, Object id) {
        // Returns a single object, whatever the domain query yields for that id.
        return new PublicityBillDomainServiceImpl().queryOriginalOneById( selectFields, id);
    }

    /**
     * 根据id,查询公示单
     * @param fieldSelector 选择的字段
     * @param pkIds 公示单ids
     * @return 原始公示单
     */
    public DynamicObject[] queryOriginalById(String fieldSelector, Object pkIds) {
        // pkIds is typed Object and forwarded without conversion, so the accepted shapes are
        // whatever the domain query takes.
        return new PublicityBillDomainServiceImpl().queryOriginalById( fieldSelector, pkIds);
    }

    /**
     * 根据指定的公示状态查询公示单
     * @param selectFields 选择的字段
     * @param batchStatus 公示状态
     * @return 公示单
     */
    public DynamicObject[] queryByPubStatus(String selectFields, String batchStatus) {
        // The status string is passed as given; there is no validation at this layer.
        return new PublicityBillDomainServiceImpl().queryByPubStatus( selectFields, batchStatus);
    }

    /**
     * 根据传入的pkid,查询选择的字段
     * @param selectFields 选择的字段
     * @param pkIds 公示单ids
     * @return 公示单 数组
     */
    public DynamicObject[] queryPublicityBillById(String selectFields, List<Object> pkIds){
        // Unlike the original-bill queries, this goes to queryPublicityBillById with a
        // List<Object> of ids.
        return new PublicityBillDomainServiceImpl().queryPublicityBillById( selectFields, pkIds);
    }

    /**
     * 根据公示批次号查询公示单
     * @param selectProperties 字段
     * @param pubBatchNum 公示批次号
     * @return 批量公示生成的公示单
     */
    public DynamicObject[] getByPubBatchNum(String selectProperties, String pubBatchNum) {
        // Delegates to the domain's queryByPubBatchNum, whose name differs from this method's.
        return new PublicityBillDomainServiceImpl().queryByPubBatchNum( selectProperties, pubBatchNum);
    }

    /**
     * 根据状态，更新公示单
     * @param publicityBill 公示单
     * @param flowNodeResult 状态
     */
    public void updatePublicityBillByStatus(DynamicObject publicityBill, String flowNodeResult) {
        // Returns nothing; the domain method applies the flow-node result to the passed bill.
        new PublicityBillDomainServiceImpl().updatePublicityBillByStatus( publicityBill, flowNodeResult);
    }

    /**
     * 更新公示单
     * @param publicityBills 公示单数组
     */
    public void update(DynamicObject[] publicityBills){
        // The whole array is handed over in one call, so saving happens in the domain rather than
        // here.
        new PublicityBillDomainServiceImpl().update(publicityBills);
    }

    /**
     * 发布公示确认操作校验及相关业务处理
     * @param map 汇总信息
     * @param pkIds 单据id
     */
    public Set<String> doPublicAfterConfirmOp(Map<String, Object> map, List<Long> pkIds) {
        // Returns the domain's set unchanged. The map and id list are passed by reference, so any
        // changes the domain makes to them are seen by the caller.
        return new PublicityBillDomainServiceImpl().doPublicAfterConfirmOp(map, pkIds);
    }

    /**
     * 根据传入,任免数据id查询任免公示单
     * @param fieldSelector 选择的字段
     * @param appointId 任免数据ID id
     * @return 公示单
     */
    public DynamicObject queryPublicityBillByAppointId(String fieldSelector, Long appointId) {
        // Looks up by appointment data id, not by nominate id as the next method does.
        return new PublicityBillDomainServiceImpl().queryPublicityBillByAppointId( fieldSelector, appointId);
    }

    /**
     * 根据传入,任免申请单ID查询有效的任免公示单
     * @param nominateId 任免申请单ID
     * @return 任免公示单
     */
    public DynamicObject getEffectivePublicityBillByNominateId(Long nominateId) {
        // No field selector is given; the domain chooses the returned fields.
        return new PublicityBillDomainServiceImpl().getEffectivePublicityBillByNominateId( nominateId);
    }

    /**
     * 批量查询 根据公示批次号列表
     * @param selectProperties 字段
     * @param pubBatchNums 公示批次号列表
     * @return 公示单列表
     */
    public DynamicObject[] getByPubBatchNumList(String selectProperties, List<String> pubBatchNums) {
        // Goes to getByPubBatchNumList; the sibling below calls getAllByPubBatchNumList, and which
        // statuses each returns is set in the domain.
        return new PublicityBillDomainServiceImpl().getByPubBatchNumList( selectProperties, pubBatchNums);
    }

    /**
     * 根据公示批次号查询所有状态的
     * @param selectProperties 字段
     * @param pubBatchNums 公示批次号列表
     * @return 公示单列表
     */
    public DynamicObject[] getAllByPubBatchNumList(String selectProperties, List<String> pubBatchNums) {
        // Same arguments as the previous method but a different domain query, so the two must not
        // be swapped.
        return new PublicityBillDomainServiceImpl().getAllByPubBatchNumList( selectProperties, pubBatchNums);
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
        // Arguments are forwarded in the same order as on the issue and release services.
        return new PublicityBillDomainServiceImpl().queryByPermission( selectFields, userId, statusList, permItemId);
    }
}
