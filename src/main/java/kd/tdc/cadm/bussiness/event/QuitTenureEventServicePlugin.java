/*
 * Reacts to change-record events by turning the event's business keys into ids and loading the
 * matching hpfs_chgrecord rows. A record is handled only when its change event id is 1070 and it
 * has hrpi_empposorgrel entries. For such a record, the after-change snapshots of those entries
 * give position ids. The positions are reloaded, and for each distinct employee the employee id
 * and the cadm terminationparam system parameter go to the nominate and exped bill services'
 * depart-cadre handlers. The privacy property JSON is fetched once per event and shared by every
 * snapshot parse, and the handler always returns null.
 */
package kd.tdc.cadm.bussiness.event;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.hpfs.chgrecord.serialization.CustomDynamicObjectJsonSerializer;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hpfs.utils.ChgUtils;
import kd.tdc.cadm.bussiness.application.service.ExpedBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;

public class QuitTenureEventServicePlugin implements IEventServicePlugin {
    private static final Log LOG = LogFactory.getLog(QuitTenureEventServicePlugin.class);
    /**
     * Shared repository, built once for the class, that every event uses to load change records by
     * id.
     */
    private static final HRBaseServiceHelper CHG_RECORD_REPOSITORY = new HRBaseServiceHelper("hpfs_chgrecord");
    /**
     * Property path to a change record's change event id, the value that decides whether the quit
     * handling runs.
     */
    private static final String CHGCATEGORY_EVENT_ID = "chgcategory.chgevent.id";

