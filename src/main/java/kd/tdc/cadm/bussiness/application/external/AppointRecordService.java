/*
 * Keeps the tdcs_appointrecord table in step with appointment and dismissal bills, and offers
 * query and save wrappers over it and over tdcs_relational. maintainAppointRecord first closes the
 * earlier record reached through the bill's dismisstenure, setting bizstatus "0" and the dismissal
 * fields. For appointment bills it then writes a new record with bizstatus "1" whose appointid is
 * the bill's id. That appointid link is what queryAppointRecordByAppointId follows when a later
 * bill closes the record. The public query methods filter on bizstatus, employee, bill ids or
 * empposrel.
 */
package kd.tdc.cadm.bussiness.application.external;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.tdc.cadm.common.enums.nominate.ApplyKindEnum;

/**
 * @Description 任职记录外部服务
 */
public class AppointRecordService {
    private static final Log LOG = LogFactory.getLog(AppointRecordService.class);
    /**
     * Each helper is bound to one entity. Every read and write of appointment records goes through
     * APPOINT_RECORD_HELPER.
     */
    private static final HRBaseServiceHelper APPOINT_RECORD_HELPER = new HRBaseServiceHelper("tdcs_appointrecord");
    private static final HRBaseServiceHelper RELATIONAL_SERVICE = new HRBaseServiceHelper("tdcs_relational");

    /**
     * @Description 维护任职记录
     * @Param nominateBillData 任免申请单据
     **/
    public void maintainAppointRecord(DynamicObject nominateBillData) {
        // 任命申请：先维护上一个任职记录，再保存新的任职记录
        if (ApplyKindEnum.APPOINT.getNumber().equals(nominateBillData.getString("applykind"))) {
            // The previous record is closed first, so by the time the new effective record is
            // saved, the old one no longer carries bizstatus "1".
            maintainAppointRecordByDismiss(nominateBillData);
            saveAppointRecordByAppoint(nominateBillData);
        } else {// 非任命申请，只需要维护上一个任职记录
            // Any applykind other than the appointment number, including null, only closes the
            // previous record.
            maintainAppointRecordByDismiss(nominateBillData);
        }
    }

    /**
     * @Description 维护上一个任免申请的任职记录
     * @Param bill 当前任免申请单据
     **/
    private void maintainAppointRecordByDismiss(DynamicObject bill) {
        DynamicObject dismissTenure = bill.getDynamicObject("dismisstenure");
        // 为空说明之前没有任职数据
        if (dismissTenure == null) {
            LOG.info("maintainAppointRecordByDismiss dismissTenure is null");
            return;
        }
        // A value of 0 means the earlier tenure has no linked appointment bill. In that case a new
        // record is created that is already in the closed state.
        long appointId = dismissTenure.getLong("appoint.id");
        // 没有关联的任命记录时新建一条任职记录
        if (appointId == 0) {
            saveAppointRecordByDismiss(bill, null);
        } else {
            // 获取最近一条生效的任职信息
            DynamicObject appointRecord = queryAppointRecordByAppointId(appointId);
            // If no effective record matches, appointRecord is null and saveAppointRecordByDismiss
            // creates a new record instead of updating one.
            saveAppointRecordByDismiss(bill, appointRecord);
        }
    }

