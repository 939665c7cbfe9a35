/*
 * Static helpers that read HR master data through per-entity HRBaseServiceHelper instances or the
 * shared employee and common services, and reshape the rows into plain maps, id-keyed maps or
 * CommissionPersonBo values. Most single-person readers return an empty list or map for a null or
 * zero id. Otherwise they copy chosen columns into fresh HashMaps and replace each referenced
 * object by its name. The manager-filtering chain (filterManagerEmpPos, getManagerEmpPos,
 * getPositionManager and the queryManage* methods) splits assignment maps into position and job
 * groups and keeps those whose standard position, position type or job sequence marks them as
 * management. The only shared state is the static helpers and filter constants, which these
 * methods never modify, and getMinProps supplies default column lists when a caller passes none.
 */
package kd.tdc.cadm.bussiness.application.external;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.param.AppParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.infrastructure.utils.CastUtils;
import kd.tdc.cadm.common.bo.CommissionPersonBo;
import kd.tdc.cadm.common.enums.PositionTypeEnum;
import kd.tdc.tdcs.bussiness.infrastructure.client.employee.EmployeeAttachRepository;
import kd.tdc.tdcs.bussiness.infrastructure.client.employee.service.IEmpPosOrgRelService;
import kd.tdc.tdcs.bussiness.infrastructure.client.employee.service.IHrCommonService;
import kd.tdc.tdcs.bussiness.infrastructure.client.org.IBizOrgUnitService;

/**
 * 外部实体信息获取服务
 *
 */
public class ExternalDataService {

		private static final Log logger = LogFactory.getLog(ExternalDataService.class);

		// 职位
		private static final HRBaseServiceHelper POSITION_HELPER = new HRBaseServiceHelper(
				"hbpm_positionhrf7");
		/**
		 * Backs both queryManageJob, which reads each job's jobseq, and queryJobById.
		 */
		private static final HRBaseServiceHelper JOB_HELPER = new HRBaseServiceHelper("hbjm_jobhr");
		// 人员
		private static final HRBaseServiceHelper PERSON_HELPER = new HRBaseServiceHelper("hrpi_person");
		// 个人非任职信息
		private static final HRBaseServiceHelper PERNONTSPROP_HELPER = new HRBaseServiceHelper(
				"hrpi_pernontsprop");
		// 人员任职关系
		private static final HRBaseServiceHelper HRPI_EMPPOSORGREL = new HRBaseServiceHelper(
				"hrpi_empposorgrel");
		// 任职资格信息
		private static final HRBaseServiceHelper HRPI_PEROCPQUAL = new HRBaseServiceHelper(
				"hrpi_perocpqual");
		// 个人奖惩记录
		private static final HRBaseServiceHelper HRPI_PERRPRECORD = new HRBaseServiceHelper(
				"hrpi_perrprecord");
		// 家庭成员
		private static final HRBaseServiceHelper HRPI_FAMILYMEMB = new HRBaseServiceHelper(
				"hrpi_familymemb");
		// 教育经历
		private static final HRBaseServiceHelper HRPI_PEREDUEXP = new HRBaseServiceHelper(
				"hrpi_pereduexp");
		// 基础信息类地点
		private static final HRBaseServiceHelper BASE_LOCATION_HELPER = new HRBaseServiceHelper(
				"hrpi_baselocation");
		// 用工关系
		private static final HRBaseServiceHelper EMP_ENTREL_HELPER = new HRBaseServiceHelper(
				"hrpi_empentrel");
		// 个人区域信息
		private static final HRBaseServiceHelper PER_REGION_HELPER = new HRBaseServiceHelper(
				"hrpi_perregion");
		// 人员岗位关系
		private static final HRBaseServiceHelper HRPI_EMPJOBREL = new HRBaseServiceHelper(
				"hrpi_empjobrel");
		// 组织
		private static final HRBaseServiceHelper BOS_ORG = new HRBaseServiceHelper("bos_org");
		// 人员信息（新）
		private static final HRBaseServiceHelper HRPI_EMPLOYEE = new HRBaseServiceHelper("hrpi_employee");
		// 异动类型
		private static final HRBaseServiceHelper HPFS_CHGCATEGORY = new HRBaseServiceHelper(
				"hpfs_chgcategory");
		// 异动事件动作
		private static final HRBaseServiceHelper HPFS_CHGACTION = new HRBaseServiceHelper("hpfs_chgaction");

		// 管理岗位判断
		private static final HRBaseServiceHelper JOB_MANAGER_HELPER = new HRBaseServiceHelper("hbjm_standardjobseqhr");
		/**
		 * Job sequences. queryManageJob and isJobManager read standardjobseq here and compare it
		 * with 1010.
		 */
		private static final HRBaseServiceHelper JOB_SEQ_HELPER = new HRBaseServiceHelper("hbjm_jobseqhr");
		/**
		 * Standard positions. Only queryManageStandardPosition uses it, filtering on
		 * positiontype.ismanagetype.
		 */
		private static final HRBaseServiceHelper STD_POSITION_HELPER = new HRBaseServiceHelper("hbpm_stposition");
		/**
		 * Position types, read one at a time by isManager through the ismanagetype flag.
		 */
		private static final HRBaseServiceHelper TYPE_HELPER = new HRBaseServiceHelper("hbpm_positiontype");

		// 员工字段
		private static final String EMPLOYEE = "employee";

		/**
		 * Compares against the char '1', while the filters written inline in this class use the
		 * string "1". It is used only in getEmpEntrel, together with BUSINESS_STATUS_FILTER.
		 */
		private static final QFilter IS_CURRENT_VERSION = new QFilter("iscurrentversion", QCP.equals, '1');
		private static final QFilter EFFECTIVE_DATA_STATUS = new QFilter("datastatus", "=", "1");
		/**
		 * Paired with IS_CURRENT_VERSION in getEmpEntrel, so only the current version of an
		 * employment relation with business status 1 is read.
		 */
		private static final QFilter BUSINESS_STATUS_FILTER = new QFilter("businessstatus", QCP.equals, "1");

		private static final String IS_HIGHEST_DEGREE = "ishighestdegree";
		private static final String EDUCATION = "education";

		/**
		 * Returns "" both when the referenced object is null and when its field is null, because
		 * Optional.map turns a null result into an empty Optional. The map builders below
		 * therefore never store null for a *name key.
		 */
		private static String getDynamicObjectField(DynamicObject dynObj, String field) {
				return Optional.ofNullable(dynObj).map(item -> item.getString(field)).orElse("");
		}