    /**
     * 类型转换 List<String>转List<Long>，避免空字符串解析报错
     */
    private List<Long> strListToLongList(List<String> strList) {
        // Null or empty input gives a new empty list rather than null, so the id filter always
        // receives a list.
        if (strList == null || strList.isEmpty()) {
            return new ArrayList<>();
        }
        // Blank and null keys are dropped before parsing, and unparsable keys become null and are
        // then filtered out, so one bad key never aborts the event; e.g. [" 12 ", "", "ab", null]
        // becomes [12].
        return strList.stream()
                .filter(str -> str != null && !str.trim().isEmpty())
                .map(str -> {
                            try {
                                return Long.valueOf(str.trim());

                            } catch (NumberFormatException e) {
                                // A parse failure is only logged and that key is skipped.
                                LOG.error(e);
                                return null;
                            }
                        }
                )
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Override
    public Object handleEvent(KDBizEvent event) {
        EntityEvent entityEvent = (EntityEvent)event;
        LOG.info("QuitTenureEventServicePlugin.eventId:{},eventNumber:{},source:{}", entityEvent.getEventId(), entityEvent.getEventNumber(), entityEvent.getSource());
        // 获取变动记录
        List<Long> businessKeys = strListToLongList(entityEvent.getBusinesskeys());
        LOG.info("QuitTenureEventServicePlugin.businessKeys:{}", businessKeys);
        // One query loads every change record whose id is among the parsed keys.
        DynamicObject[] chgRecords = CHG_RECORD_REPOSITORY.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", businessKeys)});
        if (chgRecords.length == 0) {
            LOG.warn("chgRecords is empty");
            return null;
        }

        // 获取脱敏字段
        String privacyPropJson = ChgUtils.getPrivacyPropJson();
        // Records are processed independently; skipping one has no effect on the others.
        for (DynamicObject chgRecord : chgRecords) {
            // 判断是否有受雇佣信息业务参数记录
            List<DynamicObject> paramEntryItems = getEmpPosorgrelParamEntryItems(chgRecord.getDynamicObjectCollection("entryentity"));
            // Null means the record has no entry rows at all; rows that exist but none for
            // hrpi_empposorgrel give an empty list, which still reaches the quit handler.
            if (paramEntryItems == null) {
                LOG.info("paramEntryItems is empty");
                continue;
            }
            LOG.info("chgRecord.getLong(CHGCATEGORY_EVENT_ID):{}",chgRecord.getLong(CHGCATEGORY_EVENT_ID));
            // Only records whose change event id equals 1070 are handled; all others are only
            // logged.
            if (HRObjectUtils.equals(1070L, chgRecord.getLong(CHGCATEGORY_EVENT_ID))) {
                LOG.info("handleQuit");
                handleQuit(privacyPropJson, chgRecord, paramEntryItems);
            }
            LOG.info("QuitTenureEventServicePlugin end");
        }
        return null;
    }

    /**
     * 获取任职经历对应分录数据
     */
    private List<DynamicObject> getEmpPosorgrelParamEntryItems(DynamicObjectCollection paramEntry) {
        // Keeps the entry rows whose changed entity number is hrpi_empposorgrel, and returns null
        // for a missing or empty collection so callers can tell that case apart from an empty
        // match.
        if (paramEntry == null || paramEntry.isEmpty()) {
            return null;
        }
        return paramEntry.stream().filter(paramEntryItem -> HRStringUtils.equals("hrpi_empposorgrel", paramEntryItem.getString("chgentity.number"))).collect(Collectors.toList());
    }

    private void handleQuit(String privacyPropJson, DynamicObject chgRecord, List<DynamicObject> paramEntryItems) {
        // 解析受雇佣信息
        List<Long> empPosIds = new ArrayList<>(16);
        for (DynamicObject paramEntryItem : paramEntryItems) {
            // Each row's dataafter_tag JSON is parsed into an hrpi_empposorgrel object without
            // loading referenced data, masked with the shared privacy JSON; only the id is kept.
            DynamicObject empPos = CustomDynamicObjectJsonSerializer.parseDynamicObjectJsonWithoutLoadReference(chgRecord, paramEntryItem.getString("dataafter_tag"), "hrpi_empposorgrel", privacyPropJson);
            empPosIds.add(empPos.getLong("id"));
        }
        LOG.info("hrpi_empposorgrel:{}", empPosIds);
        // The ids are reloaded as full records of the empty hrpi_empposorgrel object's type, so
        // employee.id comes from stored data rather than from the snapshot.
        DynamicObject[] empPosObjs = BusinessDataServiceHelper.load(empPosIds.toArray(),
                new HRBaseServiceHelper("hrpi_empposorgrel").generateEmptyDynamicObject().getDynamicObjectType());
        // 查到任职数据时才处理
        if (empPosObjs.length > 0) {
            LOG.info("start handler hrpi_empposorgrel");
            // Both services are created once per record and reused for every employee in it.
            NominateApplicationService nominateApplicationService = new NominateApplicationService();
            ExpedBillApplicationService expedApplicationService = new ExpedBillApplicationService();

            // The termination parameter is read once per record and passed unchanged to both
            // services.
            String terminationParam = (String) ExternalService.getSystemParam("cadm", "terminationparam");

            // Holds the employee ids already handled for this record; add returns false on a
            // repeat, so two positions for employee 5 trigger the services only once.
            Set<Long> processedEmployeeIds = new HashSet<>(empPosObjs.length);

            for (DynamicObject dynamicObject : empPosObjs) {
                Long employeeId = dynamicObject.getLong("employee.id");
                // 同一次事件中同一人存在多条任职记录时，只处理一次
                if (!processedEmployeeIds.add(employeeId)) {
                    LOG.info("skip duplicate employeeId:{}", employeeId);
                    continue;
                }
                LOG.info("consumeMsg employeeId:{}", employeeId);
                LOG.info("Start WithdrawCadresDepart employeeId:{}  terminationParam:{}", employeeId, terminationParam);
                // For each employee the appointment bill is handled before the exped bill.
                nominateApplicationService.handleDepartCadresAppointBill(employeeId, terminationParam);
                expedApplicationService.handleDepartCadresExpedBill(employeeId, terminationParam);
                LOG.info("End WithdrawCadresDepart");
            }
        }
        LOG.info("end handler hrpi_empposorgrel");
    }

}
