/*
 * Withdraws the cadre quit handling when a change-record event arrives by parsing the event's
 * business keys into ids and loading the matching hpfs_chgrecord rows. For records whose change
 * event id is 1070 and that carry hrpi_empposorgrel entries, the after-change snapshots give
 * position ids. The positions are reloaded, and for each distinct employee the nominate service's
 * and the exped bill service's withdraw handlers are called with only the employee id. No system
 * parameter is read. The privacy property JSON is fetched once per event and reused for every
 * snapshot.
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

public class RollbackQuitTenureEventServicePlugin implements IEventServicePlugin {
    private static final Log LOG = LogFactory.getLog(RollbackQuitTenureEventServicePlugin.class);
    private static final HRBaseServiceHelper CHG_RECORD_REPOSITORY = new HRBaseServiceHelper("hpfs_chgrecord");
    private static final String CHGCATEGORY_EVENT_ID = "chgcategory.chgevent.id";

    /**
     * 类型转换 List<String>转List<Long>，避免空字符串解析报错
     */
    private List<Long> strListToLongList(List<String> strList) {
        // Missing or empty input yields a new empty list rather than null.
        if (strList == null || strList.isEmpty()) {
            return new ArrayList<>();
        }
        // Null and blank keys are removed before parsing, so only malformed text reaches the catch
        // below.
        return strList.stream()
                .filter(str -> str != null && !str.trim().isEmpty())
                .map(str -> {
                    try {
                        return Long.valueOf(str.trim());
                    } catch (NumberFormatException e) {
                        // The offending key is logged with the exception and skipped, e.g. "12x"
                        // is dropped while " 12 " becomes 12.
                        LOG.error("strListToLongList parse error, skip illegal businessKey: {}", str, e);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Override
    public Object handleEvent(KDBizEvent event) {
        EntityEvent entityEvent = (EntityEvent)event;
        LOG.info("RollbackQuitTenureEventServicePlugin.eventId:{},eventNumber:{},source:{}", entityEvent.getEventId(), entityEvent.getEventNumber(), entityEvent.getSource());
        // 获取变动记录
        List<Long> businessKeys = strListToLongList(entityEvent.getBusinesskeys());
        LOG.info("RollbackQuitTenureEventServicePlugin.businessKeys:{}", businessKeys);
        // One query loads every change record named by the event's keys.
        DynamicObject[] chgRecords = CHG_RECORD_REPOSITORY.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", businessKeys)});
        if (chgRecords.length == 0) {
            LOG.warn("chgRecords is empty");
            return null;
        }

        // 获取脱敏字段
        String privacyPropJson = ChgUtils.getPrivacyPropJson();
        for (DynamicObject chgRecord : chgRecords) {
            // 判断是否有受雇佣信息业务参数记录
            List<DynamicObject> paramEntryItems = getEmpPosorgrelParamEntryItems(chgRecord.getDynamicObjectCollection("entryentity"));
            // Null only when the record has no entry rows; rows without a position entry give an
            // empty list and still reach the handler.
            if (paramEntryItems == null) {
                LOG.info("paramEntryItems is empty");
                continue;
            }
            LOG.info("chgRecord.getLong(CHGCATEGORY_EVENT_ID):{}",chgRecord.getLong(CHGCATEGORY_EVENT_ID));
            // Only records whose change event id equals 1070 are withdrawn; others are only
            // logged.
            if (HRObjectUtils.equals(1070L, chgRecord.getLong(CHGCATEGORY_EVENT_ID))) {
                LOG.info("handleRollBackQuit");
                handleRollBackQuit(privacyPropJson, chgRecord, paramEntryItems);
            }
            LOG.info("RollbackQuitTenureEventServicePlugin end");
        }
        return null;
    }

    /**
     * 获取任职经历对应分录数据
     */
    private List<DynamicObject> getEmpPosorgrelParamEntryItems(DynamicObjectCollection paramEntry) {
        // Returns the hrpi_empposorgrel entry rows, or null for a missing or empty collection.
        if (paramEntry == null || paramEntry.isEmpty()) {
            return null;
        }
        return paramEntry.stream().filter(paramEntryItem -> HRStringUtils.equals("hrpi_empposorgrel", paramEntryItem.getString("chgentity.number"))).collect(Collectors.toList());
    }

    private void handleRollBackQuit(String privacyPropJson, DynamicObject chgRecord, List<DynamicObject> paramEntryItems) {
        // 解析受雇佣信息
        List<Long> empPosIds = new ArrayList<>(16);
        for (DynamicObject paramEntryItem : paramEntryItems) {
            // The dataafter_tag snapshot is parsed without loading references, masked with the
            // shared privacy JSON, and only its id is kept.
            DynamicObject empPos = CustomDynamicObjectJsonSerializer.parseDynamicObjectJsonWithoutLoadReference(chgRecord, paramEntryItem.getString("dataafter_tag"), "hrpi_empposorgrel", privacyPropJson);
            empPosIds.add(empPos.getLong("id"));
        }
        LOG.info("hrpi_empposorgrel:{}", empPosIds);
        // Reloads stored positions so employee.id comes from saved data rather than the snapshot.
        DynamicObject[] empPosObjs = BusinessDataServiceHelper.load(empPosIds.toArray(),
                new HRBaseServiceHelper("hrpi_empposorgrel").generateEmptyDynamicObject().getDynamicObjectType());
        // 查到任职数据时才处理
        if (empPosObjs.length > 0) {
            LOG.info("start handler hrpi_empposorgrel");
            // Holds the employees already handled for this record; a second position for employee
            // 5 makes add return false and is skipped.
            Set<Long> processedEmployeeIds = new HashSet<>(16);
            for (DynamicObject dynamicObject : empPosObjs) {
                Long employeeId = dynamicObject.getLong("employee.id");
                // 同一次事件中同一人存在多条任职记录时，只处理一次
                if (!processedEmployeeIds.add(employeeId)) {
                    LOG.info("employeeId:{} has been processed, skip", employeeId);
                    continue;
                }
                // Service instances are built fresh for each distinct employee instead of once per
                // record.
                NominateApplicationService nominateApplicationService = new NominateApplicationService();
                ExpedBillApplicationService expedApplicationService = new ExpedBillApplicationService();
                LOG.info("consumeMsg employeeId:{}", employeeId);
                // Withdrawal of the appointment bill runs before withdrawal of the exped bill.
                nominateApplicationService.handleWithdrawDepartCadresAppointBill(employeeId);
                expedApplicationService.handleWithdrawDepartCadresExpedBill(employeeId);
                LOG.info("End WithdrawCadresDepart");
            }
        }
        LOG.info("end handler hrpi_empposorgrel");
    }

}
