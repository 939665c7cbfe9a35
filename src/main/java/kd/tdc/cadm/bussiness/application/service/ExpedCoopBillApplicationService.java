/*
 * Application-layer entry point for exped (probation review) cooperations, cadm_expedcooperate,
 * linked to their exped bill by expedbill. Creating them and reading one arrangement's rows is
 * left to ExpedCoopDomainService; ending a bill's earlier rows, reading the rows not abandoned and
 * writing rows back are done here.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.tenure.service.ExpedCoopDomainService;
import kd.tdc.cadm.common.enums.tenure.ExpedCoopStatusEnum;

public class ExpedCoopBillApplicationService {
    private static final HRBaseServiceHelper EXPED_COOP_HELPER = new HRBaseServiceHelper("cadm_expedcooperate");

    public List<DynamicObject> initData(DynamicObject expedBill, DynamicObject examPlan, Map<String, List<Long>> handlerMap,
                                        Map<String, List<Long>> intervieweeMap, long expedArrangeRecordId) {
        return new ExpedCoopDomainService().initData(expedBill, examPlan, handlerMap, intervieweeMap, expedArrangeRecordId);
    }

    public DynamicObject[] queryExpedCoopByArrangeRecordId(String selectProperties, Long arrangeRecordId) {
        return new ExpedCoopDomainService().queryExpedCoopByArrangeRecordId(selectProperties, arrangeRecordId);
    }

    /**
     * Ends the cooperations of an earlier start of the bill before new ones are made: rows not
     * started or still to be handled become terminated; completed, terminated and abandoned rows
     * are kept as they are.
     */
    public void terminateCoopBIll(long expedId) {
        QFilter expedFilter = new QFilter("expedbill", "=", expedId);
        QFilter statusFilter = new QFilter("coopstatus", "in", Arrays.asList(
                ExpedCoopStatusEnum.NOT_START.getNumber(), ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber()));
        DynamicObject[] expedCoops = EXPED_COOP_HELPER.query("id,coopstatus,modifier,modifytime",
                new QFilter[]{expedFilter, statusFilter});
        if (expedCoops == null || expedCoops.length == 0) {
            return;
        }
        Date currDate = new Date();
        long currUserId = RequestContext.get().getCurrUserId();
        for (DynamicObject expedCoop : expedCoops) {
            expedCoop.set("coopstatus", ExpedCoopStatusEnum.TERMINATED.getNumber());
            expedCoop.set("modifier", currUserId);
            expedCoop.set("modifytime", currDate);
        }
        EXPED_COOP_HELPER.update(expedCoops);
    }

    /** The bill's cooperations whose status is not abandoned. */
    public DynamicObject[] queryNotAbandonedDataByExpedId(String selectProperties, long expedId) {
        QFilter expedFilter = new QFilter("expedbill", "=", expedId);
        QFilter statusFilter = new QFilter("coopstatus", "!=", ExpedCoopStatusEnum.ABANDONED.getNumber());
        return EXPED_COOP_HELPER.query(selectProperties, new QFilter[]{expedFilter, statusFilter});
    }

    public void update(DynamicObject[] expedCoops) {
        EXPED_COOP_HELPER.update(expedCoops);
    }
}
