/*
 * Writes appointment and dismissal experience records (hrpi_appointremoverel) from three kinds of
 * source rows: nominate bills, appointment relations and dismissal relations, each tagged with
 * status "0", "1" or "2". Each kind is split into batches of up to 3000 rows. For each batch,
 * initAppointRemoveRelBo preloads the nominate bills, appointment and dismissal records, existing
 * experiences and effective release bills into a per-batch AppointRemoveRelBo.
 * processAppointRemoveRel then turns each source row into an effective experience, an invalidated
 * one, or both, re-resolves their reference fields and saves them in one call. One shared
 * AppointRemoveRelResultBo collects failures across all batches, keyed by source row id.
 * rollbackDataStatus reads that result afterwards to reset source flags and abort with an
 * exception.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.timeline.util.TimeLineServiceUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.tdc.cadm.bussiness.application.external.AppointRecordService;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.domain.nominate.service.impl.NominateBillDomainServiceImpl;
import kd.tdc.cadm.common.bo.AppointRemoveRelBo;
import kd.tdc.cadm.common.bo.AppointRemoveRelResultBo;
import kd.tdc.cadm.common.enums.nominate.ApplyKindEnum;

/**
 * 任职免职经历信息维护
 *
 */
public class HrAppointRemoveRelService {
    private static final Log LOG = LogFactory.getLog(HrAppointRemoveRelService.class);
    /**
     * Repositories used only by the rollback path, which resets the flags on the rows whose
     * experiences failed to save.
     */
    private static final HRBaseServiceHelper NOMINATE_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_nominatebill");
    private static final HRBaseServiceHelper RELATIONAL_SERVICE = new HRBaseServiceHelper("tdcs_relational");
    private static final HRBaseServiceHelper DISMISS_RELATION_REPOSITORY = new HRBaseServiceHelper("tdcs_dismissrelation");

    /**
     * Returns the shared instance from InstanceGenUtil; the class keeps no per-call state in
     * fields, so every call works only through the bo objects it is given.
     */
    public static HrAppointRemoveRelService getInstance() {
        return InstanceGenUtil.getSingletonInstance(HrAppointRemoveRelService.class);
    }

    /**
     * 写入任免历史信息中的任职和任免经历
     *
     * @param appointRemoveRelBo 任职/免职信息处理对象
     * @return 任免经历错误结果
     */
    public AppointRemoveRelResultBo insertOrUpdateAppointRemoveRel(AppointRemoveRelBo appointRemoveRelBo) {
        // The result starts as successful with empty error and id maps; only a failed save turns
        // success to false, so a null or empty input returns a success result.
        AppointRemoveRelResultBo resultBo = new AppointRemoveRelResultBo(true, new HashMap<>(), new HashMap<>());
        if (appointRemoveRelBo == null) {
            LOG.info("insertOrUpdateAppointRemoveRel##null");
            return resultBo;
        }
        List<DynamicObject> appointRelList = appointRemoveRelBo.getAppointRelList();
        List<DynamicObject> removeRelList = appointRemoveRelBo.getRemoveRelList();
        List<DynamicObject> nominateBillList = appointRemoveRelBo.getParamNominateBillList();
        // The three kinds run in this fixed order, and all of them write into the same resultBo,
        // so errors and experience-to-source ids from every batch accumulate together.
        processInBatches(nominateBillList, "0", resultBo);
        processInBatches(appointRelList, "1", resultBo);
        processInBatches(removeRelList, "2", resultBo);
        return resultBo;
    }

