// Stand-in for the HR platform's concurrent map that also takes null keys and values: nulls are
// kept as a marker and read back as null through get, containsKey, put and remove.
package kd.hr.hbp.common.util.concurrent;

import java.util.concurrent.ConcurrentHashMap;

public class NullableConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {
    private static final long serialVersionUID = 1L;
    private static final Object NULL = new Object();

    @Override
    public V get(Object key) {
        return unmask(super.get(mask(key)));
    }

    @Override
    public boolean containsKey(Object key) {
        return super.get(mask(key)) != null;
    }

    @Override
    public V put(K key, V value) {
        return unmask(super.put(mask(key), mask(value)));
    }

    @Override
    public V remove(Object key) {
        return unmask(super.remove(mask(key)));
    }

    @SuppressWarnings("unchecked")
    private static <T> T mask(Object value) {
        return (T) (value == null ? NULL : value);
    }

    private static <T> T unmask(T value) {
        return value == NULL ? null : value;
    }
}
