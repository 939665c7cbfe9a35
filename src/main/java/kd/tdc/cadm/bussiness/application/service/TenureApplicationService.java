/*
 * Turns pending appointment and dismiss relation rows into tenure changes and exposes thin query
 * and update helpers over the tenure entity. In generateTenure, unpulled appointment relations are
 * filtered by license check, system parameters and existing tenures. New tenure rows are then
 * built from the employee position relations and appointment records. In
 * pullDismissRelationDataToInvalidTenure, unpulled dismiss relations end the matching non-left
 * tenures. Both flows mark the relations as pulled, write relations, tenures and bill statuses in
 * one transaction, and then hand the bill-linked relations to HrAppointRemoveRelService. The
 * instance fields dyColl and buIdMap carry state from createTenureData and buildBuIdMap into
 * buildTenureDy and back to generateTenure, so those calls must run in that order on one instance.
 */
package kd.tdc.cadm.bussiness.application.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.domain.baseconfig.service.CadreParamHelper;
import kd.tdc.cadm.bussiness.domain.tenure.service.ProbationDomainService;
import kd.tdc.cadm.bussiness.domain.tenure.service.TenureDomainService;
import kd.tdc.cadm.common.bo.AppointRemoveRelBo;
import kd.tdc.cadm.common.bo.AppointRemoveRelResultBo;
import kd.tdc.cadm.common.enums.tenure.ExpedStatusEnum;
import kd.tdc.cadm.common.enums.tenure.PositiveStatusEnum;
import kd.tdc.cadm.common.enums.tenure.TenureStatusEnum;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;
import kd.tdc.tdcs.bussiness.domain.license.TDCSCertCommonHelper;

public class TenureApplicationService {
    private static final Log LOG = LogFactory.getLog(TenureApplicationService.class);

    /**
     * Entity helpers shared by every instance, each bound to one entity number and used for that
     * entity's queries and writes.
     */
    private static final HRBaseServiceHelper TENURE = new HRBaseServiceHelper("cadm_tenure");

    private static final HRBaseServiceHelper RELATIONAL_SERVICE = new HRBaseServiceHelper("tdcs_relational");

    private static final HRBaseServiceHelper APPOINT_RESULT_SERVICE = new HRBaseServiceHelper("tdcs_appointrecord");

    private static final HRBaseServiceHelper DISMISS_RELATION_REPOSITORY = new HRBaseServiceHelper("tdcs_dismissrelation");
    private static final long LEAVE_ID = 1070L;
    private static final long RETIRE_ID = 1080L;

    /**
     * New tenure rows built by buildTenureDy; generateTenure saves the whole collection in its
     * transaction and returns early when it is empty. Rows are only ever added.
     */
    private final DynamicObjectCollection dyColl = new DynamicObjectCollection();

    /**
     * Cache of employee id to (admin org id to business unit id), filled by buildBuIdMap and read
     * by buildTenureDy to set the tenure org. Each employee and admin org pair is looked up
     * externally once per instance.
     */
    private final Map<Long, Map<Long, Long>> buIdMap = new NullableConcurrentHashMap<>();

    public void saveOne(DynamicObject dynamicObject) {
        // Each delegate creates its own TenureDomainService for the call; no domain service
        // instance is kept on the class.
        new TenureDomainService().saveOne(dynamicObject);
    }

    public DynamicObject newEmptyDynamic(){
        return new TenureDomainService().generateEmptyDynamicObject();
    }
    public DynamicObject queryTenureOneById(String selectFields, Object tenureId) {
        return TENURE.queryOne(selectFields, tenureId);
    }

    private DynamicObject[] queryTenureDataByIds(String selectProperties, List<Long> pkIds) {
        return new TenureDomainService().queryTenureDataByIds(selectProperties,pkIds);
    }

    public DynamicObject queryTenureOriginalOneById(String selectFields, Object tenureId) {
        return TENURE.queryOriginalOne(selectFields, tenureId);
    }

    public void update(DynamicObject tenureDy) {
        TENURE.updateDataOne(tenureDy);
    }

    public void updateSupervisory(DynamicObject tenureDy) {
        TENURE.updateOne(tenureDy);
    }

