// Stand-in for the platform's ORM and database: one in-memory store for the process, entity
// number -> rows by id in insertion order. Every data helper, operation and client stand-in reads
// and writes it. Entity views of other rows come from src/main/resources/store-views.properties.
package kd.bos.orm;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {
    private static Map<String, LinkedHashMap<Long, DynamicObject>> tables = new HashMap<>();
    private static Map<Long, String> owners = new HashMap<>();
    private static long lastId = 100000L;
    private static final Properties VIEWS = loadViews();

    private MemoryStore() {
    }

    private static Properties loadViews() {
        Properties views = new Properties();
        try (InputStream in = MemoryStore.class.getResourceAsStream("/store-views.properties")) {
            if (in != null) {
                views.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return views;
    }

    /**
     * Every table lives in static fields of this class, so stored rows last only as long as this
     * process, unlike rows in a database; clear() drops them all but leaves lastId as it is, so
     * ids handed out after a clear keep rising.
     */
    public static synchronized void clear() {
        tables = new HashMap<>();
        owners = new HashMap<>();
    }

    public static synchronized long newId() {
        return ++lastId;
    }

    /** A copy of the whole store, for a transaction to restore. */
    public static synchronized Object[] snapshot() {
        Map<String, LinkedHashMap<Long, DynamicObject>> copy = new HashMap<>();
        for (Map.Entry<String, LinkedHashMap<Long, DynamicObject>> table : tables.entrySet()) {
            LinkedHashMap<Long, DynamicObject> rows = new LinkedHashMap<>();
            for (Map.Entry<Long, DynamicObject> row : table.getValue().entrySet()) {
                rows.put(row.getKey(), row.getValue().copy());
            }
            copy.put(table.getKey(), rows);
        }
        return new Object[]{copy, new HashMap<>(owners)};
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object[] snapshot) {
        tables = (Map<String, LinkedHashMap<Long, DynamicObject>>) snapshot[0];
        owners = (Map<Long, String>) snapshot[1];
    }

    // ---- views ----

    /** [target entity, entry name or null, parent field or null, alias=field pairs...]. */
    private static String[] view(String entity) {
        String def = entity == null ? null : VIEWS.getProperty(entity);
        if (def == null) {
            return null;
        }
        String[] parts = def.split(",");
        String[] target = parts[0].trim().split("\\.");
        List<String> out = new ArrayList<>(Arrays.asList(target[0], target.length > 1 ? target[1] : null,
                parts.length > 1 ? parts[1].trim() : null));
        for (int i = 2; i < parts.length; i++) {
            out.add(parts[i].trim());
        }
        return out.toArray(new String[0]);
    }

    private static LinkedHashMap<Long, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** The stored rows of an entity (views built from their rows), not copied. */
    private static List<DynamicObject> rows(String entity) {
        String[] view = view(entity);
        if (view == null) {
            return new ArrayList<>(table(entity).values());
        }
        if (view[1] == null) {
            return rows(view[0]);
        }
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject parent : rows(view[0])) {
            for (DynamicObject entry : parent.getDynamicObjectCollection(view[1])) {
                DynamicObject row = new DynamicObject(new DynamicObjectType(entity));
                row.properties().putAll(entry.properties());
                if (view[2] != null) {
                    row.set(view[2], parent.getPkValue());
                }
                for (int i = 3; i < view.length; i++) {
                    String[] alias = view[i].split("=");
                    row.set(alias[0], entry.get(alias[1]));
                }
                out.add(row);
            }
        }
        return out;
    }

    // ---- reads ----

    public static synchronized List<DynamicObject> query(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : rows(entity)) {
            if (matches(row, filters)) {
                DynamicObject copy = row.copy();
                if (copy.getDynamicObjectType() == null || !entity.equals(copy.getDynamicObjectType().getName())) {
                    DynamicObject named = new DynamicObject(new DynamicObjectType(entity));
                    named.properties().putAll(copy.properties());
                    copy = named;
                }
                out.add(copy);
            }
        }
        sort(out, orderBy);
        return out;
    }

    /**
     * A flat query: where the select list names fields of an entry ("entry.field"), one row per
     * entry row, carrying those flat keys.
     */
    public static synchronized List<DynamicObject> queryFlat(String entity, String select, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = query(entity, filters, null);
        String entry = null;
        List<String> fields = new ArrayList<>();
        if (select != null && !rows.isEmpty()) {
            for (String field : select.split(",")) {
                field = field.trim();
                int dot = field.indexOf('.');
                if (dot > 0 && rows.get(0).get(field.substring(0, dot)) instanceof Collection) {
                    entry = field.substring(0, dot);
                    fields.add(field);
                }
            }
        }
        if (entry == null) {
            sort(rows, orderBy);
            return rows;
        }
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : rows) {
            for (DynamicObject entryRow : row.getDynamicObjectCollection(entry)) {
                // the filters again, on the row as if this were its only entry row
                DynamicObject single = new DynamicObject(row.getDynamicObjectType());
                single.properties().putAll(row.properties());
                DynamicObjectCollection only = new DynamicObjectCollection(entryRow.getDynamicObjectType());
                only.add(entryRow);
                single.properties().put(entry, only);
                if (!matches(single, filters)) {
                    continue;
                }
                DynamicObject flat = row.copy();
                for (String field : fields) {
                    if (field.startsWith(entry + ".")) {
                        flat.properties().put(field, entryRow.get(field.substring(entry.length() + 1)));
                    }
                }
                out.add(flat);
            }
        }
        sort(out, orderBy);
        return out;
    }

    private static boolean matches(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A copy of the header row with this id, whatever its entity, or null. */
    public static synchronized DynamicObject findById(Object id) {
        long pk = toLong(id);
        String entity = owners.get(pk);
        DynamicObject row = entity == null ? null : table(entity).get(pk);
        return row == null ? null : row.copy();
    }

    // ---- writes ----

    /** Saves each object to the entity its own type names (else the given one); new rows get ids. */
    public static synchronized DynamicObject save(DynamicObject object, String defaultEntity) {
        String entity = object.getDynamicObjectType() == null || object.getDynamicObjectType().getName() == null
                ? defaultEntity : object.getDynamicObjectType().getName();
        assignIds(object);
        String[] view = view(entity);
        if (view != null && view[1] != null) {
            saveEntryView(object, view);
            return object;
        }
        if (view != null) {
            entity = view[0];
        }
        long id = toLong(object.getPkValue());
        DynamicObject stored = table(entity).get(id);
        if (stored == null) {
            stored = new DynamicObject(new DynamicObjectType(entity));
            table(entity).put(id, stored);
            owners.put(id, entity);
        }
        merge(stored, object);
        return object;
    }

    private static void saveEntryView(DynamicObject object, String[] view) {
        Map<String, String> aliases = new HashMap<>();
        for (int i = 3; i < view.length; i++) {
            String[] alias = view[i].split("=");
            aliases.put(alias[0], alias[1]);
        }
        DynamicObject entryValues = new DynamicObject(new DynamicObjectType(view[1]));
        for (Map.Entry<String, Object> value : object.properties().entrySet()) {
            if (!value.getKey().equals(view[2])) {
                String key = aliases.containsKey(value.getKey()) ? aliases.get(value.getKey()) : value.getKey();
                entryValues.properties().put(key, value.getValue());
            }
        }
        long id = toLong(object.getPkValue());
        for (DynamicObject parent : table(view[0]).values()) {
            for (DynamicObject entry : parent.getDynamicObjectCollection(view[1])) {
                if (toLong(entry.getPkValue()) == id) {
                    merge(entry, entryValues);
                    return;
                }
            }
        }
        DynamicObject parent = table(view[0]).get(toLong(object.get(view[2])));
        if (parent == null) {
            throw new IllegalStateException("no " + view[0] + " row for " + object);
        }
        DynamicObject entry = parent.getDynamicObjectCollection(view[1]).addNew();
        merge(entry, entryValues);
    }

    private static void assignIds(DynamicObject object) {
        long id = toLong(object.getPkValue());
        if (id == 0L) {
            object.set("id", newId());
        } else if (id > lastId) {
            lastId = id;
        }
        for (Object value : object.properties().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    assignIds(row);
                }
            }
        }
    }

    /** Merges the properties an object carries into the stored row; entry rows matched by id. */
    private static void merge(DynamicObject stored, DynamicObject object) {
        for (Map.Entry<String, Object> value : object.properties().entrySet()) {
            if (value.getValue() instanceof DynamicObjectCollection) {
                Object old = stored.properties().get(value.getKey());
                DynamicObjectCollection source = (DynamicObjectCollection) value.getValue();
                DynamicObjectCollection rows = new DynamicObjectCollection(source.getDynamicObjectType());
                for (DynamicObject row : source) {
                    DynamicObject target = null;
                    if (old instanceof Collection) {
                        for (Object oldRow : (Collection<?>) old) {
                            if (toLong(((DynamicObject) oldRow).getPkValue()) == toLong(row.getPkValue())) {
                                target = (DynamicObject) oldRow;
                            }
                        }
                    }
                    if (target == null) {
                        target = new DynamicObject(row.getDynamicObjectType());
                    }
                    merge(target, row);
                    rows.add(target);
                }
                stored.properties().put(value.getKey(), rows);
            } else {
                stored.properties().put(value.getKey(), value.getValue() instanceof DynamicObject
                        ? ((DynamicObject) value.getValue()).copy() : copyPlain(value.getValue()));
            }
        }
    }

    private static Object copyPlain(Object value) {
        return value instanceof Date ? new Date(((Date) value).getTime()) : value;
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        String[] view = view(entity);
        int count = 0;
        if (view != null && view[1] != null) {
            List<Object> ids = new ArrayList<>();
            for (DynamicObject row : rows(entity)) {
                if (matches(row, filters)) {
                    ids.add(row.getPkValue());
                }
            }
            for (DynamicObject parent : table(view[0]).values()) {
                Iterator<DynamicObject> it = parent.getDynamicObjectCollection(view[1]).iterator();
                while (it.hasNext()) {
                    if (ids.contains(it.next().getPkValue())) {
                        it.remove();
                        count++;
                    }
                }
            }
            return count;
        }
        String name = view == null ? entity : view[0];
        Iterator<DynamicObject> it = table(name).values().iterator();
        while (it.hasNext()) {
            DynamicObject row = it.next();
            if (matches(row, filters)) {
                owners.remove(toLong(row.getPkValue()));
                it.remove();
                count++;
            }
        }
        return count;
    }

    // ---- values ----

    public static long toLong(Object value) {
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value != null) {
            try {
                return new BigDecimal(value.toString().trim()).longValue();
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }

    /** Every value a path reaches from a row: through references, bare ids and entry rows. */
    public static List<Object> values(Object current, String path) {
        List<Object> out = new ArrayList<>();
        collect(current, path, out);
        return out;
    }

    private static void collect(Object current, String path, List<Object> out) {
        if (current instanceof Collection) {
            for (Object row : (Collection<?>) current) {
                collect(row, path, out);
            }
            return;
        }
        if (!(current instanceof DynamicObject)) {
            if (current != null && "id".equals(path)) {
                out.add(current);
                return;
            }
            DynamicObject resolved = current == null ? null : findById(current);
            if (resolved == null) {
                out.add(null);
            } else {
                collect(resolved, path, out);
            }
            return;
        }
        Map<String, Object> props = ((DynamicObject) current).properties();
        if (props.containsKey(path)) {
            Object value = props.get(path);
            if (value instanceof Collection) {
                for (Object row : (Collection<?>) value) {
                    DynamicObject item = (DynamicObject) row;
                    out.add(item.containsProperty("fbasedataid") ? item.get("fbasedataid") : item.getPkValue());
                }
            } else {
                out.add(value);
            }
            return;
        }
        if (path.endsWith("_id") && props.containsKey(path.substring(0, path.length() - 3))) {
            out.add(((DynamicObject) current).get(path));
            return;
        }
        int dot = path.indexOf('.');
        if (dot < 0 || !props.containsKey(path.substring(0, dot))) {
            out.add(null);
            return;
        }
        collect(props.get(path.substring(0, dot)), path.substring(dot + 1), out);
    }

    /** One comparable form for equal values: flags, numbers by value, references by id. */
    public static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return normalize(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if ("true".equals(value)) {
            return "1";
        }
        if ("false".equals(value)) {
            return "0";
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Date || value == null || value instanceof String) {
            return value;
        }
        return value.toString();
    }

    /** Compares two values: numbers by value, dates by time, other values as text; null first. */
    public static int compare(Object left, Object right) {
        Object a = normalize(left);
        Object b = normalize(right);
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
            } catch (NumberFormatException e) {
                return a.toString().compareTo(b.toString());
            }
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        // Text is compared with String.compareTo, so the order is case-sensitive and goes by
        // UTF-16 code unit rather than by a database collation.
        return a.toString().compareTo(b.toString());
    }

    /** Sorts rows by an order-by string such as "createtime desc, id". */
    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            String field = words[0];
            Comparator<DynamicObject> one = (x, y) -> compare(x.get(field), y.get(field));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                one = one.reversed();
            }
            order = order == null ? one : order.thenComparing(one);
        }
        Collections.sort(rows, order);
    }
}
