// Stand-in for the platform's property collection of an entity type. Built from the values an
// object holds (see describe): a nested object or a bare id of a stored row is a BasedataProp
// (with a plain "<name>_id" companion); a collection whose rows carry "fbasedataid" is a
// MulBasedataProp, or an AttachmentProp when those rows point at "bd_attachment" rows; any other
// collection is an EntryProp; anything else is a plain property.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.MemoryStore;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty property : this) {
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }

    /** The collection-kind properties (entries and multi-references); the flag is not used. */
    public List<ICollectionProperty> getCollectionProperties(boolean onlyDbProperty) {
        List<ICollectionProperty> out = new ArrayList<>();
        for (IDataEntityProperty property : this) {
            if (property instanceof ICollectionProperty) {
                out.add((ICollectionProperty) property);
            }
        }
        return out;
    }

    /** The properties of values held by name; ordinals come from the owning type. */
    public static DataEntityPropertyCollection describe(Map<String, Object> values, ToIntFunction<String> ordinals) {
        DataEntityPropertyCollection out = new DataEntityPropertyCollection();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String name = entry.getKey();
            Object value = entry.getValue();
            int ordinal = ordinals.applyAsInt(name);
            if (value instanceof Collection) {
                Object ref = firstReference((Collection<?>) value);
                if (ref == null) {
                    out.add(new EntryProp(name, ordinal));
                } else if ("bd_attachment".equals(entityOf(ref))) {
                    out.add(new AttachmentProp(name, ordinal));
                } else {
                    out.add(new MulBasedataProp(name, ordinal));
                }
            } else if (value instanceof DynamicObject || (value instanceof Long && !"id".equals(name) && entityOf(value) != null)) {
                out.add(new BasedataProp(name, ordinal));
                if (!values.containsKey(name + "_id")) {
                    out.add(new DynamicProperty(name + "_id", ordinals.applyAsInt(name + "_id")));
                }
            } else {
                out.add(new DynamicProperty(name, ordinal));
            }
        }
        return out;
    }

    /** The "fbasedataid" of the first row carrying one, or null when no row does. */
    private static Object firstReference(Collection<?> rows) {
        for (Object row : rows) {
            if (row instanceof DynamicObject && ((DynamicObject) row).containsProperty("fbasedataid")) {
                Object ref = ((DynamicObject) row).get("fbasedataid");
                return ref == null ? "" : ref;
            }
        }
        return null;
    }

    /** The entity a reference (nested object or bare id of a stored row) belongs to, or null. */
    private static String entityOf(Object ref) {
        if (ref instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) ref;
            if (object.getDynamicObjectType() != null && object.getDynamicObjectType().getName() != null) {
                return object.getDynamicObjectType().getName();
            }
            ref = object.getPkValue();
        }
        DynamicObject row = MemoryStore.findById(ref);
        return row == null || row.getDynamicObjectType() == null ? null : row.getDynamicObjectType().getName();
    }
}