    /**
     * Pulls the not yet processed appointment relations and creates tenure records from them.
     */
    public void generateTenure() {
        TenureDomainService tenureDomainService = new TenureDomainService();
        final CadreParamHelper paramHelper = new CadreParamHelper();
        // Nothing is read or written when the cadre module switch is off.
        if (!paramHelper.getOpenCadm()) {
            LOG.info("generateTenure isOpencadm is close or not tdc");
            return;
        }
        Date currDate = new Date();
        // Only relations not yet pulled and with a non-zero employee position relation are read.
        // The field list covers what later steps read and what createTenureData writes back.
        QFilter isPullQFilter = new QFilter("ispull", "=", false);
        QFilter empPosRelQFilter = new QFilter("empposrel", "!=", 0L);
        DynamicObject[] relationalArr = RELATIONAL_SERVICE.query(
                "id,modifier,modifytime,employee,position,job,empposrel,appointid,pulltime,ispull,variationtypeid",
                new QFilter[] {isPullQFilter, empPosRelQFilter});

        if (HRArrayUtils.isEmpty(relationalArr)) {
            LOG.info("generateTenure relationalArr1 is null");
            return;
        }
        // Relations without an employee object are dropped first, because the following streams
        // read employee.id from each row.
        relationalArr = Arrays.stream(relationalArr).filter(dynObj -> null != dynObj.getDynamicObject("employee"))
            .toArray(DynamicObject[]::new);
        // drop employees without a valid license certificate
        List<Long> empIds = Arrays.stream(relationalArr).map(dynObj -> dynObj.getLong("employee.id"))
            .collect(Collectors.toList());
        // The certificate result map is used three times: handleForbidden here, getNoCertPersonSet
        // to find employees to drop, and handleFail in the outer finally. The finally runs for
        // every exit of the try block, including its early returns and errors.
        Map<String, Object> certRstMap =  TDCSCertCommonHelper.verifyCertByEmployeeIds("1W6FQ9DP=KX3", "cadm_tenure", empIds);
        CertHandleService.handleForbidden(certRstMap);
        Set<Long> nPermSet = CertHandleService.getNoCertPersonSet(certRstMap);
        LOG.info("generateTenure nPermSet:{}", nPermSet);
        // Example: relations for employees 1, 2 and 3 with nPermSet {2} leave only the relations
        // of employees 1 and 3.
        relationalArr = Arrays.stream(relationalArr).filter(val ->{
            long empId = val.getLong("employee.id");
            return !nPermSet.contains(empId);
        }).collect(Collectors.toList()).toArray(new DynamicObject[0]);
        // Boolean.TRUE.equals treats a null or missing parameter as false, which selects the
        // simpler else branch.
        Boolean isTenure = (Boolean) paramHelper.getCadmParam("istenure");
        LOG.info("generateTenure isTenure:{}",isTenure);
        DynamicObject[] nominateDynamicArray = null;
        List<DynamicObject> appointRelList = new ArrayList<>();
        try {
            if (Boolean.TRUE.equals(isTenure)){
                // Keeps only relations whose empposrel reference has a non-zero id.
                relationalArr = Arrays.stream(relationalArr).filter(value -> value.getLong("empposrel.id")!=0L).collect(Collectors.toList()).toArray(new DynamicObject[0]);
                // The copy is taken before the appointid filter, so it still holds relations
                // without an appointment bill that the next lines may add back.
                DynamicObject[] relationalArrCopy = Arrays.copyOf(relationalArr,relationalArr.length);
                // The parameter is read as a comma-separated list of variation type ids.
                String isCreateTenure = (String) paramHelper.getCadmParam("iscreatetenurepro");
                relationalArr = Arrays.stream(relationalArr).filter(value -> value.getLong("appointid")!=0L).toArray(DynamicObject[]::new);
                if (HRStringUtils.isNotEmpty(isCreateTenure)){
                    // relations without an appointment bill are taken only for the configured variation types
                    Set<Long> varTypeIds = Arrays.stream(isCreateTenure.split(",")).filter(s -> !s.isEmpty()).map(Long::parseLong).collect(Collectors.toSet());
                    relationalArrCopy = Arrays.stream(relationalArrCopy).filter(value -> value.getLong("appointid")==0L && varTypeIds.contains(value.getLong("variationtypeid"))).toArray(DynamicObject[]::new);
                    LOG.info("generateTenure relationalArr1##dataSize:{}",HRArrayUtils.isEmpty(relationalArrCopy) ?0: relationalArrCopy.length);
                    // Result: every relation with an appointment bill, plus those without one
                    // whose variation type is listed. The two appointid tests exclude each other,
                    // so no relation appears twice.
                    relationalArr = (DynamicObject[]) ArrayUtils.addAll(relationalArr,relationalArrCopy);
                }
                // True only when the parameter is set and at least one bill-less relation matched.
                // When the parameter is empty, the copy still holds all rows, which is why the
                // length check alone is not enough.
                boolean isCreateTenureFlag = HRStringUtils.isNotEmpty(isCreateTenure) && relationalArrCopy.length>0;
                List<Long> ids = Arrays.stream(relationalArr).map(o ->o.getLong(("id"))).collect(Collectors.toList());
                LOG.info("generateTenure isCreateTenure: {} ,idSize:{}, ids:{}",isCreateTenure,CollectionUtils.isEmpty(ids) ?0:ids.size(), ids);
                // Removes relations whose position relation already has a non-left tenure, so a
                // rerun does not create a second tenure for it.
                relationalArr = filterRelationalArr(relationalArr);
                // Stops when nothing is left, unless bill-less relations were taken. In that case
                // the run continues even without appointment bills.
                if (HRArrayUtils.isEmpty(relationalArr) && !isCreateTenureFlag) {
                    LOG.info("generateTenure relationalArr2 is null##dataSize:{}",HRArrayUtils.isEmpty(relationalArr));
                    return;
                }
                // Only relations with an appointment bill contribute ids. The bills loaded here
                // get both effect statuses set to "1" in the transaction below.
                List<Long> appointIds = Arrays.stream(relationalArr).filter(value -> value.getLong("appointid")!=0L).map(value -> value.getLong("appointid")).collect(Collectors.toList());
                nominateDynamicArray = getBatchUpdateAppointBill(appointIds);
                if (HRArrayUtils.isEmpty(nominateDynamicArray) && !isCreateTenureFlag) {
                    LOG.info("generateTenure relationalArr3 is null##dataSize:{}",HRArrayUtils.isEmpty(nominateDynamicArray));
                    return;
                }
                // Fills dyColl and appointRelList and marks each relation it uses as pulled, in
                // memory only. Nothing is stored until the transaction.
                createTenureData(relationalArr, currDate,appointRelList);
            }else{
                // Without the tenure parameter, there is no appointid or variation type filtering
                // and nominateDynamicArray stays null, so no bills are updated.
                relationalArr = filterRelationalArr(relationalArr);
                createTenureData(relationalArr, currDate,appointRelList);
            }
            LOG.info("generateTenure Data, ids:{}", Arrays.stream(relationalArr).map(o ->o.getLong(("id"))).collect(Collectors.toList()));
            // Reached with an empty dyColl when, for example, no relation's position relation was
            // found. The pulled flags are then not written either.
            if (CollectionUtils.isEmpty(dyColl)) {
                LOG.info("generateTenure dyColl is null");
                return;
            }
            // Relation flags, new tenures and bill statuses share one required transaction. Any
            // failure marks it for rollback and is rethrown as KDBizException, so none of the
            // three writes is kept.
            TXHandle txhandle = TX.required();
            try {
                RELATIONAL_SERVICE.updateDatas(relationalArr);
                tenureDomainService.save(dyColl.toArray(new DynamicObject[0]));
                if (ArrayUtils.isNotEmpty(nominateDynamicArray)){
                    Arrays.stream(nominateDynamicArray).forEach(nominateDynamic -> {
                        nominateDynamic.set("appointeffectstatus","1");
                        nominateDynamic.set("dismisseffectstatus","1");
                    });
                    new NominateApplicationService().updateData(nominateDynamicArray);
                }
            } catch (Exception exc) {
                LOG.error(exc);
                txhandle.markRollback();
                throw new KDBizException(exc.getMessage());
            } finally {
                txhandle.close();
            }
            // The remove-relation step below runs only when the transaction did not end in
            // rollback.
            if (txhandle.isRollback()) {
                return;
            }
            // appointRelList holds only relations with an appointment bill. They go in the first
            // slot of AppointRemoveRelBo, and the result is tagged with type status "1" before
            // rollbackDataStatus.
            if (!CollectionUtils.isEmpty(appointRelList)){
                HrAppointRemoveRelService instance = HrAppointRemoveRelService.getInstance();
                AppointRemoveRelResultBo appointRemoveRelResultBo;
                appointRemoveRelResultBo = instance.insertOrUpdateAppointRemoveRel(new AppointRemoveRelBo(appointRelList,null,null));
                appointRemoveRelResultBo.setAppointTypeStatus("1");
                instance.rollbackDataStatus(appointRemoveRelResultBo,null,null);
            }else {
                LOG.info("generateTenure###createAppointRel null");
            }
        } catch (Exception exc) {
            LOG.error("generateTenure error:", exc);
            throw new KDBizException(exc.getMessage());
        }finally {
            CertHandleService.handleFail(certRstMap);
        }
    }

