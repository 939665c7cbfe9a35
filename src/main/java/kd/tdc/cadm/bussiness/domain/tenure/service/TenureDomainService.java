/*
 * Reads and writes tenure records of the "cadm_tenure" entity, always through one shared
 * HRBaseServiceHelper. Most methods only build QFilter arrays from ids, employee, position
 * relation, tenure status or permission filters and pass them to the helper. The helper's query
 * returns loaded objects, while queryOriginalArray is used for raw field reads. getTenureRecord is
 * the only method with real logic. It checks a parameter map, queries an employee's tenures in a
 * start-date window, adds position-type id and name through ExternalService lookups, and returns
 * sorted maps.
 */
package kd.tdc.cadm.bussiness.domain.tenure.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.infrastructure.utils.PermissionUtil;
import kd.tdc.cadm.common.enums.tenure.PositiveStatusEnum;
import kd.tdc.cadm.common.enums.tenure.TenureStatusEnum;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;

/**
 * 任职经历领域服务
 */
public class TenureDomainService {
    /**
     * Static and shared by every instance; all reads and writes in this class go through this one
     * helper.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("cadm_tenure");

    /**
     * 根据id查询任职经历数据
     *
     * @param tenureId 任职经历id
     * @return 数据
     */
    public DynamicObject query(long tenureId) {
        return SERVICE_HELPER.queryOne(tenureId);
    }

    /**
     * 根据id和查询字段参数查询任职经历数据
     *
     * @param selectProperties 查询字段参数
     * @param tenureId         任职经历id
     * @return 数据
     */
    public DynamicObject queryOne(String selectProperties, long tenureId) {
        return SERVICE_HELPER.queryOne(selectProperties, tenureId);
    }

