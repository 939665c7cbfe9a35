// Stand-in for the platform's entity type: names the entity (or entry) that its objects belong to.
// An object hands out its type as seen from itself (of): the properties are described from that
// object's values plus the properties registered on the type; the registered properties and the
// ordinals (one per name for the type's lifetime) are shared by every view of the type.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {
    private final String name;
    private final Map<String, Integer> ordinals;
    private final Map<String, Object> registered;
    private final Map<String, Object> values;

    public DynamicObjectType(String name) {
        this(name, new HashMap<String, Integer>(), new LinkedHashMap<String, Object>(), null);
    }

    private DynamicObjectType(String name, Map<String, Integer> ordinals, Map<String, Object> registered,
                              Map<String, Object> values) {
        this.name = name;
        this.ordinals = ordinals;
        this.registered = registered;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    /** This type as seen from one object, whose values its properties describe. */
    public DynamicObjectType of(Map<String, Object> objectValues) {
        return new DynamicObjectType(name, ordinals, registered, objectValues);
    }

    public DataEntityPropertyCollection getProperties() {
        Map<String, Object> described = new LinkedHashMap<>(registered);
        if (values != null) {
            described.putAll(values);
        }
        return DataEntityPropertyCollection.describe(described, key -> {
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
        return Collections.unmodifiableMap(registered);
    }
}
