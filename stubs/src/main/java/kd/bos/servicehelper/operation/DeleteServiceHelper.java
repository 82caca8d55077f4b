// Stand-in for the host platform: removes the rows that pass the filters from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        int n = 0;
        for (DynamicObject row : DataStore.get().find(entity, filters)) {
            if (DataStore.get().delete(entity, row.getPkValue())) {
                n++;
            }
        }
        return n;
    }
}