    /**
     * 根据条件查询任职经历数据
     *
     * @param selectProperties 查询字段参数
     * @param filters          过滤条件
     * @return 数据
     */
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return SERVICE_HELPER.query(selectProperties, filters);
    }

    /**
     * 根据ids查询数据
     *
     * @param selectProperties
     * @param pkIds
     * @return
     */
    public DynamicObject[] queryTenureDataByIds(String selectProperties, List<Long> pkIds) {
        // Loads only rows whose id is in pkIds, with fields limited to selectProperties.
        return SERVICE_HELPER.query(selectProperties, new QFilter[]{new QFilter("id", "in", pkIds)});
    }

    /**
     * 保存任职经历
     *
     * @param dynamicObject 要保存的任职经历
     */
    public void saveOne(DynamicObject dynamicObject) {
        SERVICE_HELPER.saveOne(dynamicObject);
    }

    /**
     * 保存多条任职经历
     *
     * @param data 要保存的任职经历
     */
    public void save(DynamicObject[] data) {
        SERVICE_HELPER.save(data);
    }

    /**
     * 查询待数据转为生效状态的任职经历数据
     */
    public DynamicObject[] queryBeEffectiveData() {
        // The two filters are ANDed, so only rows with tenurestatus PROBATION and positivestatus
        // INEFFECTIVE are returned.
        QFilter tenureStatusQFilter = new QFilter("tenurestatus", "=", TenureStatusEnum.PROBATION.getNumber());
        QFilter posStatusQFilter = new QFilter("positivestatus", "=", PositiveStatusEnum.INEFFECTIVE.getNumber());
        // Only these six fields are loaded, so a caller that changes the rows and passes them to
        // updateData has just these properties available.
        return SERVICE_HELPER.query("id,tenurestatus,positivestatus,realpositivedate,modifier,modifytime", new QFilter[]{tenureStatusQFilter, posStatusQFilter});
    }

    public void updateData(DynamicObject[] beUpdateData) {
        SERVICE_HELPER.updateDatas(beUpdateData);
    }

    /**
     * 根据员工查询非离职的任职经历
     *
     * @param selectProperties 查询字段参数
     * @param employeeId       人员id
     * @return 数据
     */
    public DynamicObject[] queryNonLeaveDataByEmployee(String selectProperties, long employeeId) {
        // Delegates unchanged; the delegate filters only on employee and non-leave status, with no
        // position condition.
        return queryNonLeaveDataByEmployeeAndPosition(selectProperties, employeeId);
    }

    /**
     * 根据员工查询非离职的任职经历
     *
     * @param selectProperties 查询字段参数
     * @param employeeId       人员id
     * @return 数据
     */
    public DynamicObject[] queryNonLeaveDataByEmployeeAndPosition(String selectProperties, long employeeId) {
        // Despite the method name, there is no position filter, only employee plus tenurestatus
        // not LEAVE.
        QFilter employeeFilter = new QFilter("employee", "=", employeeId);
        QFilter statusFilter = new QFilter("tenurestatus", "!=", TenureStatusEnum.LEAVE.getNumber());
        QFilter[] filters = new QFilter[]{employeeFilter, statusFilter};
        return SERVICE_HELPER.query(selectProperties, filters);
    }

    /**
     * 根据empPosRelIds查询非离职的任职经历
     *
     * @param selectProperties 查询字段参数
     * @return 数据
     */
    public DynamicObject[] queryNonLeaveDataByEmpPosRelIds(String selectProperties, long empPosRelId) {
        // empPosRelId is a single id compared with "=", so only tenures of one position relation
        // that are not LEAVE are returned.
        QFilter empPosRelFilter = new QFilter("empposorgrel", "=", empPosRelId);
        QFilter statusFilter = new QFilter("tenurestatus", "!=", TenureStatusEnum.LEAVE.getNumber());
        QFilter[] filters = new QFilter[]{empPosRelFilter, statusFilter};
        return SERVICE_HELPER.query(selectProperties, filters);
    }

    /**
     * 根据员工查询非离职的任职经历
     *
     * @param selectProperties 查询字段参数
     * @param employeeId       人员id
     * @return 数据
     */
    public DynamicObject[] queryNonLeaveDataByEmployeeAndJobId(String selectProperties, long employeeId) {
        // Same filters as queryNonLeaveDataByEmployeeAndPosition; there is no job condition.
        QFilter employeeFilter = new QFilter("employee", "=", employeeId);
        QFilter statusFilter = new QFilter("tenurestatus", "!=", TenureStatusEnum.LEAVE.getNumber());
        QFilter[] filters = new QFilter[]{employeeFilter, statusFilter};
        return SERVICE_HELPER.query(selectProperties, filters);
    }

    /**
     * 根据过滤条件查询任职经历数据
     *
     * @param filters 过滤条件
     * @param orderBy 排序方式
     * @return 数据
     */
    public DynamicObject[] queryTenureData(QFilter[] filters, String orderBy) {
        return SERVICE_HELPER.query(filters, orderBy);
    }

    /**
     * 根据过滤条件查询员工任职经历数据
     *
     * @param selectProperties 查询字段参数
     * @param filters          过滤条件
     * @param orderBy          排序方式
     * @return 数据
     */
    public DynamicObject[] queryEmployeeTenureData(String selectProperties, QFilter[] filters, String orderBy) {
        return SERVICE_HELPER.query(selectProperties, filters, orderBy);
    }

    /**
     * 查询所有任职记录，按创建时间倒序
     *
     * @return
     */
    public DynamicObject[] queryAllOriginalTenure() {

        // A null filter array loads every tenure row, only these four fields, with the newest
        // createtime first.
        return SERVICE_HELPER.queryOriginalArray("employee.id,cadrecat.id,tenurestatus,createtime", null, "createtime " + "desc");
    }

    /**
     * 根据权限查询任职经历记录
     *
     * @param selectProperties
     * @param userId
     * @param statusList
     * @param permItemId
     * @return
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        // Starts from the permission filters for "cadm_tenure" and adds to the returned list, so
        // that list must be mutable.
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_tenure", userId, permItemId);
        // A null or empty statusList adds no status restriction, so only the permission filters
        // apply.
        if (!CollectionUtils.isEmpty(statusList)) {
            qFilters.add(new QFilter("tenurestatus", "in", statusList));
        }
        return SERVICE_HELPER.queryOriginalArray(selectProperties, qFilters.toArray(new QFilter[0]));
    }

    /**
     * 根据权限和过滤条件查询员工任职经历记录
     *
     * @param selectProperties 查询字段参数
     * @param userId           用户id
     * @param qFilterList      过滤条件列表
     * @param permItemId       权限项id
     * @return 员工任职经历数据
     */
    public DynamicObject[] queryByPermissionAndQFilters(String selectProperties, long userId, List<QFilter> qFilterList, String permItemId) {
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_tenure", userId, permItemId);
        // Extra filters are ANDed after the permission filters; a null or empty list leaves only
        // the permission filters.
        if (!CollectionUtils.isEmpty(qFilterList)) {
            qFilters.addAll(qFilterList);
        }
        return SERVICE_HELPER.queryOriginalArray(selectProperties, qFilters.toArray(new QFilter[0]));
    }

    /**
     * 根据人员id查询任职经历
     *
     * @param selectProperties 查询字段
     * @param empIds           人员id
     * @return 数据
     */
    public DynamicObject[] queryOriginalTenuresByEmpIds(String selectProperties, List<Object> empIds) {
        // Matches any employee in empIds through one "in" filter.
        QFilter qFilter = new QFilter("employee", "in", empIds);
        return SERVICE_HELPER.queryOriginalArray(selectProperties, new QFilter[]{qFilter});
    }

    /**
     * 查询空的任职经历单据
     *
     * @return 空的任职经历单据
     */
    public DynamicObject generateEmptyDynamicObject() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    /**
     * 根据入参获取任职记录
     *
     * @param params 参数
     * @return 记录
     */
    public List<Map<String, Object>> getTenureRecord(Map<String, Object> params) {
        // A null or empty map, or a missing employeeId, fails fast before any query. A non-numeric
        // employeeId fails in Long.parseLong with NumberFormatException.
        if (params == null || params.isEmpty()) {
            throw new RuntimeException("params is empty.");
        }
        if (params.get("employeeId") == null) {
            throw new RuntimeException("employeeId is empty.");
        }
        // 获取请求参数
        long employeeId = Long.parseLong(params.get("employeeId").toString());
        List<Map<String, Object>> result = new ArrayList<>(10);

        // 开始组装条件
        QFilter employeeIdFilter = new QFilter("employee", "=", employeeId);
        // These names also become the keys of each output map, as built below.
        String selectProperties = "id,realstartdate,realenddate,tenurestatus";
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(employeeIdFilter);

        // Both dates are optional but must be java.util.Date instances, or a RuntimeException is
        // thrown. Both bounds are compared with realstartdate, so only tenures that started within
        // [startDate, endDate], inclusive, are returned.
        Object startDateObj = params.get("startDate");
        Object endDateObj = params.get("endDate");

        if (startDateObj != null) {
            // 格式错误判断
            if (!(startDateObj instanceof Date)) {
                throw new RuntimeException("startDate format is incorrect. Please enter the correct date.");
            }
            Date startDate = (Date) startDateObj;
            QFilter startDateFilter = new QFilter("realstartdate", ">=", startDate);
            qFilters.add(startDateFilter);
        }
        if (endDateObj != null) {
            // 格式错误判断
            if (!(endDateObj instanceof Date)) {
                throw new RuntimeException("endDate format is incorrect. Please enter the correct date.");
            }
            Date endDate = (Date) endDateObj;
            QFilter endDateFilter = new QFilter("realstartdate", "<=", endDate);
            qFilters.add(endDateFilter);
        }
        // depemp.id is read below but is not one of the output keys.
        DynamicObject[] tenureBills = SERVICE_HELPER.queryOriginalArray(selectProperties + ",depemp.id", qFilters.toArray(new QFilter[0]));

        // Distinct depemp ids are gathered so relation data is fetched in one batch call rather
        // than once per tenure.
        List<Long> depempIds = Arrays.stream(tenureBills).map((p) -> p.getLong("depemp.id")).distinct().collect(Collectors.toList());
        // 批量获取任职所属组织的岗位信息
        List<Map<String, Object>> empOrgrelsList = ExternalService.listDataEmpOrgrels(depempIds);

        // Relations without a postype are skipped. Values are read through String.valueOf and then
        // parsed, so both numeric and string forms are accepted.
        List<Long> posTypeIds = empOrgrelsList.stream().filter((p) -> p.get("postype") != null).map((p) -> Long.parseLong(String.valueOf(p.get("postype")))).distinct().collect(Collectors.toList());

        DynamicObject[] posType = ExternalService.queryPosTypeByIds("id,name", posTypeIds);
        // Maps position type id to name; if an id occurs twice, the first name is kept.
        Map<Long, String> posTypeMap = Arrays.stream(posType).collect(Collectors.toMap((p) -> p.getLong("id"), (p) -> p.getString("name"), (v1, v2) -> v1));

        // For "id,realstartdate,realenddate,tenurestatus" this gives four keys. A dotted name such
        // as "a.b" would be stored under "a_b".
        List<String> propertyList = Arrays.stream(selectProperties.split(",")).collect(Collectors.toList());
        for (DynamicObject tenureBill : tenureBills) {
            Map<String, Object> map = new HashMap<>(16);
            // 公共字段
            propertyList.forEach((property) -> {
                String key = property.indexOf(".") != -1 ? property.replace(".", "_") : property;
                map.put(key, tenureBill.get(property));
            });

            // 任职序列
            map.put("apostype_id", 0L);
            map.put("apostype_name", "");
            // 岗位
            long depempId = tenureBill.getLong("depemp.id");
            // Linear search per tenure, where the first relation with the same depemp wins. The
            // (long) cast unboxes the value, so it must be a Long.
            Optional<Map<String, Object>> depempOptional = empOrgrelsList.stream().filter((p) -> p.get("depemp") != null && (long) p.get("depemp") == depempId).findFirst();
            if (depempOptional.isPresent()) {
                Map<String, Object> depempMap = depempOptional.get();
                // A matched relation with no postype gives id 0. If the id is not in posTypeMap,
                // the name becomes null and replaces the empty default.
                long posTypeId = depempMap.get("postype") == null ? 0L : Long.parseLong(String.valueOf(depempMap.get("postype")));
                String posTypeName = posTypeMap.get(posTypeId);
                // 任职序列
                map.put("apostype_id", posTypeId);
                map.put("apostype_name", posTypeName);
            }
            result.add(map);
        }

        // reversed() applies to the start-date comparator only, so start date sorts descending
        // with nulls first. For start days A < B plus one with none, the order is none, B, A. Ties
        // then sort by end date, descending with nulls first, because thenComparing is added after
        // the reversal.
        result = result.stream().sorted(Comparator
                // 按真实任职开始日期倒序
                .comparing((Map<String, Object> p) -> (Date) p.get("realstartdate"), Comparator.nullsLast(Date::compareTo)).reversed()
                // 再按真实任职结束日期倒序
                .thenComparing((Map<String, Object> q) -> (Date) q.get("realenddate"), Comparator.nullsFirst(Comparator.reverseOrder()))).collect(Collectors.toList());

        return result;
    }
}
