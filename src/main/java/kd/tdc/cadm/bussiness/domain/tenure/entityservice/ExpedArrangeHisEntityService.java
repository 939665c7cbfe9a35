/*
 * Keeps the arrangement history of exped bills in "cadm_expedhis", one record per
 * bill-to-exam-plan assignment, so that one VALID record per bill remains. saveByExpedBill writes
 * a new VALID record stamped with the current time. terminationExpedHis marks every other VALID
 * record of the same bill DISCARD, skipping the id passed in, and getLatestArrange reads the id of
 * a bill's VALID record. Calling the termination with the just-saved record's id after the save
 * leaves that record as the only valid one.
 */
package kd.tdc.cadm.bussiness.domain.tenure.entityservice;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.common.enums.tenure.ExpedHisStatusEnum;

public class ExpedArrangeHisEntityService {

	private static final HRBaseServiceHelper EXPED_HIS_REPOSITORY = new HRBaseServiceHelper("cadm_expedhis");

	/**
	 * Fills exped bill id, plan id, arrange time (now) and VALID status, then returns whatever the
	 * helper's saveOne returns.
	 */
	public Object saveByExpedBill(long expedId, long examPlanId) {
		Date currDate = new Date();
		DynamicObject expedArrangeRecord = EXPED_HIS_REPOSITORY.generateEmptyDynamicObject();
		expedArrangeRecord.set("expedbillid", expedId);
		expedArrangeRecord.set("examplanid", examPlanId);
		expedArrangeRecord.set("arrangetime", currDate);
		expedArrangeRecord.set("status", ExpedHisStatusEnum.VALID.getNumber());
		return EXPED_HIS_REPOSITORY.saveOne(expedArrangeRecord);
	}

	public DynamicObject getExpedArrangeHisById(String selectProperties, long id) {
		return EXPED_HIS_REPOSITORY.queryOriginalOne(selectProperties, id);
	}

	/**
	 * Example: bill 7 has VALID records 3 and 4; calling (7, 4) sets record 3 to DISCARD and keeps
	 * record 4 VALID. With no match, update gets an empty array.
	 */
	public void terminationExpedHis(long expedId, long expedArrangeRecordId) {
		final QFilter expedFilter = new QFilter("expedbillid", "=", expedId);
		final QFilter statusFilter = new QFilter("status", "=", ExpedHisStatusEnum.VALID.getNumber());
		final QFilter curIdFilter = new QFilter("id", "!=", expedArrangeRecordId);
		DynamicObject[] expedHis = EXPED_HIS_REPOSITORY.query(
				"id,expedbillid,examplanid,arrangetime,status", new QFilter[] { 
						expedFilter,statusFilter,curIdFilter });
		DynamicObjectCollection expedHisColl = new DynamicObjectCollection();
		for(DynamicObject his : expedHis) {
			// Change held in memory until the update after the loop.
			his.set("status", ExpedHisStatusEnum.DISCARD.getNumber());
			expedHisColl.add(his);
		}
		EXPED_HIS_REPOSITORY.update(expedHisColl.toArray(new DynamicObject[0]));
	}

	/**
	 * Loads only id; with several VALID records for one bill, the filter does not fix which one
	 * comes back.
	 */
	public DynamicObject getLatestArrange(Long expedId) {
		final QFilter expedFilter = new QFilter("expedbillid", "=", expedId);
		final QFilter statusFilter = new QFilter("status", "=", ExpedHisStatusEnum.VALID.getNumber());
		return EXPED_HIS_REPOSITORY.queryOriginalOne("id", new QFilter[] { expedFilter,statusFilter });
	}

}