		/**
		 * 获取人员任职关系
		 * 
		 * @param employeeId
		 * @return
		 */
		public static List<Map<String, Object>> getEmpPosOrgRel(Long employeeId) {
				// A null or zero id short-circuits before any service call, so callers get an
				// immutable empty list and cannot add to it.
				if (null == employeeId || 0 == employeeId) {
						return Collections.emptyList();
				}
				Map<Long, DynamicObject> assignmentIsPrimary = IEmpPosOrgRelService.getInstance()
						.getAssignmentIsPrimary(null, Lists.newArrayList(employeeId));
				DynamicObject dy = assignmentIsPrimary.get(employeeId);
				QFilter employeeIdFilter = new QFilter(EMPLOYEE, QCP.equals, employeeId);
				// Ordered by startdate DESC, so the returned list holds the newest assignment
				// first. workplace.name is selected as a nested column and read back under that
				// same dotted key below.
				DynamicObject[] dynObjs = HRPI_EMPPOSORGREL.query("startdate,enddate,adminorg,position,isprimary,postype,"
						+ "company,job," + "workplace.name", new QFilter[] { employeeIdFilter }, "startdate DESC");
				if (Objects.isNull(dynObjs) || dynObjs.length == 0) {
						return Collections.emptyList();
				}
				List<Map<String, Object>> list = Lists.newArrayListWithCapacity(dynObjs.length);
				for (DynamicObject dynObj : dynObjs) {
						// Each row becomes one map. enddate is stored as sysenddate, the *_id keys
						// hold the raw reference ids, and the *name keys come from the referenced
						// object through getDynamicObjectField, so a missing reference yields ""
						// rather than null.
						Map<String, Object> map = new HashMap<>(8);
						map.put("startdate", dynObj.get("startdate"));
						map.put("sysenddate", dynObj.get("enddate"));
						map.put("adminorg_id", dynObj.get("adminorg_id"));
						map.put("adminorgname", getDynamicObjectField(dynObj.getDynamicObject("adminorg"), "name"));
						map.put("position_id", dynObj.get("position_id"));
						map.put("positionname", getDynamicObjectField(dynObj.getDynamicObject("position"), "name"));
						map.put("isprimary", dynObj.get("isprimary"));
						map.put("postypename", getDynamicObjectField(dynObj.getDynamicObject("postype"), "name"));
						map.put("job_id", dynObj.get("job_id"));
						map.put("jobname", getDynamicObjectField(dynObj.getDynamicObject("job"), "name"));
						map.put("workplacename", dynObj.get("workplace.name"));
						map.put("company_id", dynObj.get("company_id"));
						map.put("companyname", getDynamicObjectField(dynObj.getDynamicObject("company"), "name"));
						list.add(map);
				}
				return list;
		}

		/**
		 * 获取员工任职关系
		 *
		 * @param pkIds
		 * @return
		 */
		public static Map<Long, DynamicObject> getEmpPosOrgRel(String selectProperties, List<Long> pkIds) {
				// A null or empty id list returns an immutable empty map without querying.
				if (CollectionUtils.isEmpty(pkIds)) {
						return Collections.emptyMap();
				}
				// 按内码过滤
				QFilter idFilter = new QFilter("id", QCP.in, pkIds);
				DynamicObject[] empPosArr = HRPI_EMPPOSORGREL.query(selectProperties, new QFilter[] { idFilter });
				if (Objects.isNull(empPosArr) || empPosArr.length == 0) {
						return Collections.emptyMap();
				}
				// Keyed by the row id. If two rows share an id, the merge function keeps the first
				// one.
				return Arrays.stream(empPosArr)
						.collect(Collectors.toMap(value -> value.getLong("id"), value -> value, (v1, v2) -> v1));
		}

		/**
		 * 通过部门人员获取当前版本的员工任职关系
		 *
		 * @param depEmpId
		 * @return
		 */
		public static DynamicObject getEmpPosOrgRelByDepEmpId(long depEmpId) {
				// Selects only startdate, so the returned object carries that column alone. The
				// filter limits the result to the current version for the given depemp value.
				return HRPI_EMPPOSORGREL.queryOriginalOne(
						"startdate",
						new QFilter[] { new QFilter("depemp", QCP.equals, depEmpId), new QFilter(
								"iscurrentversion", QCP.equals, "1") });
		}

		/**
		 * 获取异动事件动作.
		 *
		 * @param varTypeIds
		 * @return
		 */
		public static DynamicObject[] getChgAction(Set<Long> varTypeIds) {
				// Works in two steps. It finds the change categories whose chgevent is in
				// varTypeIds, then the actions whose chgcategory is one of those categories, and
				// returns id and number. When no category matches, it returns null rather than an
				// empty array, so callers must check for null.
				DynamicObject[] chgEvents = HPFS_CHGCATEGORY.queryOriginalArray("id",
						new QFilter[] { new QFilter("chgevent", QCP.in, varTypeIds) });
				if (HRArrayUtils.isNotEmpty(chgEvents)) {
						List<Long> typeIds = Arrays.stream(chgEvents).map(dy -> dy.getLong("id"))
								.collect(Collectors.toList());
						return HPFS_CHGACTION.queryOriginalArray("id,number",
								new QFilter[] { new QFilter("chgcategory", QCP.in, typeIds) });
				}
				return null;
		}

		/**
		 * 通过员工ID获取当前版本的员工任职关系
		 *
		 * @param employeeId
		 * @return
		 */
		public static DynamicObject[] getCurrentVersionEmpPosOrgRelByEmpId(long employeeId,
												   String selectProperties) {
				// Unlike getEmpPosOrgRel(Long), this keeps only current-version rows and lets the
				// caller choose the columns. No null or zero check is made on employeeId.
				QFilter employeeFilter = new QFilter(EMPLOYEE, QCP.equals, employeeId);
				QFilter currentVersionFilter = new QFilter("iscurrentversion", QCP.equals, "1");
				return HRPI_EMPPOSORGREL.query(selectProperties,
						new QFilter[] { employeeFilter, currentVersionFilter });
		}

		/**
		 * 获取任职资格信息
		 * 
		 * @param personId
		 * @return
		 */
		public static List<Map<String, Object>> getPerocpqual(Long personId) {
				// The person id is matched against the employee field, the same key the other
				// hrpi_* readers use.
				if (null == personId || 0 == personId) {
						return Collections.emptyList();
				}
				String selectProperties = "qualification,qualevel,gettime,expirationdate,registratedate,grantunit,registrationunit,name";
				QFilter personFilter = new QFilter(EMPLOYEE, QCP.equals, personId);
				// Sorted by gettime DESC, so the most recently obtained qualification comes first.
				DynamicObject[] dynObjs = HRPI_PEROCPQUAL.query(selectProperties, new QFilter[] { personFilter },
						"gettime DESC");
				if (Objects.isNull(dynObjs) || dynObjs.length == 0) {
						return Collections.emptyList();
				}
				List<Map<String, Object>> list = Lists.newArrayListWithCapacity(dynObjs.length);
				for (DynamicObject dynObj : dynObjs) {
						// The record's own name column is stored as perocpqualname so that it does
						// not clash with the qualificationname key built from the referenced
						// qualification.
						Map<String, Object> map = new HashMap<>(16);
						map.put("qualificationname",
								getDynamicObjectField(dynObj.getDynamicObject("qualification"), "name"));
						map.put("qualevelname", getDynamicObjectField(dynObj.getDynamicObject("qualevel"), "name"));
						map.put("gettime", dynObj.get("gettime"));
						map.put("expirationdate", dynObj.get("expirationdate"));
						map.put("registratedate", dynObj.get("registratedate"));
						map.put("grantunit", dynObj.get("grantunit"));
						map.put("registrationunit", dynObj.get("registrationunit"));
						map.put("perocpqualname", dynObj.get("name"));
						list.add(map);
				}
				return list;
		}

