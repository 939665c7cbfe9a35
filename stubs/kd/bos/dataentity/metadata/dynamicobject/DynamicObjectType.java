// Stand-in for the platform's entity type: names the entity (or entry) that its objects belong to.
// Its properties are described from the values of the object that last handed the type out
// (DynamicObject links itself in getDataEntityType/getDynamicObjectType) plus the properties
// registered on the type; each name keeps one ordinal for the type's lifetime.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {
    private final String name;
    private final Map<String, Integer> ordinals = new HashMap<>();
    private final Map<String, Object> registered = new LinkedHashMap<>();
    private final Map<String, Object> registeredView = Collections.unmodifiableMap(registered);
    private transient Map<String, Object> inspected;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Links the values of the object being inspected; called by DynamicObject's type getters. */
    public DynamicObjectType inspect(Map<String, Object> values) {
        this.inspected = values;
        return this;
    }

    public DataEntityPropertyCollection getProperties() {
        Map<String, Object> values = new LinkedHashMap<>(registered);
        if (inspected != null) {
            values.putAll(inspected);
        }
        return DataEntityPropertyCollection.describe(values, key -> {
            Integer ordinal = ordinals.get(key);
            if (ordinal == null) {
                ordinal = ordinals.size();
                ordinals.put(key, ordinal);
            }
            return ordinal;
        });
    }

    /** Adds a property to the type; objects of the type lacking a value read the default. */
    public void registerProperty(String propertyName, Class<?> propertyType, Object defaultValue, boolean readOnly) {
        registered.put(propertyName, defaultValue);
    }

    /** The registered properties and their defaults. */
    public Map<String, Object> getRegisteredDefaults() {
        return registeredView;
    }
}
