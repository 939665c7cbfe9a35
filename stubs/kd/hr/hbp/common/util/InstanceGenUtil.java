// Stand-in for the HR platform's instance generator: one instance per class, made with its
// no-argument constructor on first request.
package kd.hr.hbp.common.util;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstanceGenUtil {
    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    public static <T> T getSingletonInstance(Class<T> type) {
        return type.cast(INSTANCES.computeIfAbsent(type, InstanceGenUtil::newInstance));
    }

    private static Object newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }
}
