/*
 * Stores the per-employee match results of a brew bill in cadm_brewmatch and reads them back.
 * saveBrewMatchData syncs the stored rows with a fresh result map keyed by employee. It groups the
 * stored rows by candidate employee, inserts rows for employees or match items not yet stored,
 * overwrites the result fields of rows already stored, and deletes the rows of employees missing
 * from the new map. addNewMatchData and updateMatchData are the two branches of that loop.
 */
package kd.tdc.cadm.bussiness.domain.nominate.entityservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.nominate.models.BrewMatchBo;

public class BrewMatchEntityService {
    private static final HRBaseServiceHelper MATCH_RESULT_REPOSITORY = new HRBaseServiceHelper("cadm_brewmatch");

    public DynamicObject[] queryBrewMatchResult(Long brewBillId) {
        QFilter billFilter = new QFilter("brewbill", "=", brewBillId);
        return MATCH_RESULT_REPOSITORY.query("id,candemployee,brewbill,personposition,matchposition,matchitemnumber,personinfo,positionreq,matchresult",
                new QFilter[]{billFilter});
    }


    /**
     * Same field list as the single-argument query, narrowed to one candidate employee; neither
     * query selects personjob, matchjob or jobreq.
     */
    public DynamicObject[] queryBrewMatchResult(Long brewBillId, Long employeeId) {
        QFilter billFilter = new QFilter("brewbill", "=", brewBillId);
        QFilter employeeIdFilter = new QFilter("candemployee", "=", employeeId);
        return MATCH_RESULT_REPOSITORY.query("id,candemployee,brewbill,personposition,matchposition,matchitemnumber,personinfo,positionreq,matchresult",
                new QFilter[]{billFilter, employeeIdFilter});
    }

    /**
     * 保存酝酿协商单的匹配结果
     */
    public void saveBrewMatchData(Long brewBillId, Map<Long, List<BrewMatchBo>> matchData) {
        QFilter billFilter = new QFilter("brewbill", "=", brewBillId);
        // Unlike the read queries, this selection includes the job fields, because updateMatchData
        // writes jobreq back.
        DynamicObject[] matchDataFromDB = MATCH_RESULT_REPOSITORY.query("id,candemployee,brewbill,"
                        + "personposition,personjob,matchposition,matchjob,matchitemnumber,personinfo,positionreq,jobreq,matchresult",
                new QFilter[]{billFilter});
        //按照员工分组，方便处理新增、更新操作
        Map<Long, List<DynamicObject>> employeeMatchDataMap = Arrays.stream(matchDataFromDB)
                .collect(Collectors.groupingBy(matchDy ->
                        matchDy.getLong("candemployee.id")));
        //更新集合
        List<DynamicObject> resultDataUpdate = new ArrayList<>();
        //新增集合
        List<DynamicObject> resultDataAddNew= new ArrayList<>();
        //有可能有个别数据更新，有的却是新增，所以更新和新增混合操作
        for (Map.Entry<Long,List<BrewMatchBo>> dataEntry : matchData.entrySet()) {
            //员工id
            Long employeeId = dataEntry.getKey();
            List<BrewMatchBo> brewMatchBoList = dataEntry.getValue();
            //从数据库中获取对应员工下的匹配数据
            List<DynamicObject> employeeMatchDataFromDB = employeeMatchDataMap.get(employeeId);
            //不存在则新增
            if (employeeMatchDataFromDB == null){
                // An employee with no stored rows gets one new row per BrewMatchBo.
                resultDataAddNew.addAll(addNewMatchData(brewMatchBoList));
                continue;
            }
            //存在则更新
            List<DynamicObject> updateMatchData = updateMatchData(employeeMatchDataFromDB,brewMatchBoList);
            // For an employee who is already stored, existing rows are changed and items whose
            // number is not stored yet become new rows; no row is removed for that employee here.
            resultDataUpdate.addAll(updateMatchData);
            Set<String> storedNumbers = employeeMatchDataFromDB.stream().map(matchDy -> matchDy.getString("matchitemnumber")).collect(Collectors.toSet());
            resultDataAddNew.addAll(addNewMatchData(brewMatchBoList.stream()
                    .filter(brewMatchBo -> !storedNumbers.contains(brewMatchBo.getMatchItemNumber())).collect(Collectors.toList())));

        }
        //数据更新
        MATCH_RESULT_REPOSITORY.save(resultDataAddNew.toArray(new DynamicObject[0]));
        // New rows go through save and changed rows through update, both before the delete step
        // below.
        MATCH_RESULT_REPOSITORY.update(resultDataUpdate.toArray(new DynamicObject[0]));
        //旧数据中有的员工在新数据中不存在则表示数据需要删除
        //需要新旧比较去除
        Set<Long> newDataEmployeeIds = matchData.keySet();
        Set<Long> oldDataEmployeeIds = employeeMatchDataMap.keySet();
        // keySet is a live view, so removeAll also drops those entries from employeeMatchDataMap,
        // leaving employees that are stored but absent from matchData. Example: stored 1, 2, 3 and
        // new 2, 4 leave 1 and 3 to delete, while 4 was inserted and 2 updated.
        oldDataEmployeeIds.removeAll(newDataEmployeeIds);
        //删除
        QFilter deleteEmployeeIdFilter = new QFilter("candemployee", "in", oldDataEmployeeIds);
        // The delete is limited to this brew bill, so rows for the same employees under other
        // bills stay.
        MATCH_RESULT_REPOSITORY.deleteByFilter(new QFilter[]{billFilter, deleteEmployeeIdFilter});
    }

