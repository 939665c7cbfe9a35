// Stand-in for the HR platform's data helper of one entity: reads and writes the in-memory store.
// Queries and loads return deep copies of whole rows, less the entry collections that a non-empty
// select list does not name.
package kd.hr.hbp.business.servicehelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    private static QFilter[] byId(Object pk) {
        return new QFilter[]{new QFilter("id", "=", pk)};
    }

    private static DynamicObject first(List<DynamicObject> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Entry collections a non-empty select list does not name are left out, as on the platform, so
     * saving a loaded object back does not overwrite entry rows written since (e.g. through a view).
     */
    private static List<DynamicObject> select(List<DynamicObject> rows, String selectProperties) {
        if (selectProperties != null && !selectProperties.trim().isEmpty()) {
            Set<String> named = new HashSet<>();
            for (String field : selectProperties.split(",")) {
                named.add(field.trim().split("\\.")[0]);
            }
            for (DynamicObject row : rows) {
                row.properties().entrySet().removeIf(value -> value.getValue() instanceof DynamicObjectCollection
                        && !named.contains(value.getKey()));
            }
        }
        return rows;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    public DynamicObjectCollection generateEmptyEntryCollection(DynamicObject parent, String entryName) {
        return parent.getDynamicObjectCollection(entryName);
    }

    // ---- loaded objects ----

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return select(MemoryStore.query(entityName, filters, orderBy), selectProperties).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(QFilter[] filters, String orderBy) {
        return query(null, filters, orderBy);
    }

    public DynamicObject queryOne(Object pk) {
        return first(MemoryStore.query(entityName, byId(pk), null));
    }

    public DynamicObject queryOne(String selectProperties, Object pk) {
        return first(select(MemoryStore.query(entityName, byId(pk), null), selectProperties));
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return first(select(MemoryStore.query(entityName, filters, null), selectProperties));
    }

    public DynamicObject queryOne(String selectProperties, QFilter filter) {
        return queryOne(selectProperties, new QFilter[]{filter});
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters, String orderBy) {
        return first(select(MemoryStore.query(entityName, filters, orderBy), selectProperties));
    }

    public DynamicObject loadSingle(Object pk) {
        return queryOne(pk);
    }

    public DynamicObject loadOne(Object pk) {
        return queryOne(pk);
    }

    public DynamicObject loadOne(String selectProperties, QFilter[] filters) {
        return queryOne(selectProperties, filters);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne(null, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(null, filters);
    }

    public DynamicObject[] load(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters);
    }

    public boolean isExists(QFilter[] filters) {
        return !MemoryStore.query(entityName, filters, null).isEmpty();
    }

    public boolean isExists(Object pk) {
        return !MemoryStore.query(entityName, byId(pk), null).isEmpty();
    }

    // ---- flat rows ----

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return queryOriginalArray(selectProperties, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters, String orderBy) {
        return MemoryStore.queryFlat(entityName, selectProperties, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String selectProperties, QFilter[] filters) {
        return first(MemoryStore.queryFlat(entityName, selectProperties, filters, null));
    }

    public DynamicObject queryOriginalOne(String selectProperties, Object pk) {
        return queryOriginalOne(selectProperties, byId(pk));
    }

    // ---- writes ----

    public Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            MemoryStore.save(object, entityName);
        }
        return objects;
    }

    public Object saveOne(DynamicObject object) {
        return MemoryStore.save(object, entityName);
    }

    public Object[] update(DynamicObject[] objects) {
        return save(objects);
    }

    public void updateOne(DynamicObject object) {
        saveOne(object);
    }

    public void updateDataOne(DynamicObject object) {
        saveOne(object);
    }

    public void updateDatas(DynamicObject[] objects) {
        save(objects);
    }

    public void deleteByFilter(QFilter[] filters) {
        MemoryStore.delete(entityName, filters);
    }
}
