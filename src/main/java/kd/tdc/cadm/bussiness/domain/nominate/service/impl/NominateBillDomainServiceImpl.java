/*
 * Reads and updates appointment nomination bills through one shared repository for
 * "cadm_nominatebill". It also reads workflow process-instance history through a second repository
 * for "wf_hiprocinst". Status changes load the bills, set appointstatus and nominatestatus to enum
 * values and write the bills back. completeAppoint also rewrites base-data references to their
 * sourcevid before saving. getNominateRecord builds one employee's appointment history: it filters
 * by a date range in memory and flattens each bill into a map. updateAppointFinishedTime fills in
 * missing finished times from workflow end times or termination dates. Both repositories are
 * static and shared, so instances hold no state of their own.
 */
package kd.tdc.cadm.bussiness.domain.nominate.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.infrastructure.utils.PermissionUtil;
import kd.tdc.cadm.common.enums.nominate.ApplyKindEnum;
import kd.tdc.cadm.common.enums.nominate.ApplyTypeEnum;
import kd.tdc.cadm.common.enums.nominate.AppointStatusEnum;
import kd.tdc.cadm.common.enums.nominate.NominateStatusEnum;

/**
 * <p>任命提名单领域服务实现类</p>
 */
public class NominateBillDomainServiceImpl {

    /*任命提名单元数据*/
    private static final HRBaseServiceHelper NOMINATE_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_nominatebill");
    /*流程实例元数据*/
    private static final HRBaseServiceHelper WF_HIPROCINST_REPOSITORY = new HRBaseServiceHelper("wf_hiprocinst");

    /**
     * 判断启用撤销校验
     *
     * @param nominateId 提名单Id
     * @return 是否符合撤销条件
     */
    public Tuple<Boolean, Tuple<String, String>> judgeEnableUnSubmit(Long nominateId) {
        // The outer Tuple's first element says whether undo is allowed. The inner Tuple pairs the
        // bill number with a message, which is an empty string when undo is allowed.
        DynamicObject bill = NOMINATE_BILL_REPOSITORY.queryOne("billno, employee, applytype, nominatestatus, appointstatus",
                nominateId);
        // An unknown id returns FALSE with a null inner tuple, so callers must check the second
        // element for null before reading billno or the message.
        if (bill == null) {
            return Tuple.create(Boolean.FALSE, null);
        }
        String billno = bill.getString("billno");
        // 申请类型
        String applyType = bill.getString("applytype");
        // 快速提名单不能撤销
        if (HRStringUtils.equals(applyType, ApplyTypeEnum.FAST.getVal())) {
            // Fast bills are rejected before any status is checked, so a fast bill is refused even
            // when its statuses would otherwise qualify.
            String msg = ResManager.loadKDString("快速提名单不能撤销", "NominateBillDomainServiceImpl_0", "tdc-cadm-business");
            return Tuple.create(Boolean.FALSE, Tuple.create(billno, msg));
        }
        // 提名状态
        String nominateStatus = bill.getString("nominatestatus");
        // 任命状态
        String appointStatus = bill.getString("appointstatus");
        // Both conditions must hold: nomination has succeeded and appointment is still in
        // progress. The constant is on the left, so a null status just fails the equals check.
        if (NominateStatusEnum.SUCCESS_NOMINATE.getVal().equals(nominateStatus) && AppointStatusEnum.ING_APPOINT.getVal().equals(appointStatus)) {
            return Tuple.create(Boolean.TRUE, Tuple.create(billno, ""));
        }
        // Every other combination of statuses ends here, with the localized reason and the bill
        // number.
        return Tuple.create(Boolean.FALSE, Tuple.create(billno, ResManager.loadKDString("只可撤销任命流程中，提名完成且下一环节未提交的单据。",
                "NominateBillDomainServiceImpl_1", "tdc-cadm-business")));
    }

    /**
     * 提名单驳回处理逻辑 将提名单任命状态置为待任命。将状态置为已重新提交
     *
     * @param nominateIds 提名单Id
     */
    public void beRejected(List<Long> nominateIds) {
        QFilter idFilter = new QFilter("id", QCP.in, nominateIds);
        // Only the five status fields are loaded, and all matched bills are saved together by the
        // single update call after the loop.
        DynamicObject[] bills = NOMINATE_BILL_REPOSITORY.query("billno,billstatus,auditstatus," +
                "appointstatus,nominatestatus", new QFilter[]{idFilter});
        for (DynamicObject bill : bills) {
            // Appointment goes back to waiting and nomination becomes resubmitted, while audit
            // status and bill status are both reset to the code "A".
            bill.set("appointstatus", AppointStatusEnum.WAIT_APPOINT.getVal());
            bill.set("nominatestatus", NominateStatusEnum.RESUBMIT_NOMINATE.getVal());
            bill.set("auditstatus", "A");
            bill.set("billstatus", "A");
        }
        NOMINATE_BILL_REPOSITORY.update(bills);
    }

