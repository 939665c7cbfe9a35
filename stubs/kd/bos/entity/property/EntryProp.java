// Stand-in for the platform's entry (child rows) property.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty implements ICollectionProperty {
    public EntryProp(String name, int ordinal) {
        super(name, ordinal);
    }

    /** The entry row at index on the given entity, or null when there is none. */
    public Object getItem(Object dataEntity, int index) {
        DynamicObjectCollection rows = (DynamicObjectCollection) getValueFast(dataEntity);
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }
}
