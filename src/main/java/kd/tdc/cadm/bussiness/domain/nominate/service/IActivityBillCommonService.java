/*
 * Declares activity-bill operations keyed by activity or nominate ids; two return Tuple pairs,
 * combining a Boolean with a String or an entity with a Boolean, and one takes a batch of activity
 * ids.
 */
package kd.tdc.cadm.bussiness.domain.nominate.service;

import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;

public interface IActivityBillCommonService {

  DynamicObject updatedToNotTrigger(Long activityId);

  Tuple<Boolean, String> judgeEnableUnSubmit(Long activityId);

  Tuple<DynamicObject, Boolean> updateAfterUnSubmitNominate(Long activityId, Long nominateId);

  List<DynamicObject> fireTerminateActivity(List<Long> activityIds);

  DynamicObject queryActHandlerByNominateId(Long nominateId);
}