    private void createTenureData(DynamicObject[] relationalArr, Date currDate,List<DynamicObject> appointRelList) {
        // The user id is read once, so every relation handled in this call gets the same modifier.
        final long currUserId = RequestContext.get().getCurrUserId();
        // Order matters: position relations are loaded first, buIdMap is filled from them, then
        // appointment records are loaded. buildTenureDy needs all three.
        Map<Long, DynamicObject> empPosOrgRel = getEmpPosOrgRelMap(relationalArr);
        buildEmpExpMap(empPosOrgRel);
        Map<Long, DynamicObject> idAppointResultMap = getAppointMap(relationalArr);
        Arrays.stream(relationalArr).forEach(element -> {
            // A relation whose position relation was not found gets no tenure, is not marked
            // pulled and is not added to appointRelList. generateTenure still passes it to
            // updateDatas unchanged.
            DynamicObject empPosDy = empPosOrgRel.get(element.getLong("empposrel.id"));
            if (Objects.isNull(empPosDy)) {
                LOG.warn("generateTenure#getEmpPosOrgRel null");
                return;
            }
            // For relations with appointid 0 the lookup finds nothing, so buildTenureDy takes its
            // no-appointment path.
            DynamicObject appointResult = idAppointResultMap.get(element.getLong("appointid"));
            buildTenureDy(empPosDy, appointResult, currDate);
            // mark the relation as pulled
            element.set("pulltime", currDate);
            element.set("modifier", currUserId);
            element.set("modifytime", currDate);
            element.set("ispull", "1");
            if (element.getLong("appointid")!=0L){
                appointRelList.add(element);
            }
        });
    }

    private Map<Long, DynamicObject> getAppointMap(DynamicObject[] relationalArr) {
        List<Long> appointIds = Arrays.stream(relationalArr).filter(value -> value.getLong("appointid")!=0L).map(value -> value.getLong("appointid")).collect(Collectors.toList());
        // Only non-zero appointment ids are queried. Records are keyed by appointid, and when two
        // share one, the merge function keeps the first.
        DynamicObject[] appointResult = APPOINT_RESULT_SERVICE.queryOriginalArray("id,cadrecat,prepositivedate,appointid,appointdate,planenddate,appointtype",
                new QFilter[]{new QFilter("appointid","in",appointIds)});
        Map<Long, DynamicObject> idAppointResultMap = Arrays.stream(appointResult)
                .collect(Collectors.toMap(value -> value.getLong("appointid"), value -> value, (v1, v2) -> v1));
        LOG.info("generateTenure idAppointResultMap is {},relationalArr size;{}",idAppointResultMap,relationalArr.length);
        return idAppointResultMap;
    }

    private DynamicObject[] getBatchUpdateAppointBill(List<Long> appointIds){
        // Loads only the id, the two effect status fields that generateTenure sets to "1", and the
        // appointment date.
        return new NominateApplicationService().queryNominateBillsByIds("id,appointeffectstatus,dismisseffectstatus,appointdate", appointIds);
    }

    /**
     * Drops relations whose employee position relation already has a tenure that is not left.
     */
    private DynamicObject[] filterRelationalArr(final DynamicObject[] relationalArr) {
        List<Long> empIds = Arrays.stream(relationalArr)
                .map(relational -> relational.getLong("employee.id"))
                .collect(Collectors.toList());
        // One query fetches all non-left tenures of the given employees, which are then grouped by
        // employee id.
        DynamicObject[] notLeaveData = TENURE.queryOriginalArray("id,employee,empposorgrel",
                new QFilter[]{new QFilter("employee", "in", empIds),
                        new QFilter("tenurestatus", "!=", TenureStatusEnum.LEAVE.getNumber())});
        Map<Long, List<DynamicObject>> empTenure = Arrays.stream(notLeaveData)
                .collect(Collectors.groupingBy(value -> value.getLong("employee")));
        // Example: employee 5 has non-left tenures on position relations 11 and 12. A relation of
        // employee 5 on 12 is dropped, one on 13 is kept, and relations of employees with no such
        // tenure are always kept.
        return Arrays.stream(relationalArr)
                .filter(element -> {
                    List<DynamicObject> tenureEmpPosRelDys = empTenure.get(element.getLong("employee.id"));
                    if (CollectionUtils.isEmpty(tenureEmpPosRelDys)) {
                        return true;
                    }
                    return tenureEmpPosRelDys.stream().noneMatch(value ->
                            element.getLong("empposrel.id") == value.getLong("empposorgrel"));
                })
                .collect(Collectors.toList()).toArray(new DynamicObject[0]);
    }


    private void buildEmpExpMap(final Map<Long, DynamicObject> empPosOrgRel) {
        // Only fills buIdMap; the result is read later through the field, not returned.
        buildBuIdMap(empPosOrgRel);
    }

