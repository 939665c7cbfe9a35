// Stand-in for the platform's form data model implementation: a plain model over one
// DynamicObject. setValue writes the value and marks the property changed in the object's
// DataEntityState (a reference "x" is flagged on its companion "x_id", as the platform keeps it).
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;

public class DataModel implements IDataModel {
    private final DynamicObject dataEntity;

    public DataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    /** Values by name or path; a "x_id" id that is a number is given as a Long. */
    @Override
    public Object getValue(String name) {
        Object value = dataEntity.get(name);
        if (name.endsWith("_id") && value instanceof Number && !(value instanceof Long)) {
            return ((Number) value).longValue();
        }
        return value;
    }

    @Override
    public void setValue(String name, Object value) {
        dataEntity.set(name, value);
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        IDataEntityProperty property = properties.get(name);
        if (property instanceof BasedataProp) {
            property = properties.get(name + "_id");
        }
        if (property != null) {
            dataEntity.getDataEntityState().setBizChanged(property.getOrdinal(), true);
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }
}
