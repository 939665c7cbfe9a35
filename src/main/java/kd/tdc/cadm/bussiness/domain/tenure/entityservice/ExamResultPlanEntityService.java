/*
 * Reads one exam result plan record of "cadm_examresultplan" by primary key, loading only the
 * fields the caller names.
 */
package kd.tdc.cadm.bussiness.domain.tenure.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ExamResultPlanEntityService {
	
	private static final HRBaseServiceHelper EXAM_RESULT_PLAN_REPOSITORY = new HRBaseServiceHelper("cadm_examresultplan");

	public DynamicObject queryExamResultPlanById(String selectProperties, Long id) {
		final QFilter idFilter = new QFilter("id", "=", id);
		return EXAM_RESULT_PLAN_REPOSITORY.queryOne(selectProperties, new QFilter[] { idFilter });
	}
}