		/**
		 * 获取个人奖惩记录
		 * 
		 * @param personId
		 * @return
		 */
		public static List<Map<String, Object>> getPerrprecord(Long personId) {
				if (null == personId || 0 == personId) {
						return Collections.emptyList();
				}
				String selectProperties = "type,level,flag,rewarddate,content,unit";
				QFilter personFilter = new QFilter(EMPLOYEE, QCP.equals, personId);
				// Sorted by rewarddate DESC, so the newest award or penalty comes first. flag,
				// content and unit are copied as raw values, while type and level are reduced to
				// their names.
				DynamicObject[] dynObjs = HRPI_PERRPRECORD.query(selectProperties, new QFilter[] { personFilter },
						"rewarddate DESC");
				if (Objects.isNull(dynObjs) || dynObjs.length == 0) {
						return Collections.emptyList();
				}
				List<Map<String, Object>> list = Lists.newArrayListWithCapacity(dynObjs.length);
				for (DynamicObject dynObj : dynObjs) {
						Map<String, Object> map = new HashMap<>(16);
						map.put("typename", getDynamicObjectField(dynObj.getDynamicObject("type"), "name"));
						map.put("levelname", getDynamicObjectField(dynObj.getDynamicObject("level"), "name"));
						map.put("flag", dynObj.get("flag"));
						map.put("rewarddate", dynObj.get("rewarddate"));
						map.put("content", dynObj.get("content"));
						map.put("unit", dynObj.get("unit"));
						list.add(map);
				}
				return list;
		}

		/**
		 * 获取家庭成员
		 * 
		 * @param personId
		 * @return
		 */
		public static List<Map<String, Object>> getFamilyMemb(Long personId) {
				if (null == personId || 0 == personId) {
						return Collections.emptyList();
				}

				String selectProperties = "name,familymembship,workunit,mobilephone";
				QFilter personFilter = new QFilter(EMPLOYEE, QCP.equals, personId);
				// No sort order is given, so the list follows whatever order the query returns.
				DynamicObject[] dynObjs = HRPI_FAMILYMEMB.query(selectProperties, new QFilter[] { personFilter });
				if (Objects.isNull(dynObjs) || dynObjs.length == 0) {
						return Collections.emptyList();
				}
				List<Map<String, Object>> list = Lists.newArrayListWithCapacity(dynObjs.length);
				for (DynamicObject dynObj : dynObjs) {
						// familymembship is a reference and is stored as its name. The other three
						// values are copied unchanged.
						Map<String, Object> map = new HashMap<>(8);
						map.put("name", dynObj.get("name"));
						map.put("familymembshipname",
								getDynamicObjectField(dynObj.getDynamicObject("familymembship"), "name"));
						map.put("workunit", dynObj.get("workunit"));
						map.put("mobilephone", dynObj.get("mobilephone"));
						list.add(map);
				}
				return list;
		}

		/**
		 * 获取教育经历
		 * 
		 * @param personId
		 * @return
		 */
		public static List<Map<String, Object>> getPerEduExp(Long personId) {
				if (null == personId || 0 == personId) {
						return Collections.emptyList();
				}
				String selectProperties = "admissiondate,gradutiondate,graduateschool,major,education,degree,ishighestdegree,isfulltime";
				QFilter personFilter = new QFilter(EMPLOYEE, QCP.equals, personId);
				// No sort order is given, and every education row is returned, not just the
				// highest one. Callers that need only the highest row can filter on the
				// ishighestdegree key, or use getHighestEdu.
				DynamicObject[] dynObjs = HRPI_PEREDUEXP.query(selectProperties, new QFilter[] { personFilter });
				if (Objects.isNull(dynObjs) || dynObjs.length == 0) {
						return Collections.emptyList();
				}
				List<Map<String, Object>> list = Lists.newArrayListWithCapacity(dynObjs.length);
				for (DynamicObject dynObj : dynObjs) {
						// education, degree and graduateschool are references stored by name. The
						// date and flag columns are copied unchanged.
						Map<String, Object> map = new HashMap<>(16);
						map.put("admissiondate", dynObj.get("admissiondate"));
						map.put("gradutiondate", dynObj.get("gradutiondate"));
						map.put("graduateschoolname",
								getDynamicObjectField(dynObj.getDynamicObject("graduateschool"), "name"));
						map.put("major", dynObj.get("major"));
						map.put("educationname", getDynamicObjectField(dynObj.getDynamicObject(EDUCATION), "name"));
						map.put("degreename", getDynamicObjectField(dynObj.getDynamicObject("degree"), "name"));
						map.put(IS_HIGHEST_DEGREE, dynObj.get(IS_HIGHEST_DEGREE));
						map.put("isfulltime", dynObj.get("isfulltime"));
						list.add(map);
				}
				return list;
		}

		/**
		 * 获取最高学历
		 * @param employeeId
		 * @return
		 */
		public static String getHighestEdu(long employeeId) {
				// Delegates the highest-degree lookup to EmployeeAttachRepository and reads only
				// education.name. It returns "" when no such record exists.
				DynamicObject perHighestEduExpDy = EmployeeAttachRepository.queryPerHighestEduExpByEmpId("education.name", employeeId);
				return perHighestEduExpDy == null ? "" : perHighestEduExpDy.getString("education.name");
		}

		/**
		 * 获取首次入职日期
		 * @param employeeId
		 * @return Map{"firststartdate":firstStartDate}
		 */
		public static Map<String, Object> getEmpEntrel(Long employeeId) {
				// Always returns a map containing the key firststartdate. The value is null when
				// no current-version row with business status 1 is found.
				Map<String, Object> result = new HashMap<>(8);
				QFilter employeeIdFilter = new QFilter(EMPLOYEE, QCP.equals, employeeId);
				DynamicObject dynObj = EMP_ENTREL_HELPER.queryOne("firststartdate", new QFilter[] { employeeIdFilter,
						IS_CURRENT_VERSION, BUSINESS_STATUS_FILTER });
				Date firstStartDate = Optional.ofNullable(dynObj).map(item -> item.getDate("firststartdate"))
						.orElse(null);
				result.put("firststartdate", firstStartDate);
				return result;
		}

		/**
		 * 个人区域信息
		 * 
		 * @param personId
		 * @return
		 */
		public static Map<String, Object> getPerRegion(Long personId) {
				// When no region row exists, an empty map is returned, so callers must not assume
				// any key is present.
				Map<String, Object> result = new HashMap<>(8);
				DynamicObject dynObj = PER_REGION_HELPER.queryOne(
						"nativeplace,birthplace,politicalstatus,party,joinpartydate,religion",
						new QFilter[] { new QFilter(EMPLOYEE, QCP.equals, personId) });
				if (Objects.isNull(dynObj)) {
						return result;
				}
				result.put("nativeplace", dynObj.get("nativeplace"));
				result.put("birthplace", dynObj.get("birthplace"));
				// politicalstatus is stored twice: as its name through getDynamicObjectField and
				// as its id under politicalstatusid. religion is resolved through
				// HRDyObjectPropUtil.getName instead.
				result.put("politicalstatus", getDynamicObjectField(dynObj.getDynamicObject("politicalstatus"), "name"));
				result.put("politicalstatusid", HRDyObjectPropUtil.getId(dynObj.getDynamicObject("politicalstatus")));
				result.put("party", getDynamicObjectField(dynObj.getDynamicObject("party"), "name"));
				result.put("joinpartydate", dynObj.get("joinpartydate"));
				result.put("religion", HRDyObjectPropUtil.getName(dynObj.getDynamicObject("religion")));
				return result;
		}

