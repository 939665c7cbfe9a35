/*
 * Keeps the arrangement history of examine bills in "cadm_examinehis", one record per
 * bill-to-exam-plan assignment, so that one VALID record per bill remains. saveByExamineBill
 * writes a new VALID record stamped with the current time. terminationExamHis then marks every
 * other VALID record of that bill DISCARD, skipping the id it is given, and getLatestArrange reads
 * the id of a bill's VALID record. Calling terminationExamHis with the just-saved record's id
 * after the save keeps that record as the only valid one.
 */
package kd.tdc.cadm.bussiness.domain.tenure.entityservice;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.common.enums.tenure.ExamHisStatusEnum;

public class ExamArrangeHisEntityService {

	private static final HRBaseServiceHelper EXAMINE_HIS_REPOSITORY = new HRBaseServiceHelper("cadm_examinehis");

	/**
	 * Sets bill id, plan id, arrange time (now) and VALID status on a blank record, then returns
	 * whatever the helper's saveOne returns.
	 */
	public Object saveByExamineBill(long examineId, long examPlanId) {
		Date currDate = new Date();
		DynamicObject examineArrangeRecord = EXAMINE_HIS_REPOSITORY.generateEmptyDynamicObject();
		examineArrangeRecord.set("examinebillid", examineId);
		examineArrangeRecord.set("examplanid", examPlanId);
		examineArrangeRecord.set("arrangetime", currDate);
		examineArrangeRecord.set("status", ExamHisStatusEnum.VALID.getNumber());
		return EXAMINE_HIS_REPOSITORY.saveOne(examineArrangeRecord);
	}

	public DynamicObject getExamArrangeHisById(String selectProperties, long id) {
		return EXAMINE_HIS_REPOSITORY.queryOriginalOne(selectProperties, id);
	}

	/**
	 * Example: bill 10 has VALID records 1 and 2; calling (10, 2) turns record 1 into DISCARD and
	 * leaves record 2 VALID. If nothing matches, update receives an empty array.
	 */
	public void terminationExamHis(long examineId, long examineArrangeRecordId) {
		final QFilter examineFilter = new QFilter("examinebillid", "=", examineId);
		final QFilter statusFilter = new QFilter("status", "=", ExamHisStatusEnum.VALID.getNumber());
		final QFilter curIdFilter = new QFilter("id", "!=", examineArrangeRecordId);
		DynamicObject[] examHis = EXAMINE_HIS_REPOSITORY.query(
				"id,examinebillid,examplanid,arrangetime,status", new QFilter[] { 
						examineFilter,statusFilter,curIdFilter });
		DynamicObjectCollection examHisColl = new DynamicObjectCollection();
		for(DynamicObject his : examHis) {
			// Status changes only on the loaded objects until the update call below writes them.
			his.set("status", ExamHisStatusEnum.DISCARD.getNumber());
			examHisColl.add(his);
		}
		EXAMINE_HIS_REPOSITORY.update(examHisColl.toArray(new DynamicObject[0]));
	}

	/**
	 * Only id is loaded; if a bill has several VALID records, this filter does not decide which
	 * one is returned.
	 */
	public DynamicObject getLatestArrange(Long examineId) {
		final QFilter examineFilter = new QFilter("examinebillid", "=", examineId);
		final QFilter statusFilter = new QFilter("status", "=", ExamHisStatusEnum.VALID.getNumber());
		return EXAMINE_HIS_REPOSITORY.queryOriginalOne("id", new QFilter[] { examineFilter,statusFilter });
	}

}
