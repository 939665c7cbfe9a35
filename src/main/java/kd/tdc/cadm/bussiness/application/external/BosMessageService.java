/*
 * Sends message-center notifications for cadre bills and records each sent message through
 * MsgMaintainApplicationService. sendTemplateMessage builds a MessageInfo from a template number,
 * choosing the message entity from a small fixed set and a localized tag from the source entity
 * number. sendAndRecordMessage does the same without the tag or the entity override. Both pass the
 * message id returned by MessageCenterServiceHelper to addNewAfterSendMessage, together with
 * sender, entity, template and business id. retractMessage withdraws a sent message by id, and
 * sendDepartMessage routes to sendTemplateMessage with sender 0 and a link carrying its params.
 */
package kd.tdc.cadm.bussiness.application.external;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.application.service.MsgMaintainApplicationService;
import kd.tdc.cadm.bussiness.infrastructure.utils.UrlBuilder;

/**
 * BosMessage Service
 */
public class BosMessageService {
    private static final Log logger = LogFactory.getLog(BosMessageService.class);

    public static long sendTemplateMessage(String contentUrl, List<Long> userIds,Long nominateId, String entityNumber, String tempNumber, Long bizDataId) {
        logger.info("sendTemplateMessage contentUrl:{},entityNumber:{},tempNumber:{}", contentUrl, entityNumber, tempNumber);
        // Uses the current request user as the sender.
        return sendTemplateMessage(contentUrl, userIds,nominateId, entityNumber, tempNumber, bizDataId, RequestContext.get().getCurrUserId());
    }
    public static long sendTemplateMessage(String contentUrl, List<Long> userIds,Long nominateId, String entityNumber, String tempNumber, Long bizDataId, long senderId) {
        MsgMaintainApplicationService msgMaintainApplicationService = new MsgMaintainApplicationService();
        MessageInfo messageInfo = new MessageInfo();
        // The title is a fixed string; tempNumber selects the template.
        messageInfo.setTitle("title");
        // The message's business id is nominateId, while bizDataId is used only in the record kept
        // after sending.
        messageInfo.setBizDataId(nominateId);
        // The message entity defaults to cadm_nominatebill. Only cadm_expedcooperate and
        // cadm_expedbill keep their own entity number, so cadm_publicity, for example, still sends
        // under cadm_nominatebill.
        messageInfo.setEntityNumber("cadm_nominatebill");
        if (HRStringUtils.equals(entityNumber, "cadm_expedcooperate")) {
            messageInfo.setEntityNumber("cadm_expedcooperate");
        }
        if (HRStringUtils.equals(entityNumber, "cadm_expedbill")) {
            messageInfo.setEntityNumber("cadm_expedbill");
        }
        messageInfo.setTemplateNumber(tempNumber);
        messageInfo.setType("message");
        messageInfo.setContentUrl(contentUrl);
        messageInfo.setUserIds(userIds);
        messageInfo.setSenderId(senderId);
        messageInfo.setSendTime(new Date());
        // The tag is looked up from the original entityNumber. For a number not in the table it is
        // null and is set as null.
        LocaleString tag = new BosMessageService().getTagByEntityNumber(entityNumber);
        logger.info("sendTemplateMessage tag:{}", tag);
        messageInfo.setMessageTag(tag);
        logger.info("sendTemplateMessage lang:{}", RequestContext.get().getLang().getLangTag());
        // The record is written only after sendMessage returns, so if sending throws, nothing is
        // recorded.
        long msgId = MessageCenterServiceHelper.sendMessage(messageInfo);
        msgMaintainApplicationService.addNewAfterSendMessage(msgId, senderId, entityNumber, tempNumber, bizDataId);
        return msgId;
    }

