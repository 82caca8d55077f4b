// Stand-in for the host platform: loads whole bills from the in-memory store (copies down through references and entries; a save writes them back).
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject row = DataStore.get().row(entity, pk);
        return row == null ? null : row.loadCopy();
    }

    /**
     * The field list is ignored in this stub, which copies every property, whereas the platform
     * loads only the listed properties.
     */
    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> rows = DataStore.get().find(entity, filters);
        return rows.isEmpty() ? null : rows.get(0).loadCopy();
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> rows = DataStore.get().find(entity, filters);
        DynamicObject[] out = new DynamicObject[rows.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = rows.get(i).loadCopy();
        }
        return out;
    }

    public static DynamicObject[] load(Object[] pks, String entity) {
        return load(entity, null, new QFilter[] { new QFilter("id", "in", pks) });
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }
}
