// Stand-in for the HR platform's change-record snapshot reader: parses a snapshot JSON object
// into a DynamicObject of the named entity without loading references. Nested objects become
// nested DynamicObjects (a reference {"id": 5} reads as id 5), arrays of objects entry rows,
// other arrays lists, integral numbers Long, other numbers BigDecimal. Fields the privacy JSON
// lists for the entity ({"entity": ["field", ...]}) are left out.
package kd.hr.hbp.business.util.hpfs.chgrecord.serialization;

import java.io.IOException;
import java.util.HashSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class CustomDynamicObjectJsonSerializer {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static DynamicObject parseDynamicObjectJsonWithoutLoadReference(DynamicObject chgRecord, String json,
                                                                           String entityNumber, String privacyPropJson) {
        try {
            JsonNode root = MAPPER.readTree(json);
            if (root == null || !root.isObject()) {
                throw new IllegalArgumentException("snapshot of " + entityNumber + " is not a JSON object: " + json);
            }
            Set<String> hidden = new HashSet<>();
            JsonNode privacy = privacyPropJson == null ? null : MAPPER.readTree(privacyPropJson);
            if (privacy != null && privacy.has(entityNumber)) {
                for (JsonNode field : privacy.get(entityNumber)) {
                    hidden.add(field.asText());
                }
            }
            return toObject(root, entityNumber, hidden);
        } catch (IOException e) {
            throw new IllegalArgumentException("bad snapshot of " + entityNumber + ": " + e.getMessage(), e);
        }
    }

    private static DynamicObject toObject(JsonNode node, String typeName, Set<String> hidden) {
        DynamicObject object = new DynamicObject(new DynamicObjectType(typeName));
        for (Map.Entry<String, JsonNode> field : node.properties()) {
            if (!hidden.contains(field.getKey())) {
                object.set(field.getKey(), toValue(field.getValue(), field.getKey()));
            }
        }
        return object;
    }

    private static Object toValue(JsonNode node, String name) {
        if (node.isObject()) {
            return toObject(node, null, new HashSet<String>());
        }
        if (node.isArray() && node.size() > 0 && !node.get(0).isObject()) {
            List<Object> values = new ArrayList<>();
            for (JsonNode value : node) {
                values.add(toValue(value, name));
            }
            return values;
        }
        if (node.isArray()) {
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(name));
            for (JsonNode row : node) {
                rows.add(toObject(row, name, new HashSet<String>()));
            }
            return rows;
        }
        if (node.isIntegralNumber()) {
            return node.asLong();
        }
        if (node.isNumber()) {
            return node.decimalValue();
        }
        if (node.isBoolean()) {
            return node.asBoolean();
        }
        return node.isNull() ? null : node.asText();
    }
}
