/*
 * Keeps a record in cadm_msgmaintain for each message sent for a bill, and reads the active exam
 * items from cadm_examitem. addNewAfterSendMessage stores a record with status "10". dismissingMsg
 * later finds the records for the same bill, entity and type, retracts each message and stamps the
 * record with status "20". Callers must therefore pass matching billid, entityname and type values
 * to both methods.
 */
package kd.tdc.cadm.bussiness.domain.baseconfig.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;

public class AppointBaseDataDomainService {
    private static final HRBaseServiceHelper MSG_MAINTAIN_REPOSITORY = new HRBaseServiceHelper("cadm_msgmaintain");
    private static final HRBaseServiceHelper EXAM_ITEM_REPOSITORY = new HRBaseServiceHelper("cadm_examitem");

    /**
     * The three filters are combined with AND, so only records that match bill, entity and type
     * together are touched.
     */
    public void dismissingMsg(Long billId, String entityName, String type) {
        QFilter qFilter = new QFilter("billid", "=", billId);
        QFilter entityNameFilter = new QFilter("entityname", "=", entityName);
        QFilter typeFilter = new QFilter("type", "=", type);

        DynamicObject[] dynObjs = MSG_MAINTAIN_REPOSITORY.query("msgid,status,modifier,modifytime", new QFilter[]{qFilter, entityNameFilter, typeFilter});

        List<DynamicObject> list = new ArrayList<>(0);
        for (DynamicObject dynObj : dynObjs) {
            // Records already at "20" are skipped, so a second call does not retract the same
            // message again.
            if (!"20".equals(dynObj.getString("status"))) {
                Long msgId = dynObj.getLong("msgid");
                BosMessageService.retractMessage(msgId);
                // The record is changed only after retractMessage returns; if that call throws,
                // nothing is saved for this record or any later one.
                dynObj.set("status", "20");
                dynObj.set("modifier", RequestContext.get().getCurrUserId());
                dynObj.set("modifytime", new Date());
                list.add(dynObj);
            }
        }

        // The save call is skipped entirely when no record changed.
        if (!list.isEmpty()) {
            MSG_MAINTAIN_REPOSITORY.save(list.toArray(new DynamicObject[list.size()]));
        }
    }

    public void addNewAfterSendMessage(long msgId, long senderId, String entityNumber, String tempNumber, Long bizDataId) {
        DynamicObject msgObj = MSG_MAINTAIN_REPOSITORY.generateEmptyDynamicObject();
        msgObj.set("billid", bizDataId);
        msgObj.set("entityname", entityNumber);
        msgObj.set("type", tempNumber);
        msgObj.set("msgid", msgId);
        // Any status other than "20", including this "10", makes the record eligible for
        // dismissingMsg.
        msgObj.set("status", "10");
        msgObj.set("creator", senderId);
        msgObj.set("createtime", new Date());
        MSG_MAINTAIN_REPOSITORY.save(new DynamicObject[]{msgObj});
    }

    public DynamicObject[] getExamItemData(){
        // Keeps only current-version exam items with status "C" and enable "1", and sorts them by
        // number ascending.
        QFilter qf1 = new QFilter("iscurrentversion", "=", "1");
        QFilter qf2 = new QFilter("status", "=", "C");
        QFilter qf3 = new QFilter("enable", "=", '1');

        QFilter[] qfs = new QFilter[]{qf1, qf2, qf3};
        return EXAM_ITEM_REPOSITORY.query("id,number,name,group", qfs, "number asc");
    }
}