    /**
     * <p> 完成任命后处理逻辑,置任命状态、提名状态、任命完成时间、源id</p>
     *
     * @param nominateBillId 任命提名单Id
     * @return 操作后的 任命提名单动态对象
     */
    public DynamicObject completeAppoint(long nominateBillId) {
        String selectProperties = "bpositionhis,bjobhis,badminorghis,bcompanyhis,appointstatus,nominatestatus," +
                "employee,acompany,aadminorg,aposition,appointdate,appointtype,isprimappoint," +
                "ajob,appointreason,prepositivedate,cadrecat,planenddate,apptreasongroup,appointdate,planenddate," +
                "dposition,dadminorg,dcompany,applykind,billno,appointenddate,atenure,dismisstenure,appointfinishedtime," +
                "empposrel,djob,appointeffectstatus,dismisseffectstatus";
        // The base-data fields are loaded so that setFieldValueToSourceVid can read each
        // referenced object's sourcevid.
        DynamicObject nominate = NOMINATE_BILL_REPOSITORY.queryOne(selectProperties, nominateBillId);
        nominate.set("appointstatus", AppointStatusEnum.SUCCESS_APPOINT.getVal());
        nominate.set("nominatestatus", NominateStatusEnum.SUCCESS_NOMINATE.getVal());
        // The completion time is the server clock at the moment this method runs.
        nominate.set("appointfinishedtime", new Date());

        // For each listed company, position, org and job reference that is set, the stored id is
        // replaced with that object's sourcevid. The twelve keys cover the a-, d- and b-prefixed
        // fields.
        setFieldValueToSourceVid(nominate, "acompany", "aposition", "aadminorg", "ajob", "dposition", "dadminorg", "dcompany",
                "bpositionhis", "bjobhis", "badminorghis", "bcompanyhis", "djob");

        NOMINATE_BILL_REPOSITORY.updateOne(nominate);
        // The bill is queried again after saving, so the returned object's references resolve from
        // the ids just written rather than from the in-memory objects loaded before.
        return NOMINATE_BILL_REPOSITORY.queryOne(selectProperties, nominateBillId);
    }

    /**
     * 属性值设置为sourceVId
     *
     * @param nominate  任命提名单动态对象
     * @param fieldKeys 需要设置的基础资料字段
     */
    public void setFieldValueToSourceVid(DynamicObject nominate, String... fieldKeys) {
        // With no keys given, the loop does nothing.
        for (String fieldKey : fieldKeys) {
            DynamicObject dynObj = nominate.getDynamicObject(fieldKey);
            // An empty reference is skipped and keeps its null value.
            if (dynObj != null) {
                // Only the "_id" property changes. For example, if aposition references an object
                // whose sourcevid is 500, aposition_id becomes 500.
                nominate.set(fieldKey + "_id", dynObj.getLong("sourcevid"));
            }
        }
    }

    /**
     * 查询单条提名单原始数据变更记录
     *
     * @param selectedProperties 选择字段
     * @param pkId               主键Id
     * @return 任命提名单动态对象
     */
    public DynamicObject queryNominateBillOriginalOne(String selectedProperties, long pkId) {
        // Reads through queryOriginalOne rather than queryOne, the variant this class also uses
        // for permission and history lookups.
        return NOMINATE_BILL_REPOSITORY.queryOriginalOne(selectedProperties, pkId);
    }

    /**
     * 根据Id查询单条提名单数据变更记录
     *
     * @param pkId 主键Id
     * @return 任命提名单动态对象
     */
    public DynamicObject queryNominateBillById(long pkId) {
        // With no field list given, the bill is loaded with whatever properties the repository's
        // default queryOne returns.
        return NOMINATE_BILL_REPOSITORY.queryOne(pkId);
    }

