// Stand-in for the host platform: transactions over the in-memory store; the outermost required() takes a snapshot that a rollback mark restores on close.
package kd.bos.db.tx;

import kd.bos.host.DataStore;

public final class TX {

    private static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    private TX() {
    }

    /** joins the running transaction of this thread, or starts one */
    public static TXHandle required() {
        TXHandle outer = CURRENT.get();
        TXHandle handle = outer == null ? new TXHandle(null, DataStore.get().snapshot()) : new TXHandle(outer, null);
        CURRENT.set(handle);
        return handle;
    }

    static void end(TXHandle handle, TXHandle outer) {
        if (outer == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(outer);
        }
    }
}