    /**
     * @Description 保存任职记录
     * @Param nominateBill 任命申请单据
     **/
    private void saveAppointRecordByAppoint(DynamicObject nominateBill) {
        long employeeId = nominateBill.getLong("employee.id");
        long nominateBillId = nominateBill.getLong("id");
        // Builds a new record from the bill's acompany, aadminorg, aposition and ajob references.
        // HRDyObjectPropUtil.getId reduces each reference to its id.
        DynamicObject emptyRecord = APPOINT_RECORD_HELPER.generateEmptyDynamicObject();
        emptyRecord.set("employee", employeeId);
        emptyRecord.set("company", HRDyObjectPropUtil.getId(nominateBill.getDynamicObject("acompany")));
        emptyRecord.set("adminorg", HRDyObjectPropUtil.getId(nominateBill.getDynamicObject("aadminorg")));
        emptyRecord.set("position", HRDyObjectPropUtil.getId(nominateBill.getDynamicObject("aposition")));
        emptyRecord.set("job", HRDyObjectPropUtil.getId(nominateBill.getDynamicObject("ajob")));
        emptyRecord.set("appointdate", nominateBill.getDate("appointdate"));
        // getDynObjField yields 0 when the bill has no appointtype.
        emptyRecord.set("appointtype", getDynObjField(nominateBill, "appointtype", "id"));
        emptyRecord.set("appointreason", nominateBill.getString("appointreason"));
        emptyRecord.set("isprimappoint", nominateBill.getBoolean("isprimappoint"));
        // Stores this bill's id. queryAppointRecordByAppointId later matches on this field to find
        // the record to close.
        emptyRecord.set("appointid", nominateBillId);
        emptyRecord.set("prepositivedate", nominateBill.getDate("prepositivedate"));
        emptyRecord.set("cadrecat", nominateBill.get("cadrecat"));
        emptyRecord.set("planenddate", nominateBill.getDate("planenddate"));
        emptyRecord.set("creator", RequestContext.get().getCurrUserId());
        emptyRecord.set("createtime", new Date());
        // Status "1" marks the record as effective. The effective-record queries below filter on
        // it.
        emptyRecord.set("bizstatus", "1");
        emptyRecord.set("apptreasongroup", nominateBill.getDynamicObject("apptreasongroup"));
        emptyRecord.set("empposrel", nominateBill.getDynamicObject("empposrel"));
        APPOINT_RECORD_HELPER.save(new DynamicObject[] {emptyRecord});
        LOG.info("maintainAppointRecord#saveAppointRecord#success , billNo:{}", nominateBill.getString("billno"));
    }

    /**
     * @Description 维护上一个任职记录失效
     * @Param dismissBill 任免申请单据数据
     * @Param appointRecord 上一个任职记录数据
     **/
    private void saveAppointRecordByDismiss(DynamicObject dismissBill, DynamicObject appointRecord) {
        long employeeId = dismissBill.getLong("employee.id");
        long dismissBillId = dismissBill.getLong("id");
        // With no existing record, a new one is created that carries only dismissal data, so its
        // appointment fields stay empty.
        if (appointRecord == null) {
            appointRecord = APPOINT_RECORD_HELPER.generateEmptyDynamicObject();
        }
        // Creator and create time are overwritten even when an existing record is being updated.
        appointRecord.set("creator", RequestContext.get().getCurrUserId());
        appointRecord.set("createtime", new Date());
        appointRecord.set("employee", employeeId);
        // Status "0" marks the record as ended. getAppointRecordByDismissIds selects on this
        // status together with dismissbillid.
        appointRecord.set("bizstatus", "0");
        appointRecord.set("dismissbillid", dismissBillId);
        // The bill's apptreasongroup, appointreason and appointtype become the dismissal fields,
        // and its appointenddate becomes dismissdate.
        appointRecord.set("dismissreasongroup", dismissBill.getDynamicObject("apptreasongroup"));
        appointRecord.set("dismissreason", dismissBill.getString("appointreason"));
        appointRecord.set("dismisstype", dismissBill.getDynamicObject("appointtype"));
        appointRecord.set("dismissdate", dismissBill.get("appointenddate"));
        APPOINT_RECORD_HELPER.save(new DynamicObject[] {appointRecord});
        LOG.info("maintainAppointRecord#saveAppointRecordByDismiss#success , billNo:{}",
            dismissBill.getString("billno"));
    }

