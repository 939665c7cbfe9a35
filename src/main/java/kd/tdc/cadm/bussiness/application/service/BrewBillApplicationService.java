/*
 * Serves brew bill callers by delegating most queries and updates to BrewBillDomainServiceImpl,
 * with a new instance per call, and by passing others to ExternalDataService or
 * EmpJobRelRepository. Its own logic is limited to a few tasks: joining certification process text
 * for an employee, sending add-nominate messages for candidate rows, and mapping job relations by
 * employee id. No state is shared apart from the static helper on tdcs_cerprocessrecord.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.domain.nominate.models.BrewMatchBo;
import kd.tdc.cadm.bussiness.domain.nominate.service.BrewBillDomainServiceImpl;
import kd.tdc.cadm.bussiness.infrastructure.utils.UrlBuilder;
import kd.tdc.tdcs.bussiness.infrastructure.client.employee.EmpJobRelRepository;
import kd.tdc.tdcs.bussiness.infrastructure.client.employee.service.IEmployeeService;

public class BrewBillApplicationService {
    /**
     * Helper on tdcs_cerprocessrecord, read only by getCerProService.
     */
    private static final HRBaseServiceHelper cerProService = new HRBaseServiceHelper("tdcs_cerprocessrecord");

    /**
     * 根据pkid获取酝酿单
     *
     * @param selectedProperties 选中列
     * @param pkId               pkid
     * @return DynamicObject
     */
    public DynamicObject getBrewBillById(String selectedProperties, long pkId) {
        return new BrewBillDomainServiceImpl().getBrewBillById(selectedProperties, pkId);
    }

    public DynamicObject[] getBrewBillByIds(String selectedProperties, List<Long> pkIds) {
        return new BrewBillDomainServiceImpl().getBrewBillByIds(selectedProperties, pkIds);
    }

    public String getCerProService(long personId) {
        // Joins the cerstandtxt of every process record for the employee with commas, so records
        // "A" and "B" give "A,B". No records give an empty string rather than null.
        DynamicObject[] dynamicObjects = cerProService.query("cerstandtxt", new QFilter[]{new QFilter("employee", "=", personId)});
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return "";
        }
        List<String> currCerStandList = new ArrayList<>(dynamicObjects.length);
        for (int i = 0; i < dynamicObjects.length; i++) {
            currCerStandList.add(dynamicObjects[i].getString("cerstandtxt"));
        }
        return String.join(",", currCerStandList);
    }

    public DynamicObject getBrewBillByList(String selectedProperties, List<String> enumList, long positionId, long jobId, long selfId) {
        return new BrewBillDomainServiceImpl().getBrewBillByList(selectedProperties, enumList, positionId, jobId, selfId);
    }

    /**
     * For each candidate row of the given bills, sends an add-nominate message to that row's
     * nomhandler. The message links to cadm_nominatebill, with the candidate, the bill's position
     * or job, and the bill id as parameters.
     */
    public void sendAddNominateMessage(DynamicObject[] brewBills) {
        BrewBillDomainServiceImpl brewBillDomainServiceImpl = new BrewBillDomainServiceImpl();
        // Employment status is fetched once for the candidates of all bills, so the per-row loop
        // makes no further status calls.
        List<Long> candidateEmpIds = Arrays.stream(brewBills)
                .map(p -> p.getDynamicObjectCollection("entryentity"))
                .flatMap(Collection::stream)
                .map(p -> p.getLong("candidate.id"))
                .collect(Collectors.toList());
        Map<Long, Boolean> checkEmployeeStatusMap = IEmployeeService.getInstance().checkEmployeeStatusByEmpIds(candidateEmpIds);
        for (DynamicObject brewBill : brewBills) {
            long brewId = brewBill.getLong("id");
            long id = 0;
            String name = "";
            long positionId = brewBill.getLong("brewposition.id");
            long jobId = brewBill.getLong("brewjob.id");
            // Position takes precedence over job: with both set, only brewposition goes into the
            // link. With neither set, the parameter name stays empty and the id stays 0.
            if (positionId != 0) {
                id = positionId;
                name = "brewposition";
            } else if (jobId != 0) {
                id = jobId;
                name = "brewjob";
            }
            // Rows are reloaded from the domain service by bill id. The passed entryentity was
            // used only to collect candidate ids.
            DynamicObjectCollection entryEntity = brewBillDomainServiceImpl.getBrewEntryEntity(brewId);
            // These copies exist because the lambda below can only capture effectively final
            // locals.
            String finalName = name;
            long finalId = id;
            entryEntity.forEach(entryRow -> {
                Long rowPkId = (Long) entryRow.getPkValue();
                long nominateUserId = entryRow.getLong("nomhandler.id");
                long candidateId = HRDyObjectPropUtil.getId(entryRow.getDynamicObject("candidate"));
                // Candidates missing from the status map count as employed, so they still get a
                // message.
                Boolean isEmployed = checkEmployeeStatusMap.getOrDefault(candidateId, Boolean.TRUE);
                if (!isEmployed) {
                    // 不是在职人员，不发
                    return;
                }
                List<Long> userIds = new ArrayList<>();
                userIds.add(nominateUserId);
                // remove(0L) boxes to Long and removes by value. A row without a handler, whose id
                // is 0, therefore leaves the list empty, and no message is sent.
                userIds.remove(0L);
                if (CollectionUtils.isNotEmpty(userIds)) {
                    String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_nominatebill")
                            .setParameter("candidate", String.valueOf(candidateId))
                            .setParameter(finalName, String.valueOf(finalId))
                            .setParameter("cadm_brewbill", String.valueOf(brewId))
                            .builder();
                    // Passes the row primary key, the cadm_brewcandidateentry entity name and the
                    // cadm_addNominate key along with the link and recipients.
                    BosMessageService.sendAndRecordMessage(contentUrl, userIds, rowPkId, "cadm_brewcandidateentry", "cadm_addNominate");
                }
            });
        }


    }

    public Tuple<Boolean, Tuple<String, String>> judgeEnableRevocation(Long brewId, String operationKey) {
        return new BrewBillDomainServiceImpl().judgeEnableRevocation(brewId, operationKey);
    }

    public void revokeUpdateBrewBill(List<Long> brewSucIds, String revokeReason) {
        new BrewBillDomainServiceImpl().revokeUpdateBrewBill(brewSucIds, revokeReason);
    }


    public List<Long> queryManagePosition(List<Object> positionIds) {
        DynamicObject[] managePosition = ExternalDataService.queryManagePosition(positionIds);
        // Keeps only the id of each returned position object, in the order returned.
        return Arrays.stream(managePosition).map(p -> p.getLong("id")).collect(Collectors.toList());
    }

    public List<Long> queryManageJob(List<Object> jobIdList) {
        List<Object> manageJob = ExternalDataService.queryManageJob(jobIdList);
        // Each job id is rebuilt from its string form, so entries must print as plain integers; an
        // Integer 7 or a String "7" both give 7L.
        return manageJob.stream().map(p -> Long.valueOf(String.valueOf(p))).collect(Collectors.toList());
    }

    public Map<Long, List<DynamicObject>> queryEmpposorgrels(List<Long> candidateEmpIds) {
        return ExternalDataService.queryEmpposorgrels(candidateEmpIds);
    }

    public Map<Long, DynamicObject> getEmpJobRelGroupByPersonId(List<Long> employeeIds) {

        // Only the employee, the job sequence name, and the job level and grade names and ids are
        // loaded.
        DynamicObject[] empJobRels = EmpJobRelRepository.getInstance().getEmpJobRelAllByEmpIds(employeeIds,
                "employee," +
                        "jobseq.name," +
                        "joblevel.name," +
                        "jobgrade.name," +
                        "joblevel.id," +
                        "jobgrade.id");

        // Keyed by employee id. When an employee has several relations, the later one in the array
        // replaces the earlier one.
        return Arrays.stream(empJobRels).collect(Collectors.toMap(empJobRelObj -> empJobRelObj.getLong("employee.id"), empJobRelObj -> empJobRelObj, (v1, v2) -> v2));

    }

    public DynamicObject getPersonBaseInfoByNumber(String number) {
        return ExternalDataService.getPersonBaseInfoByNumber(number);
    }

    public DynamicObject[] queryBrewMatchResult(Long brewBillId) {
        return new BrewBillDomainServiceImpl().queryBrewMatchResult(brewBillId);
    }

    public DynamicObject[] queryBrewMatchResult(Long brewBillId, Long employeeId) {
        return new BrewBillDomainServiceImpl().queryBrewMatchResult(brewBillId, employeeId);
    }

    public void saveBrewMatchData(Long brewBillId, Map<Long, List<BrewMatchBo>> matchData) {
        new BrewBillDomainServiceImpl().saveBrewMatchData(brewBillId, matchData);
    }

    public DynamicObject[] queryByIds(String selectProperties, List<Long> ids) {
        return new BrewBillDomainServiceImpl().queryByIds(selectProperties, ids);
    }

    public DynamicObject[] queryBrewCandidateByBrewIds(String selectProperties, List<Long> brewIds) {
        return new BrewBillDomainServiceImpl().queryBrewCandidateByBrewIds(selectProperties, brewIds);
    }

    public DynamicObject[] queryBrewByStatus(String selectProperties, List<String> statusList) {
        return new BrewBillDomainServiceImpl().queryBrewByStatus(selectProperties, statusList);
    }

    public void updateBrewHandleInfo() {
        BrewBillDomainServiceImpl brewBillDomainServiceImpl = new BrewBillDomainServiceImpl();
        // Runs the handle time update before the handler update, both on the same domain service
        // instance.
        brewBillDomainServiceImpl.updateBrewHandleTimeTask();
        brewBillDomainServiceImpl.updateBrewHandlerTask();
    }
}
