// Stand-in for the platform's array helpers.
package kd.bos.dataentity.utils;

import java.util.Arrays;

public class ArrayUtils {
    public static boolean isNotEmpty(Object[] array) {
        return array != null && array.length > 0;
    }

    /** Both arrays joined; the result has the first array's runtime type (or the second's when the first is null). */
    public static Object[] addAll(Object[] first, Object[] second) {
        if (first == null) {
            return second == null ? null : second.clone();
        }
        if (second == null) {
            return first.clone();
        }
        Object[] joined = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }
}