    /**
     * @Description 查询有效的任职记录
     * @Param appointId 任命记录ID
     * @return 任命记录ID对应的生效任职记录
     **/
    private DynamicObject queryAppointRecordByAppointId(long appointId) {
        // Both filters must match together. The single result goes to saveAppointRecordByDismiss,
        // which creates a new record when it is null.
        QFilter appointIdFilter = new QFilter("appointid", "=", appointId);
        QFilter bizStatusFilter = new QFilter("bizstatus", "=", "1");
        return APPOINT_RECORD_HELPER.loadDynamicObject(new QFilter[] {appointIdFilter, bizStatusFilter});
    }

    /**
     * @param employeeList 名单
     * @Description 查询对应员工的生效任职记录
     * @Return kd.bos.dataentity.entity.DynamicObject[]
     */
    public DynamicObject[] queryEffectiveAppointRecordByEmployee(List<Long> employeeList) {
        // 获取生效的任职信息
        QFilter employeeFilter = new QFilter("employee", "in", employeeList);
        // Only effective records are returned, restricted to the fixed column list below.
        QFilter bizstatusFilter = new QFilter("bizstatus", "=", "1");//生效
        return APPOINT_RECORD_HELPER.query(
                "company,employee,position,appointdate,planenddate,appointid,prepositivedate,cadrecat,job,createtime,adminorg",
                new QFilter[] {employeeFilter, bizstatusFilter});
    }

    private long getDynObjField(DynamicObject dynObj, String fieldKey, String mapKey) {
        // Returns the mapKey value of the referenced object, or 0 when the reference is null; for
        // example, a bill without appointtype gives 0.
        return Optional.ofNullable(dynObj.getDynamicObject(fieldKey))
            .map(item -> item.getLong(mapKey))
            .orElse(0L);
    }

    /**
     * Saves the given records as they are, with no status or field changes.
     */
    public void save(DynamicObject[] records) {
        APPOINT_RECORD_HELPER.save(records);
    }

    /**
     * @param empPosIds
     * @return kd.bos.dataentity.entity.DynamicObject[]
     * @description 通过empPos查询在职关系
     */
    public DynamicObject[] queryRelationByEmpPosIds(List<Object> empPosIds) {
        // Only relations whose ispull is false are returned. The selected fields include ispull
        // and pulltime, which updateRelation can then save.
        return RELATIONAL_SERVICE.query("id,empposrel,ispull,pulltime",
                new QFilter[]{new QFilter("empposrel", "in", empPosIds), new QFilter("ispull", "=" , Boolean.FALSE)});

    }

    public void updateRelation(DynamicObject[] relations) {
        RELATIONAL_SERVICE.save(relations);
    }

    public DynamicObject[] getAppointRecordByDismissIds(String selectProperties, List<Long> dismissBillIds) {
        // Finds the records that were closed by the given dismissal bills.
        QFilter bizStatusFilter = new QFilter("bizstatus", "=", "0");// 失效
        QFilter dismissBillIdFilter = new QFilter("dismissbillid", "in", dismissBillIds);
        return APPOINT_RECORD_HELPER.load(selectProperties, new QFilter[] {bizStatusFilter, dismissBillIdFilter});
    }

    public DynamicObject[] getAppointRecordByAppIds(String selectProperties, List<Long> nominateBillIds) {
        // Finds the effective records created by the given appointment bills, matching on
        // appointid.
        QFilter bizStatusFilter = new QFilter("bizstatus", "=", "1");// 生效
        QFilter appointIdFilter = new QFilter("appointid", "in", nominateBillIds);
        return APPOINT_RECORD_HELPER.load(selectProperties, new QFilter[] {bizStatusFilter, appointIdFilter});
    }

    /**
     * @param selectProperties
     * @return kd.bos.dataentity.entity.DynamicObject[]
     * @Description 查询任职表所有数据
     */
    public DynamicObject[] queryAllAppointRecordData(String selectProperties) {
        // A null filter array applies no condition, so records of every status are returned.
        return APPOINT_RECORD_HELPER.query(selectProperties, null);
    }
}