    private List<DynamicObject> updateMatchData(List<DynamicObject> oldMatchData, List<BrewMatchBo> newMatchData) {
        // If two items share a matchitemnumber, the later one in the list wins.
        Map<String, BrewMatchBo> brewMatchBoMap = newMatchData.stream()
                .collect(Collectors.toMap(BrewMatchBo::getMatchItemNumber, brewMatchBo -> brewMatchBo, (v1, v2) -> v2));
        for (DynamicObject matchData : oldMatchData) {
            // Each stored row is matched to a new item by matchitemnumber; a stored row whose
            // number the new list lacks keeps its values. New items whose number is not yet stored
            // become rows in saveBrewMatchData.
            BrewMatchBo brewMatchBo = brewMatchBoMap.get(matchData.getString("matchitemnumber"));
            if (brewMatchBo == null) {
                continue;
            }
            matchData.set("personinfo", brewMatchBo.getPersonInfo());
            matchData.set("positionreq", brewMatchBo.getPositionReq());
            matchData.set("jobreq", brewMatchBo.getJobReq());
            matchData.set("matchresult", brewMatchBo.getMatchResult());
        }
        // Returns the same stored objects, now modified in place and ready for update.
        return oldMatchData;
    }

    private List<DynamicObject> addNewMatchData(List<BrewMatchBo> brewMatchBoList) {
        List<DynamicObject> newDataList = new ArrayList<>(brewMatchBoList.size());
        for (BrewMatchBo brewMatchBo : brewMatchBoList) {
            DynamicObject newMatchData = MATCH_RESULT_REPOSITORY.generateEmptyDynamicObject();
            newMatchData.set("candemployee", brewMatchBo.getCandEmployeeId());
            // The bill id comes from each BrewMatchBo rather than from saveBrewMatchData's
            // brewBillId, so the two must be equal for later lookups and deletes by brewbill to
            // find these rows.
            newMatchData.set("brewbill", brewMatchBo.getBrewBillId());
            newMatchData.set("personposition", brewMatchBo.getPersonPositionId());
            newMatchData.set("matchposition", brewMatchBo.getMatchPositionId());
            newMatchData.set("personjob", brewMatchBo.getPersonJobId());
            newMatchData.set("matchjob", brewMatchBo.getMatchJobId());
            newMatchData.set("matchitemnumber", brewMatchBo.getMatchItemNumber());
            newMatchData.set("personinfo", brewMatchBo.getPersonInfo());
            newMatchData.set("positionreq", brewMatchBo.getPositionReq());
            newMatchData.set("jobreq", brewMatchBo.getJobReq());
            newMatchData.set("matchresult", brewMatchBo.getMatchResult());
            newDataList.add(newMatchData);
        }
        return newDataList;
    }

}
