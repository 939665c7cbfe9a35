/*
 * Turns loaded rows into plain maps for the external-data readers, walking each row's properties
 * as its type describes them: "id" as a Long, a reference x as "x_id" (its id, a Long) and "x"
 * (its name), every other value as stored. A number held by a property that is not known as a
 * reference keeps it under "x" and also gives it as "x_id".
 */
package kd.tdc.cadm.bussiness.infrastructure.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;

public class CastUtils {

    public static List<Map<String, Object>> castDynamicToMap(DynamicObject[] rows) {
        List<Map<String, Object>> result = new ArrayList<>(rows == null ? 0 : rows.length);
        if (rows == null) {
            return result;
        }
        for (DynamicObject row : rows) {
            Map<String, Object> map = new HashMap<>(16);
            DataEntityPropertyCollection properties = row.getDataEntityType().getProperties();
            for (IDataEntityProperty property : properties) {
                String key = property.getName();
                // the "x_id" companion of a reference x is written with x below
                if (key.endsWith("_id") && properties.get(key.substring(0, key.length() - 3)) instanceof BasedataProp) {
                    continue;
                }
                Object value = property.getValueFast(row);
                if (property instanceof BasedataProp) {
                    map.put(key + "_id", row.getLong(key + "_id"));
                    map.put(key, row.getString(key + ".name"));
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
