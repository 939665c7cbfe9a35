/*
 * Creates, saves and queries cadre resume records of the "cadm_resume" entity through one shared
 * HRBaseServiceHelper, which every method delegates to. The entry methods ask the helper for empty
 * entry collections (education, work, family or any named entry entity) belonging to a given
 * resume, and newDynamic gives a blank resume that saveOne or batchSave persist. The query methods
 * filter by employee, by primary key or by post status, and each fixes its own select list, so a
 * returned object carries only the properties named in that list. No state other than the static
 * helper is shared between calls.
 */
package kd.tdc.cadm.bussiness.domain.resume.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.common.enums.resume.CadreResumeStatusEnum;

public class CadreResumeDomainService {
	
	/**
	 * Static and final, so all instances of this class use the same helper, and every method below
	 * depends on it being bound to "cadm_resume".
	 */
	private static final HRBaseServiceHelper CADRE_RESUME_HELPER = new HRBaseServiceHelper("cadm_resume");

	public DynamicObjectCollection emptyEducationEntry(DynamicObject resume) {
		return CADRE_RESUME_HELPER.generateEmptyEntryCollection(resume, "learnentryentity");
	}
	
	public DynamicObjectCollection emptyWorkEntry(DynamicObject resume) {
		return CADRE_RESUME_HELPER.generateEmptyEntryCollection(resume, "workentryentity");
	}
	/**
	 * General form of the three named entry methods: passing "learnentryentity", "workentryentity"
	 * or "familyentryentity" asks the helper for the same collection as emptyEducationEntry,
	 * emptyWorkEntry or emptyFamilyEntry.
	 */
	public DynamicObjectCollection emptyEntry(DynamicObject resume, String entryEntity) {
		return CADRE_RESUME_HELPER.generateEmptyEntryCollection(resume, entryEntity);
	}
	
	public DynamicObjectCollection emptyFamilyEntry(DynamicObject resume) {
		return CADRE_RESUME_HELPER.generateEmptyEntryCollection(resume, "familyentryentity");
	}
	
	/**
	 * Blank resume object, meant to be filled and then handed to saveOne or batchSave.
	 */
	public DynamicObject newDynamic() {
		return CADRE_RESUME_HELPER.generateEmptyDynamicObject();
	}
	
	public void saveOne(DynamicObject dynamicObject) {
		CADRE_RESUME_HELPER.saveOne(dynamicObject);
	}

	public void batchSave(DynamicObject[] dynamicObjects) {
		CADRE_RESUME_HELPER.save(dynamicObjects);
	}
	
	public DynamicObject[] queryByEmpId(Long empId) {
		// Top-level fields plus dotted paths into the entry entities; unlike queryByEmpIds, this
		// list leaves out learnchangevalue, workchangevalue, the adminorgrightentity fields and
		// resumeadminorg, so those are not loaded here.
		String selectProperties = "employee,headsculpture,gender,cadrecategory,poststatus,joblevel,jobgrade,"
				+ "servicelen,entservicelen,folk,formername,birthday,nativeplace,birthplace,marriagestatus,healthstatus,"
				+ "idnumber,ftdegree,ftcollegedeptmajor,inservicedegree,iscollegedeptmajor,workunit,"
				+ "position,workunitposition,politicalstatus,usersaved,firstworktimeunit,partyinfo,yclinfo,"
				+ "democraticparty,dutytitle,militaryrank,patent,religion,langskill,abroad,"
				+ "reward,punishment,reactionary,sname,sfolk,snativeplace,sbirthplace,sproftechposition,"
				+ "seducation,scollegedeptmajor,sworkunitposition,sbirthday,sjoinworktime,spoliticalstatus,"
				+ "learnentryentity.seq,learnentryentity.admissiondate,learnentryentity.gradutiondate,learnentryentity.collegedeptmajor,"
				+ "workentryentity.seq,workentryentity.startdate,workentryentity.enddate,workentryentity.unitname,"
				+ "familyentryentity.seq,familyentryentity.familymembship,familyentryentity.familymembername,"
				+ "entryentity.electiondate,entryentity.congressname,entryentity.identityposition,"
				+ "cadresocialreentryentity.appellation,cadresocialreentryentity.name,cadresocialreentryentity.socialbirthday,"
				+ "cadresocialreentryentity.socialpoliticalstatus,"
				+ "cadresocialreentryentity.socialworkunitposition,"
				+ "modifier,modifytime,sysupdatetime,businessupdatetime,adminorg";
		
		// Equality on employee, and the result is an array, so one employee id can return several
		// resumes or none.
		return CADRE_RESUME_HELPER.query(selectProperties, new QFilter[] { new QFilter("employee", "=", empId) });
	}
	
