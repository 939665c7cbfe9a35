// Stand-in for the sibling app's activity client. Activity schemes and activity instances are rows
// in the in-memory store: tdcs_activityscheme (billid = the bill's id; entry actschemeentry with
// activity and the sub-entry actinfo, whose actbizobj has a number, the activity bill's form) and
// tdcs_activityins (billid, bindbizkey = the activity bill's form number, activity, handlers,
// taskstatus, terminatereason).
package kd.tdc.tdcs.bussiness.infrastructure.client.activity.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public interface IActiveService {

    static IActiveService getInstance() {
        return new StoreActiveService();
    }

    /** The activity scheme of the bill's workflow, or null. */
    DynamicObject getActivitySchemeFromWorkflow(DynamicObject bill);

    /** The bill's activity instances. */
    DynamicObject[] getActivityByBillId(Long billId);

    /** Ends these activity tasks: taskstatus "terminated" and the reason. */
    void batchTerminateTask(List<Long> activityInsIds, String reason);

    class StoreActiveService implements IActiveService {
        private final HRBaseServiceHelper schemes = new HRBaseServiceHelper("tdcs_activityscheme");
        private final HRBaseServiceHelper instances = new HRBaseServiceHelper("tdcs_activityins");

        @Override
        public DynamicObject getActivitySchemeFromWorkflow(DynamicObject bill) {
            return schemes.queryOne("id,billid,actschemeentry", new QFilter[]{new QFilter("billid", "=", bill.getPkValue())});
        }

        @Override
        public DynamicObject[] getActivityByBillId(Long billId) {
            return instances.query("id,billid,bindbizkey,taskstatus", new QFilter[]{new QFilter("billid", "=", billId)});
        }

        @Override
        public void batchTerminateTask(List<Long> activityInsIds, String reason) {
            DynamicObject[] tasks = instances.query("id,taskstatus,terminatereason",
                    new QFilter[]{new QFilter("id", "in", activityInsIds)});
            for (DynamicObject task : tasks) {
                task.set("taskstatus", "terminated");
                task.set("terminatereason", reason);
            }
            instances.save(tasks);
        }
    }
}
