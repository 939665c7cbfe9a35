/*
 * Reads exam plan records of "cadm_examplan" by primary key through one shared helper, with the
 * caller choosing the fields to load.
 */
package kd.tdc.cadm.bussiness.domain.tenure.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ExamPlanEntityService {
	
	private static final HRBaseServiceHelper EXAM_PLAN_REPOSITORY = new HRBaseServiceHelper("cadm_examplan");

	public DynamicObject queryExamPlanById(String selectProperties, Long id) {
		final QFilter idFilter = new QFilter("id", "=", id);
		return EXAM_PLAN_REPOSITORY.queryOne(selectProperties, new QFilter[] { idFilter });
	}

	/**
	 * Same id filter as queryExamPlanById, but the result comes back as an array from
	 * queryOriginalArray rather than a single object.
	 */
	public DynamicObject[] queryExamPlanEntryById(String selectProperties, Long id) {
		final QFilter idFilter = new QFilter("id", "=", id);
		return EXAM_PLAN_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[] { idFilter });
	}
}
