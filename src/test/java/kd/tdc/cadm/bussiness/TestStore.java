package kd.tdc.cadm.bussiness;

import java.util.Calendar;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Test support: empties the stand-ins' store and records, and seeds rows through the platform API. */
public final class TestStore {
    public static final long USER_ID = 9001L;

    private TestStore() {
    }

    /** Empties the store, the recorded operations and messages; the current user is USER_ID. */
    public static void reset() {
        MemoryStore.clear();
        OperationServiceHelper.clearRecordedOperations();
        MessageCenterServiceHelper.clear();
        RequestContext.get().setCurrUserId(USER_ID);
        RequestContext.get().setOrgId(1L);
    }

    /** A new row of the entity from name/value pairs, saved; "x_id" pairs set references. */
    public static DynamicObject save(String entity, Object... namesAndValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        helper.saveOne(row);
        return row;
    }

    /** Midnight of the given day (month 1 to 12). */
    public static Date day(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }

    /** The stored row of the entity with this id, or null. */
    public static DynamicObject load(String entity, long id) {
        return new HRBaseServiceHelper(entity).queryOne(id);
    }
}
