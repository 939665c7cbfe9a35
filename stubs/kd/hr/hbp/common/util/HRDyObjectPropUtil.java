// Stand-in for the HR platform's null-safe readers of a (possibly missing) referenced object.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDyObjectPropUtil {
    /** The object's id, or 0 when the object is null. */
    public static long getId(DynamicObject object) {
        return object == null ? 0L : object.getLong("id");
    }

    /** The object's "name", or null when the object is null. */
    public static String getName(DynamicObject object) {
        return getString(object, "name");
    }

    public static String getString(DynamicObject object, String property) {
        return object == null ? null : object.getString(property);
    }
}
