/*
 * Declares activity-bill operations keyed by activity or nominate ids; two return Tuple pairs,
 * combining a Boolean with a String or an entity with a Boolean, and one takes a batch of
 * appointment bill ids.
 */
package kd.tdc.cadm.bussiness.domain.nominate.service;

import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;

public interface IActivityBillCommonService {

  DynamicObject updatedToNotTrigger(Long nominateId);

  Tuple<Boolean, String> judgeEnableUnSubmit(Long nominateId);

  Tuple<DynamicObject, Boolean> updateAfterUnSubmitNominate(Long nominateId, Long activityId);

  List<DynamicObject> fireTerminateActivity(List<Long> appointBillIds);

  DynamicObject queryActHandlerByNominateId(Long nominateId);
}
