// Stand-in for the platform's multi-reference property: rows each carrying "fbasedataid".
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty implements ICollectionProperty {
    public MulBasedataProp(String name, int ordinal) {
        super(name, ordinal);
    }
}
