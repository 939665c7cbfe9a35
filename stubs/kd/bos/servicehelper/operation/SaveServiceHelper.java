// Stand-in for the platform's save helper: writes objects to the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class SaveServiceHelper {
    public static Object[] update(DynamicObject object) {
        MemoryStore.save(object, null);
        return new Object[]{object};
    }
}
