// Stand-in for the platform's change state of a data entity: business-changed flags per property
// ordinal and for the whole object, and the removed-items flag of its collections.
package kd.bos.dataentity.entity;

import java.util.Set;
import java.util.TreeSet;

public class DataEntityState {
    private final Set<Integer> changedOrdinals = new TreeSet<>();
    private boolean bizChanged;
    private boolean removedItems;

    public void setBizChanged(int ordinal, boolean changed) {
        if (changed) {
            changedOrdinals.add(ordinal);
        } else {
            changedOrdinals.remove(ordinal);
        }
    }

    /** Marks or clears the whole object; clearing also clears every property's flag. */
    public void setBizChanged(boolean changed) {
        bizChanged = changed;
        if (!changed) {
            changedOrdinals.clear();
        }
    }

    public boolean isBizChanged(int ordinal) {
        return changedOrdinals.contains(ordinal);
    }

    /** True when the whole object or any property is flagged. */
    public boolean isBizChanged() {
        return bizChanged || !changedOrdinals.isEmpty();
    }

    public void setRemovedItems(boolean removedItems) {
        this.removedItems = removedItems;
    }
}