		/**
		 * 通过员工信息查询 人员岗位关系
		 * 
		 * @param employeeId
		 * @return
		 */
		public static DynamicObject getEmpJobRelByEmployee(Long employeeId, String fields) {
				// Filters only on employee, with no version or data-status condition. When several
				// rows match, the one queryOne returns is the only one the caller sees.
				return HRPI_EMPJOBREL.queryOne(fields, new QFilter(EMPLOYEE, QCP.equals, employeeId));
		}

		/**
		 * 根据员工编码获取员工基础信息
		 *
		 * @param number
		 * @return DynamicObject
		 */
		public static DynamicObject getPersonBaseInfoByNumber(String number) {
			// Looks up an employee by empnumber among current-version rows with data status 1, and
			// returns only the id column.
			return HRPI_EMPLOYEE.queryOne("id", new QFilter[] { new QFilter("empnumber", QCP.equals, number),
					new QFilter("iscurrentversion", QCP.equals, "1"),
					new QFilter("datastatus", QCP.equals, "1")});
		}

		/**
		 * Selects with an empty property string through customFilterQuery. It keeps rows marked
		 * iscurrentdata and excludes those whose posstatus.poststatecls.id is 1030, then groups
		 * them by employee.id. Each group keeps the query order, and employees with no matching
		 * rows get no key.
		 */
		public static Map<Long, List<DynamicObject>> queryEmpposorgrels(List<Long> personId) {
			// 根据人员ID查询人员任职关系
			DynamicObject[] empPosOrgRelArr = IEmpPosOrgRelService.getInstance().customFilterQuery("", new QFilter[]{
					new QFilter("employee.id", QCP.in, personId),
					new QFilter("iscurrentdata", QCP.equals, "1"),
					new QFilter("posstatus.poststatecls.id", "!=", 1030L)
			});

			return Arrays.stream(empPosOrgRelArr)
					.collect(Collectors.groupingBy(map -> map.getLong("employee.id")));
		}

		/**
		 * 根据职位id集合 查询全量是管理职位的id
		 * @param positionIds 职位id
		 * @return dynamicObjectArr 存储id
		 */
		public static DynamicObject[] queryManagePosition(List<Object> positionIds) {
			// Returns just the ids, among the given position ids, whose position type has
			// ismanagetype set to 1. Ids that are not management simply do not come back.
			QFilter idFilter = new QFilter("id", QCP.in, positionIds);
			//里面是否管理类型
			QFilter manageFilter = new QFilter("positiontype.ismanagetype", QCP.equals, "1");
			return POSITION_HELPER.queryOriginalArray("id", new QFilter[]{idFilter,manageFilter});
		}

		/**
		 * 根据岗位id集合 查询全量是管理岗位的id
		 * @param jobIdList 岗位id：储存类型是hbjm_jobhr
		 * @return manageJobIds 管理岗位id集合
		 */
		public static List<Object> queryManageJob(List<Object> jobIdList) {
			// 定义结果集
			List<Object> managerJobIdList = Lists.newArrayList();
			// 根据岗位id获取到岗位序列id，再判断岗位序列绑定的标准岗位序列是否是管理序列(id是1010L)
			QFilter idFilter = new QFilter("id", QCP.in, jobIdList);
			// First load each job's jobseq so that job sequences can be checked in one query
			// instead of one per job.
			DynamicObject[] jobSeqDynamic = JOB_HELPER.queryOriginalArray("id,jobseq", new QFilter[]{idFilter});
			if (null == jobSeqDynamic || jobSeqDynamic.length == 0) {
				return managerJobIdList;
			}
			// 拿到岗位序列对应的岗位集合
			Map<Long, List<DynamicObject>> jobSeqMap = Arrays.stream(jobSeqDynamic).collect(Collectors.groupingBy(dynamic -> dynamic.getLong("jobseq")));
			// 岗位序列id
			Set<Long> jobSeqIdSet = Arrays.stream(jobSeqDynamic).map(dynamic -> dynamic.getLong("jobseq")).collect(Collectors.toSet());
			// The id filter is rebuilt to target job sequences. Only sequences whose
			// standardjobseq equals 1010 survive the next query.
			idFilter = new QFilter("id", QCP.in, jobSeqIdSet);
			// 查下岗位序列绑定的标准序列是否是管理序列
			idFilter.and(new QFilter("standardjobseq",QCP.equals,1010L));
			DynamicObject[] dynamicObjects = JOB_SEQ_HELPER.queryOriginalArray("id", new QFilter[]{idFilter});
			if (null == dynamicObjects || dynamicObjects.length == 0) {
				return managerJobIdList;
			}
			// 将查到的岗位序列id找到对应的管理岗位id
			List<Long> managerSeqIdList = Arrays.stream(dynamicObjects).map(dynamic -> dynamic.getLong("id")).collect(Collectors.toList());
			// Maps every surviving sequence back to its jobs. For example, if jobs 11 and 12 sit
			// in sequence 5 and job 13 in sequence 6, and only sequence 5 has standardjobseq 1010,
			// the result is [11, 12]. The elements are Long values even though the list is typed
			// Object.
			managerSeqIdList.forEach(managerSeqId -> {
				List<DynamicObject> dynamicObjectList = jobSeqMap.get(managerSeqId);
				if (CollectionUtils.isEmpty(dynamicObjectList)) {
					return;
				}
				// 查询到对应的岗位id
				managerJobIdList.addAll(dynamicObjectList.stream().map(dynamic -> dynamic.getLong("id")).collect(Collectors.toList()));
			});
			return managerJobIdList;
		}

		/**
		 * 根据标准职位 查询全量是管理职位的id
		 * @param standardPositionIdList 职位id
		 * @return dynamicObjectArr 存储id
		 */
		public static List<Object> queryManageStandardPosition(List<Object> standardPositionIdList) {
			// Mirrors queryManagePosition but works on standard positions and returns a list of
			// Long ids. The list is empty, never null, when nothing matches.
			QFilter idFilter = new QFilter("id", QCP.in, standardPositionIdList);
			//里面是否管理类型
			QFilter manageFilter = new QFilter("positiontype.ismanagetype", QCP.equals, "1");
			DynamicObject[] dynamicObjects = STD_POSITION_HELPER.queryOriginalArray("id", new QFilter[]{idFilter, manageFilter});
			if (null == dynamicObjects || dynamicObjects.length == 0) {
				return Lists.newArrayList();
			}
			return Arrays.stream(dynamicObjects).map(dynamic -> dynamic.getLong("id")).collect(Collectors.toList());
		}

		/**
		 * 剔除非管理任职关系
		 * @param inUsingEmpPosList 在用的任职关系数据
		 * @return 返回是管理类型的任职关系数据
		 */
		public static List<Map<String, Object>> filterManagerEmpPos(List<Map<String, Object>> inUsingEmpPosList) {
			// 定义结果集
			List<Map<String, Object>> managerEmpPosResultList = Lists.newArrayList();
			// 先分类 找到职位任职关系信息 position_id非空的都是职位任职信息
			List<Map<String, Object>> positionEmpPosList = inUsingEmpPosList.stream().
					filter(dy -> dy.get("position_id") != null && (Long)(dy.get("position_id")) != 0).collect(Collectors.toList());
			// A map counts as a position assignment when its position_id is non-null and non-zero.
			// Every map whose id is not among those position-assignment ids falls into the job
			// group. The code therefore expects id and position_id to hold Long values; other
			// types fail the casts. For example, maps with ids 1, 2 and 3 and position_id values
			// 9, 0 and null split into positions {1} and jobs {2, 3}.
			Set<Long> positionEmpPosIds = positionEmpPosList.stream().map(dy -> (Long) dy.get("id")).collect(Collectors.toSet());
			// 分类找到岗位任职信息 (不在职位任职关系id集合中，统统认定为岗位任职信息)
			List<Map<String, Object>> jobEmpPosList = inUsingEmpPosList.stream().filter(dy -> !positionEmpPosIds.contains((Long)dy.get("id"))).collect(Collectors.toList());
			// 判断职位及岗位任职信息中，哪些是管理类型
			getManagerEmpPos(positionEmpPosList,  managerEmpPosResultList,PositionTypeEnum.POSITION);
			getManagerEmpPos(jobEmpPosList,  managerEmpPosResultList,PositionTypeEnum.JOB);
			return managerEmpPosResultList;
		}

