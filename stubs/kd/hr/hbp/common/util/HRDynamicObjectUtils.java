// Stand-in for the HR platform's DynamicObject helpers.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {
    /** Copies every property of source (deeply: nested objects and entry rows) into target. */
    public static void copy(DynamicObject source, DynamicObject target) {
        if (source == null || target == null) {
            return;
        }
        target.properties().putAll(source.copy().properties());
    }
}
