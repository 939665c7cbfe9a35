// Stand-in for the platform's business-data loader: whole rows from the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return MemoryStore.query(type.getName(), new QFilter[]{new QFilter("id", "in", pks)}, null).toArray(new DynamicObject[0]);
    }
}
