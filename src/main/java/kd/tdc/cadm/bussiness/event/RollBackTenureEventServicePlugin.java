/*
 * Rolls back cadm_tenure data when a change-record event arrives, but only while the cadre
 * parameter isopencadm equals the TDC enum number. The event's business keys become change record
 * ids, and each hpfs_chgrecord with hrpi_empposorgrel entries yields position ids from its
 * after-change snapshots. Those positions are reloaded and split by their isdeleted flag. A local
 * rollback operation on cadm_tenure then runs once for the deleted ids and once for the rest, each
 * carrying the record's change event id, the comma-joined ids and an isdelete flag as operation
 * variables. The handler always returns null.
 */
package kd.tdc.cadm.bussiness.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.hpfs.chgrecord.serialization.CustomDynamicObjectJsonSerializer;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hpfs.utils.ChgUtils;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.common.enums.CadreParamEnum;

public class RollBackTenureEventServicePlugin implements IEventServicePlugin {
    private static final Log LOG = LogFactory.getLog(RollBackTenureEventServicePlugin.class);
    /**
     * Shared repository used to load hpfs_chgrecord rows by id.
     */
    private static final HRBaseServiceHelper CHG_RECORD_REPOSITORY = new HRBaseServiceHelper("hpfs_chgrecord");
    /**
     * Path to the change event id, which both rollback operations receive as a string.
     */
    private static final String CHGCATEGORY_EVENT_ID = "chgcategory.chgevent.id";