    private void buildTenureDy(DynamicObject empPosDy, DynamicObject appointResult, Date currDate) {
        final long currUserId = RequestContext.get().getCurrUserId();
        // Starts from an empty tenure row; only the fields set below are filled.
        DynamicObject tenureDy = TENURE.generateEmptyDynamicObject();
        // tdc-create-ts:set field:modifier
        tenureDy.set("modifier", currUserId);
        // tdc-create-ts:set field:modifytime
        tenureDy.set("modifytime", currDate);
        // tdc-create-ts:set field:creator
        tenureDy.set("creator", currUserId);
        // tdc-create-ts:set field:createtime
        tenureDy.set("createtime", currDate);
        // tdc-create-ts:set field:expedstatus
        tenureDy.set("expedstatus", ExpedStatusEnum.NOT.getNumber());
        // The real start comes from the position relation and may be replaced by the appointment
        // date further down.
        Date startDate = empPosDy.getDate("startdate");
        Date endDate = empPosDy.getDate("enddate");
        tenureDy.set("realstartdate", startDate);
        // End dates in year 2099 or later are not copied, so realenddate stays unset for such
        // relations.
        if (null != endDate && HRDateTimeUtils.getYear(endDate) < 2099) {
            tenureDy.set("realenddate", endDate);
        }
        // Without an appointment record, the tenure is LEAVE when dayAfter(currDate, endDate)
        // holds and ASSUME otherwise. No probation fields are set.
        if (appointResult == null) {
            if (HRDateTimeUtils.dayAfter(currDate, endDate)) {
                tenureDy.set("tenurestatus", TenureStatusEnum.LEAVE.getNumber());
            } else {
                tenureDy.set("tenurestatus", TenureStatusEnum.ASSUME.getNumber());
            }
        } else {
            Date prePositiveDate = appointResult.getDate("prepositivedate");
            if (HRDateTimeUtils.dayAfter(currDate, endDate)) {
                tenureDy.set("tenurestatus", TenureStatusEnum.LEAVE.getNumber());
            } else if (Objects.isNull(prePositiveDate)) {
                tenureDy.set("tenurestatus", TenureStatusEnum.ASSUME.getNumber());
            } else{
                tenureDy.set("positivestatus", PositiveStatusEnum.TODO.getNumber());
                tenureDy.set("tenurestatus", TenureStatusEnum.PROBATION.getNumber());
                tenureDy.set("prepositivedate", prePositiveDate);
            }
            tenureDy.set("appoint", appointResult.getLong("appointid"));
            Date appointDate = appointResult.getDate("appointdate");
            tenureDy.set("planstartdate", appointDate);
            tenureDy.set("cadrecat", appointResult.get("cadrecat"));
            tenureDy.set("planenddate", appointResult.get("planenddate"));
            // For this one appoint type id, the real start becomes the appointment date instead of
            // the position relation start.
            if (1472625044948646912L == appointResult.getLong("appointtype")) {
                tenureDy.set("realstartdate", appointDate);
            }
        }
        Long employeeId = empPosDy.getLong("employee.id");
        Long adminOrgId = empPosDy.getLong("adminorg.id");
        // org is set only when buIdMap has an inner map for the employee. buildBuIdMap puts every
        // employee and admin org pair of the batch there beforehand.
        Map<Long, Long> orgMap = buIdMap.get(employeeId);
        if (HRMapUtils.isNotEmpty(orgMap)) {
            Long buId = orgMap.get(adminOrgId);
            tenureDy.set("org", buId);
        }
        tenureDy.set("affiliateadminorg", adminOrgId);
        // The same fixed group id is passed to getBuIdByAdminOrgId in buildBuIdMap.
        tenureDy.set("empgroup", 1050L);
        tenureDy.set("employee", employeeId);
        // The whole position relation object is set as the reference, not just its id.
        tenureDy.set("empposorgrel", empPosDy);
        tenureDy.set("assignment", empPosDy.get("assignment"));
        // Collected in the shared dyColl; saved later by generateTenure, not here.
        dyColl.add(tenureDy);
    }

    /**
     * Fills buIdMap: employee id -> (admin org id -> business unit id).
     *
     * @param empPosOrgRel employee position relations by id
     */
    public void buildBuIdMap(Map<Long, DynamicObject> empPosOrgRel) {
        ExternalService externalService = new ExternalService();
        // Per relation: an employee with no inner map gets a new one with this admin org.
        // Otherwise only a missing admin org is looked up. Example: employee 9 in admin orgs 100
        // and 200 triggers two external calls and the inner map {100 to bu1, 200 to bu2}; a later
        // relation for 9 and 100 triggers none.
        empPosOrgRel.forEach((id, empDy) -> {
            long adminOrgId = empDy.getLong("adminorg.id");
            long empId = empDy.getLong("employee.id");
            Map<Long, Long> idMapping = buIdMap.get(empId);
            if (idMapping == null) {
                long buId = externalService.getBuIdByAdminOrgId(adminOrgId, empId, 1050L);
                LOG.info("adminOrgId:{},perId:{},buId:{}", adminOrgId, empId, buId);
                idMapping = new HashMap<>(16);
                idMapping.put(adminOrgId, buId);
                buIdMap.put(empId, idMapping);
            } else {
                Long buId = idMapping.get(adminOrgId);
                if (buId == null) {
                    buId = externalService.getBuIdByAdminOrgId(adminOrgId, empId, 1050L);
                    idMapping.put(adminOrgId, buId);
                }
            }
        });
    }

    public long getAppointIdById(long tenureId) {
        // Returns 0 when no tenure has the given id; otherwise returns the id of its appoint
        // reference.
        DynamicObject tenureDO = TENURE.queryOne("appoint.id", new QFilter[]{new QFilter("id", "=", tenureId)});
        if (HRObjectUtils.isEmpty(tenureDO)) {
            return 0;
        }
        return tenureDO.getLong("appoint_id");
    }


