// Stand-in for the platform's query filter, evaluated in memory against store rows.
// and()/or() change the filter in place and return it; nests apply left to right.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{Boolean.TRUE, filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{Boolean.FALSE, filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /**
     * The platform turns a filter into a database query; this stub instead tests each stored row
     * in memory, so null and type handling follow MemoryStore.compare and equal below rather than
     * the database.
     */
    public boolean test(DynamicObject row) {
        boolean result = testOwn(row);
        for (Object[] nest : nests) {
            QFilter filter = (QFilter) nest[1];
            result = (Boolean) nest[0] ? result && filter.test(row) : result || filter.test(row);
        }
        return result;
    }

    private boolean testOwn(DynamicObject row) {
        List<Object> found = MemoryStore.values(row, property);
        if (("=".equals(cp) && value == null) || "is null".equals(cp)) {
            return found.isEmpty() || found.stream().anyMatch(QFilter::blank);
        }
        if ("is not null".equals(cp)) {
            return found.stream().anyMatch(v -> !blank(v));
        }
        if ("!=".equals(cp) || "<>".equals(cp)) {
            return found.isEmpty() || found.stream().anyMatch(v -> !equal(v, value));
        }
        if ("not in".equals(cp)) {
            List<Object> options = options();
            return found.stream().noneMatch(v -> options.stream().anyMatch(o -> equal(v, o)));
        }
        for (Object v : found) {
            if (matchOne(v)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchOne(Object v) {
        switch (cp) {
            case "=":
                return equal(v, value);
            case "in":
                return options().stream().anyMatch(o -> equal(v, o));
            case "like":
            case "ftlike":
                // ftlike is matched here as a plain like pattern, while the platform runs it as a
                // full-text search.
                return v != null && likePattern().matcher(v.toString()).matches();
            case ">":
                return v != null && MemoryStore.compare(v, value) > 0;
            case ">=":
                return v != null && MemoryStore.compare(v, value) >= 0;
            case "<":
                return v != null && MemoryStore.compare(v, value) < 0;
            case "<=":
                return v != null && MemoryStore.compare(v, value) <= 0;
            // Any other operator, such as "not like", which the platform accepts, throws here when
            // the filter is tested.
            default:
                throw new UnsupportedOperationException("QFilter operator " + cp);
        }
    }

    private Pattern likePattern() {
        StringBuilder regex = new StringBuilder();
        for (char c : String.valueOf(value).toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    private List<Object> options() {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                out.add(java.lang.reflect.Array.get(value, i));
            }
            return out;
        }
        List<Object> out = new ArrayList<>();
        out.add(value);
        return out;
    }

    private static boolean blank(Object v) {
        return v == null || (v instanceof String && ((String) v).isEmpty());
    }

    /** A missing value equals the zero value the platform stores for an unset field: 0, "0", false, blank. */
    private static boolean equal(Object a, Object b) {
        if (a == null || b == null) {
            Object other = a == null ? b : a;
            return other == null || other.toString().trim().isEmpty() || MemoryStore.compare(other, 0) == 0;
        }
        return MemoryStore.compare(a, b) == 0;
    }
}
