/*
 * Gives callers a front-end entry point for user messages. Each method creates a new
 * AppointBaseDataDomainService and forwards its arguments, so clearing messages and recording sent
 * messages share no state here.
 */
package kd.tdc.cadm.bussiness.application.service;

import kd.tdc.cadm.bussiness.domain.baseconfig.service.AppointBaseDataDomainService;

/**
 * 用户消息维护的前端接口
 */
public class MsgMaintainApplicationService {

    /**
     * 清除消息
     * @param billLongId 单据id
     * @param entityNumber 单据实体
     * @param appointType 任免类型
     */
    public void dismissingMsg(Long billLongId, String entityNumber, String appointType){
        // All three identifiers are passed through unchanged; the domain service decides which
        // messages are cleared.
        new AppointBaseDataDomainService().dismissingMsg( billLongId, entityNumber, appointType);
    }

    /**
     * 发送新消息后，发送成功的信息和关联的业务数据，新增数据中心
     *
     * @param msgId         消息id
     * @param senderId      发送人
     * @param entityNumber  单据实体
     * @param tempNumber    模板编号
     * @param bizDataId     业务数据id
     */
    public void addNewAfterSendMessage(long msgId, long senderId, String entityNumber, String tempNumber, Long bizDataId) {
        // Meant to be called after a message has been sent, with the sent message's id. The record
        // is written by the domain service.
        new AppointBaseDataDomainService().addNewAfterSendMessage(msgId, senderId, entityNumber, tempNumber, bizDataId);
    }
}
