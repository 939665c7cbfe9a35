// Stand-in for the platform's data entity: a property bag whose DynamicObjectType names its entity.
// Dotted paths read through nested objects and entry collections; a reference holds a nested
// object or a bare id, so "x.id", "x_id" and getLong("x") agree and set("x_id", v) repoints x.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.MemoryStore;

public class DynamicObject extends DataEntityBase {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private transient DataEntityState state;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type == null ? null : type.of(values);
    }

    public DynamicObjectType getDataEntityType() {
        return type == null ? null : type.of(values);
    }

    /** The object's change flags (set by the form model, cleared by form code). */
    public DataEntityState getDataEntityState() {
        if (state == null) {
            state = new DataEntityState();
        }
        return state;
    }

    /** The stored values by property name (the store and stand-ins read and merge these). */
    public Map<String, Object> properties() {
        return values;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        if (type != null && type.getRegisteredDefaults().containsKey(name)) {
            return type.getRegisteredDefaults().get(name);
        }
        if (name.endsWith("_id")) {
            String base = name.substring(0, name.length() - 3);
            if (values.containsKey(base)) {
                return idOf(values.get(base));
            }
        }
        int dot = name.indexOf('.');
        if (dot < 0) {
            // A name that is not stored, not registered on the type, not an "_id" companion and
            // not a dotted path gives null in this stub, unlike the platform's DynamicObject,
            // which throws when its type has no property of that name.
            return null;
        }
        Object head = get(name.substring(0, dot));
        String rest = name.substring(dot + 1);
        if (head instanceof Collection) {
            Collection<?> rows = (Collection<?>) head;
            head = rows.isEmpty() ? null : rows.iterator().next();
        }
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        if (head != null && "id".equals(rest)) {
            return head;
        }
        DynamicObject resolved = MemoryStore.findById(head);
        return resolved == null ? null : resolved.get(rest);
    }

    public void set(String name, Object value) {
        if (name.endsWith("_id") && !values.containsKey(name)) {
            values.put(name.substring(0, name.length() - 3), value);
            return;
        }
        values.put(name, value);
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        if (MemoryStore.toLong(value) == 0L) {
            return null;
        }
        DynamicObject resolved = MemoryStore.findById(value);
        if (resolved == null) {
            resolved = new DynamicObject(new DynamicObjectType(null));
            resolved.set("id", value);
        }
        if (values.containsKey(name)) {
            values.put(name, resolved);
        }
        return resolved;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(name));
        if (value instanceof Collection) {
            for (Object row : (Collection<?>) value) {
                rows.add((DynamicObject) row);
            }
        }
        if (name.indexOf('.') < 0) {
            values.put(name, rows);
        }
        return rows;
    }

    public long getLong(String name) {
        return MemoryStore.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value.toString();
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String name) {
        Object value = get(name);
        return value instanceof Date ? (Date) value : null;
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || "".equals(value.toString().trim())) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    /** A deep copy: nested objects and entry rows are copied too. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            copy.values.put(entry.getKey(), copyValue(entry.getValue()));
        }
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection source = (DynamicObjectCollection) value;
            DynamicObjectCollection rows = new DynamicObjectCollection(source.getDynamicObjectType());
            for (DynamicObject row : source) {
                rows.add(row.copy());
            }
            return rows;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    private static Object idOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + values;
    }
}