	/*
	 * 查询所有状态为在岗的档案信息
	 * */
	public DynamicObject[] getNeedUpdateManagerLenData() {
		// Keeps only resumes whose poststatus equals the IN_WORK number, and loads just
		// employee.id, manpostservicelen and the modification fields.
		return CADRE_RESUME_HELPER.query("employee.id,manpostservicelen,modifytime,modifier,businessupdatetime,usersaved", new QFilter[] { new QFilter("poststatus", "=",CadreResumeStatusEnum.IN_WORK.getNumber()) });
	}

	public DynamicObject queryEntryEntityById(String selectProperties, Object pkId) {
		// The "in" operator takes whatever pkId holds, whether a single id or a collection, and
		// queryOne hands back a single object.
		return CADRE_RESUME_HELPER.queryOne(selectProperties, new QFilter[] { new QFilter("id", "in", pkId) });
	}

	/**
	 * One filter over the whole id list, so each matched id yields one resume in the array.
	 */
	public DynamicObject[] queryBills(String selectProperties, List<Object> pkIds) {
		return CADRE_RESUME_HELPER.query(selectProperties, new QFilter[] { new QFilter("id", "in", pkIds) });
	}

	public DynamicObject queryMarryStatus(Object pkId) {
		// Only marriagestatus and repeatmarry are loaded on the returned resume.
		return CADRE_RESUME_HELPER.queryOne("marriagestatus,repeatmarry", new QFilter[] { new QFilter("id", "in", pkId) });
	}

	public DynamicObject getWriteAndApproveInfo(Object pkId) {
		return CADRE_RESUME_HELPER.queryOne("editdate,examinedate", new QFilter[] { new QFilter("id", "in", pkId) });
	}

	/**
	 * Batch form of queryByEmpId: one "in" filter over all employee ids, with the extra
	 * change-value, admin-org-right and resumeadminorg fields in the select list.
	 */
	public DynamicObject[] queryByEmpIds(List<Long> empIds) {
		String selectProperties = "employee,headsculpture,gender,cadrecategory,poststatus,joblevel,jobgrade,"
				+ "servicelen,entservicelen,folk,formername,birthday,nativeplace,birthplace,marriagestatus,healthstatus,"
				+ "idnumber,ftdegree,ftcollegedeptmajor,inservicedegree,iscollegedeptmajor,workunit,"
				+ "position,workunitposition,politicalstatus,usersaved,firstworktimeunit,partyinfo,yclinfo,"
				+ "democraticparty,dutytitle,militaryrank,patent,religion,langskill,abroad,"
				+ "reward,punishment,reactionary,sname,sfolk,snativeplace,sbirthplace,sproftechposition,"
				+ "seducation,scollegedeptmajor,sworkunitposition,sbirthday,sjoinworktime,spoliticalstatus,"
				+ "learnentryentity.seq,learnentryentity.admissiondate,learnentryentity.learnchangevalue,learnentryentity.gradutiondate,learnentryentity.collegedeptmajor,"
				+ "workentryentity.seq,workentryentity.startdate,workentryentity.enddate,workentryentity.unitname,workentryentity.workchangevalue,"
				+ "familyentryentity.seq,familyentryentity.familymembship,familyentryentity.familymembername,"
				+ "entryentity.electiondate,entryentity.congressname,entryentity.identityposition,"
				+ "cadresocialreentryentity.appellation,cadresocialreentryentity.name,cadresocialreentryentity.socialbirthday,"
				+ "cadresocialreentryentity.socialpoliticalstatus,"
				+ "cadresocialreentryentity.socialworkunitposition,"
				+ "modifier,modifytime,sysupdatetime,businessupdatetime,adminorg,adminorgrightentity.empadminorg,adminorgrightentity.seq,resumeadminorg";
		
		return CADRE_RESUME_HELPER.query(selectProperties, new QFilter[] { new QFilter("employee", "in", empIds) });
	}

}