    /**
     * Updates the tenure only when the given expedition bill is the newest one of the tenure.
     */
    public void updateExpedBillInfo(Object tenureId, Long expedId, Map<String, Object> param) {
        // Loads only the id of the newest expedition bill for the tenure, for the comparison
        // below.
        DynamicObject expedDy = new ExpedBillApplicationService().queryNewestExpedOneByTenureId("id", tenureId);
        // expedId must be non-null, since it is unboxed for this comparison. Older bills change
        // nothing.
        if (expedDy.getLong("id") == expedId) {
            DynamicObject beUpdateTenure = TENURE.queryOne("id,modifier,modifytime,expedstatus,expedcoopratio,expedresult",
                    tenureId);
            // Each map key is used as a property name on a row loaded with only the listed fields.
            // modifier and modifytime are set afterwards, so they override any values given in
            // param.
            param.forEach(beUpdateTenure::set);
            beUpdateTenure.set("modifytime", new Date());
            beUpdateTenure.set("modifier", RequestContext.get().getCurrUserId());
            TENURE.updateDataOne(beUpdateTenure);
        }

    }

    public DynamicObject loadSingler(Object pkValue) {
        return TENURE.loadSingle(pkValue);
    }


    public DynamicObject[] queryBeEffectiveData() {
        return new TenureDomainService().queryBeEffectiveData();
    }

    public void updateData(DynamicObject[] beUpdateData) {
        new TenureDomainService().updateData(beUpdateData);
    }

    public DynamicObject[] queryNonLeaveDataByEmployee(String selectProperties, long employeeId) {
        return new TenureDomainService().queryNonLeaveDataByEmployee(selectProperties,employeeId);
    }

    public DynamicObject[] queryNonLeaveDataByEmployeeAndPosition(String selectProperties, long employeeId) {
        return new TenureDomainService().queryNonLeaveDataByEmployeeAndPosition(selectProperties,employeeId);
    }

    public DynamicObject[] queryNonLeaveDataByEmployeeAndJob(String selectProperties, long employeeId) {
        return new TenureDomainService().queryNonLeaveDataByEmployeeAndJobId(selectProperties,employeeId);
    }

    public DynamicObject[] directInvalidTenure(long employeeId, DynamicObject nominateBill) {
        // Passes position relation id 0 and no dismiss relation, so unless the bill takes the
        // appoint type branch, the lookup is by id 0.
        return getToBeLeavedTenureData(employeeId, null, nominateBill, 0L);
    }

