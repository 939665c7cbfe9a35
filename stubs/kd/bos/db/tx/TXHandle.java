// Stand-in for the platform's transaction handle: markRollback undoes the store writes made
// since the handle opened.
package kd.bos.db.tx;

import kd.bos.orm.MemoryStore;

public class TXHandle implements AutoCloseable {
    private final Object[] snapshot = MemoryStore.snapshot();
    private boolean rollback;

    public void markRollback() {
        MemoryStore.restore(snapshot);
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
    }
}