    /**
     * 根据Id查询单条提名单数据
     *
     * @param selectedProperties 查询字段串
     * @param pkId               主键Id
     * @return 任命提名单动态对象
     */
    public DynamicObject queryNominateBillById(String selectedProperties, long pkId) {
        return NOMINATE_BILL_REPOSITORY.queryOne(selectedProperties, pkId);
    }

    /**
     * 根据Id判断提名单是否存在
     *
     * @param pkId 主键Id
     * @return 是否存在
     */
    public boolean isExistBillById(long pkId) {
        return NOMINATE_BILL_REPOSITORY.isExists(pkId);
    }

    /**
     * 根据酝酿单ID 获取提名单数据
     *
     * @param selectedProperties 查询字段串
     * @param brewId             酝酿单ID
     */
    public DynamicObject[] queryNominateByBrewId(String selectedProperties, Long brewId) {
        // Matches every bill linked to one brewing bill, with no status or apply-kind filter,
        // unlike queryTerminationNominateByBrewIds.
        QFilter brewFilter = new QFilter("brewingbill", QCP.equals, brewId);
        return NOMINATE_BILL_REPOSITORY.query(selectedProperties, new QFilter[]{brewFilter});
    }

    /**
     * 根据人员ID 获取任命中的提名单数据
     *
     * @param selectProperties 查询字段串
     * @param employeeId       人员Id
     * @return 任命提名单动态对象
     */
    public DynamicObject[] queryNominateByEmployee(String selectProperties, Long employeeId) {
        // The two filters are ANDed: only this employee's bills whose appointment is in progress.
        QFilter statusFilter = new QFilter("appointstatus", QCP.equals, AppointStatusEnum.ING_APPOINT.getVal());
        QFilter employeeFilter = new QFilter("employee", QCP.equals, employeeId);
        return NOMINATE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{statusFilter, employeeFilter});
    }

    /**
     * 根据提名任命单ID集查询提名任命单数据
     *
     * @param selectProperties 查询字段串
     * @param pkIds            提名任命单ID集
     * @return 任命提名单动态对象 数组
     */
    public DynamicObject[] queryNominateBillsByIds(String selectProperties, List<Long> pkIds) {
        // The ids are matched with an IN filter, so repeated ids do not repeat rows.
        return NOMINATE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{new QFilter("id", QCP.in, pkIds)});
    }

    /**
     * 根据提名任命单ID集查询原始变更提名任命单数据
     *
     * @param selectProperties 查询字段串
     * @param pkIds            提名任命单ID集
     * @return 任命提名单动态对象 数组
     */
    public DynamicObject[] queryOriginalNominateBillsByIds(String selectProperties, List<Long> pkIds) {
        // Same filter as queryNominateBillsByIds, but read through the repository's original-array
        // variant.
        return NOMINATE_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{new QFilter("id", QCP.in, pkIds)});
    }

    /**
     * 更新提名单数据
     *
     * @param dataEntities 任命提名单动态对象数组
     */
    public void updateData(DynamicObject[] dataEntities) {
        // Saves through updateDatas, whereas the status methods above use update and updateOne.
        NOMINATE_BILL_REPOSITORY.updateDatas(dataEntities);
    }

    /**
     * 查询所有待生效的任命提名单数据
     *
     * @param selectProperties 查询字段串
     * @return 任命提名单动态对象数组
     */
    public DynamicObject[] queryAllWaitEffectBills(String selectProperties) {
        // A bill qualifies if either its dismissal effect status or its appointment effect status
        // is "0". The OR is folded into this one filter, so it is grouped before being ANDed with
        // the other two filters.
        QFilter waitEffectFilter = new QFilter("dismisseffectstatus", QCP.equals, "0");
        waitEffectFilter.or(new QFilter("appointeffectstatus", QCP.equals, "0"));
        // Restricts the results to one fixed appointtype id, which is matched exactly as written.
        QFilter continueFilter = new QFilter("appointtype", QCP.equals, 1472625044948646912L);
        // Only bills whose appointment has already succeeded are returned.
        QFilter completeFilter = new QFilter("appointstatus", QCP.equals, AppointStatusEnum.SUCCESS_APPOINT.getVal());
        return NOMINATE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{waitEffectFilter, continueFilter, completeFilter});
    }

    /**
     * 查询
     *
     * @param selectProperties 查询字段串
     * @param qFilters         查询条件
     * @return 任命提名单动态对象
     */
    public DynamicObject[] query(String selectProperties, QFilter[] qFilters) {
        // Passes the call straight to the repository, adding no apply-kind or status restriction.
        return NOMINATE_BILL_REPOSITORY.query(selectProperties, qFilters);
    }

    /**
     * 查询用户有权限的数据
     *
     * @param selectProperties 查询字段串
     * @param userId           用户Id
     * @param statusList       查询的提名单状态列表
     * @param permItemId       权限项Id
     * @return 任命提名单动态对象数组
     */
    public DynamicObject[] queryNominateByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        // Starts from the permission filters for this user and permission item on the bill entity.
        // The list is appended to below, so it must be mutable.
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_nominatebill", userId, permItemId);
        // A null or empty statusList means no status restriction, not an empty result.
        if (!CollectionUtils.isEmpty(statusList)) {
            qFilters.add(new QFilter("appointstatus", QCP.in, statusList));
        }
        // 申请类型 = 任命提名单
        QFilter applyKindFilter = new QFilter("applykind", QCP.equals, ApplyKindEnum.APPOINT.getNumber());
        // The apply-kind filter is always added, so only appointment-kind bills are returned
        // whatever the status list.
        qFilters.add(applyKindFilter);
        return NOMINATE_BILL_REPOSITORY.queryOriginalArray(selectProperties, qFilters.toArray(new QFilter[]{}));
    }

    /**
     * 任命履历查询
     * <p>
     * params:{
     * employeeId：人员id
     * startDate：任命日期区间--开始日期（可选）
     * endDate ：任命日期区间--结束日期（可选）
     * }
     *
     * @return 任命履历列表
     */
    public List<Map<String, Object>> getNominateRecord(Map<String, Object> params) {

        // 1.校验参数
        if (params == null || params.isEmpty()) throw new RuntimeException("params is empty.");
        // Any value whose toString is a number works, such as Long 100 or the string "100". A
        // non-numeric value makes parseLong throw NumberFormatException.
        if (params.get("employeeId") == null) throw new RuntimeException("employeeId is empty.");

        long employeeId = Long.parseLong(params.get("employeeId").toString());

        List<Map<String, Object>> result = new ArrayList<>(10);

        // 2.入参条件过滤
        QFilter applyKindFilter = new QFilter("applykind", QCP.equals, ApplyKindEnum.APPOINT.getNumber());
        QFilter employeeIdFilter = new QFilter("employee", QCP.equals, employeeId);
        // Only successful and terminated appointments count as history, so in-progress bills never
        // appear.
        QFilter appointStatusFilter = new QFilter("appointstatus", QCP.in, Arrays.asList(AppointStatusEnum.SUCCESS_APPOINT.getVal(),
                AppointStatusEnum.TERMINATE_APPOINT.getVal()));


        // This string is also the list of output keys, so a field added here also appears in every
        // result map, with dots turned into underscores.
        String selectProperties = "id,appointfinishedtime,terminatedate,aposition.id,aposition.name,ajob.id,ajob.name,aadminorg.id,aadminorg.name," +
                "isprimappoint,appointtype.id,appointtype.name,nominateper.id,nominateper.name,nominatedate,appointreason,appointstatus,terminationidea," +
                "acompany.id,acompany.name,apostype.id,apostype.name";

        List<QFilter> qFilters = new ArrayList<>();
        qFilters.addAll(Arrays.asList(applyKindFilter, employeeIdFilter, appointStatusFilter));

        // 任命时间段(可选)
        Object startDateObj = params.get("startDate");
        // The date parameters are read here but checked only after the query returns rows, so a
        // wrongly typed date with no matching bills returns an empty list without error.
        Object endDateObj = params.get("endDate");

        DynamicObject[] nominateBills = NOMINATE_BILL_REPOSITORY.queryOriginalArray(selectProperties, qFilters.toArray(new QFilter[]{}));

        // Returns the empty list created above rather than null.
        if (nominateBills.length == 0) {
            return result;
        }

        // The date range is applied in memory to each bill's effective finish time, not in the
        // database query.
        if (startDateObj != null || endDateObj != null) {
            Date startDate = null, endDate = null;
            // 任命日期区间--开始日期(任命完成时间 != null)
            if (startDateObj != null) {
                // Only java.util.Date instances are accepted; a date given as a string throws.
                if (!(startDateObj instanceof Date)) {
                    throw new RuntimeException("startDate format is incorrect. Please enter the correct date.");
                }
                startDate = (Date) startDateObj;
            }
            // 任命日期区间--结束日期(任命完成时间 != null)
            if (endDateObj != null) {
                if (!(endDateObj instanceof Date)) {
                    throw new RuntimeException("endDate format is incorrect. Please enter the correct date.");
                }
                endDate = (Date) endDateObj;
            }

            // The values are copied into effectively final locals so the filter lambda can capture
            // them.
            Date finalStartDate = startDate;
            Date finalEndDate = endDate;

            nominateBills = Arrays.stream(nominateBills)
                    .filter(dynamicObject -> {
                        String appointStatus = dynamicObject.getString("appointstatus");
                        Date appointFinishedTime = dynamicObject.getDate("appointfinishedtime");
                        Date terminateDate = dynamicObject.getDate("terminatedate");

                        // 如果任命成功但是没有完成时间，则跳过该数据
                        if (AppointStatusEnum.SUCCESS_APPOINT.getVal().equals(appointStatus) && appointFinishedTime == null) {
                            // A successful bill with no finished time cannot be placed in the
                            // range, so it is dropped whenever a date bound is given.
                            return false;
                        }

                        // 如果终止任命但是没有终止日期，则跳过该数据
                        if (AppointStatusEnum.TERMINATE_APPOINT.getVal().equals(appointStatus) && terminateDate == null) {
                            return false;
                        }

                        // The effective time is appointfinishedtime for a successful bill and
                        // terminatedate for a terminated one.
                        Date finishedTime = AppointStatusEnum.SUCCESS_APPOINT.getVal().equals(appointStatus) ? appointFinishedTime : terminateDate;

                        if (startDateObj != null) {
                            // The start bound is inclusive: when the finished time equals
                            // startDate, compareTo returns 0 and the bill stays.
                            if (finalStartDate.compareTo(finishedTime) > 0) {
                                return false;
                            }
                        }

                        if (endDateObj != null) {
                            // The end bound is inclusive too: a finished time equal to endDate
                            // gives 0, and 0 >= 0 keeps the bill.
                            return finalEndDate.compareTo(finishedTime) >= 0;
                        }

                        return true;
                    })
                    .toArray(DynamicObject[]::new);
        }

        // Splitting the select string gives the field names used as map keys, for example
        // "aposition.name" becomes "aposition_name".
        List<String> propertyList = Arrays.stream(selectProperties.split(",")).collect(Collectors.toList());

        // 3.封装输出结果
        for (DynamicObject nominateBill : nominateBills) {

            Map<String, Object> map = new HashMap<>(16);

            for (String property : propertyList) {
                // The two raw time fields are left out because a single finishedtime key replaces
                // them below.
                if (property.equals("appointfinishedtime") || property.equals("terminatedate")) continue;
                map.put(property.replace(".", "_"), nominateBill.get(property));
            }

            String appointStatus = nominateBill.getString("appointstatus");
            // finishedtime follows the same rule as the filter: appointfinishedtime when
            // successful, otherwise terminatedate.
            if (AppointStatusEnum.SUCCESS_APPOINT.getVal().equals(appointStatus)) {
                map.put("finishedtime", nominateBill.get("appointfinishedtime"));
            } else {
                map.put("finishedtime", nominateBill.get("terminatedate"));
            }

            result.add(map);
        }

        // 按照提名日期正向排序，空值排在最后
        result = result.stream().sorted(Comparator.comparing(p -> (Date) p.get("nominatedate"), Comparator.nullsLast(Date::compareTo))).collect(Collectors.toList());

        // The returned list is sorted by nominatedate in ascending order, with maps that have no
        // nomination date placed last. Each value is compared as a Date.
        return result;
    }

    /**
     * 补全任命完成时间：任命成功的取流程结束时间，终止任命的取终止日期
     */
    public void updateAppointFinishedTime() {
        // First pass: successful appointments that still have no finished time.
        QFilter appointStatusFilter = new QFilter("appointstatus", QCP.equals, AppointStatusEnum.SUCCESS_APPOINT.getVal());
        // An equals-null filter selects rows where appointfinishedtime is empty, and the same
        // filter is used again in the second pass.
        QFilter timeFilter = new QFilter("appointfinishedtime", QCP.equals, null);
        DynamicObject[] nominateBills = NOMINATE_BILL_REPOSITORY.query("id,appointfinishedtime", new QFilter[]{appointStatusFilter, timeFilter});
        // Ids are collected as strings to match the businesskey field of the workflow instances.
        List<String> nominateIds = Arrays.stream(nominateBills).map(p -> p.getString("id")).collect(Collectors.toList());
        if (nominateIds.size() > 0) {
            QFilter businessKeyFilter = new QFilter("businesskey", QCP.in, nominateIds);
            // Only process instances whose endtype is "10" supply an end time.
            QFilter endTypeFilter = new QFilter("endtype", QCP.equals, "10");
            DynamicObject[] endTimes = WF_HIPROCINST_REPOSITORY.query("businesskey,endtime", new QFilter[]{businessKeyFilter, endTypeFilter});

            // businesskey is parsed back to a Long so it matches getLong("id"). When several
            // instances share a key, the merge function keeps the first end time.
            Map<Long, Date> endTimeMap = Arrays.stream(endTimes).filter(p -> StringUtils.isNotBlank(p.getString("businesskey")) && p.get("endtime") != null)
                    .collect(Collectors.toMap(item -> Long.valueOf(item.get("businesskey").toString()), item -> (Date) item.get("endtime"), (v1, v2) -> v1));
            // A bill with no matching instance gets null from the map, so it stays without a
            // finished time.
            Arrays.stream(nominateBills).forEach(nominateBill -> nominateBill.set("appointfinishedtime", endTimeMap.get(nominateBill.getLong("id"))));
            // Every bill from the first pass is saved, including those left unchanged.
            NOMINATE_BILL_REPOSITORY.update(nominateBills);
        }

        // Second pass: terminated bills with an empty finished time copy it from their
        // terminatedate.
        appointStatusFilter = new QFilter("appointstatus", QCP.equals, AppointStatusEnum.TERMINATE_APPOINT.getVal());
        nominateBills = NOMINATE_BILL_REPOSITORY.query("id,terminatedate,appointfinishedtime", new QFilter[]{appointStatusFilter, timeFilter});
        if (nominateBills.length > 0) {
            // A terminated bill whose terminatedate is itself null stays empty.
            Arrays.stream(nominateBills).forEach(nominateBill -> nominateBill.set("appointfinishedtime", nominateBill.get("terminatedate")));
            NOMINATE_BILL_REPOSITORY.update(nominateBills);
        }
    }

    /**
     * 根据酝酿单Ids 获取所有已提名数据
     *
     * @param selectProperties 查询字段
     * @param brewIds          酝酿单Ids
     * @return 提名单数据
     */
    public DynamicObject[] queryTerminationNominateByBrewIds(String selectProperties, List<Long> brewIds) {
        QFilter brewIdsFilter = new QFilter("brewingbill", QCP.in, brewIds);
        // 申请类型 = 任命提名单
        QFilter applyKindFilter = new QFilter("applykind", QCP.equals, ApplyKindEnum.APPOINT.getNumber());
        QFilter appointStatusFilter = new QFilter("appointstatus", QCP.in, Arrays.asList(AppointStatusEnum.SUCCESS_APPOINT.getVal(),
                AppointStatusEnum.TERMINATE_APPOINT.getVal()));
        // Only successful or terminated appointment-kind bills under the given brewing bills are
        // returned, read through the original-array variant.
        return NOMINATE_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{applyKindFilter, brewIdsFilter, appointStatusFilter});
    }

    /**
     * 根据状态和人员id获取提名单
     *
     * @param selectProperties 查询字段
     * @param statusList       状态列表
     * @param personId         人员id
     * @return 提名单
     */
    public DynamicObject[] queryNominateBillsByStatus(String selectProperties, List<String> statusList, Long personId) {
        // Filters on the path "employee.id", while queryNominateByEmployee filters on "employee".
        QFilter personIdFilter = new QFilter("employee.id", QCP.equals, personId);
        // statusList is used as given, with no empty check, unlike queryNominateByPermission.
        QFilter statusFilter = new QFilter("appointstatus", QCP.in, statusList);
        QFilter applyKindFilter = new QFilter("applykind", QCP.equals, ApplyKindEnum.APPOINT.getNumber());
        return NOMINATE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{applyKindFilter, personIdFilter,statusFilter});
    }

    /**
     * 根据人员id获取提名单
     *
     * @param selectProperties 查询字段
     * @param personId         人员id
     * @return 提名单
     */
    public DynamicObject[] queryNominateBillsByPersonId(String selectProperties, Long personId) {
        // Returns all of the person's bills, with no apply-kind or status restriction.
        QFilter personIdFilter = new QFilter("employee.id", QCP.equals, personId);
        return NOMINATE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{personIdFilter});
    }
}