    /**
     * 类型转换 List<String>转List<Long>，避免空字符串解析报错
     */
    private List<Long> strListToLongList(List<String> strList) {
        // Missing or empty keys give a new empty list, never null.
        if (strList == null || strList.isEmpty()) {
            return new ArrayList<>();
        }
        // Null and blank keys are dropped and unparsable ones are mapped to null and filtered out;
        // e.g. ["7", " ", "x7"] becomes [7].
        return strList.stream()
                .filter(str -> str != null && !str.trim().isEmpty())
                .map(str -> {
                            try {
                                return Long.valueOf(str.trim());

                            } catch (NumberFormatException e) {
                                // Only the exception is logged; the bad key is silently skipped.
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
        // The switch is checked first, so nothing is loaded or rolled back when it is off or
        // unset.
        if (!isOpenStandTenure()) {
            LOG.info("isOpenStandTenure is close!");
            return null;
        }
        EntityEvent entityEvent = (EntityEvent) event;
        LOG.info("RollBackTenureEventServicePlugin.eventId:{},eventNumber:{},source:{}", entityEvent.getEventId(), entityEvent.getEventNumber(), entityEvent.getSource());
        // 获取变动记录
        List<Long> businessKeys = strListToLongList(entityEvent.getBusinesskeys());
        LOG.info("RollBackTenureEventServicePlugin.businessKeys:{}", businessKeys);
        // A single query loads all change records named by the event.
        DynamicObject[] chgRecords = CHG_RECORD_REPOSITORY.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", businessKeys)});
        if (chgRecords.length == 0) {
            LOG.warn("chgRecords is empty");
            return null;
        }

        // 获取脱敏字段
        String privacyPropJson = ChgUtils.getPrivacyPropJson();
        // There is no change event id check here, so every record with entry rows is rolled back.
        for (DynamicObject chgRecord : chgRecords) {
            // 判断是否有受雇佣信息业务参数记录
            List<DynamicObject> paramEntryItems = getEmpPosorgrelParamEntryItems(chgRecord.getDynamicObjectCollection("entryentity"));
            // Null only when the record has no entry rows; rows without a position entry give an
            // empty list and still go to the handler.
            if (paramEntryItems == null) {
                LOG.info("paramEntryItems is empty");
                continue;
            }
            handleEmpPosorgrel(privacyPropJson, chgRecord, paramEntryItems);
        }
        return null;
    }

    /**
     * 任职经历 处理
     */
    private void handleEmpPosorgrel(String privacyPropJson, DynamicObject chgRecord, List<DynamicObject> paramEntryItems) {
        // Ids are kept in two lists because the rollback is invoked separately with isdelete true
        // and false.
        List<Long> deletedEmpPosIds = new ArrayList<>(16);
        List<Long> noDeletedEmpPosIds = new ArrayList<>(16);
        // 解析hrpi_empposorgrel
        List<Long> empPosIds = new ArrayList<>(16);
        for (DynamicObject paramEntryItem : paramEntryItems) {
            // The dataafter_tag snapshot is parsed without loading references, masked with the
            // shared privacy JSON, and only its id is used.
            DynamicObject empPos = CustomDynamicObjectJsonSerializer.parseDynamicObjectJsonWithoutLoadReference(chgRecord, paramEntryItem.getString("dataafter_tag"), "hrpi_empposorgrel", privacyPropJson);
            empPosIds.add(empPos.getLong("id"));
        }
        // The stored records are reloaded so that their current isdeleted value, not the snapshot,
        // decides the split.
        DynamicObject[] empPosObjs =
                BusinessDataServiceHelper.load(empPosIds.toArray(), new HRBaseServiceHelper("hrpi_empposorgrel").generateEmptyDynamicObject().getDynamicObjectType());
        for (DynamicObject empPos : empPosObjs) {
            // A record whose type has no isdeleted property counts as not deleted, as does one
            // whose flag is false.
            if (empPos.containsProperty("isdeleted")){
                if (empPos.getBoolean("isdeleted")) {
                    deletedEmpPosIds.add(empPos.getLong("id"));
                } else {
                    noDeletedEmpPosIds.add(empPos.getLong("id"));
                }
            }else {
                noDeletedEmpPosIds.add(empPos.getLong("id"));
            }
        }
        // Deleted ids are rolled back first and the rest second; both calls run even when a list
        // is empty, and a change event id of 42 is sent as "42".
        handleDeleteData(deletedEmpPosIds,String.valueOf(chgRecord.getLong(CHGCATEGORY_EVENT_ID)));
        handleNoDeleteData(noDeletedEmpPosIds,String.valueOf(chgRecord.getLong(CHGCATEGORY_EVENT_ID)));
    }

    private void handleDeleteData(List<Long> deletedEmpPosIds, String chgCategoryEventId) {
        // Each call builds its own service and option; the target is an empty cadm_tenure object,
        // so the affected records are named only through the option variables.
        OperationServiceImpl operationService = new OperationServiceImpl();
        OperateOption operateOption = OperateOption.create();
        // ishasright is always set to true.
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        operateOption.setVariableValue("chgeventId",chgCategoryEventId);
        //设置回滚数据 empposorgrelId
        operateOption.setVariableValue("empposorgrelIds", deletedEmpPosIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
        // isdelete true marks this as the call for positions flagged deleted.
        operateOption.setVariableValue("isdelete", Boolean.TRUE.toString());
        // The returned result is only logged and not checked, so processing continues whatever
        // outcome it reports.
        OperationResult operationResult = operationService.localInvokeOperation("rollback",
                new DynamicObject[]{new HRBaseServiceHelper("cadm_tenure").generateEmptyDynamicObject()},
                operateOption
        );
        LOG.info("rollback result:{}",operationResult);
    }

    /**
     * Same rollback call as for deleted positions, except that isdelete is false, covering
     * positions not flagged deleted.
     */
    private void handleNoDeleteData(List<Long> noDeletedEmpPosIds, String chgCategoryEventId) {
        OperationServiceImpl operationService = new OperationServiceImpl();
        OperateOption operateOption = OperateOption.create();
        // ishasright is always set to true here as well.
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        operateOption.setVariableValue("chgeventId",chgCategoryEventId);
        //设置回滚数据 empposorgrelId
        operateOption.setVariableValue("empposorgrelIds", noDeletedEmpPosIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
        // isdelete false marks this as the call for positions still present.
        operateOption.setVariableValue("isdelete", Boolean.FALSE.toString());
        OperationResult operationResult = operationService.localInvokeOperation("rollback",
                new DynamicObject[]{new HRBaseServiceHelper("cadm_tenure").generateEmptyDynamicObject()},
                operateOption
        );
        LOG.info("rollback result:{}",operationResult);
    }

    /**
     * 获取任职经历对应分录数据
     */
    private List<DynamicObject> getEmpPosorgrelParamEntryItems(DynamicObjectCollection paramEntry) {
        // Returns the entry rows whose changed entity number is hrpi_empposorgrel, or null when
        // the collection is missing or empty.
        if (paramEntry == null || paramEntry.isEmpty()) {
            return null;
        }
        return paramEntry.stream().filter(paramEntryItem -> HRStringUtils.equals("hrpi_empposorgrel", paramEntryItem.getString("chgentity.number"))).collect(Collectors.toList());
    }

    private boolean isOpenStandTenure(){
        // Reads isopencadm from the cadre parameters with the arguments hbss and 15.
        Object isOpenCadm = ExternalDataService.getCadreParam("hbss", "15", "isopencadm");

        // A null value, or one not equal to CadreParamEnum.TDC.getNumber() under Object.equals,
        // counts as closed.
        return Objects.nonNull(isOpenCadm)&& isOpenCadm.equals(CadreParamEnum.TDC.getNumber());
    }
}