		/**
		 * 根据岗位类型划分，找到管理任职关系信息 职位或职务的处理方式不一致
		 * @param empPosList 任职关系数据
		 * @param managerEmpPosResultList 定义的结果集
		 * @param positionTypeEnum 岗位类型
		 */
		private static void getManagerEmpPos(List<Map<String, Object>> empPosList,
											 List<Map<String, Object>> managerEmpPosResultList,
											 PositionTypeEnum positionTypeEnum) {
			// Dispatches on the enum's number string. Case "0" checks standard positions, case "1"
			// checks each position's type, and case "2" checks job sequences. Any other number
			// adds nothing to the result.
			if (CollectionUtils.isEmpty(empPosList)) {
				return;
			}
			switch (positionTypeEnum.getNumber()) {
				case "0":
					// 剔除掉标准职位为空的数据
					Map<Object, List<Map<String, Object>>> standardPositionEmpPosMap =
							empPosList.stream().filter(map -> map.get("stdposition_id") != null).collect(Collectors.groupingBy(map -> map.get("stdposition_id")));
					// 所有标准职位集合
					List<Object> standardPositionIdList = empPosList.stream().map(map ->map.get("stdposition_id")).collect(Collectors.toList());
					// The id list passed here still contains null entries for maps without
					// stdposition_id; only the grouping above drops them.
					List<Object> managerStandardPositionIdList = queryManageStandardPosition(standardPositionIdList);
					managerStandardPositionIdList.forEach(managerStandardPositionId -> {
						// The lookup uses the Long ids returned by the query. A group is found
						// only when the stored stdposition_id is a Long equal to that id, since
						// grouping keys compare with equals.
						List<Map<String, Object>> managerEmpPosList = standardPositionEmpPosMap.get(managerStandardPositionId);
						if (CollectionUtils.isEmpty(managerEmpPosList)) {
							return;
						}
						// 管理任职关系数据
						managerEmpPosResultList.addAll(managerEmpPosList);
					});
					break;
				case "1":
					// Management is decided by the position's own position type, through
					// queryManagePosition.
					getPositionManager(empPosList, managerEmpPosResultList);
					break;
				case "2":
					// 剔除掉岗位为空的数据
					Map<Object, List<Map<String, Object>>> jobEmpPosMap =
							empPosList.stream().filter(map -> map.get("job_id") != null).collect(Collectors.groupingBy(map -> map.get("job_id")));
					// 所有岗位任职信息
					List<Object> jobIdList = empPosList.stream().map(map ->map.get("job_id")).collect(Collectors.toList());
					// Null job_id entries remain in this id list as well. Only maps whose job_id
					// matches a returned Long id are appended.
					List<Object> managerJobIdList = queryManageJob(jobIdList);
					managerJobIdList.forEach(managerJobId -> {
						List<Map<String, Object>> managerEmpPosList = jobEmpPosMap.get(managerJobId);
						if (CollectionUtils.isEmpty(managerEmpPosList)) {
							return;
						}
						// 管理任职关系数据
						managerEmpPosResultList.addAll(managerEmpPosList);
					});
					break;
			}
		}

		/**
		 * 根据职位id 判断任职关系是否是管理类型
		 * @param positionEmpPosList 职位任职信息
		 * @param managerEmpPosResultList 管理结果集
		 */
		private static void getPositionManager(List<Map<String, Object>> positionEmpPosList, List<Map<String, Object>> managerEmpPosResultList) {
			// Returns early on an empty list, so queryManagePosition never runs with an empty id
			// set.
			if (CollectionUtils.isEmpty(positionEmpPosList)) {
				return;
			}
			// 职位任职信息分类 剔除掉职位为空的数据
			Map<Long, List<Map<String, Object>>> positionEmpPosMap =
					positionEmpPosList.stream().filter(map -> map.get("position_id") != null).collect(Collectors.groupingBy(map -> (Long)map.get("position_id")));
			List<Object> positionIdList = positionEmpPosList.stream().filter(map ->map.get("position_id") != null).map(map->map.get("position_id")).collect(Collectors.toList());
			//定义好全量的管理职位
			DynamicObject[] dynamicObjects = queryManagePosition(positionIdList);
			if (null == dynamicObjects || dynamicObjects.length == 0) {
				return;
			}
			List<Long> managerPositionList = Arrays.stream(dynamicObjects).map(dynamic -> dynamic.getLong("id")).collect(Collectors.toList());
			// Iterates over the management position ids, so the appended rows follow the query's
			// order rather than the input order.
			managerPositionList.forEach(managerPositionId -> {
				List<Map<String, Object>> managerEmpPosList = positionEmpPosMap.get(managerPositionId);
				if (CollectionUtils.isEmpty(managerEmpPosList)) {
					return;
				}
				// 管理类型的职位关系
				managerEmpPosResultList.addAll(managerEmpPosList);
			});
		}

		/**
		 * 按条件查询实体信息并转为Map列表
		 * 
		 * @param selectProperties
		 * @param qFilter
		 * @param entityName
		 * @param order
		 * 
		 * @return
		 */
		public static List<Map<String, Object>> getHrpiCommonInfoByFilter(String selectProperties, QFilter qFilter,
                                                                          String entityName, String order) {
				// When nothing matches, the result is a new mutable ArrayList rather than null.
				// Rows are converted through CastUtils.castDynamicToMap.
				DynamicObject[] dynamicObjects = getHrpiCommonInfoDy(selectProperties, qFilter, entityName, order);
				if (dynamicObjects == null || dynamicObjects.length == 0) {
						return Lists.newArrayList();
				}
				return CastUtils.castDynamicToMap(dynamicObjects);
		}

		public static DynamicObject[] getHrpiCommonInfoDy(String selectProperties, QFilter qFilter, String entityName,
										  String order) {
			// An empty column list is replaced by getMinProps for the entity. An entity that
			// getMinProps does not list falls back to "id" alone.
			if (HRStringUtils.isEmpty(selectProperties)) {
				selectProperties = getMinProps(entityName);
			}
			// 获取实体信息
			return IHrCommonService.getInstance().queryAttachInfo(entityName, selectProperties, qFilter, order);
		}

		/**
		 * 员工信息查询（新）
		 * @param selectProperties
		 * @param employeeIds
		 * @return
		 */
		public static DynamicObject[] getEmployeeInfoDy(String selectProperties, List<Long> employeeIds, String order) {
				// 过滤器
				QFilter qFilter = new QFilter("id", QCP.in, employeeIds);
				// An empty column list means the default hrpi_employee columns, which are the ones
				// getPersonBaseInfo reads from the maps.
				if (HRStringUtils.isEmpty(selectProperties)) {
						selectProperties = getMinProps("hrpi_employee");
				}
				// 查询员工基本信息
				return IHrCommonService.getInstance().queryEmployeeInfo(selectProperties, qFilter, order);
		}


