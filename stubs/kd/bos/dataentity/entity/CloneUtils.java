// Stand-in for the platform's object cloner: a deep copy, optionally with every primary key
// (header and entry rows; references keep theirs) cleared.
package kd.bos.dataentity.entity;

public class CloneUtils {
    private final boolean clearPrimaryKeyValue;

    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        this.clearPrimaryKeyValue = clearPrimaryKeyValue;
    }

    public Object clone(DynamicObject source) {
        DynamicObject copy = source.copy();
        if (clearPrimaryKeyValue) {
            clearIds(copy);
        }
        return copy;
    }

    private static void clearIds(DynamicObject row) {
        row.properties().remove("id");
        for (Object value : row.properties().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject entry : (DynamicObjectCollection) value) {
                    clearIds(entry);
                }
            }
        }
    }
}
