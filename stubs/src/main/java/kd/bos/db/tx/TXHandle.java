// Stand-in for the host platform: one (possibly joined) transaction; markRollback makes the outermost one undo every save made inside it.
package kd.bos.db.tx;

import kd.bos.host.DataStore;

public class TXHandle implements AutoCloseable {

    private final TXHandle outer;
    private final DataStore.Snapshot snapshot;
    private boolean rollback;

    TXHandle(TXHandle outer, DataStore.Snapshot snapshot) {
        this.outer = outer;
        this.snapshot = snapshot;
    }

    public void markRollback() {
        if (outer != null) {
            outer.markRollback();
        }
        rollback = true;
    }

    @Override
    public void close() {
        TX.end(this, outer);
        if (outer == null && rollback) {
            DataStore.get().restore(snapshot);
        }
    }
}
