/*
 * Application-layer entry point for examination cooperation bills; most methods forward to
 * ExamineCoopDomainService or ExamineBillDomainServiceImpl. urge first lets the domain service
 * process the urge and return the cooperation bill. It then uses that bill to find the handlers
 * and the linked nomination bill, and sends them a templated message pointing at the cooperation
 * form. adjustCoopsBySeq reorders cooperation bills to follow the item groups of the examination
 * plan referenced by the first bill.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.url.UrlService;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.ExamineCoopDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.impl.ExamineBillDomainServiceImpl;
import kd.tdc.cadm.bussiness.infrastructure.utils.UrlBuilder;
import kd.tdc.cadm.common.enums.tenure.ExamCoopStatusEnum;

public class ExamCoopBillApplicationService {
    public DynamicObject queryExamCoopBillById(String selectedProperties, Long id) {
        return new ExamineCoopDomainService().queryExamCoopById(selectedProperties, id);
    }
    public DynamicObject queryExamResultPlanByExamResultPlanId(Long examResultPlanId) {
        ExamineBillDomainServiceImpl examineBillDomainServiceImpl = new ExamineBillDomainServiceImpl();
        // Only the plan's name, number and each entry's result and result description are loaded.
        String selectProperties = "name,number,entryentity.result,entryentity.resultdesc";
        return examineBillDomainServiceImpl.queryExamResultPlanByExamResultPlanId(selectProperties,examResultPlanId);
    }
    public void urge(Long examCoopId) {
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();
        // The bill returned by the urge call supplies both the nomination bill id and the
        // coophandler handler IDs, so the message step depends on this call.
        DynamicObject examCoop = new ExamineCoopDomainService().urge(examCoopId);
        Long nominateId = examCoop.getLong("nominatebill.id");
        List<Long> handlerIds = billCommonDomainService.getActivityHandlerIds(examCoop, "coophandler");
        // The link opens the cadm_examinecooperate form for this bill, passing its id as formPkId
        // on the current domain context URL.
        String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_examinecooperate")
                .setParameter("formPkId", String.valueOf(examCoopId))
                .builder();
        BosMessageService.sendTemplateMessage(contentUrl, handlerIds, nominateId, "cadm_examinecooperate",
                "cadm_urgeexam",examCoopId);
    }

    public DynamicObject startCoop(String coopType,Long coopId) {
        return new ExamineCoopDomainService().startCoop(coopType,coopId);
    }

    public DynamicObject[] queryExamCoopByArrangeRecordId(Long recordId) {
        return new ExamineCoopDomainService().queryExamCoopByArrangeRecordId(recordId);
    }
    public DynamicObject queryExamCoopById(Long id) {
        return new ExamineCoopDomainService().queryExamCoopById(id);
    }

    public void updateExamCoop(DynamicObject examCoop) {
        new ExamineCoopDomainService().updateExamCoop(examCoop);
    }

    public void terminationUnHandledExamCoop(List<Long> examineIds, ExamCoopStatusEnum examCoopStatusEnum,String msgTempNumber) {
        new ExamineCoopDomainService().terminationUnHandledExamCoop(examineIds,examCoopStatusEnum,msgTempNumber);
    }

    public DynamicObject[] adjustCoopsBySeq(DynamicObject[] coops) {
        ExamineBillDomainServiceImpl examineBillDomainServiceImpl = new ExamineBillDomainServiceImpl();

        // Null or empty input is returned as is, before any plan lookup is made.
        if (null == coops || coops.length == 0) {
            return coops;
        }

        DynamicObject[] coopsSeq = new DynamicObject[coops.length];

        // 1.获取考察测评计划的项目组及顺序
        long examPlanId = coops[0].getLong("examplan.id");
        String selectProperties = "examplanentry.itemgroup,examplanentry.seq";
        DynamicObject[] planEntry = examineBillDomainServiceImpl.queryExamPlanEntryById(selectProperties, examPlanId);
        // Plan entries are mapped from seq to item group id. When two entries share a seq, the
        // merge function keeps the first one.
        Map<Integer, Long> seqMap = Arrays.stream(planEntry)
                .collect(Collectors.toMap(item -> item.getInt("examplanentry.seq"),
                        item -> item.getLong("examplanentry.itemgroup"),
                        (k1, k2) -> k1));

        // 2.按项目组顺序调整考察合作方的顺序
        int i = 0;
        Set<Long> planItemGroups = new LinkedHashSet<>(seqMap.values());
        for (Long value : planItemGroups) {
            // For each plan item group, taken once, every bill whose itemgroup.boid equals it is
            // placed, in the caller's order.
            for (DynamicObject coop : coops) {
                long itemgroupId = coop.getLong("itemgroup.boid");
                if (itemgroupId == value) {
                    coopsSeq[i++] = coop;
                }
            }
        }
        // Bills whose item group is absent from the plan follow, in the caller's order.
        for (DynamicObject coop : coops) {
            if (!planItemGroups.contains(coop.getLong("itemgroup.boid"))) {
                coopsSeq[i++] = coop;
            }
        }
        // The reordered copy is returned, and the caller's original array is not rearranged.
        return coopsSeq;
    }
}
