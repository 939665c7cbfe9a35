/*
 * Turns loaded rows into plain maps for the external-data readers: "id" as a Long, a reference x
 * as "x_id" (its id, a Long) and "x" (its name), every other value as stored. A reference held as
 * a bare id keeps it under "x" and also gives it as "x_id".
 */
package kd.tdc.cadm.bussiness.infrastructure.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class CastUtils {

    public static List<Map<String, Object>> castDynamicToMap(DynamicObject[] rows) {
        List<Map<String, Object>> result = new ArrayList<>(rows == null ? 0 : rows.length);
        if (rows == null) {
            return result;
        }
        for (DynamicObject row : rows) {
            Map<String, Object> map = new HashMap<>(16);
            for (Map.Entry<String, Object> entry : row.properties().entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value instanceof DynamicObject) {
                    DynamicObject ref = (DynamicObject) value;
                    map.put(key + "_id", ref.getLong("id"));
                    map.put(key, ref.getString("name"));
                } else if (!"id".equals(key) && (value instanceof Long || value instanceof Integer)) {
                    map.put(key + "_id", ((Number) value).longValue());
                    map.put(key, value);
                } else {
                    map.put(key, value);
                }
            }
            map.put("id", row.getLong("id"));
            result.add(map);
        }
        return result;
    }
}
