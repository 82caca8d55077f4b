// Stand-in for the host platform: writes bills into the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] bills) {
        Object[] out = new Object[bills.length];
        for (int i = 0; i < bills.length; i++) {
            DataStore.get().save(bills[i]);
            out[i] = bills[i];
        }
        return out;
    }
}