    /**
     * Returns the tenures to be set to leave, with end date, status and modifier already filled.
     */
    public DynamicObject[] getToBeLeavedTenureData(long employeeId, DynamicObject dynamicObject, DynamicObject nominateBill, long empPosRelId) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        long currUserId = RequestContext.get().getCurrUserId();
        Date modifyTime = new Date();
        DynamicObject[] tenures = null;
        // For bills of this appoint type, only the tenure named by dismisstenure is ended, using
        // the bill's appointenddate. With no dismisstenure, the method returns null rather than an
        // empty array.
        if (nominateBill != null && 1472625044948646912L == nominateBill.getDynamicObject("appointtype").getLong("id")) {
            Date appointEndDate = nominateBill.getDate("appointenddate");
            DynamicObject dismissTenure = nominateBill.getDynamicObject("dismisstenure");
            if (dismissTenure != null) {
                DynamicObject dismiss =
                        TENURE.queryOne("realenddate,tenurestatus,modifier,modifytime,empposorgrel,employee", dismissTenure.getPkValue());
                dismiss.set("realenddate", appointEndDate);
                dismiss.set("tenurestatus", TenureStatusEnum.LEAVE.getNumber());
                dismiss.set("modifier", currUserId);
                dismiss.set("modifytime", modifyTime);
                tenures = new DynamicObject[]{dismiss};
            }
        } else {
            // Otherwise, the position relation is loaded by id; when it is missing, an empty array
            // is returned and no tenure is touched.
            Map<Long, DynamicObject> empPosOrgRel = new HashMap<>(4);
            QFilter qFilter = new QFilter("id", "=", empPosRelId);
            DynamicObject[] empPosOrgRelArr = ExternalDataService.getHrpiCommonInfoDy(null, qFilter,
                    "hrpi_empposorgrel", null);
            if (HRArrayUtils.isNotEmpty(empPosOrgRelArr)) {
                empPosOrgRel = Arrays.stream(empPosOrgRelArr).collect(Collectors.toMap(value -> value.getLong("id"), value -> value, (v1, v2)->v1));
            }
            DynamicObject empPosRel = empPosOrgRel.get(empPosRelId);
            if (empPosRel == null) {
                LOG.info(">>> getEmpPosOrgRel, no empPosRel data, empPosRelId: {}", empPosRelId);
                return new DynamicObject[0];
            }

            // All non-left tenures on that position relation get its end date, LEAVE status and
            // the current modifier. The rows are returned unsaved, and the caller persists them.
            tenures = tenureDomainService.queryNonLeaveDataByEmpPosRelIds("realenddate,tenurestatus,modifier,modifytime,empposorgrel,employee",
                empPosRelId);
            if (tenures == null || tenures.length == 0) {
                LOG.info("getToBeLeavedTenureData, no tenure data");
                return new DynamicObject[0];
            }

            for (DynamicObject tenure : tenures) {
                Date endDate = empPosRel.getDate("enddate");
                LOG.info("set tenure.realenddate = {}, empPosRelId: {}", endDate, empPosRelId);
                tenure.set("realenddate", endDate);
                tenure.set("tenurestatus", TenureStatusEnum.LEAVE.getNumber());
                tenure.set("modifier", currUserId);
                tenure.set("modifytime", modifyTime);
            }
        }
        return tenures;
    }

    public DynamicObject[] getToBeLeavedTenureData(long employeeId) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        LOG.info("getToBeLeavedTenureData, employeeId: {}", employeeId);
        // Every non-left tenure returned for the employee is ended, not just one position's.
        DynamicObject[] tenures = tenureDomainService.queryNonLeaveDataByEmployeeAndPosition(
            "realenddate,tenurestatus,modifier,modifytime,empposorgrel,employee", employeeId);
        if (tenures == null || tenures.length == 0) {
            LOG.info("getToBeLeavedTenureData, no tenure data");
            return new DynamicObject[0];
        }
        long currUserId = RequestContext.get().getCurrUserId();
        Date modifyTime = new Date();
        // End dates for all the tenures' position relations come from one query keyed by id.
        // Example: tenures on relations 11 and 12 with only 11 found end with 11's end date, while
        // the tenure on 12 becomes LEAVE but keeps its old realenddate.
        List<Long> empPosOrgRelIds = Arrays.stream(tenures).map(dy -> dy.getLong("empposorgrel.id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("id", "in", empPosOrgRelIds);
        DynamicObject[] empPosRelArr = ExternalDataService.getHrpiCommonInfoDy("enddate", qFilter,
                "hrpi_empposorgrel", null);
        Map<Long, DynamicObject> empPosRelMap = new HashMap<>();
        if (HRArrayUtils.isNotEmpty(empPosRelArr)) {
            empPosRelMap = Arrays.stream(empPosRelArr).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (k1, k2) -> k1));
        }
        for (DynamicObject tenure : tenures) {
            tenure.set("tenurestatus", TenureStatusEnum.LEAVE.getNumber());
            tenure.set("modifier", currUserId);
            tenure.set("modifytime", modifyTime);
            long empPosOrgRelId = tenure.getLong("empposorgrel.id");
            DynamicObject matchEmpDy = empPosRelMap.get(empPosOrgRelId);
            if (matchEmpDy != null) {
                Date endDate = matchEmpDy.getDate("enddate");
                tenure.set("realenddate", endDate);
            }
        }
        return tenures;
    }

    public DynamicObject directEffectiveTenure(DynamicObject nominateBill) {
        long appointTypeId = nominateBill.getDynamicObject("appointtype").getLong("id");
        // Only bills of this appoint type produce a tenure; every other case, including a missing
        // atenure or tenure row below, returns null.
        if (1472625044948646912L != appointTypeId) {
            return null;
        }
        DynamicObject aTenure = nominateBill.getDynamicObject("atenure");
        String selectProperties = "id,empgroup,employee,affiliateadminorg,cadrecat,org";
        if (aTenure == null) {
            LOG.error("directEffectiveTenure aTenure is null, nominominateBill id: {}", nominateBill.getLong("id"));
            return null;
        }
        DynamicObject[] query = TENURE.query(selectProperties, new QFilter[] {new QFilter("id", "=", aTenure.getPkValue())});
        if (null == query || query.length == 0) {
            LOG.error("directEffectiveTenure fail by {} getDynamic is empty");
            return null;
        }
        // The base fields of the existing tenure are copied into a new row, and the id is reset to
        // 0 so the copy does not carry the source tenure's id.
        DynamicObject dynamicObject =TENURE.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(query[0], dynamicObject);
        dynamicObject.set("id", 0L);
        Date currDate = new Date();
        final long currUserId = RequestContext.get().getCurrUserId();
        // tdc-create-ts:set field:modifier
        dynamicObject.set("modifier", currUserId);
        // tdc-create-ts:set field:modifytime
        dynamicObject.set("modifytime", currDate);
        // tdc-create-ts:set field:creator
        dynamicObject.set("creator", currUserId);
        // tdc-create-ts:set field:createtime
        dynamicObject.set("createtime", currDate);
        // tdc-create-ts:set field:expedstatus
        dynamicObject.set("expedstatus", ExpedStatusEnum.NOT.getNumber());
        // tdc-create-ts:set field:cadrecat
        dynamicObject.set("cadrecat_id", nominateBill.getLong("cadrecat.id"));
        // tdc-create-ts:set field:tenurestatus
        Date prePositiveDate = nominateBill.getDate("prepositivedate");

        // Probation when the bill has a pre-positive date, else ASSUME. Unlike buildTenureDy there
        // is no LEAVE case here.
        if (null != prePositiveDate) {
            dynamicObject.set("tenurestatus", TenureStatusEnum.PROBATION.getNumber());
            dynamicObject.set("positivestatus", PositiveStatusEnum.TODO.getNumber());
            dynamicObject.set("prepositivedate", prePositiveDate);
        } else {
            dynamicObject.set("tenurestatus", TenureStatusEnum.ASSUME.getNumber());
        }
        Date appointDate = nominateBill.getDate("appointdate");
        Date planEndDate = nominateBill.getDate("planenddate");
        // tdc-create-ts:set field:realstartdate
        dynamicObject.set("realstartdate", appointDate);
        dynamicObject.set("planstartdate", appointDate);
        // tdc-create-ts:set field:planenddate
        dynamicObject.set("planenddate", planEndDate);
        // The appoint reference is the nominate bill's own id, and the returned row is not saved
        // here.
        dynamicObject.set("appoint", nominateBill.getLong("id"));
        dynamicObject.set("empposorgrel", nominateBill.get("empposrel"));
        return dynamicObject;
    }

    public void batchSave(DynamicObject[] dynamicObjects) {
        new TenureDomainService().save(dynamicObjects);
    }

    /**
     * Pulls the not yet processed dismiss relations and sets the matching tenures to leave.
     */
    public void pullDismissRelationDataToInvalidTenure() {
        TenureDomainService tenureDomainService = new TenureDomainService();
        DismissBillApplicationService dismissBillApplicationService = new DismissBillApplicationService();
        final CadreParamHelper paramHelper = new CadreParamHelper();
        // Nothing is read or written when the cadre module switch is off.
        if (!paramHelper.getOpenCadm()) {
            LOG.info("dismissRelations isOpencadm is close or not tdc");
            return;
        }
        Date currDate = new Date();
        QFilter isPullQFilter = new QFilter("ispull", "=", false);
        QFilter empPosRelQFilter = new QFilter("empposrel", "!=", 0L);
        // Reads unpulled dismiss relations with a non-zero position relation, including the
        // variation type that handleDismissRelation checks.
        DynamicObject[] dismissRelations = DISMISS_RELATION_REPOSITORY.query(
                "id,modifier,modifytime,empposrel,dismissbillid,pulltime,ispull,employee,variationtypeid",
                new QFilter[] {isPullQFilter, empPosRelQFilter});
        if (HRArrayUtils.isEmpty(dismissRelations)) {
            LOG.info("dismissRelations is empty");
            return;
        }
        DynamicObjectCollection tenureColl = new DynamicObjectCollection();
        List<DynamicObject> needValidBillList = Lists.newArrayList();
        Boolean isTenure = (Boolean) paramHelper.getCadmParam("istenure");
        LOG.info("dismissRelations isTenure:{}",isTenure);
        boolean isExpireTenureFlag = false;
        List<DynamicObject> removeRelList = new ArrayList<>();
        // Mirrors generateTenure: with the tenure parameter, relations with a dismiss bill are
        // kept, plus bill-less relations whose variation type is listed in isexpiretenurepro.
        if (Boolean.TRUE.equals(isTenure)){
            // Copied before the dismissbillid filter, so bill-less relations are still available
            // for the variation type check.
            DynamicObject[] dismissRelationsCopy = Arrays.copyOf(dismissRelations,dismissRelations.length);
            dismissRelations = Arrays.stream(dismissRelations).filter(value -> value.getLong("dismissbillid")!=0L).toArray(DynamicObject[]::new);
            String isExpireTenure = (String) paramHelper.getCadmParam("isexpiretenurepro");
            if (HRStringUtils.isNotEmpty(isExpireTenure)){
                // relations without a dismiss bill are taken only for the configured variation types
                Set<Long> varTypeIds = Arrays.stream(isExpireTenure.split(",")).filter(s -> !s.isEmpty()).map(Long::parseLong).collect(Collectors.toSet());
                dismissRelationsCopy = Arrays.stream(dismissRelationsCopy).filter(value -> value.getLong("dismissbillid")==0L && varTypeIds.contains(value.getLong("variationtypeid"))).toArray(DynamicObject[]::new);
                LOG.info("dismissRelations##dataSize:{}",HRArrayUtils.isEmpty(dismissRelationsCopy) ?0: dismissRelationsCopy.length);
                dismissRelations = (DynamicObject[]) ArrayUtils.addAll(dismissRelations,dismissRelationsCopy);
            }
            // True only when the parameter is set and some bill-less relation matched. It lets the
            // run write pulled flags even when no tenure is ended.
            isExpireTenureFlag = HRStringUtils.isNotEmpty(isExpireTenure) && dismissRelationsCopy.length>0;
            List<Long> ids = Arrays.stream(dismissRelations).map(o ->o.getLong(("id"))).collect(Collectors.toList());
            LOG.info("dismissRelations isExpireTenure: {},idSize:{},ids:{}",isExpireTenure,CollectionUtils.isEmpty(ids)?0:ids.size(), ids);
            List<Long> dismissBillIdList = Arrays.stream(dismissRelations).filter(value ->value.getLong("dismissbillid")!=0L).map(dismissDynamic -> dismissDynamic.getLong("dismissbillid")).collect(Collectors.toList());
            // Bills are loaded only for non-zero ids and keyed by id, with the first kept on
            // duplicates.
            DynamicObject[] dynamicObjects = dismissBillApplicationService.getDismissBillById("appointenddate,dismisseffectstatus,appointeffectstatus", dismissBillIdList);
            Map<Long, DynamicObject> map = new HashMap<>();
            if (HRArrayUtils.isNotEmpty(dynamicObjects)) {
                map = Arrays.stream(dynamicObjects).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), dynamicObject -> dynamicObject, (k1, k2) -> k1));
            }
            for (DynamicObject dismissRelation : dismissRelations) {
                long dismissBillId = dismissRelation.getLong("dismissbillid");
                DynamicObject dismissBillDynamic = map.get(dismissBillId);
                // A relation whose bill is found sets both effect statuses to "1" and queues the
                // bill for updateBatch.
                if (null != dismissBillDynamic) {
                    dismissBillDynamic.set("dismisseffectstatus","1");
                    dismissBillDynamic.set("appointeffectstatus","1");
                    needValidBillList.add(dismissBillDynamic);
                }
                // Every relation kept in this branch is marked pulled and may end tenures, whether
                // or not it has a bill.
                DynamicObject[] tenures = handleDismissRelation(dismissRelation, currDate);
                tenureColl.addAll(Arrays.asList(tenures));
                if (dismissRelation.getLong("dismissbillid")!=0L){
                    removeRelList.add(dismissRelation);
                }
            }
        }else {
            // Without the tenure parameter, every dismiss relation is handled and no bill statuses
            // are updated.
            for (DynamicObject dismissRelation : dismissRelations) {
                DynamicObject[] tenures = handleDismissRelation(dismissRelation, currDate);
                tenureColl.addAll(Arrays.asList(tenures));
                if (dismissRelation.getLong("dismissbillid")!=0L){
                    removeRelList.add(dismissRelation);
                }
            }
        }


        LOG.info("dismissRelations Data, ids:{}", Arrays.stream(dismissRelations).map(o ->o.getLong(("id"))).collect(Collectors.toList()));
        // Stops with nothing written when no tenure is ended, unless bill-less relations were
        // taken.
        if (tenureColl.isEmpty() && !isExpireTenureFlag) {
            LOG.info("dismissRelations tenureColl is empty");
            return;
        }

        // Relation flags, tenure updates and bill statuses share one required transaction. Any
        // failure marks it for rollback and is rethrown as KDBizException.
        TXHandle txhandle = TX.required();
        try {
            DISMISS_RELATION_REPOSITORY.updateDatas(dismissRelations);
            tenureDomainService.updateData(tenureColl.toArray(new DynamicObject[0]));
            if (!CollectionUtils.isEmpty(needValidBillList)){
                dismissBillApplicationService.updateBatch(needValidBillList);
            }
        } catch (Exception exc) {
            LOG.error(exc);
            txhandle.markRollback();
            throw new KDBizException(exc.getMessage());
        } finally {
            txhandle.close();
        }
        if (txhandle.isRollback()) {
            return;
        }
        // Only relations with a dismiss bill are handed on. They go in the second slot of
        // AppointRemoveRelBo, tagged with type status "2".
        if (CollectionUtils.isEmpty(removeRelList)){
            LOG.info("dismissRelations###createAppointRel null");
            return;
        }
        HrAppointRemoveRelService instance = HrAppointRemoveRelService.getInstance();
        AppointRemoveRelResultBo appointRemoveRelResultBo;
        appointRemoveRelResultBo = instance.insertOrUpdateAppointRemoveRel(new AppointRemoveRelBo(null,removeRelList,null));
        appointRemoveRelResultBo.setAppointTypeStatus("2");
        instance.rollbackDataStatus(appointRemoveRelResultBo,null,null);
    }


    /**
     * Marks the dismiss relation as pulled and returns the tenures it sets to leave.
     */
    private DynamicObject[] handleDismissRelation(DynamicObject dismissRelation, Date currDate) {
        LOG.info("handleDismissRelation, dismissRelation: {}", dismissRelation);
        long currUserId = RequestContext.get().getCurrUserId();
        // A missing employee or position relation reference becomes id 0.
        long employeeId =
                dismissRelation.getDynamicObject("employee") == null ? 0L : dismissRelation.getDynamicObject("employee").getLong("id");
        long empPosRelId =
                dismissRelation.getDynamicObject("empposrel") == null ? 0L : dismissRelation.getDynamicObject("empposrel").getLong("id");

        // The relation is marked pulled before the branch, so it is flagged even when no tenure is
        // found to end.
        dismissRelation.set("ispull", "1");
        dismissRelation.set("pulltime", currDate);
        dismissRelation.set("modifier", currUserId);
        dismissRelation.set("modifytime", currDate);

        // leaving or retiring ends all tenures of the employee
        long variationTypeId = dismissRelation.getLong("variationtypeid");
        // Example: variation type 1070 or 1080 ends every non-left tenure returned for the
        // employee; any other type ends only the tenures on empPosRelId.
        boolean leaveOrRetire = LEAVE_ID == variationTypeId || RETIRE_ID == variationTypeId;
        LOG.info("variationTypeId: {}, leaveOrRetire: {}", variationTypeId, leaveOrRetire);
        if (leaveOrRetire) {
            return getToBeLeavedTenureData(employeeId);
        } else {
            return getToBeLeavedTenureData(employeeId, dismissRelation, null, empPosRelId);
        }
    }

    public DynamicObject[] queryTenureData(QFilter[] filters, String orderBy) {
        return new TenureDomainService().queryTenureData(filters,orderBy);
    }

    public DynamicObject[] queryEmployeeTenureData(String selectProperties, QFilter[] filters, String orderBy) {
        return new TenureDomainService().queryEmployeeTenureData(selectProperties,filters,orderBy);
    }

    public DynamicObject[] query(final String selectProperties, final QFilter[] filters){
        return new TenureDomainService().query(selectProperties,filters);
    }

    public DynamicObject[] queryAllOriginalTenure() {
        return new TenureDomainService().queryAllOriginalTenure();
    }

    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        return new TenureDomainService().queryByPermission(selectProperties,userId,statusList,permItemId);
    }

    public DynamicObject[] queryByPermissionAndQFilters(String selectProperties,long userId, List<QFilter> qFilterList, String permItemId) {
        return new TenureDomainService().queryByPermissionAndQFilters(selectProperties,userId,qFilterList, permItemId);
    }

    public DynamicObject[] queryProbationByPermission(String selectProperties, long userId, List<QFilter> qFilterList, String permItemId) {
        return new ProbationDomainService().queryProbationByPermission(selectProperties,userId,qFilterList, permItemId);
    }

    public DynamicObject[] queryOriginalTenuresByEmpIds(String selectProperties, List<Object> empIds) {
        return new TenureDomainService().queryOriginalTenuresByEmpIds(selectProperties,empIds);
    }

    public void setDefaultReasonByDepart(AbstractFormPlugin plugin) {
        CadmFormService cadmFormService =new CadmFormService();
        // A null plugin returns before anything is read.
        if (plugin == null) {
            return;
        }
        IFormView view =plugin.getView();
        List<Long> empIdList =new ArrayList<>(10);
        // In a list view, the employees come from the tenures of the selected rows whose primary
        // keys are Long. With no selection, the list stays empty.
        if (view instanceof ListView){
            ListSelectedRowCollection selectedRows = ((ListView) view).getSelectedRows();
            if (selectedRows.size() >0){
                Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
                List<Long> ids = Arrays.stream(primaryKeyValues).filter(obj -> obj instanceof Long).map(obj -> (Long) obj).collect(Collectors.toList());
                DynamicObject[] tenureBills = queryTenureDataByIds("employee", ids);
                empIdList = Arrays.stream(tenureBills).map(p -> p.getLong("employee.id")).collect(Collectors.toList());
            }
        }
        // In a bill view, the single employee id comes from the model; a null value gives a
        // one-element list holding null.
        if (view instanceof BillView){
            IDataModel model = view.getModel();
            Long empId = (Long) model.getValue("employee_id");
            empIdList = Collections.singletonList(empId);
        }
        // For any other view type, an empty list is passed on.
        cadmFormService.setTerminationReasonParam(plugin,empIdList);

    }

    private Map<Long, DynamicObject> getEmpPosOrgRelMap(DynamicObject[] relationalArr) {
        Map<Long, DynamicObject> empPosOrgRel = new HashMap<>(16);
        // Empty input returns an empty map without querying.
        if (HRArrayUtils.isEmpty(relationalArr)) {
            return empPosOrgRel;
        }
        List<Long> pkIds = Arrays.stream(relationalArr).map(value -> value.getLong("empposrel.id")).collect(Collectors.toList());
        // Position relations are loaded in one query and keyed by id, keeping the first on
        // duplicates. Ids not found are absent, so createTenureData skips those relations.
        DynamicObject[] empPosOrgRelArr = ExternalDataService.getEmployeeEmpPosOrgRelDy(null, new QFilter("id", "in", pkIds), null);
        if (HRArrayUtils.isNotEmpty(empPosOrgRelArr)) {
            empPosOrgRel = Arrays.stream(empPosOrgRelArr).collect(Collectors.toMap(value -> value.getLong("id"), value -> value, (v1, v2)->v1));
        }
        return empPosOrgRel;
    }
}
