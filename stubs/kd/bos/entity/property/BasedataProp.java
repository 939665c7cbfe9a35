// Stand-in for the platform's base-data (reference) property; its change flag is kept on the
// companion "<name>_id" property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    public BasedataProp(String name, int ordinal) {
        super(name, ordinal);
    }
}
