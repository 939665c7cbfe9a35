/*
 * Handles business events whose keys are ids of "hpfs_chgrecord" change records. It first checks
 * whether the cadre parameter enables TDC tenure. For each record, it takes the entries on
 * "hrpi_empposorgrel" and parses their after-images for relation ids. It then reloads those
 * relations and splits them into ids to relate and ids to dismiss. Each group is sent to the
 * "relate" operation on "tdcs_relational" or "tdcs_dismissrelation", with the change event id.
 * Events 1070 and 1080 only ever dismiss. handleEvent always returns null.
 */
package kd.tdc.cadm.bussiness.event;

import java.util.ArrayList;
import java.util.Date;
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
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hpfs.utils.ChgUtils;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.common.enums.CadreParamEnum;

/**
 * 处理人员任职变动记录事件，调用任职关系关联或解除关联操作
 */
public class EffectTenureEventServicePlugin implements IEventServicePlugin {

    private static final Log LOG = LogFactory.getLog(EffectTenureEventServicePlugin.class);
    private static final HRBaseServiceHelper CHG_RECORD_REPOSITORY = new HRBaseServiceHelper("hpfs_chgrecord");
    /**
     * Path of the change event id on a change record; used both to route the record and as the
     * chgeventId passed to the operations.
     */
    private static final String CHGCATEGORY_EVENT_ID = "chgcategory.chgevent.id";

    /**
     * Blank strings are dropped, and unparsable ones are logged and dropped, so [" 12", "", "x"]
     * becomes [12]. A null or empty input gives an empty mutable list.
     */
    private List<Long> strListToLongList(List<String> strList) {
        if (strList == null || strList.isEmpty()) {
            return new ArrayList<>();
        } else {
            return strList.stream().filter(str -> str != null && !str.trim().isEmpty()).map(str -> {
                try {
                    return Long.valueOf(str.trim());
                } catch (NumberFormatException e) {
                    LOG.error(e);
                    return null;
                }
            }).filter(Objects::nonNull).collect(Collectors.toList());
        }
    }

    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        // 非TDC不执行该逻辑
        if (!isOpenStandTenure()) {
            LOG.info("isOpenStandTenure is close!");
            return null;
        }
        // The event must be an EntityEvent, or the cast throws ClassCastException.
        EntityEvent entityEvent = (EntityEvent) kdBizEvent;
        LOG.info("EffectTenureEventServicePlugin.eventId:{},eventNumber:{},source:{}", entityEvent.getEventId(), entityEvent.getEventNumber(), entityEvent.getSource());

        List<Long> businessKeys = strListToLongList(entityEvent.getBusinesskeys());
        LOG.info("EffectTenureEventServicePlugin.businessKeys:{}", businessKeys);
        DynamicObject[] chgRecords = CHG_RECORD_REPOSITORY.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", businessKeys)});
        if (chgRecords.length == 0) {
            LOG.warn("chgRecords is empty");
            return null;
        }
        // 获取隐私字段配置
        String privacyPropJson = ChgUtils.getPrivacyPropJson();
        for (DynamicObject chgRecord : chgRecords) {
            // Null only when the record has no entries. Entries none of which are on
            // "hrpi_empposorgrel" give an empty list, which still reaches a handler with nothing
            // to load.
            List<DynamicObject> paramEntryItems = getEmpPosorgrelParamEntryItems(chgRecord.getDynamicObjectCollection("entryentity"));
            if (paramEntryItems == null) {
                LOG.info("paramEntryItems is empty");
                continue;
            }

            // 退休和离职事件（1070、1080）单独处理
            if (HRObjectUtils.equals(1070L, chgRecord.getLong(CHGCATEGORY_EVENT_ID)) || HRObjectUtils.equals(1080L, chgRecord.getLong(CHGCATEGORY_EVENT_ID))) {
                handleQuitAndRetire(privacyPropJson, chgRecord, paramEntryItems);
            } else {
                handleEmpPosorgrel(privacyPropJson, chgRecord, paramEntryItems);
            }


        }