		/**
		 * 员工信息查询（新）
		 * @param selectProperties
		 * @param employeeIds
		 * @return
		 */
		public static List<Map<String, Object>> getEmployeeInfo(String selectProperties, List<Long> employeeIds, String order) {
			// Gives callers the same data as getEmployeeInfoDy, converted to maps, and never
			// returns null.
			DynamicObject[] dynamicObjects = getEmployeeInfoDy(selectProperties, employeeIds, order);
			if (dynamicObjects == null || dynamicObjects.length == 0) {
				return Lists.newArrayList();
			}
			return CastUtils.castDynamicToMap(dynamicObjects);
		}

		/**
		 * 员工任职关系查询
		 * @param selectProperties
		 * @param filter
		 * @return
		 */
		public static DynamicObject[] getEmployeeEmpPosOrgRelDy(String selectProperties, QFilter filter, String order) {
				// 过滤器
				QFilter qFilter = new QFilter("isdeleted",QCP.equals,"0");
				// The caller's filter is ANDed onto isdeleted = 0, so deleted assignments are
				// never returned. A null filter means every non-deleted row.
				if (filter != null) {
					qFilter.and(filter);
				}
				if (HRStringUtils.isEmpty(selectProperties)) {
						selectProperties = getMinProps("hrpi_empposorgrel");
				}
				return getHrpiCommonInfoDy(selectProperties, qFilter, "hrpi_empposorgrel", order);
		}

	/**
	 * 员工任职关系查询
	 * @param selectProperties
	 * @param filter
	 * @return
	 */
	public static List<Map<String, Object>> getEmployeeEmpPosOrgRel(String selectProperties, QFilter filter, String order) {
		// 过滤器
		QFilter qFilter = new QFilter("isdeleted",QCP.equals,"0");
		// Same filter rules as getEmployeeEmpPosOrgRelDy, but the rows come back as maps through
		// getHrpiCommonInfoByFilter.
		if (filter != null) {
			qFilter.and(filter);
		}
		if (HRStringUtils.isEmpty(selectProperties)) {
			selectProperties = getMinProps("hrpi_empposorgrel");
		}
		return getHrpiCommonInfoByFilter(selectProperties, qFilter, "hrpi_empposorgrel", order);
	}

	/**
	 * 主任职关系信息
	 * @param selectProperties
	 * @param filter
	 * @return
	 */
	public static List<Map<String, Object>> getPrimaryEmpPosOrgRel(String selectProperties, QFilter filter, String order) {
		// 过滤器
		QFilter qFilter = new QFilter("isprimary",QCP.equals,"1");
		// A row is returned only when it is primary, its assignment is primary, it is current data
		// and it is not deleted. The caller's filter can narrow this further but cannot widen it.
		qFilter.and(new QFilter("assignment.isprimary",QCP.equals,"1"));
		qFilter.and(new QFilter("iscurrentdata",QCP.equals,"1"));
		qFilter.and(new QFilter("isdeleted",QCP.equals,"0"));
		if (filter != null) {
			qFilter.and(filter);
		}
		// This default only matters for the column list. The entity name passed below is fixed.
		if (HRStringUtils.isEmpty(selectProperties)) {
			selectProperties = getMinProps("hrpi_empposorgrel");
		}
		return getHrpiCommonInfoByFilter(selectProperties, qFilter, "hrpi_empposorgrel", order);
	}

		/**
		 * 查询部门人员关系
		 * @param employeeBoId
		 * @param adminOrgId
		 * @param queryField 职位或岗位字段
		 * @param queryId
		 * @param order
		 * @return
		 */
		public static DynamicObject[] getEmpPosOrgRelByEmpDeptPosOrJob(Long employeeBoId, long adminOrgId, String queryField, long queryId, String order) {
				// queryField names the column to match, for example position or job, and queryId
				// is its value. Only the id column is returned.
				QFilter employeeFilter = getEmployeeFilter(Collections.singletonList(employeeBoId));
				employeeFilter.and(new QFilter("adminorg", QCP.equals, adminOrgId));
				employeeFilter.and(new QFilter(queryField, QCP.equals, queryId));
				employeeFilter.and(new QFilter("isdeleted",QCP.equals,"0"));
				return IHrCommonService.getInstance().queryAttachInfo("hrpi_empposorgrel", "id", employeeFilter, order);
		}


		/**
		 * 构建部门人员职位或者职务的map
		 * @param empPosRel
		 * @return
		 */
		public static Map<String, DynamicObject> getEmpPosOrgRelByDepInfo(DynamicObject[] empPosRel, String employeeField,
												  String adminOrgField, String postOrJobField){
				// Builds one entry per employee_adminorg_post key through getUniqueKey. On a
				// duplicate key, the row with the later enddate wins. An existing row with a null
				// enddate is always replaced, a new row with a null enddate never replaces, and
				// equal dates keep the existing row.
				return Arrays.stream(empPosRel)
						.collect(Collectors.toMap(item -> getUniqueKey(item, employeeField, adminOrgField, postOrJobField),
								item -> item, (existingItem, newItem) -> {
							Date existingEndDate = existingItem.getDate("enddate");
							Date newEndDate = newItem.getDate("enddate");
							if (existingEndDate == null) {
									return newItem;
							}
							if (newEndDate == null) {
									return existingItem;
							}
							return newEndDate.after(existingEndDate) ? newItem : existingItem;
						}));
		}

		/**
		 * 获取唯一key  员工_行政组织_职位或岗位
		 * @param item
		 * @param employeeField
		 * @param adminOrgField
		 * @param postOrJobField
		 * @return
		 */
		public static String getUniqueKey(DynamicObject item, String employeeField, String adminOrgField, String  postOrJobField) {
				// employeeField and adminOrgField default to employee and adminorg. postOrJobField
				// has no default and must be supplied.
				if (HRStringUtils.isEmpty(employeeField)) {
						employeeField = EMPLOYEE;
				}
				if (HRStringUtils.isEmpty(adminOrgField)) {
						adminOrgField = "adminorg";
				}
				long employeeId = HRDyObjectPropUtil.getId(item.getDynamicObject(employeeField));
				long adminOrgId = HRDyObjectPropUtil.getId(item.getDynamicObject(adminOrgField));
				long positionId = HRDyObjectPropUtil.getId(item.getDynamicObject(postOrJobField));
				// For example, employee 7, admin org 3 and position 9 give the key "7_3_9".
				return employeeId + "_" + adminOrgId + "_" + positionId;
		}


		/**
		 * 构建员工过滤器
		 * @param employeeIds
		 * @return
		 */
		public static QFilter getEmployeeFilter(List<Long> employeeIds) {
				// Shared by every method here that filters by a list of employee ids.
				return new QFilter(EMPLOYEE, QCP.in, employeeIds);
		}

		/**
		 * 获取基础数据信息
		 * @param entityName
		 * @param qFilter
		 * @return
		 */
		public static DynamicObject[] getBaseDataDy(String entityName, QFilter qFilter) {
				// Creates a helper for the given entity on each call. loadDynamicObjectArray loads
				// full objects instead of a chosen column list.
				return new HRBaseServiceHelper(entityName).loadDynamicObjectArray(new QFilter[] { qFilter });
		}

