// Stand-in for the sibling library: extension parameters of a configuration row (the row's property of that
// name in the store), with a default when unset.
package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

public class ExtParameterUtils {

    public static Object getExtParameterValueById(String entity, long id, String key, Object defaultValue, long projectId) {
        DynamicObject row = DataStore.get().row(entity, id);
        Object value = row == null ? null : row.get(key);
        return value == null ? defaultValue : value;
    }

    public static boolean convertToBoolen(Object value) {
        return PdsCommonUtils.object2Boolean(value);
    }
}