    public LocaleString getTagByEntityNumber(String entityNumber) {
        // The table and its localized strings are rebuilt on every call.
        Map<String, LocaleString> billInfoNames = Maps.newHashMap();
        billInfoNames.put("cadm_publicity", ResManager.getLocaleString("公示", "BosMessageService_0", "tdc-cadm-business"));
        billInfoNames.put("cadm_reviewbill", ResManager.getLocaleString("评议记录", "BosMessageService_1", "tdc-cadm-business"));
        billInfoNames.put("cadm_examinebill", ResManager.getLocaleString("考察记录", "BosMessageService_2", "tdc-cadm-business"));
        billInfoNames.put("cadm_appointrelease", ResManager.getLocaleString("发布", "BosMessageService_3", "tdc-cadm-business"));
        billInfoNames.put("cadm_appointaudit", ResManager.getLocaleString("资格审查", "BosMessageService_4", "tdc-cadm-business"));
        billInfoNames.put("cadm_appointissue", ResManager.getLocaleString("签发", "BosMessageService_5", "tdc-cadm-business"));
        billInfoNames.put("cadm_reviewhelpbill", ResManager.getLocaleString("评议协作", "BosMessageService_6", "tdc-cadm-business"));
        billInfoNames.put("cadm_examinecooperate", ResManager.getLocaleString("考察协作", "BosMessageService_7", "tdc-cadm-business"));
        billInfoNames.put("cadm_dismissbill", ResManager.getLocaleString("免职申请", "BosMessageService_8", "tdc-cadm-business"));
        billInfoNames.put("cadm_nominatebill", ResManager.getLocaleString("任命提名", "BosMessageService_9", "tdc-cadm-business"));
        billInfoNames.put("cadm_nominatedata", ResManager.getLocaleString("干部任免", "BosMessageService_10", "tdc-cadm-business"));
        billInfoNames.put("cadm_expedcooperate", ResManager.getLocaleString("转正考察协作", "BosMessageService_11", "tdc-cadm-business"));
        billInfoNames.put("cadm_expedbill", ResManager.getLocaleString("转正考察记录", "BosMessageService_12", "tdc-cadm-business"));
        // Returns null for a null or unregistered entity number, such as cadm_brewbill.
        return billInfoNames.get(entityNumber);
    }

    /**
     * Unlike sendTemplateMessage, the entity number and business id are used as given, no tag is
     * set, and the sender is always the current user.
     */
    public static long sendAndRecordMessage(String contentUrl, List<Long> userIds, Long bizDataId, String entityNumber, String tempNumber) {
        MsgMaintainApplicationService msgMaintainApplicationService = new MsgMaintainApplicationService();
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setTitle("title");
        messageInfo.setBizDataId(bizDataId);
        messageInfo.setEntityNumber(entityNumber);
        messageInfo.setTemplateNumber(tempNumber);
        messageInfo.setType("message");
        messageInfo.setContentUrl(contentUrl);
        messageInfo.setUserIds(userIds);
        Long senderId = RequestContext.get().getCurrUserId();
        messageInfo.setSenderId(senderId);
        messageInfo.setSendTime(new Date());
        long msgId = MessageCenterServiceHelper.sendMessage(messageInfo);
        msgMaintainApplicationService.addNewAfterSendMessage(msgId, senderId, entityNumber, tempNumber, bizDataId);
        return msgId;
    }

    /**
     * Only the message is withdrawn; the record written by addNewAfterSendMessage is left
     * unchanged here.
     */
    public static void retractMessage(Long messageId) {
        MessageCenterServiceHelper.retractMessage(messageId);
    }

    public static void sendDepartMessage(String formId, Map<String, String> params, List<Long> receivers, Long billId, String tempNumber) {
        // formId becomes the entity number and the link's form, params the link's parameters, and
        // billId serves as both the message business id and the recorded id. Sender id 0 is passed
        // instead of the current user.
        UrlBuilder urlBuilder = new UrlBuilder(UrlService.getDomainContextUrl(), formId);
        params.forEach(urlBuilder::setParameter);
        BosMessageService.sendTemplateMessage(urlBuilder.builder(), receivers,billId, formId, tempNumber, billId, 0L);
    }

}