    /**
     * Each batch gets a fresh AppointRemoveRelBo carrying the status, the rows and an empty save
     * list, so the preloaded query data and pending saves never leak between batches; for example,
     * 7000 rows run as batches of 3000, 3000 and 1000.
     */
    private void processInBatches(List<DynamicObject> dataList,
                                  String appointTypeStatus,
                                  AppointRemoveRelResultBo resultBo) {
        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }
        LOG.info("insertOrUpdateAppointRemoveRel##start--{}", appointTypeStatus);
        int batchSize = 3000;
        for (int i = 0; i < dataList.size(); i += batchSize) {
            int endIndex = Math.min(i + batchSize, dataList.size());
            // subList is a view over the caller's list, not a copy, so the rows being processed
            // are the caller's own objects.
            List<DynamicObject> appointRemoveRelList = dataList.subList(i, endIndex);
            AppointRemoveRelBo appointRemoveRelBo = new AppointRemoveRelBo();
            appointRemoveRelBo.setAppointTypeStatus(appointTypeStatus);
            appointRemoveRelBo.setAppointRemoveRelList(appointRemoveRelList);
            appointRemoveRelBo.setSaveAppointRemoveRelList(new ArrayList<>(appointRemoveRelList.size()));
            initAppointRemoveRelBo(appointRemoveRelBo);
            processAppointRemoveRel(appointRemoveRelBo, resultBo);
        }
    }

    /**
     * 初始化部分查询数据
     *
     * @param appointRemoveRelBo 任免经历参数对象
     */
    private void initAppointRemoveRelBo(AppointRemoveRelBo appointRemoveRelBo) {
        // Per-batch preload: every lookup the build steps later do by key is fetched here in bulk,
        // keyed by the source ids of this batch.
        AppointRecordService appointRecordService = new AppointRecordService();
        NominateBillDomainServiceImpl nominateDomainService = new NominateBillDomainServiceImpl();
        List<DynamicObject> appointRemoveRelList = appointRemoveRelBo.getAppointRemoveRelList();
        // 发文单服务
        ReleaseBillApplicationService releaseBillApplicationService = new ReleaseBillApplicationService();
        // 查询任免数据
        String selectProperties = "id,employee,appointid,dismissbillid,cadrecat,appointdate,appointreason,isprimappoint,pptreasongroup," +
                "appointtype,apptreasongroup,dismissreasongroup,dismissreason,dismisstype,planenddate,adminorg,position,job";
        // The source-id field name comes from the bo and is read the same way later in
        // processAppointRemoveRel. Rows whose source id is 0 are dropped from the queries, and a
        // duplicate source id keeps the first row.
        String appointRemoveRelKey = appointRemoveRelBo.getAppointRemoveRelKey();
        Map<Long, DynamicObject> appointRelMap = appointRemoveRelList.stream()
                .filter(dy -> dy.getLong(appointRemoveRelKey) != 0L)
                .collect(Collectors.toMap(dy -> dy.getLong(appointRemoveRelKey), dy -> dy, (k1, k2) -> k1));
        // These ids are used three ways: as nominate bill ids, as appointment record appointid
        // values and as dismissal record dismissbillid values.
        List<Long> appointIds = new ArrayList<>(appointRelMap.keySet());// 来源ID
        // 查询任免单
        DynamicObject[] nominateBillArr = nominateDomainService.queryNominateBillsByIds(
                "employee,appointenddate,appointtype,applykind,dismisstenure", appointIds);
        appointRemoveRelBo.setQueryNominateBillList(HRArrayUtils.isEmpty(nominateBillArr) ?
                new ArrayList<>() : Arrays.asList(nominateBillArr));

        // 查询任职经历
        DynamicObject[] appointRecordArr = appointRecordService.getAppointRecordByAppIds(selectProperties, appointIds);
        appointRemoveRelBo.setAppointRecordList(HRArrayUtils.isEmpty(appointRecordArr) ?
                new ArrayList<>() : Arrays.asList(appointRecordArr));

        // 查询免职经历
        DynamicObject[] appointRecordByDismissArr = appointRecordService.getAppointRecordByDismissIds(selectProperties, appointIds);
        appointRemoveRelBo.setDisMissRecordList(HRArrayUtils.isEmpty(appointRecordByDismissArr) ?
                new ArrayList<>() : Arrays.asList(appointRecordByDismissArr));
        // 查询已存在的任免经历表(hrpi_appointremoverel)
        List<Long> oldAppointIds = appointRemoveRelBo.getDisMissRecordList().stream().map(dy -> dy.getLong("id"))
                .collect(Collectors.toList());
        // Existing experiences share their id with the record they came from, so dismissal record
        // ids are used directly as experience ids. buildInvalidAppointDy only updates experiences
        // found here.
        DynamicObject[] appointRemoveRelDy = ExternalDataService.getBaseDataDy("hrpi_appointremoverel",
                new QFilter("id", QCP.in, oldAppointIds));
        appointRemoveRelBo.setHrAppointRemoveRelList(HRArrayUtils.isEmpty(appointRemoveRelDy) ?
                new ArrayList<>() : Arrays.asList(appointRemoveRelDy));
        // 查询生效的发文单
        DynamicObject[] effectReleaseDys = releaseBillApplicationService.getEffectiveReleaseBillByNominateIds(appointIds);
        appointRemoveRelBo.setReleaseBillList(HRArrayUtils.isEmpty(effectReleaseDys) ? new ArrayList<>() :
                Arrays.asList(effectReleaseDys));
        // 查询人员任职组织关系hrpi_empposorgrel (仅任免状态为0时查询)
        List<DynamicObject> nominateBillList = appointRemoveRelBo.getAppointRemoveRelList();
        // Only nominate-bill rows (status "0") carry atenure.empposorgrel, so the
        // position-organization relations are loaded only then; for the other statuses
        // buildEffectAppointDy reads them from the source row instead.
        if ("0".equals(appointRemoveRelBo.getAppointTypeStatus()) && !CollectionUtils.isEmpty(nominateBillList)) {
            List<Long> empPosOrgRelIds = nominateBillList.stream().map(dy -> dy.getLong("atenure.empposorgrel.id"))
                    .collect(Collectors.toList());
            DynamicObject[] empPosOrgRelList = ExternalDataService.getHrpiCommonInfoDy(null,
                    new QFilter("id", QCP.in, empPosOrgRelIds),
                    "hrpi_empposorgrel", null);
            appointRemoveRelBo.setEmpPosOrgRelList(HRArrayUtils.isEmpty(empPosOrgRelList) ? new ArrayList<>() :
                    Arrays.asList(empPosOrgRelList));
        }
        // 查询已存在的任免经历，区分更新还是新增
        List<Long> appointRecIds = appointRemoveRelBo.getAppointRecordList().stream().map(dy -> dy.getLong("id"))
                .collect(Collectors.toList());
        // Experience ids for both the dismissal records and the appointment records are merged. A
        // match found here makes buildEffectAppointDy update the stored experience instead of
        // creating a new one.
        List<Long> appointRemoveRelIds = new ArrayList<>(10);
        appointRemoveRelIds.addAll(oldAppointIds);
        appointRemoveRelIds.addAll(appointRecIds);
        // When neither record list has rows, no query runs and the existing-experience list is not
        // set on this bo.
        if (!CollectionUtils.isEmpty(appointRemoveRelIds)) {
            DynamicObject[] existAppointRemoveRelDyArr = ExternalDataService.getBaseDataDy(
                    "hrpi_appointremoverel", new QFilter("id", QCP.in, appointRemoveRelIds));
            appointRemoveRelBo.setExistHrAppointRemoveRelList(HRArrayUtils.isEmpty(existAppointRemoveRelDyArr) ?
                    new ArrayList<>() : Arrays.asList(existAppointRemoveRelDyArr));
        }
        LOG.info("insertOrUpdateAppointRemoveRel##init_finish");
    }

    /**
     * 开始处理数据
     *
     * @param appointRemoveRelBo 需要处理的数据
     * @param resultBo           错误数据
     */
    private void processAppointRemoveRel(AppointRemoveRelBo appointRemoveRelBo, AppointRemoveRelResultBo resultBo) {
        List<DynamicObject> appointRemoveRelList = appointRemoveRelBo.getAppointRemoveRelList();
        if (CollectionUtils.isEmpty(appointRemoveRelList)) {
            return;
        }
        // Records are indexed by the field that links them to the source id. A nominate bill maps
        // by its own id, an appointment record by appointid and a dismissal record by
        // dismissbillid, so all three are looked up with the same appointId.
        LOG.info("insertOrUpdateAppointRemoveRel##start_process");
        // 构建任免单、任职经历、免职经历映射
        Map<Long, DynamicObject> nominateBillMap = appointRemoveRelBo
                .transferArrToMap(appointRemoveRelBo.getQueryNominateBillList(), "id");
        Map<Long, DynamicObject> appointMap = appointRemoveRelBo
                .transferArrToMap(appointRemoveRelBo.getAppointRecordList(), "appointid");
        Map<Long, DynamicObject> disMissMap = appointRemoveRelBo
                .transferArrToMap(appointRemoveRelBo.getDisMissRecordList(), "dismissbillid");
        // 异常map
        Map<Long, String> errorMap = resultBo.getErrorMap();
        Map<Long, Long> idMap = resultBo.getIdMap();
        // Rows without a nominate bill, or with neither an appointment nor a dismissal record, are
        // skipped silently: nothing is saved and no error is recorded for them.
        for (DynamicObject billAppointRelDy : appointRemoveRelList) {
            long pkId = billAppointRelDy.getLong("id");
            long appointId = billAppointRelDy.getLong(appointRemoveRelBo.getAppointRemoveRelKey());
            // 任免单不存在则跳过
            DynamicObject nominateBill = nominateBillMap.get(appointId);
            if (nominateBill == null) {
                continue;
            }
            DynamicObject appointRecordDy = appointMap.get(appointId);
            DynamicObject dismissRecordDy = disMissMap.get(appointId);
            if (dismissRecordDy == null && appointRecordDy == null) {
                continue;
            }
            // 任职生效经历：需要是纯任免单的情况,免职单不生成任职经历
            if (ApplyKindEnum.APPOINT.getNumber().equals(nominateBill.getString("applykind"))
                    && !"2".equals(appointRemoveRelBo.getAppointTypeStatus())) {
                // An effective experience is built only when the bill's applykind is the APPOINT
                // kind and the batch is not the dismissal-relation batch ("2"). A row can
                // therefore add both an effective and an invalidated experience to the save list.
                DynamicObject effectAppointDy = buildEffectAppointDy(appointRecordDy, billAppointRelDy, appointRemoveRelBo);
                // 记录经历ID与来源ID的对应关系
                if (effectAppointDy != null) {
                    idMap.put(effectAppointDy.getLong("id"), pkId);
                }
            }
            // 任职失效经历：免职单有值 任职需要进行更新
            DynamicObject invalidAppointDy = buildInvalidAppointDy(dismissRecordDy, nominateBill, appointRemoveRelBo);
            // idMap links each saved experience id back to the source row id; the error collection
            // below uses it to report failures against source rows.
            if (invalidAppointDy != null) {
                // 记录经历ID与来源ID的对应关系
                idMap.put(invalidAppointDy.getLong("id"), pkId);
            }
        }
        // Runs after every row is built, so all pending experiences get their reference fields
        // resolved in one batched lookup per field before the save.
        reSetBaseDataDy(appointRemoveRelBo);
        // 调用门面，进行批量保存
        OperationResult operationResult = ExternalDataService.insertOrUpdateAppointRemoveRel(
                appointRemoveRelBo.getSaveAppointRemoveRelList());
        // 保存失败时收集错误信息
        if (operationResult != null && !operationResult.isSuccess()) {
            // Any save failure marks the whole result unsuccessful, even if other batches
            // succeeded.
            resultBo.setSuccess(false);
            for (IOperateInfo operateInfo : operationResult.getAllErrorOrValidateInfo()) {
                // 错误的ID
                Object pkValue = operateInfo.getPkValue();
                String message = operateInfo.getMessage();
                // Only errors whose primary key is a Long are recorded. The experience id is
                // translated to its source id through idMap, and several messages for one source
                // id are joined without a separator.
                if (pkValue instanceof Long) {
                    Long dataId = idMap.get(pkValue);
                    String existError = errorMap.get(dataId);
                    if (!HRStringUtils.isEmpty(existError)) {
                        errorMap.put(dataId, existError + message);
                    } else {
                        errorMap.put(dataId, message);
                    }
                }
            }
        }
    }

    /**
     * Turns an existing experience into a dismissed, invalid one. Nothing is created here: with no
     * dismissal record, or no stored experience whose id equals the dismissal record id, it
     * returns null and saves nothing.
     */
    private DynamicObject buildInvalidAppointDy(DynamicObject dismissRecordDy,
                                                DynamicObject nominateBill,
                                                AppointRemoveRelBo appointRemoveRelBo) {
        // 构建失效任职经历
        if (dismissRecordDy == null) {
            return null;
        }
        List<DynamicObject> saveAppointRemoveRelList = appointRemoveRelBo.getSaveAppointRemoveRelList();
        Map<Long, DynamicObject> appointRemoveRelMap = appointRemoveRelBo
                .transferArrToMap(appointRemoveRelBo.getHrAppointRemoveRelList(), "id");
        long dismissRecordId = dismissRecordDy.getLong("id");
        DynamicObject oldAppointRemRelDy = appointRemoveRelMap.get(dismissRecordId);
        // 不存在任免经历，不保存
        if (oldAppointRemRelDy == null) {
            return null;
        }
        // The stored experience is changed in place, so the same object held in the bo's
        // HrAppointRemoveRelList is the one saved.
        oldAppointRemRelDy.set("businessstatus", "2"); //失效
        oldAppointRemRelDy.set("appointtypestatus", "2"); //免职
        // The bill's appointenddate becomes both the dismissal date and the end date, and the
        // bill's appointtype is stored as the dismissal type.
        Date appointEndDate = nominateBill.getDate("appointenddate");
        oldAppointRemRelDy.set("dismissdate", appointEndDate); //免职日期
        oldAppointRemRelDy.set("enddate", appointEndDate); //结束日期
        oldAppointRemRelDy.set("dismisstype", nominateBill.get("appointtype")); //免职类型
        oldAppointRemRelDy.set("dismissreasondetail", dismissRecordDy.getString("dismissreason")); //免职详细原因
        oldAppointRemRelDy.set("dismissreason", dismissRecordDy.get("dismissreasongroup")); //免职原因
        // Release bills are matched by their nominatebill.id to the bill's own id. When no
        // effective release bill exists, the dispatch date and file number keep their stored
        // values.
        Map<Long, DynamicObject> releaseBillMap = appointRemoveRelBo
                .transferArrToMap(appointRemoveRelBo.getReleaseBillList(), "nominatebill.id");
        long nominateBillId = nominateBill.getLong("id");
        DynamicObject releaseBillDy = releaseBillMap.get(nominateBillId);
        if (releaseBillDy != null) {
            oldAppointRemRelDy.set("dismissdispatchdate", releaseBillDy.getDate("releasetime")); //免职文件下发日期
            oldAppointRemRelDy.set("dismissdispatchnymber", releaseBillDy.getString("relsfilenum")); //免职文件号
        }
        // 需要保存
        saveAppointRemoveRelList.add(oldAppointRemRelDy);
        // Reached only after the object was appended to the save list; the caller uses the
        // returned id for idMap.
        return oldAppointRemRelDy;
    }

    /**
     * Builds the effective appointment experience for one appointment record. It returns null when
     * the record is absent, and otherwise always adds one object to the save list.
     */
    private DynamicObject buildEffectAppointDy(DynamicObject appointRecord,
                                               DynamicObject billAppointRelDy, AppointRemoveRelBo appointRemoveRelBo) {
        if (appointRecord == null) {
            return null;
        }
        DynamicObject empPosDy = null;
        Object assignmentObj = null;
        Object adminOrgObj = null;
        // For nominate-bill batches, the assignment and admin org come from the preloaded
        // position-organization relation. When that relation is missing, both stay null and are
        // saved as null.
        if ("0".equals(appointRemoveRelBo.getAppointTypeStatus())) {
            long empPosOrgId = billAppointRelDy.getLong("atenure.empposorgrel.id");
            Map<Long, DynamicObject> empPosOrgMap = appointRemoveRelBo
                    .transferArrToMap(appointRemoveRelBo.getEmpPosOrgRelList(), "id");
            empPosDy = empPosOrgMap.get(empPosOrgId);
            if (empPosDy != null) {
                assignmentObj = empPosDy.get("assignment");
                adminOrgObj = empPosDy.get("adminorg");
            }
        }
        List<DynamicObject> saveAppointRemoveRelList = appointRemoveRelBo.getSaveAppointRemoveRelList();
        // 生成经历数据
        // Starts from a new empty object but switches to the stored experience when one already
        // has the appointment record's id; that is what makes the later save an update instead of
        // an insert.
        DynamicObject appointRemRelDy = new HRBaseServiceHelper("hrpi_appointremoverel").generateEmptyDynamicObject();
        long appointRecordId = appointRecord.getLong("id");
        Map<Long, DynamicObject> appointRemRelDyMap = appointRemoveRelBo
                .transferArrToMap(appointRemoveRelBo.getExistHrAppointRemoveRelList(), "id");
        if (HRMapUtils.isNotEmpty(appointRemRelDyMap)) {
            DynamicObject dBAppointRemRelDy = appointRemRelDyMap.get(appointRecordId);
            if (dBAppointRemRelDy != null) {
                appointRemRelDy = dBAppointRemRelDy;
            }
        }
        // The experience id is forced to the appointment record id, which keeps the id convention
        // that initAppointRemoveRelBo relies on when it looks experiences up by record id.
        appointRemRelDy.set("id", appointRecordId);
        appointRemRelDy.set("employee", appointRecord.get("employee"));//人员信息
        // In non-"0" batches the position relation, assignment and admin org are read through the
        // source row's empposrel reference instead of the preloaded relation.
        appointRemRelDy.set("empposrel", "0".equals(appointRemoveRelBo.getAppointTypeStatus()) ? empPosDy
                : billAppointRelDy.get("empposrel"));//岗位分配经历

        appointRemRelDy.set("assignment", "0".equals(appointRemoveRelBo.getAppointTypeStatus()) ? assignmentObj
                : billAppointRelDy.get("empposrel.assignment"));//工作分配经历

        appointRemRelDy.set("startdate", appointRecord.getDate("appointdate"));//开始时间
        // An effective experience is open-ended: its end date is the timeline's maximum effective
        // end date until buildInvalidAppointDy later sets a dismissal date.
        appointRemRelDy.set("enddate", TimeLineServiceUtil.getMaxEffEndDate());//结束时间
        appointRemRelDy.set("businessstatus", "1");//生效
        appointRemRelDy.set("appointreason", appointRecord.getString("appointreason"));//任职调配原因
        appointRemRelDy.set("adminorgvid", "0".equals(appointRemoveRelBo.getAppointTypeStatus()) ? adminOrgObj
                : billAppointRelDy.get("empposrel.adminorg"));//关键岗行政组织VID
        appointRemRelDy.set("positionvid", appointRecord.get("position"));//关键岗位vid
        appointRemRelDy.set("position", appointRecord.get("position.boid"));//关键岗位boid
        appointRemRelDy.set("jobvid", appointRecord.get("job"));//关键岗位序列vid
        appointRemRelDy.set("job", appointRecord.get("job.boid"));//关键岗位序列boid
        appointRemRelDy.set("appointdate", appointRecord.getDate("appointdate"));//任职日期
        appointRemRelDy.set("appointtype", appointRecord.get("appointtype"));//任职类型
        appointRemRelDy.set("cadrecat", appointRecord.get("cadrecat"));//干部管理类别
        appointRemRelDy.set("isprimappoint", appointRecord.getBoolean("isprimappoint"));//是否主任职
        appointRemRelDy.set("apptreasonggroup", appointRecord.get("apptreasongroup"));//任职原因
        appointRemRelDy.set("appointtypestatus", "1");//任免标识(任职)
        // 发文单相关信息
        Map<Long, DynamicObject> releaseBillMap = appointRemoveRelBo
                .transferArrToMap(appointRemoveRelBo.getReleaseBillList(), "nominatebill.id");
        // Here the release bill is looked up by the source row's key value. buildInvalidAppointDy
        // uses the bill's own id instead; the two agree because the bills were loaded by those
        // same key values.
        long nominateBillId = billAppointRelDy.getLong(appointRemoveRelBo.getAppointRemoveRelKey());
        DynamicObject releaseBill = releaseBillMap.get(nominateBillId);
        if (releaseBill != null) {
            appointRemRelDy.set("appointdispatchdate", releaseBill.getDate("releasetime"));//任职文件下发日期
            appointRemRelDy.set("appointdispatchnymber", releaseBill.getString("relsfilenum"));//任职文件号
        }
        // 需要持久化数据
        saveAppointRemoveRelList.add(appointRemRelDy);
        return appointRemRelDy;
    }

    /**
     * Replaces each reference field on the pending experiences with the object freshly loaded from
     * its own entity, so the save receives complete base data. An id with no match sets the field
     * to null.
     */
    private void reSetBaseDataDy(AppointRemoveRelBo appointRemoveRelBo) {
        List<DynamicObject> saveAppointRemoveRelList = appointRemoveRelBo.getSaveAppointRemoveRelList();
        // 如果为空，那么就无所谓
        if (CollectionUtils.isEmpty(saveAppointRemoveRelList)) {
            return;
        }
        // 查询基础资料
        Map<Long, DynamicObject> adminOrgMap = getFieldBaseDataMap(saveAppointRemoveRelList,
                "adminorgvid.id", "haos_adminorg");
        Map<Long, DynamicObject> assignmentMap = getFieldBaseDataMap(saveAppointRemoveRelList,
                "assignment.id", "hrpi_assignment");
        Map<Long, DynamicObject> empPosOrgMap = getFieldBaseDataMap(saveAppointRemoveRelList,
                "empposrel.id", "hrpi_empposorgrel");
        Map<Long, DynamicObject> postMap = getFieldBaseDataMap(saveAppointRemoveRelList,
                "position", "hbpm_positionhrf7");
        Map<Long, DynamicObject> jobMap = getFieldBaseDataMap(saveAppointRemoveRelList,
                "job", "hbjm_jobhr");
        // position and job may hold a loaded object (from a stored experience) or a raw value (set
        // from position.boid or job.boid); the key switches to ".id" only for objects, so both
        // forms yield an id.
        for (DynamicObject saveDy : saveAppointRemoveRelList) {
            long adminOrgVid = saveDy.getLong("adminorgvid.id");
            saveDy.set("adminorgvid", adminOrgMap.get(adminOrgVid)); // 关键岗行政组织VID
            long assignmentId = saveDy.getLong("assignment.id");
            saveDy.set("assignment", assignmentMap.get(assignmentId)); // 工作分配
            long empPosId = saveDy.getLong("empposrel.id");
            saveDy.set("empposrel", empPosOrgMap.get(empPosId)); // 岗位分配
            String postKey = "position";
            Object position = saveDy.get(postKey);
            if (position instanceof DynamicObject) {
                postKey = "position.id";
            }
            long positionId = saveDy.getLong(postKey);
            saveDy.set("position", postMap.get(positionId)); // 关键岗位
            String jobKey = "job";
            Object job = saveDy.get(jobKey);
            if (job instanceof DynamicObject) {
                jobKey = "job.id";
            }
            long jobId = saveDy.getLong(jobKey);
            saveDy.set("job", jobMap.get(jobId)); // 关键岗位序列
        }
    }

    /**
     * Collects one id per pending object, duplicates included, loads the entity with an "in"
     * filter and indexes the result by id.
     */
    private Map<Long, DynamicObject> getFieldBaseDataMap(List<DynamicObject> saveAppointRemoveRelList,
                                                         String mapKey, String entityName) {
        if (CollectionUtils.isEmpty(saveAppointRemoveRelList)) {
            return new HashMap<>();
        }
        List<Long> pkIds = new ArrayList<>(16);
        for (DynamicObject dy : saveAppointRemoveRelList) {
            StringBuilder relKey = new StringBuilder(mapKey);
            Object keyObj = dy.get(relKey.toString());
            // A field that already holds an object is read through its id; any other value is read
            // directly as the id.
            if (keyObj instanceof DynamicObject) {
                relKey.append(".id");
            }
            pkIds.add(dy.getLong(relKey.toString()));
        }
        DynamicObject[] baseDataArr = ExternalDataService.getBaseDataDy(entityName,
                new QFilter("id", QCP.in, pkIds));
        return ExternalDataService.transferArrToMap(baseDataArr, "id");
    }

    /**
     * Called after insertOrUpdateAppointRemoveRel. It returns quietly on success; otherwise it
     * resets the source flags of the failed rows and always ends by throwing KDException, with the
     * error map in the message.
     */
    public void rollbackDataStatus(AppointRemoveRelResultBo appointRemoveRelResultBo,
                                   List<DynamicObject> appointList, List<DynamicObject> disMissList) {
        if (appointRemoveRelResultBo.isSuccess()) {
            return;
        }
        Map<Long, String> errorMap = appointRemoveRelResultBo.getErrorMap();
        Set<Long> errorPkIds = errorMap.keySet();
        // The status is read from the result object, which decides which source entity gets reset.
        // An unrecognized status resets nothing but still throws.
        String appointTypeStatus = appointRemoveRelResultBo.getAppointTypeStatus();
        if ("0".equals(appointTypeStatus)) {
            updateBillDyStatus(appointList, errorPkIds, "appointeffectstatus");
            updateBillDyStatus(disMissList, errorPkIds, "dismisseffectstatus");
        } else if ("1".equals(appointTypeStatus)) {
            updateDyPull(errorPkIds, RELATIONAL_SERVICE);
        } else if ("2".equals(appointTypeStatus)) {
            updateDyPull(errorPkIds, DISMISS_RELATION_REPOSITORY);
        }
        // 强行抛出异常
        String errorMessage = ResManager.loadKDString("生成任免经历数据异常：{0}。",
                "HrAppointRemoveRelService_0", "tdc-cadm-formplugin", new Object[]{errorMap});
        // The exception is thrown after the flag updates, so those updates have already been
        // issued when the caller sees the error.
        throw new KDException(new ErrorCode("rollbackDataStatus", errorMessage));
    }

    /**
     * Picks the rows of the given nominate-bill list whose id is among the failed source ids, sets
     * the named effect-status field to "0" and writes them back through the nominate-bill
     * repository.
     */
    private void updateBillDyStatus(List<DynamicObject> billList,
                                    Set<Long> errorPkIds, String key) {
        if (CollectionUtils.isEmpty(billList)) {
            return;
        }
        List<DynamicObject> rollList = billList.stream()
                .filter(dy -> errorPkIds.contains(dy.getLong("id")))
                .collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(rollList)) {
            // The caller's objects are modified in place before the update, so the caller's list
            // also shows the reset status.
            rollList.forEach(dy -> dy.set(key, "0"));
            NOMINATE_BILL_REPOSITORY.updateDatas(rollList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Loads only id and ispull for the failed ids from the given relation entity and clears ispull
     * to "0", so those rows count as not yet pulled.
     */
    private void updateDyPull(Set<Long> pkIds, HRBaseServiceHelper relationalService) {
        DynamicObject[] rollArr = relationalService.load("id,ispull",
                new QFilter[]{new QFilter("id", QCP.in, pkIds)});
        if (HRArrayUtils.isNotEmpty(rollArr)) {
            // When no rows match, the load returns nothing and no update is issued.
            Arrays.stream(rollArr).forEach(dy -> dy.set("ispull", "0"));
            relationalService.updateDatas(rollArr);
        }
    }
}
