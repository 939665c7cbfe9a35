// Stand-in for the platform's property of a dynamic entity type: a name and an ordinal. A
// collection-kind subclass (ICollectionProperty) reads its value as a DynamicObjectCollection.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final int ordinal;

    public DynamicProperty(String name, int ordinal) {
        this.name = name;
        this.ordinal = ordinal;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    @Override
    public Object getValueFast(Object dataEntity) {
        DynamicObject entity = (DynamicObject) dataEntity;
        return this instanceof ICollectionProperty ? entity.getDynamicObjectCollection(name) : entity.get(name);
    }
}