		/**
		 * 应用参数设置获取系统参数
		 * @param appKey
		 * @param paramKey
		 * @return
		 */
		public static Object getSystemParam(String appKey, String paramKey) {
			// An unknown appKey leaves appId null instead of failing here. The organisation comes
			// from the current request context.
			AppInfo appInfo = AppMetadataCache.getAppInfo(appKey);
			String appId = appInfo != null ? appInfo.getId() : null;
			Long orgPk = RequestContext.get().getOrgId();
			AppParam appParam = new AppParam(appId, orgPk);
			return SystemParamServiceHelper.loadAppParameterFromCache(appParam, paramKey);
		}

		/**
		 * 根据人员信息id获取个人信息
		 *
		 * @param personIdSet
		 * @return
		 */
		public static Map<Long, CommissionPersonBo> getPersonBaseInfo(Set<Long> personIdSet) {
			// Uses the default hrpi_employee columns and parses each row's id from its string
			// form. A second row with the same id reuses and overwrites the entry already built
			// for it.
			Map<Long, CommissionPersonBo> resultMap = new HashMap<>(16);
			List<Long> list = new ArrayList<>(personIdSet);
			List<Map<String, Object>> personInfoList = getEmployeeInfo(null, list, null);
			if (CollectionUtils.isEmpty(personInfoList)) {
				return resultMap;
			}
			personInfoList.forEach(map -> {
				Object employeeId = map.get("id");
				long longEmployeeId = Long.parseLong(employeeId.toString());
				CommissionPersonBo commissionPersonBo = resultMap.get(longEmployeeId);
				if (null == commissionPersonBo) {
					commissionPersonBo = new CommissionPersonBo();
				}
				// name, gender, number and folk fall back to "", so the null checks below always
				// pass and those setters always run. birthday has no fallback and is only set when
				// present.
				Object name = null == map.get("name") ? "" : map.get("name");
				Object gender = null == map.get("gender") ? "" : map.get("gender");
				Object number = null == map.get("number") ? "" : map.get("number");
				Object folk = null == map.get("folk") ? "" : map.get("folk");
				Object birthday = map.get("birthday");
				if (null != name) {
					commissionPersonBo.setPersonName(name.toString());
				}
				if (null != gender) {
					commissionPersonBo.setPersonGender(gender.toString());
				}
				if (null != folk) {
					commissionPersonBo.setNation(folk.toString());
				}
				if (null != number) {
					commissionPersonBo.setNumber(number.toString());
				}
				if (null != birthday) {
					// The birthday is cast to Date and reduced to a year-and-month string by
					// getCommonDate.
					commissionPersonBo.setBirthDay(getCommonDate((Date) birthday));
				}
				resultMap.put(longEmployeeId, commissionPersonBo);
			});
			return resultMap;
		}

		/**
		 * 获取公用的日期方法
		 *
		 * @return
		 */
		public static String getCommonDate(Date date) {
			// Splits the formatted date on "-" and passes the first two parts as the year and
			// month arguments of a localized template. The day is dropped. Any date format without
			// at least two dash-separated parts breaks the index access below.
			String[] split = DateUtils.formatDate(date).split("-");
			// [y,m]
			return ResManager.loadKDString("{0}年{1}月", "ExternalDataService_0", "tdc-cadm-opplugin", split[0], split[1]);
		}

	/**
	 * 获取教育经历
	 * @param personIdSet
	 * @return
	 */
	public static Map<Long, CommissionPersonBo> getEducationInfoList(Set<Long> personIdSet) {
		// Only rows whose ishighestdegree flag is true are used. A row without employee_id is
		// stored under key 0, and a later highest-degree row for the same person overwrites the
		// earlier one.
		Map<Long, CommissionPersonBo> resultMap = new HashMap<>(16);
		List<Long> list = new ArrayList<>(personIdSet);
		// Default hrpi_pereduexp columns, filtered by the given employee ids.
		List<Map<String, Object>> maps = getHrpiCommonInfoByFilter(null, getEmployeeFilter(list),"hrpi_pereduexp", null);
		maps.forEach(map -> {
			if ((Boolean) map.get(IS_HIGHEST_DEGREE)) {
				// Stores the string form of whatever the converted map holds under education. Only
				// highLeve is set, so the returned objects carry no other person fields.
				String education = map.get(EDUCATION) == null ? "" : map.get(EDUCATION).toString();
				long personId = map.get("employee_id") == null ? 0L : Long.parseLong(map.get("employee_id").toString());
				CommissionPersonBo commissionPersonBo = resultMap.get(personId);
				if (null == commissionPersonBo) {
					commissionPersonBo = new CommissionPersonBo();
				}
				commissionPersonBo.setHighLeve(education);
				resultMap.put(personId, commissionPersonBo);
			}
		});
		return resultMap;
	}

	/**
	 * 获取政治面貌
	 * @param personIdSet
	 * @return
	 */
	public static Map<Long, CommissionPersonBo> getPoliticInfoList(Set<Long> personIdSet) {
		// Every region row is used. For a person with several rows, the last one read decides the
		// politic value, and rows without employee_id land under key 0.
		Map<Long, CommissionPersonBo> resultMap = new HashMap<>(16);
		List<Long> list = new ArrayList<>(personIdSet);
		List<Map<String, Object>> maps = getHrpiCommonInfoByFilter(null, getEmployeeFilter(list),"hrpi_perregion", null);
		maps.forEach(map -> {
			String politicalStatus = map.get("politicalstatus") == null ? "" : map.get("politicalstatus").toString();
			long personId = map.get("employee_id") == null ? 0L : Long.parseLong(map.get("employee_id").toString());
			CommissionPersonBo commissionPersonBo = resultMap.get(personId);
			if (null == commissionPersonBo) {
				commissionPersonBo = new CommissionPersonBo();
			}
			commissionPersonBo.setPolitic(politicalStatus);
			resultMap.put(personId, commissionPersonBo);
		});
		return resultMap;
	}



	/**
	 * 获取人员职级信息
	 * @param employeeId
	 * @return
	 */
	public static DynamicObject getPositionInfo(long employeeId) {
		// Builds its own helper for hrpi_empjobrel instead of reusing HRPI_EMPJOBREL. It adds the
		// current-version and data-status filters that getEmpJobRelByEmployee does not apply.
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_empjobrel");
		// 人员
		QFilter qFilterPersonId = new QFilter(EMPLOYEE, "=", employeeId);
		// 当前版本
		QFilter qFilterIsCurrentVersion = new QFilter("iscurrentversion", "=", "1");
		// 当前有效
		QFilter qFilterDataStatus = new QFilter("datastatus", "=", "1");
		// 查询条件
		QFilter[] qFilters = {qFilterPersonId, qFilterIsCurrentVersion, qFilterDataStatus};
		//查询字段
		String selectFields = "job,joblevel,jobgrade,jobclass,jobfamily,jobseq";
		DynamicObject result = helper.queryOne(selectFields, qFilters);
		// Logs the whole result object, or null when no row matched.
		logger.info("cadm hrpi-->getPositionInfo-->result:{}",result);
		return result;
	}

