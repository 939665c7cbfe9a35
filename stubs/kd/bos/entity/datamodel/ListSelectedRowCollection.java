// Stand-in for the platform's selected list rows; here it holds the selected rows' primary keys.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;

public class ListSelectedRowCollection extends ArrayList<Object> {
    public ListSelectedRowCollection(Object... primaryKeyValues) {
        super(Arrays.asList(primaryKeyValues));
    }

    public Object[] getPrimaryKeyValues() {
        return toArray();
    }
}