        return null;
    }

    /**
     * Only the id is taken from each after-image, and the current relation rows are then loaded by
     * id. Rows whose enddate is on or after the system max date are open. Open rows are related
     * only if they are the latest record or not a quit assignment; other open rows are dropped.
     * Ended rows are always dismissed. Relate runs before dismiss.
     */
    private void handleEmpPosorgrel(String privacyPropJson, DynamicObject chgRecord, List<DynamicObject> paramEntryItems) {
        List<Long> dismissEmpPosIds = new ArrayList<>(16);
        List<Long> relaEmpPosIds = new ArrayList<>(16);

        List<Long> empPosIds = new ArrayList<>(16);
        for (DynamicObject paramEntryItem : paramEntryItems) {
            DynamicObject empPos =
                CustomDynamicObjectJsonSerializer.parseDynamicObjectJsonWithoutLoadReference(chgRecord,
                    paramEntryItem.getString("dataafter_tag"),
                    "hrpi_empposorgrel", privacyPropJson);
            empPosIds.add(empPos.getLong("id"));
        }
        DynamicObject[] empPosObjs = BusinessDataServiceHelper.load(empPosIds.toArray(), new HRBaseServiceHelper("hrpi_empposorgrel").generateEmptyDynamicObject().getDynamicObjectType());
        for (DynamicObject empPos : empPosObjs) {
            Date endDate = empPos.getDate("enddate");
            // 结束日期不早于系统最大日期
            if (HRDateTimeUtils.getSysMaxDate().compareTo(endDate) <= 0) {
                if (empPos.getBoolean("islatestrecord") || !empPos.getBoolean("isquitassignment")) {
                    relaEmpPosIds.add(empPos.getLong("id"));
                }
            } else {
                dismissEmpPosIds.add(empPos.getLong("id"));
            }
        }
        LOG.info("relaEmpPosIds:{} dismissEmpPosIds:{}", relaEmpPosIds, dismissEmpPosIds);
        if (!relaEmpPosIds.isEmpty()) {
            invokeRelationalRelate(relaEmpPosIds, String.valueOf(chgRecord.getLong(CHGCATEGORY_EVENT_ID)));
        }
        if (!dismissEmpPosIds.isEmpty()) {
            invokeDismissrelationRelate(dismissEmpPosIds, String.valueOf(chgRecord.getLong(CHGCATEGORY_EVENT_ID)));
        }


    }

    /**
     * No end-date check is made here. Every reloaded relation that is the latest record or not a
     * quit assignment is dismissed, and no relate operation is ever run.
     */
    private void handleQuitAndRetire(String privacyPropJson, DynamicObject chgRecord, List<DynamicObject> paramEntryItems) {
        List<Long> empPosIds = new ArrayList<>(16);
        List<Long> dismissEmpPosIds = new ArrayList<>(16);
        for (DynamicObject paramEntryItem : paramEntryItems) {

            DynamicObject empPos =
                CustomDynamicObjectJsonSerializer.parseDynamicObjectJsonWithoutLoadReference(chgRecord,
                    paramEntryItem.getString("dataafter_tag"),
                    "hrpi_empposorgrel", privacyPropJson);
            empPosIds.add(empPos.getLong("id"));
        }
        DynamicObject[] empPosObjs = BusinessDataServiceHelper.load(empPosIds.toArray(), new HRBaseServiceHelper("hrpi_empposorgrel").generateEmptyDynamicObject().getDynamicObjectType());
        for (DynamicObject empPos : empPosObjs) {
            if (empPos.getBoolean("islatestrecord") || !empPos.getBoolean("isquitassignment")) {
                dismissEmpPosIds.add(empPos.getLong("id"));
            }
        }

        if (!dismissEmpPosIds.isEmpty()) {
            invokeDismissrelationRelate(dismissEmpPosIds, String.valueOf(chgRecord.getLong(CHGCATEGORY_EVENT_ID)));
        }
    }

    /**
     * 调用任职关系的关联操作
     *
     * @param empPosIds 人员任职记录id列表
     */
    private void invokeRelationalRelate(List<Long> empPosIds, String chgeventId) {
        // A single empty "tdcs_relational" object is only the operation target; the ids travel in
        // the "empposorgrelIds" variable joined by commas, so [5, 7] becomes "5,7". "ishasright"
        // is set to "true".
        OperationServiceImpl operationService = new OperationServiceImpl();
        OperateOption operateOption = OperateOption.create();
        // 标记已有权限
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        // 传入事件id
        operateOption.setVariableValue("chgeventId", chgeventId);
        // 传入人员任职记录id列表
        operateOption.setVariableValue("empposorgrelIds", empPosIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
        OperationResult operationResult = operationService.localInvokeOperation("relate", new DynamicObject[]{
            new HRBaseServiceHelper("tdcs_relational").generateEmptyDynamicObject()}, operateOption);
        LOG.info("relate result:{}", operationResult);
    }

    /**
     * 调用解除关系的关联操作
     *
     * @param empPosIds 人员任职记录id列表
     */
    private void invokeDismissrelationRelate(List<Long> empPosIds, String chgeventId) {
        // Same as invokeRelationalRelate, including the "relate" operation key; only the target
        // entity differs, "tdcs_dismissrelation".
        OperationServiceImpl operationService = new OperationServiceImpl();
        OperateOption operateOption = OperateOption.create();
        // 标记已有权限
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        // 传入事件id
        operateOption.setVariableValue("chgeventId", chgeventId);
        // 传入人员任职记录id列表
        operateOption.setVariableValue("empposorgrelIds", empPosIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
        OperationResult operationResult = operationService.localInvokeOperation("relate", new DynamicObject[]{
            new HRBaseServiceHelper("tdcs_dismissrelation").generateEmptyDynamicObject()}, operateOption);
        LOG.info("relate result:{}", operationResult);
    }

    /**
     * True only when the "isopencadm" value read for "hbss" and "15" is non-null and equals the
     * TDC number of CadreParamEnum.
     */
    private boolean isOpenStandTenure() {
        // 获取sys参数
        Object isOpenCadm = ExternalDataService.getCadreParam("hbss", "15", "isopencadm");
        // 判断是否开通干部任职
        return Objects.nonNull(isOpenCadm) && isOpenCadm.equals(CadreParamEnum.TDC.getNumber());
    }

    /**
     * 获取人员任职改变明细
     *
     * @param paramEntry 参数实体
     * @return List<DynamicObject>
     */
    private List<DynamicObject> getEmpPosorgrelParamEntryItems(DynamicObjectCollection paramEntry) {
        // Returns null for no entries, otherwise only entries whose chgentity.number is
        // "hrpi_empposorgrel".
        if (paramEntry == null || paramEntry.isEmpty()) {
            return null;
        }
        return paramEntry.stream()
                .filter(paramEntryItem -> HRStringUtils.equals("hrpi_empposorgrel", paramEntryItem.getString("chgentity.number")))
                .collect(Collectors.toList());
    }
}