	/**
	 * 查询职位信息(Dy)
	 *
	 * @param selectProperties 查询列
	 * @param pkValue    主键值
	 * @return 职位信息(Dy)
	 */
	public static DynamicObject queryPositionById(String selectProperties, Object pkValue) {
		// Matches a single position by its primary key, returning only the columns the caller asks
		// for.
		return POSITION_HELPER.queryOne(selectProperties,new QFilter[] { new QFilter("id", "=", pkValue) });
	}

	/**
	 * 查询岗位信息(Dy)
	 *
	 * @param selectProperties 查询列
	 * @param pkId    主键值
	 * @return 岗位信息(Dy)
	 */
	public static DynamicObject queryJobById(String selectProperties,Object pkId) {
		// Same pattern as queryPositionById, but against jobs.
		return JOB_HELPER.queryOne(selectProperties,new QFilter[]{new QFilter("id","=",pkId)});
	}

	/**
	 * 判断是管理序列
	 * @param pkId
	 * @return
	 */
	public static boolean isJobManager(Object pkId) {
		// The single-id version of the test queryManageJob runs in bulk: true only when the
		// sequence's standardjobseq id equals 1010.
		DynamicObject seqDynamic = JOB_SEQ_HELPER.queryOne("standardjobseq", new QFilter[]{new QFilter("id", "=", pkId)});
		if (null == seqDynamic) {
			return false;
		}
		return 1010L == seqDynamic.getLong("standardjobseq.id");
	}

	/**
	 * 判断职位类型是否为管理类型
	 * @param pkId
	 * @return
	 */
	public static boolean isManager(Object pkId) {
		// Returns false both when the position type does not exist and when its ismanagetype flag
		// is anything other than "1".
		DynamicObject dynamicObject = TYPE_HELPER.queryOne("ismanagetype", new QFilter[]{new QFilter("id", "=", pkId)});
		if (null == dynamicObject) {
			return false;
		}
		return "1".equals(dynamicObject.getString("ismanagetype"));
	}

	/**
	 * 校验身份证号是否合法
	 * @param idNumber
	 * @return
	 */
	public static boolean validateIdNumber(String idNumber) {
			// Calls the BOS identity service with a null first argument, the code CN01 and the
			// number. The result is round-tripped through Base64 serialization to obtain a Map,
			// and its isSuccess value is parsed as a boolean.
			Object resultObj = DispatchServiceHelper.invokeBOSService("bos", "IIdentityService", "validIdentityCardNo", new Object[]{null, "CN01", idNumber});
			Map<String, Object> result = (Map) SerializationUtils.deSerializeFromBase64(SerializationUtils.serializeToBase64(resultObj));
			return Boolean.parseBoolean(result.get("isSuccess").toString());
	}

	/**
	 * 保存被聘任、被解聘消息
	 * @param appointRemoveRelList
	 * @return
	 */
	public static OperationResult insertOrUpdateAppointRemoveRel(List<DynamicObject> appointRemoveRelList) {
		// An empty or null list returns null, not an OperationResult, so callers must check for
		// null before reading success or errors.
		if (CollectionUtils.isEmpty(appointRemoveRelList)) {
			logger.warn("insertOrUpdateAppointRemoveRel data empty...");
			return null;
		}
		// 设置操作选项
		OperateOption operateOption = OperateOption.create();
		// These option variables tell the save operation to skip its data-permission and special
		// data-permission checks for this call.
		operateOption.setVariableValue("skipCheckDataPermission", "true");
		operateOption.setVariableValue("ishasright", "true");
		operateOption.setVariableValue("skipCheckSpecialDataPermission", "true");
		DynamicObject[] appointRemoveRelArr = appointRemoveRelList.toArray(new DynamicObject[0]);
		// The ids are collected only so that they can be logged before and after the save.
		List<Long> reqId = appointRemoveRelList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
		logger.info("insertOrUpdateAppointRemoveRel##start reqId size | {}", reqId);
		// Runs the save operation on hrpi_appointremoverel for all rows in one call, and returns
		// its result unchanged.
		OperationResult operationResult = OperationServiceHelper.executeOperate("save", "hrpi_appointremoverel", appointRemoveRelArr, operateOption);
		logger.info("insertOrUpdateAppointRemoveRel##end reqId size | {}, response| {}", reqId, operationResult);
		return operationResult;
	}

	/**
	 * 获取干部系统参数
	 * @param appKey
	 * @param viewType
	 * @param paramKey
	 * @return
	 */
	public static Object getCadreParam(String appKey, String viewType, String paramKey) {
		AppInfo appInfo = AppMetadataCache.getAppInfo(appKey);
		// Unlike getSystemParam, this does not guard against a null appInfo. The parameter is read
		// for the root organisation from IBizOrgUnitService with the given viewType, not for the
		// request's organisation.
		String appId = appInfo.getId();
		AppParam appParam = new AppParam(appId, viewType, Long.valueOf(IBizOrgUnitService.getInstance().getRootOrgId()), Long.valueOf(0L));
		return SystemParamServiceHelper.loadAppParameterFromCache(appParam, paramKey);
	}

		/**
		 * Keys rows by the long value of field and keeps the first row when keys repeat. An empty
		 * or null array gives a new mutable HashMap.
		 */
		public static Map<Long, DynamicObject> transferArrToMap(DynamicObject[] dyArr, String field) {
				if (HRArrayUtils.isEmpty(dyArr)) {
						return new HashMap<>(1);
				}
				return Arrays.stream(dyArr).collect(Collectors.toMap(dy -> dy.getLong(field), dy -> dy, (v1, v2) -> v1));
		}

		/**
		 * 获取最小字段集
		 * 
		 * @param entityNum
		 * @return
		 */
		private static String getMinProps(String entityNum) {
				// Returns the default column list per entity for queries where the caller left the
				// selection empty. Null and unlisted entities get "id" alone.
				if (entityNum != null) {
						switch (entityNum) {
						case "hrpi_perregion":
								return "employee,id,gender,servicelen,entservicelen,politicalstatus,party,"
										+ "religion,nativeplace,birthplace";
						case "hrpi_empjobrel":
								return "employee,id,jobgrade,joblevel";
						case "hrpi_pereduexp":
								return "employee,id,admissiondate,gradutiondate,ishighestdegree,edunature,"
										+ "education,degree,graduateschool,schoolrecord,major,collegedepartment,secondmajor";
						case "hrpi_perprotitle":
								return "employee,id,professional,ishigh,awardtime,unit,prolevel";
						case "hrpi_perlgability":
								return "employee,id,language,grade";
						case "hrpi_rsmproskl":
								return "employee,id,name,familiarityid";
						case "hrpi_familymemb":
								return "employee,id,name,familymembship";
						case "hrpi_preworkexp":
								return "employee,id,startdate,enddate,unitname";
						case "hrpi_percre":
								return "employee,id,credentialstype,number";
						case "hrpi_employee":
								// These are the columns getPersonBaseInfo reads: id, name, gender,
								// number, folk and birthday.
								return "id,formername,birthday,folk,marriagestatus,healthstatus,empnumber,"
										+ "number,isprimary,nationality,gender,name";
						case "hrpi_empposorgrel":
								// Default assignment columns. They include employee, adminorg,
								// position and job, which getUniqueKey and the manager filters
								// rely on.
								return "id,assignment,employee,company,adminorg,position,job,isprimary,postype,"
										+ "startdate,enddate,isexistprobation,endprobation,iscurrentdata,postype,"
										+ "posstatus,chgaction";
						default:
								return "id";
						}
				}
				return "id";
		}
}
